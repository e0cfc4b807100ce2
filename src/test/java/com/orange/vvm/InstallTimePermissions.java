package com.orange.vvm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * What Android does at install and Robolectric does not: a permission the app declares itself
 * (here androidx.core's DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, signature level) is granted to
 * it. Without it, ContextCompat.registerReceiver(..., RECEIVER_NOT_EXPORTED) throws before
 * Android 13 and the Application cannot start. Registered for every test in
 * robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class InstallTimePermissions extends ShadowContextImpl {

    @RealObject
    private Context context;

    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);
            if (context.getPackageName().equals(info.packageName)) {
                return PackageManager.PERMISSION_GRANTED;
            }
        } catch (PackageManager.NameNotFoundException notDeclared) {
            // a platform or another app's permission: as granted in the test
        }
        return super.checkPermission(permission, pid, uid);
    }
}
