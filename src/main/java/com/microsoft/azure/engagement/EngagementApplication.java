package com.microsoft.azure.engagement;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Class that can be derived from in order to override application
 * callbacks. Each final lifecycle callback of this class forwards to an
 * overridable method unless the Engagement SDK reports that the
 * callback must be skipped for this process.
 * <p>
 * Should be derived directly instead of the default
 * <code>android.app.Application</code> class.
 * 
 * @see android.app.Application
 */
public abstract class EngagementApplication extends Application {

  /**
   * Overload this method to intercept application
   * {@link Application#onCreate() onCreate()} callback.
   * 
   * @see android.app.Application#onCreate
   */
  protected void a() {
    // nothing to do by default
  }

  /**
   * Overload this method to intercept application
   * {@link Application#onConfigurationChanged(Configuration) onConfigurationChanged()}
   * callback.
   * 
   * @param newConfig
   *          see
   *          {@link Application#onConfigurationChanged(Configuration)
   *          onConfigurationChanged()}
   * @see android.app.Application#onConfigurationChanged(Configuration)
   */
  protected void a(Configuration newConfig) {
    // nothing to do by default
  }

  /**
   * Overload this method to intercept application
   * {@link Application#onTerminate() onTerminate()} callback.
   * 
   * @see android.app.Application#onTerminate
   */
  protected void b() {
    // nothing to do by default
  }

  /**
   * Overload this method to intercept application
   * {@link Application#onLowMemory() onLowMemory()} callback.
   * 
   * @see android.app.Application#onLowMemory
   */
  protected void c() {
    // nothing to do by default
  }

  /**
   * Invoked by the system when the application resources
   * configuration is changed.
   * <p>
   * Forwards to {@link EngagementApplication#a(Configuration)} unless
   * the callback must be skipped.
   * 
   * @param newConfig
   *          see
   *          {@link Application#onConfigurationChanged(Configuration)
   *          onConfigurationChanged()}
   * @see android.app.Application#onConfigurationChanged(Configuration)
   * @see EngagementApplication#a(Configuration)
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The check runs again on every callback rather than once, so each callback decides for
    // itself; when it returns true the overridable hook is not called.
    boolean disabled = v.b(this);
    if (!disabled) {
      a(newConfig);
    }
  }

  /**
   * Forwards to {@link EngagementApplication#a()} unless the callback
   * must be skipped.
   * 
   * @see EngagementApplication#a()
   */
  @Override
  public final void onCreate() {
    // This method is final, so startup code belongs in a(); that code never runs in a process
    // where the check returns true.
    boolean disabled = v.b(this);
    if (!disabled) {
      a();
    }
  }

  /**
   * Forwards to {@link EngagementApplication#c()} unless the callback
   * must be skipped.
   * 
   * @see EngagementApplication#c()
   */
  @Override
  public final void onLowMemory() {
    super.onLowMemory();
    // The same check as the other callbacks; c() is skipped when it returns true.
    boolean disabled = v.b(this);
    if (!disabled) {
      c();
    }
  }

  /**
   * Forwards to {@link EngagementApplication#b()} unless the callback
   * must be skipped.
   * 
   * @see EngagementApplication#b()
   */
  @Override
  public final void onTerminate() {
    // b() is skipped when the check returns true.
    boolean disabled = v.b(this);
    if (!disabled) {
      b();
    }
  }
}
