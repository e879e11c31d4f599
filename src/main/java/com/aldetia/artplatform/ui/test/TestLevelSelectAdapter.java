/*
 * Renders TestLevelSelect items in a list. Each row shows the name, the item's background, the
 * expected time, and the space needed against the free space. Space needed is the time in minutes
 * times 30, in the same megabyte unit as Tools.checkFreeMemory's result. The row tag reports a
 * shortfall. For selectType "shuati" the time and space lines are both hidden.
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
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.List;

public class TestLevelSelectAdapter extends ArrayAdapter {
    private final int resourceId;
    private Context context;
    private String selectType;

    public TestLevelSelectAdapter(Context context, int textViewResourceId, List<TestLevelSelect> objects, String selectType) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.selectType = selectType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestLevelSelect testLevelSelect = (TestLevelSelect) getItem(position);
        // Each call inflates a new row from resourceId; convertView is not used.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        //获取显示名称
        TextView testNameTextView = (TextView) view.findViewById(R.id.test_type_name);
        testNameTextView.setText(testLevelSelect.getName());
        //设置背景
        RelativeLayout testLevelSelectItem = (RelativeLayout) view.findViewById(R.id.test_type_layout);
        testLevelSelectItem.setBackgroundResource(testLevelSelect.getImageBgId());

        //设置给予时间
        TextView testTimeTextView = (TextView) view.findViewById(R.id.exam_cost_time_text);
        // Time "-1" shows as unlimited; any other value is shown as minutes and is also parsed as
        // an integer below, so a non-numeric time makes getView throw NumberFormatException.
        if (testLevelSelect.getTime().equalsIgnoreCase("-1")) {
            testTimeTextView.setText("预计用时：不限时");
        } else {
            testTimeTextView.setText("预计用时：" + testLevelSelect.getTime() + "分钟");
        }
        //设置内存
        TextView testMemoryTextView = (TextView) view.findViewById(R.id.exam_cost_memory_text);
        //获取剩余空间
        double freeSizeMB = Tools.checkFreeMemory();
        //计算所需空间
        float costSizeMB = (float) Integer.parseInt(testLevelSelect.getTime()) * 30;
        //判断剩余空间是否够用
        if (freeSizeMB <= costSizeMB) {
            //剩余空间不够，提示注释字体颜色
            testMemoryTextView.setTextColor(getContext().getResources().getColor(R.color.red));
            //标记剩余空间
            if (freeSizeMB >= 1024) {
                // When free space does not exceed the need, the tag is the free space as text, so
                // 1800 MB free gives "1.76G" and 900 MB gives "900.0M"; otherwise it is Integer 0.
                view.setTag(String.format("%.2f", freeSizeMB / 1024) + "G");
            } else {
                view.setTag(String.format("%.1f", freeSizeMB) + "M");
            }
        } else {
            view.setTag(0);
        }
        //显示所需空间与剩余空间
        String freeMemoryText = (freeSizeMB >= 1024 ? (String.format("%.2f", freeSizeMB / 1024) + "G") : (String.format("%.1f", freeSizeMB) + "M"));
        String costMemoryText = (costSizeMB >= 1024 ? ((String.format("%.2f", costSizeMB / 1024)) + "G") : (String.format("%.1f", costSizeMB) + "M"));
        testMemoryTextView.setText("需要空间：" + costMemoryText + "/" + freeMemoryText);
        // An unlimited paper has no time to estimate its space from, so no need is shown.
        if (testLevelSelect.getTime().equalsIgnoreCase("-1")) {
            testMemoryTextView.setVisibility(View.GONE);
        }

        // "shuati" hides both lines even for papers that have a time limit.
        if (selectType.equalsIgnoreCase("shuati")) {
            testMemoryTextView.setVisibility(View.GONE);
            testTimeTextView.setVisibility(View.GONE);
        }

        return view;
    }
}
