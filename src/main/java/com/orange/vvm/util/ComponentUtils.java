/*
 * Reads and sets whether an app component is enabled; the setting runs off the calling thread
 * through an AsyncTask.
 */
package com.orange.vvm.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

public class ComponentUtils {

	public static boolean isComponentEnabled(final Context ctx, final ComponentName cName) {
		// Only the explicit ENABLED state counts, so a component in the DEFAULT state, which
		// follows the manifest, gives false.
		return ctx.getPackageManager().getComponentEnabledSetting(cName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	public static class ComponentToggleTask extends AsyncTask<Object, Object, Object> {

		final Context context;
		final ComponentName component;
		final int state;

		public ComponentToggleTask(final Context context, final ComponentName component, final int state) {
			this.context = context;
			this.component = component;
			this.state = state;
		}

		@Override
		protected Object doInBackground(final Object... params) {
			final PackageManager pm = context.getPackageManager();
			// DONT_KILL_APP asks the system not to kill this app's process for the change; state
			// is a PackageManager COMPONENT_ENABLED_STATE value.
			pm.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
			return null;
		}

	}

}
