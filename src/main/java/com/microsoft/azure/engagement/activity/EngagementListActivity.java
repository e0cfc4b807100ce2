package com.microsoft.azure.engagement.activity;

import android.app.ListActivity;
import android.os.Bundle;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity derive from {@link EngagementListActivity}
 * instead of the default <code>android.app.ListActivity</code> class.
 * 
 * @see android.app.ListActivity
 */
public abstract class EngagementListActivity extends ListActivity {

  /**
   * Set in onCreate and dereferenced unchecked in onPause and onResume, so overriding onCreate
   * requires calling super.onCreate.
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
    // Based on the runtime class, so subclasses get distinct names by default.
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
    // Read on every resume; null sends no flags.
    return null;
  }

  /**
   * Called when the activity is created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a = c_2.a(this);
    // Skipped when an adapter already exists, so that adapter is kept; otherwise the list ends
    // with no adapter set.
    if (getListAdapter() == null) {
      // set a placeholder adapter once so that the list view gets
      // initialized, then clear it again
      setListAdapter(new b_2(this));
      setListAdapter(null);
    }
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
    // The tracker is called before the platform resume, with a() and b() evaluated each time.
    super.onResume();
  }
}
