/*
 * Turns each TestTypeSelect into a list row that shows its name over its background drawable.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;

import java.util.List;

public class TestTypeSelectAdapter extends ArrayAdapter {
    private final int resourceId;

    public TestTypeSelectAdapter(Context context, int textViewResourceId,
                                 List<TestTypeSelect> objects) {
        super(context, textViewResourceId, objects);
        // Kept so getView inflates the same row layout that was passed to ArrayAdapter.
        resourceId = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TestTypeSelect testTypeSelect = (TestTypeSelect) getItem(position);//获取当前项的实例
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView testTypeName = (TextView) view.findViewById(R.id.test_type_name);
        testTypeName.setText(testTypeSelect.getName());

        RelativeLayout testTypeBg = (RelativeLayout) view.findViewById(R.id.test_type_layout);
        // getImageBgId must return a drawable resource id, such as the light blue one the subject
        // screen supplies.
        testTypeBg.setBackgroundResource(testTypeSelect.getImageBgId());

        return view;
    }


}
