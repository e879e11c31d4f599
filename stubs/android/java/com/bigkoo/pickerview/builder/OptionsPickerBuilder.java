// Replaces com.bigkoo.pickerview.builder.OptionsPickerBuilder (Android-PickerView, not served): working
// replacement building an OptionsPickerView (a dialog of NumberPickers).
package com.bigkoo.pickerview.builder;

import android.content.Context;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener listener;
    public String title;
    public Integer textColorCenter;
    public int contentTextSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    /** NumberPicker has no divider colour; kept for the call. */
    public OptionsPickerBuilder setDividerColor(int color) {
        // The library colours its wheel dividers with this; here the colour is dropped.
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    /** In sp. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        contentTextSize = size;
        return this;
    }

    /** NumberPicker always shows three rows; kept for the call. */
    public OptionsPickerBuilder setItemVisibleCount(int count) {
        // The library shows this many wheel rows; here the count is dropped.
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
