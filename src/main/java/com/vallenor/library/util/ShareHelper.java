/*
 * Builds one plain-text send intent from a subject, text, optional HTML and an optional image URL.
 * It then shows the system chooser under the given title.
 */
package com.vallenor.library.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.StringRes;

public class ShareHelper {

    private final Activity activity;
    /**
     * A string resource id, resolved only when share runs.
     */
    private final int chooserTitle;
    private final String subject;
    private final String text;
    private final Spanned html;
    private final String imageUrl;

    /**
     * plainText is for apps that take no HTML; when given, it goes in the same slot as text instead.
     */
    public ShareHelper(Activity activity, @StringRes int chooserTitle, String subject, String text,
                       Spanned html, String plainText, String imageUrl) {
        this.activity = activity;
        this.chooserTitle = chooserTitle;
        this.subject = subject;
        // For example, text "<b>Hi</b>" with plainText "Hi" sends "Hi"; text is used only when
        // plainText is null.
        this.text = plainText != null ? plainText : text;
        this.html = html;
        this.imageUrl = imageUrl;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        if (html != null) {
            // The HTML goes alongside EXTRA_TEXT, which stays for apps that read only plain text.
            intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.toHtml(html, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
        }
        if (imageUrl != null) {
            // A custom extra key, so only apps that look for it see the URL.
            intent.putExtra("image_url", imageUrl);
        }
        // A chooser is shown on every call, even if the user has a default app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(chooserTitle)));
    }
}
