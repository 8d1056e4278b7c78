/*
 * A static helper that hands a new message to an e-mail app and falls back to a toast when no app
 * can take it.
 */
package com.vallenor.library.externalapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.vallenor.library.R;

public final class Email {

    private Email() {
    }

    /**
     * Opens the e-mail app on a new message; tag names the caller in the log, and attachment, when
     * given, is attached.
     */
    public static void sendEmail(Activity activity, String to, String subject, String body, String tag, Uri attachment) {
        // Without an attachment, ACTION_SENDTO with a mailto: URI limits the handlers to e-mail
        // apps. ACTION_SEND is used when there is an attachment because it can carry EXTRA_STREAM.
        Intent intent = new Intent(attachment == null ? Intent.ACTION_SENDTO : Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_EMAIL, new String[]{to})
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (attachment == null) {
            intent.setData(Uri.parse("mailto:"));
        } else {
            intent.setType("message/rfc822").putExtra(Intent.EXTRA_STREAM, attachment);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(tag, "sendEmail() no e-mail app");
            Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_LONG).show();
        }
    }
}
