/*
 * Receives the outcome of a PermissionRequest: granted, denied, or needing an explanation first.
 */
package com.syveria.healthrecoder.calendar;

public interface PermissionCallback {
    public void onGranted();
    public void onDenied();
    public void onRationale(String[] permissions);

}
