// Stand-in for com.makemoji.mojilib.Moji (Makemoji mojilib), which is not served: the static HTML
// helpers the chat calls, done with android.text.Html.
package com.makemoji.mojilib;

import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class Moji {

    /** The text of the HTML, without the blank lines its paragraphs end with. */
    public static String htmlToPlainText(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    public static ParsedAttributes parseHtml(String html, TextView tv, boolean simple) {
        ParsedAttributes attributes = new ParsedAttributes();
        attributes.spanned = Html.fromHtml(html);
        return attributes;
    }

    public static void setText(Spanned spanned, TextView tv) {
        tv.setText(spanned);
    }

    public static void setText(String html, TextView tv, boolean simple) {
        tv.setText(Html.fromHtml(html));
    }
}
