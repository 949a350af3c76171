package gz.calrovia.lsecg.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder whose appends chain: text, then text carrying spans.
 */
public class SpanTextBuilder extends SpannableStringBuilder {

    public SpanTextBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public SpanTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends the text with every given span (clickable, style...) set over it. */
    public SpanTextBuilder appendSpan(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanTextBuilder appendStyled(CharSequence text, Object... styles) {
        return appendSpan(text, styles);
    }
}
