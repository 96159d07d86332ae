package com.syveria.healthrecoder.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

public class BaseActivity extends Activity {
    protected Context appContext;
    protected Activity activity;

    public BaseActivity() {
        // Both fields point at this activity, for subclasses that want it as a Context or an
        // Activity.
        appContext = this;
        activity = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Only Back is reported as handled; every other key reaches default handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

}
