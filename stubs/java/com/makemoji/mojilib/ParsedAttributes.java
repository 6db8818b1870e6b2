// Stand-in for com.makemoji.mojilib.ParsedAttributes (Makemoji mojilib), which is not served: what
// Moji.parseHtml returns; the message rows read its spanned field.
package com.makemoji.mojilib;

import android.text.Spanned;

public class ParsedAttributes {
    public Spanned spanned;
}
