/*
 * Finds every permission the app's manifest requests that the activity does not yet hold, then
 * either reports success at once or asks the system for all of them in one request. When nothing
 * is missing, the action's onGranted runs synchronously. Otherwise the answer arrives in the
 * activity's own onRequestPermissionsResult with request code 1, and this class does not call the
 * action.
 */
package fenlavo.stormcancer.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：申请清单中尚未授予的危险权限
 */
public class PermissionsManager {

    /**
     * Created eagerly when the class loads; it holds no state.
     */
    private static PermissionsManager instance = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        try {
            String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : permissions) {
                // 普通权限安装时即已授予，未授予的即危险权限
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, missing stays empty, so onGranted is called below.
            e.printStackTrace();
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            // The activity must check for request code 1 when it handles the result.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
        }
    }
}
