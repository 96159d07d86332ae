/*
 * Builds full-screen prompt dialogs from the shared alertdialog layout, with the title hidden and
 * one or two buttons. Both methods follow the same path: create a cancelable AlertDialog, show it,
 * replace its window content with the layout, then look up and fill the views. The cancel button
 * is hidden whenever no cancel listener is passed. Each button closes the dialog before forwarding
 * the click to the caller's listener. showConfirmDialog uses fixed string resources, while
 * showTextDialog takes its texts from the caller and accepts null listeners.
 */
package com.syveria.healthrecoder.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syveria.healthrecoder.R;

/**
 * 一些对话框共用的代码
 */
public class AlertDialogs {

    /**
     * 显示一个确认窗口
     */
    public static void showConfirmDialog(Context cx, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(cx)
                .setCancelable(true).create();
        // Showing first lets AlertDialog install its own layout, which the setContentView below
        // then replaces; the views are found only after that replacement.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        // The window fills the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView title = (TextView) window.findViewById(R.id.tv_alert_title);
        TextView text = (TextView) window.findViewById(R.id.tv_alert_text);
        Button bt_ok = (Button) window.findViewById(R.id.btn_alert_ok);
        Button bt_no = (Button) window.findViewById(R.id.btn_alert_no);
        // With no cancel listener the dialog offers a single button, so the cancel handler below
        // can only fire when cancelListener is non-null.
        if (cancelListener != null) {
            bt_no.setVisibility(View.VISIBLE);
        } else {
            bt_no.setVisibility(View.GONE);
        }
        title.setVisibility(View.GONE);
        text.setText(R.string.remind_msg);
        bt_ok.setText(R.string.remind_save);
        bt_no.setText(R.string.remind_giveup);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the caller's listener runs, so a listener that opens
                // another dialog does not stack it under this one.
                dialog.dismiss();
                dialog.cancel();
                okListener.onClick(v);
            }
        });
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only when cancelListener was non-null, which is why the
                // call below has no null check.
                dialog.dismiss();
                dialog.cancel();
                cancelListener.onClick(v);
            }
        });
    }

    /**
     * Same flow as showConfirmDialog, but the message and both button labels come from the caller;
     * either listener may be null, and a null cancelListener hides the cancel button.
     */
    public static void showTextDialog(Context cx, String message, String okTxt, String cancelTxt, final View.OnClickListener okListener,
                                      final View.OnClickListener cancelListener) {
        final AlertDialog dialog = new AlertDialog.Builder(cx)
                .setCancelable(true).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alertdialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView title = (TextView) window.findViewById(R.id.tv_alert_title);
        TextView text = (TextView) window.findViewById(R.id.tv_alert_text);
        Button bt_ok = (Button) window.findViewById(R.id.btn_alert_ok);
        Button bt_no = (Button) window.findViewById(R.id.btn_alert_no);
        if (cancelListener != null) {
            bt_no.setVisibility(View.VISIBLE);
        } else {
            bt_no.setVisibility(View.GONE);
        }
        title.setVisibility(View.GONE);
        text.setText(message);
        bt_ok.setText(okTxt);
        bt_no.setText(cancelTxt);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                // A null okListener still lets the OK button close the dialog; it just forwards
                // nothing.
                if (okListener != null) {
                    okListener.onClick(v);
                }

            }
        });
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }
}
