package com.microsoft.azure.engagement.activity;

import android.app.ExpandableListActivity;
import android.os.Bundle;

import com.microsoft.azure.engagement.c_2;
import com.microsoft.azure.engagement.v;

/**
 * Make your activity derive from
 * {@link EngagementExpandableListActivity} instead of the default
 * <code>android.app.ExpandableListActivity</code> class.
 * 
 * @see android.app.ExpandableListActivity
 */
public abstract class EngagementExpandableListActivity extends ExpandableListActivity {

  /**
   * Set in onCreate and used unchecked in onPause and onResume, so subclasses overriding onCreate
   * must call super.onCreate.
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
    // Uses the runtime class, so subclasses get distinct names without overriding.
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
    // Read on each resume and passed to the tracker.
    return null;
  }

  /**
   * Called when the activity is created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    a = c_2.a(this);
    // Skipped when an adapter is already present, so an existing adapter is never replaced; the
    // list ends with no adapter either way.
    if (getExpandableListAdapter() == null) {
      // set a placeholder adapter once so that the list view gets
      // initialized, then clear it again
      setListAdapter(new a_2(this));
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
    // The tracker is called before super.onResume, with the name and flags computed fresh.
    super.onResume();
  }
}
