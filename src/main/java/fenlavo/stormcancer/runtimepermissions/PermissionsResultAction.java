/*
 * A callback pair for permission requests: all were granted, or one named permission was refused.
 */
package fenlavo.stormcancer.runtimepermissions;

/**
 * 权限申请结果
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
