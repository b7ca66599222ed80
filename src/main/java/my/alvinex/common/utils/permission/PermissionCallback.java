/*
 * Callback a permission request makes when all requested permissions are granted.
 */
package my.alvinex.common.utils.permission;

/**
 * 权限申请结果：全部授予时回调
 */
public interface PermissionCallback {

    void onGranted();
}
