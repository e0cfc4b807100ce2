package com.microsoft.azure.engagement.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity derive from {@link EngagementFragmentActivity}
 * instead of the default
 * <code>android.support.v4.app.FragmentActivity</code> class.
 * 
 * @see android.support.v4.app.FragmentActivity
 */
public abstract class EngagementFragmentActivity extends FragmentActivity {

  /**
   * Assigned in onCreate after super.onCreate; onPause and onResume use it unchecked, so
   * overriding onCreate without calling super throws NullPointerException later.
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
    // The runtime class gives each subclass its own default name.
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
    // Evaluated on every resume; null means no flags are sent.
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
    // The tracker is notified first, with a() and b() evaluated again on each resume.
    super.onResume();
  }
}
