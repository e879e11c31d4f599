// Replaces com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView, not served): working replacement,
// a dialog with one or two linked NumberPickers; 确定 reports the chosen positions to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2;
    private int selected1;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
    }

    public void setSelectOptions(int option1) {
        selected1 = option1;
    }

    public void show() {
        LinearLayout root = new LinearLayout(builder.context);
        NumberPicker p1 = picker(root), p2 = items2 == null ? null : picker(root);
        fill(p1, items1);
        p1.setValue(Math.min(selected1, p1.getMaxValue()));
        if (p2 != null) {
            fill(p2, second(p1.getValue()));
            p1.setOnValueChangedListener((p, oldVal, newVal) -> fill(p2, second(newVal)));
        }
        // The third position is always 0, because at most two columns are shown here, whereas the
        // library also supports a third linked level.
        new AlertDialog.Builder(builder.context).setTitle(builder.title).setView(root)
                .setPositiveButton("确定", (d, w) -> builder.listener.onOptionsSelect(p1.getValue(), p2 == null ? 0 : p2.getValue(), 0, root))
                .setNegativeButton("取消", null)
                .show();
    }

    private List<T> second(int i) {
        return i < items2.size() ? items2.get(i) : Collections.emptyList();
    }

    private NumberPicker picker(LinearLayout root) {
        NumberPicker p = new NumberPicker(builder.context);
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (builder.textColorCenter != null) p.setTextColor(builder.textColorCenter);
        if (builder.contentTextSize > 0) p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                builder.contentTextSize, builder.context.getResources().getDisplayMetrics()));
        root.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    private static void fill(NumberPicker p, List<?> items) {
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            labels[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(labels.length - 1);
        p.setDisplayedValues(labels);
        p.setValue(0);
    }
}
