// Stand-in for com.android.huangl's PermissionResult (not served by any registry): the answer to a
// Permission request, by its request code.
package com.android.huangl.permission;

public interface PermissionResult {
    void result(int requestCode);

    void faild(int requestCode);
}
