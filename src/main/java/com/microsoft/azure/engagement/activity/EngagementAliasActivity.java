package com.microsoft.azure.engagement.activity;

import android.app.AliasActivity;
import android.os.Bundle;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity derive from {@link EngagementAliasActivity}
 * instead of the default <code>android.app.AliasActivity</code> class.
 * 
 * @see android.app.AliasActivity
 */
public abstract class EngagementAliasActivity extends AliasActivity {

  /**
   * Assigned in onCreate; onPause and onResume use it unchecked, so overriding onCreate without
   * calling super leads to NullPointerException.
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
    // Uses the runtime class, so each subclass gets its own default name.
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
    // Called on every resume; null means no flags are passed.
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
    // The tracker is notified before the platform resume, and a() and b() are read each time.
    super.onResume();
  }
}
