package com.syveria.healthrecoder.calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;

/**
 * Opens the system share chooser for the saved share picture.
 */
public class ShareHelper {

    /**
     * Sends imagePath as an image when the file exists, otherwise only the text.
     */
    public static void share(String title, String subject, String text, String imagePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = imagePath == null ? null : new File(imagePath);
        if (file != null && file.exists() && file.isFile()) {
            // A file:// Uri is handed on as it is; without this the VM policy of newer targets
            // refuses it.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
