/*
 * Forces a single-line, endlessly repeating marquee on a text view inflated from XML attributes;
 * the isFocused override lets the framework's focus check pass without real focus.
 */
package com.aldetia.artplatform.ui.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A title that scrolls as a marquee: it always reports focus so the marquee keeps running. */
public class MarqueTextView extends AppCompatTextView {
    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
