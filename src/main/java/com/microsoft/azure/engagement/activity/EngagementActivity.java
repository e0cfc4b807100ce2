package com.microsoft.azure.engagement.activity;

import android.app.Activity;
import android.os.Bundle;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity derive from {@link EngagementActivity} instead of
 * the default <code>android.app.Activity</code> class.
 * 
 * @see android.app.Activity
 */
public abstract class EngagementActivity extends Activity {

  /**
   * Set in onCreate. onPause and onResume dereference it, so a subclass overriding onCreate must
   * call super.onCreate or they throw NullPointerException.
   */
  private c_2 a;

  /**
   * Returns Engagement context name for the current Activity.
   * <p>
   * Overload and return the new context name in case you want to
   * override the default context name.
   * 
   * @return Current activity context name.
   */
  protected String a() {
    // The default name comes from the runtime class, so each subclass gets its own name without
    // overriding.
    return v.a(this.getClass());
  }

  /**
   * Returns screen flags.
   * <p>
   * Overload and return the new screen flags.
   * 
   * @return Screen flags, <code>null</code> by default.
   */
  protected Bundle b() {
    // Called on every resume, so an override may return different flags each time.
    return null;
  }

  /**
   * Called when the activity is created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a = c_2.a(this);
  }

  /**
   * Called when the activity is paused.
   */
  @Override
  protected void onPause() {
    // callback on the tracker
    a.a();
    super.onPause();
  }

  /**
   * Called when the activity is resumed.
   */
  @Override
  protected void onResume() {
    // callback on the tracker
    a.a(this, a(), b());
    // a() and b() are evaluated on each resume, and the tracker call comes before the platform's.
    super.onResume();
  }
}
