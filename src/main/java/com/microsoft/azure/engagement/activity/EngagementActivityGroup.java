package com.microsoft.azure.engagement.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity group derive from {@link EngagementActivityGroup}
 * instead of the default <code>android.app.ActivityGroup</code> class.
 * 
 * @see android.app.ActivityGroup
 */
public abstract class EngagementActivityGroup extends ActivityGroup {

  /**
   * Assigned in onCreate; pause and resume use it without a null check, so super.onCreate must run
   * first in any subclass.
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
    // Derived from the runtime class, so subclasses get distinct names without overriding.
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
    // Evaluated again on each resume and passed to the tracker along with the name.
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
    // The tracker is called before super.onResume, with the name and flags computed fresh.
    super.onResume();
  }
}
