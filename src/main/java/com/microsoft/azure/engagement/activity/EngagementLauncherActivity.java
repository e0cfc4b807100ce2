package com.microsoft.azure.engagement.activity;

import android.app.LauncherActivity;
import android.os.Bundle;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity derive from {@link EngagementLauncherActivity}
 * instead of the default <code>android.app.LauncherActivity</code>
 * class.
 * 
 * @see android.app.LauncherActivity
 */
public abstract class EngagementLauncherActivity extends LauncherActivity {

  /**
   * Set in onCreate; pause and resume dereference it unchecked, so subclasses must call
   * super.onCreate.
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
    // Based on the runtime class, so subclasses need no override for a distinct name.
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
    // Called on each resume and passed to the tracker.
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
    // The tracker call precedes super.onResume; the name and flags are recomputed every time.
    super.onResume();
  }
}
