/*
 * A URL link span that keeps the link colour but never underlines.
 */
package com.fgcos.mcp.consent.Utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link that opens its URL when tapped, drawn in the link colour without underline.
 */
public class URLSpanWithoutUnderline extends URLSpan {
    public URLSpanWithoutUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // super sets the colour and underline; switching underline off afterwards keeps only the
        // colour.
        paint.setUnderlineText(false);
    }
}
