/*
 * Splash screen that makes sure fine location permission is held before it opens MainActivity. If
 * the permission is missing, a PermissionRequest is built and both Android result callbacks are
 * forwarded to it. A grant opens MainActivity after 1200 ms, a rationale asks again, and a denial
 * shows a dialog offering the app settings or closing. With the permission already held, the same
 * delayed start runs directly, and onDestroy clears it from handler.
 */
package com.syveria.healthrecoder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syveria.healthrecoder.calendar.Logger;
import com.syveria.healthrecoder.calendar.PermissionCallback;
import com.syveria.healthrecoder.calendar.PermissionRequest;
import com.syveria.healthrecoder.calendar.PermissionUtils;
import com.syveria.healthrecoder.view.BaseActivity;

import java.util.Arrays;

public class StartActivity extends BaseActivity {
    TextView versionText;
    PermissionRequest permissionRequest;
    Handler handler;

    /**
     * Confirm opens the app's system settings page; cancel finishes this splash.
     */
    private void showPermissionDialog() {
        try {
            PermissionUtils.showDialog(activity, R.string.remind_info, R.string.location_per, R.string.exit_confirm,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionRequest.openAppSettings(activity);
                        }
                    }, R.string.exit_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes this screen after starting the target, so going back from the target does not
     * return here.
     */
    public void openActivity(Context context, Class activityType) {
        Intent intent = new Intent(context, activityType);
        context.startActivity(intent);
        finish();
    }

    /**
     * Below Android M, the callback's onGranted runs at once and true is returned. From M on, the
     * request is started and false is returned. The outcome then arrives later through the wrapper
     * callback, which logs each case and passes it on. Only this path sets permissionRequest,
     * which both result forwarders need.
     */
    public boolean requestLocationPermission(final Activity activity, final PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            permissionRequest = PermissionRequest.from(activity)
                    .setRequestCode(0)
                    .setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.logError("", "onGranted");
                            callback.onGranted();
                        }

                        @Override
                        public void onRationale(String[] permissions) {
                            Logger.logError("", "onShowRationale");
                            callback.onRationale(permissions);
                        }

                        @Override
                        public void onDenied() {
                            Logger.logError("", "onDenied");
                            callback.onDenied();
                        }
                    })
                    .request();
            return false;
        } else {
            callback.onGranted();
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // permissionRequest is null unless a request was started, and results that arrive without
        // one are ignored.
        if (permissionRequest != null) {
            permissionRequest.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.start_activity);
            versionText = (TextView) findViewById(R.id.tv_version);
            versionText.setText("Version 2019-07-17");
            // The splash waits 1200 ms before moving on, both after a grant and when the
            // permission is already held.
            if (PermissionUtils.isLocationPermissionMissing(activity)) {
                requestLocationPermission(activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Logger.logError("", "loc onGranted");
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openActivity(activity, MainActivity.class);
                            }
                        }, 1200);
                    }

                    @Override
                    public void onRationale(String[] permissions) {
                        Logger.logError("", "loc onShowRationale " + Arrays.toString(permissions));
                        // On a rationale the permission is requested again through
                        // PermissionUtils, not through permissionRequest.
                        PermissionUtils.requestLocationPermission(activity);
                    }

                    @Override
                    public void onDenied() {
                        Logger.logError("", "loc onDenied");
                        showPermissionDialog();
                    }
                });
            } else {
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openActivity(activity, MainActivity.class);
                    }
                }, 1200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the pending start of MainActivity when the splash is closed before its delay ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            permissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
