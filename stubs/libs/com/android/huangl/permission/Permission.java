// Stand-in for com.android.huangl's Permission (not served by any registry): a run-time permission request.
// submit() answers result(code) at once when every permission is already granted; otherwise it asks Android
// through the activity (also for a fragment, so that the activity's onRequestPermissionsResult sees the code)
// and keeps the request by its code until the activity passes the answer to onRequestPermissionsResult(code)
// or onFaildRPermissionsResult(code).
package com.android.huangl.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Permission {
    private static final Map<Integer, PermissionResult> PENDING = new HashMap<>();

    private final Activity activity;
    private final Fragment fragment;
    private int requestCode;
    private String[] permissions = new String[0];
    private PermissionResult callback;

    private Permission(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Permission with(Activity activity) {
        return new Permission(activity, null);
    }

    public static Permission with(Fragment fragment) {
        return new Permission(null, fragment);
    }

    public Permission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Permission addPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Permission addInterface(PermissionResult callback) {
        this.callback = callback;
        return this;
    }

    public void submit() {
        Activity host = activity != null ? activity : fragment.requireActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.result(requestCode);
            }
            return;
        }
        PENDING.put(requestCode, callback);
        ActivityCompat.requestPermissions(host, missing.toArray(new String[0]), requestCode);
    }

    /** All asked permissions were granted. */
    public static void onRequestPermissionsResult(int requestCode) {
        PermissionResult callback = PENDING.remove(requestCode);
        if (callback != null) {
            callback.result(requestCode);
        }
    }

    /** Some asked permission was denied. */
    public static void onFaildRPermissionsResult(int requestCode) {
        PermissionResult callback = PENDING.remove(requestCode);
        if (callback != null) {
            callback.faild(requestCode);
        }
    }
}
