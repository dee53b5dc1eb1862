// Stand-in for Spanny (com.binaryfork.spanny.Spanny): a SpannableStringBuilder that can put a fresh
// span on every occurrence of a piece of text. An empty query matches nothing.
package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanny extends SpannableStringBuilder {

    public interface GetSpan {
        Object getSpan();
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    /** Spans each occurrence of {@code textToSpan} with a new span from {@code getSpan}. */
    public Spanny findAndSpan(CharSequence textToSpan, GetSpan getSpan) {
        String query = textToSpan.toString();
        if (query.length() == 0) {
            return this;
        }
        String text = toString();
        int index = text.indexOf(query);
        while (index != -1) {
            setSpan(getSpan.getSpan(), index, index + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = text.indexOf(query, index + query.length());
        }
        return this;
    }
}
