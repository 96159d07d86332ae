/*
 * Static helpers for a non-cancelable two-button dialog and for checking and requesting location
 * and storage permissions. showDialog stores the dialog it opens in a shared static field, which
 * that dialog's buttons clear. The checks report a permission as missing only on Android M and
 * later, since earlier versions grant permissions at install. The request methods likewise do
 * nothing below M. Location requests use request code 0 and storage requests use 3, so the
 * activity's permission result callback can tell them apart by code.
 */
package com.syveria.healthrecoder.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syveria.healthrecoder.R;

public class PermissionUtils {
    /**
     * Holds only the most recently shown dialog. Each dialog's buttons cancel that dialog, and
     * clear this field while it still refers to it.
     */
    static AlertDialog dialog;
    /**
     * Title, content and button labels are string resource ids. setCancelable(false) stops Back
     * and outside touches from closing the dialog, so only the two buttons can close it.
     */
    public static void showDialog(Context cx, int title, int content, int okText, final View.OnClickListener okListener,
                                  int cancelText, final View.OnClickListener cancelListener) {
        // The local copy lets each listener cancel its own dialog even after a later call has
        // replaced the static field.
        final AlertDialog shown = dialog = new AlertDialog.Builder(cx)
                .setCancelable(false).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_alert_title);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_alert_text);
        Button bt_ok = (Button) window.findViewById(R.id.btn_alert_ok);
        Button bt_no = (Button) window.findViewById(R.id.btn_alert_no);
        // Unlike AlertDialogs, the cancel button is shown regardless of whether cancelListener is
        // null.
        bt_no.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvContent.setText(content);
        bt_ok.setText(okText);
        bt_no.setText(cancelText);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.cancel();
                if (dialog == shown) {
                    dialog = null;
                }
                if (okListener != null) {
                    okListener.onClick(v);
                }

            }
        });
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.cancel();
                if (dialog == shown) {
                    dialog = null;
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    /**
     * Reports missing when either fine or coarse location is not granted.
     */
    public static boolean isLocationPermissionMissing(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isPermissionMissing(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    isPermissionMissing(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            return false;
        }
    }

    /**
     * Below M this returns false without asking the system, which is what makes both check methods
     * version-safe.
     */
    private static boolean isPermissionMissing(Activity context, String permission) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Both location permissions are requested together; the result reaches the activity's
     * onRequestPermissionsResult with request code 0.
     */
    public static void requestLocationPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(context, perms, 0);
        }
    }

    /**
     * No version guard is needed here because isPermissionMissing already returns false below M.
     */
    public static boolean isStoragePermissionMissing(Activity context) {
        return isPermissionMissing(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || isPermissionMissing(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Write and read storage are requested together under request code 3.
     */
    public static void requestStoragePermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(context, perms, 3);
        }
    }
}
