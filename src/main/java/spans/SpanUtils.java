/*
 * Helpers that build styled SpannableStringBuilder text for the settings rows. buildLabeledList
 * and appendNames pick table names by bit mask, appendScaled and appendLink add spans that cover
 * only the newly appended text, and makeLinksClickable lets taps reach those link spans.
 */
package spans;

import model.Stats;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

public final class SpanUtils {
    /**
     * The bold title, ": " and the names that mask selects from table, or null when it selects
     * none.
     */
    public static SpannableStringBuilder buildLabeledList(String title, int mask, Stats[] table) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // INCLUSIVE_EXCLUSIVE stops the bold at the end of the title, so the ": " and the names
        // appended after it stay regular.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(": ");
        // If no bit matches an entry, the builder is dropped and null comes back. This includes
        // bits beyond table.length.
        return appendNames(builder, mask, table) == 0 ? null : builder;
    }

    /**
     * Bit i of mask selects table[i]. The names are joined with " | " and their number returned.
     */
    public static int appendNames(SpannableStringBuilder builder, int mask, Stats[] table) {
        int count = 0;
        // Only indexes below table.length are tested, so extra high bits are ignored. For example,
        // mask 0b101 over three names a, b, c appends "a | c" and returns 2.
        for (int i = 0; i < table.length; i++) {
            if ((1 << i & mask) != 0) {
                // The post-increment puts the separator before every name except the first.
                if (count++ != 0) builder.append(" | ");
                builder.append(table[i].name);
            }
        }
        return count;
    }

    public static void appendScaled(SpannableStringBuilder builder, String text, float scale) {
        // start is recorded before the append, so the size span covers only the new text.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new RelativeSizeSpan(scale), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends text as a link to url. A null color keeps the theme's link colour.
     */
    public static void appendLink(SpannableStringBuilder builder, String text, String url,
                                  Integer color, boolean underline) {
        int start = builder.length();
        builder.append(text);
        // Colour and underline are applied after super.updateDrawState, so they override the
        // theme's link style.
        builder.setSpan(new URLSpan(url) {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                if (color != null) paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void makeLinksClickable(TextView view) {
        view.setLinksClickable(true);
        // Without a movement method, taps never reach a span's onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
