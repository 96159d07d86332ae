/*
 * Checks and requests Android runtime permissions for an Activity or support Fragment host and
 * reports the outcome through a PermissionCallback. The caller sets permissions, request code and
 * callback, then calls request(). If nothing is missing, onGranted fires at once. If a missing
 * permission needs a rationale, only onRationale fires. Otherwise the missing ones are requested
 * through the host. The host must forward onRequestPermissionsResult, and onActivityResult after
 * openAppSettings, to this same object so the callback learns the final result. setPermissions has
 * to be called before request or hasAllPermissions, since both iterate the stored array.
 */
package com.syveria.healthrecoder.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionRequest {


    private Object host;
    private boolean skipRationale = false;
    private String[] permissions;
    private int requestCode;
    private PermissionCallback callback;

    public PermissionRequest(Object host) {
        this.host = host;
    }

    /**
     * A support Fragment is mapped to the Activity it is attached to; a host of any other type
     * yields null.
     */
    private Activity resolveActivity(Object host) {
        Activity activity = null;
        if (host instanceof Fragment) {
            activity = ((Fragment) host).getActivity();
        } else if (host instanceof Activity) {
            activity = (Activity) host;
        }
        return activity;
    }

    /**
     * Only Activity hosts have a factory; Fragment hosts go through the constructor.
     */
    public static PermissionRequest from(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Returns two lists: "deny" holds every permission not granted, and "rationale" holds the
     * subset of those the host says to explain. For example, with A granted and B and C not
     * granted, and only C needing a rationale, deny is [B, C] and rationale is [C].
     */
    private Map<String, List<String>> classifyPermissions(Activity activity, String... permissions) {
        Map<String, List<String>> retMap = new HashMap<>();
        List<String> deniedPermissions = new ArrayList<>();
        List<String> rationalePermissions = new ArrayList<>();
        for (String perm : permissions) {
            int status = ContextCompat.checkSelfPermission(activity, perm);
            if (status != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(perm);
                if (shouldShowRationale(perm)) {
                    rationalePermissions.add(perm);
                }
            }
        }
        retMap.put("deny", deniedPermissions);
        retMap.put("rationale", rationalePermissions);
        return retMap;
    }

    /**
     * Decides among three outcomes: onGranted when nothing is missing, onRationale when any
     * missing permission needs one, otherwise a platform request for all missing permissions.
     */
    private void requestPermissions(Object host, String[] permissions, int requestCode) {
        Activity activity = resolveActivity(host);
        Map<String, List<String>> categorizedPermissions = classifyPermissions(activity, permissions);
        List<String> deniedPermissions = categorizedPermissions.get("deny");
        List<String> rationalePermissions = categorizedPermissions.get("rationale");
        if (deniedPermissions.size() > 0) {
            // When at least one missing permission needs a rationale, nothing is requested here;
            // the callback gets only that subset, not the full missing list.
            if (rationalePermissions.size() > 0 && !skipRationale) {
                if (callback != null) {
                    callback.onRationale(rationalePermissions.toArray(new String[rationalePermissions.size()]));
                }
            } else {
                // The request is sent through the host's own type, so the platform delivers the
                // result to that host's onRequestPermissionsResult, which must then call this
                // object's method.
                if (host instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) host, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else if (host instanceof Fragment) {
                    ((Fragment) host).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else {
                    throw new IllegalArgumentException(host.getClass().getName() + " is not supported");
                }
            }
        } else {
            // An empty permissions array also lands here, so it reports onGranted without asking
            // the platform.
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * Throws for any host that is neither an Activity nor a support Fragment, so classifying fails
     * for such hosts.
     */
    private boolean shouldShowRationale(String perm) {
        boolean retVal = false;
        if (host instanceof Activity) {
            retVal = ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
        } else if (host instanceof Fragment) {
            retVal = ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else {
            throw new IllegalArgumentException(host.getClass().getName() + " is not supported");
        }
        return retVal;
    }

    /**
     * Opens the system details page for this app; request code 12345 is the value onActivityResult
     * matches to recognise the return.
     */
    public static void openAppSettings(Activity activity) {

        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        activity.startActivityForResult(intent, 12345);
    }

    public PermissionRequest request() {
        requestPermissions(host, permissions, requestCode);
        return this;
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setCallback(PermissionCallback c) {
        this.callback = c;
        return this;
    }

    public PermissionRequest setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * The settings screen returns no grant data and resultCode is ignored, so the current grant
     * state is checked again instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 12345:
                if (hasAllPermissions()) {
                    if (callback != null) {
                        callback.onGranted();
                    }
                } else {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
                break;
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // requestCode is not checked, so every forwarded result is treated as this request's. An
        // empty grantResults, which the platform delivers for an interrupted request, reports
        // onDenied.
        List<String> denied = new ArrayList<>();
        // The platform supplies permissions and grantResults index-aligned, so each non-granted
        // result names its permission at the same index.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.size() > 0 || grantResults.length == 0) {
            if (callback != null) {
                callback.onDenied();
            }
        } else {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty permissions array yields true.
     */
    public boolean hasAllPermissions() {
        Activity activity = resolveActivity(host);
        boolean hasAll = true;
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                hasAll = false;
                break;
            }
        }
        return hasAll;
    }
}
