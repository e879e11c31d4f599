/*
 * Fills each row from the TestReport at that position, using the row layout given to the
 * constructor.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldetia.artplatform.R;

import java.util.List;

//练习报告列表的一行：试卷名、交卷时间、得分；按钮带上本行的TestReport，点击由TestReportActivity.testReportButtonOnClicked处理
public class TestReportAdapter extends ArrayAdapter<TestReport> {
    private final int resourceId;

    public TestReportAdapter(Context context, int resource, List<TestReport> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestReport report = getItem(position);
        // A new row is inflated on each call. The name cell gets the paper name and end time on
        // two lines. Only reviewStatus "1" shows the score, so userScore 45 and totalScore 100
        // give the score label then 45/100. Any other value, null included, shows the
        // awaiting-review text.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ((TextView) view.findViewById(R.id.test_report_name)).setText(report.getPaperName() + "\n" + report.getExamEndDateVal());
        ((TextView) view.findViewById(R.id.test_report_score)).setText("1".equals(report.getReviewStatus())
                ? "得分：" + report.getUserScore() + "/" + report.getTotalScore() : "待阅卷");
        // The tag carries this row's report, so a click handler on the button can tell which row
        // the click came from.
        view.findViewById(R.id.test_report_button).setTag(report);
        return view;
    }
}
