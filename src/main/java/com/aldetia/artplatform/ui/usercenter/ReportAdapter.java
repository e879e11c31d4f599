/*
 * Renders each Report as a list row: getView inflates the row layout, writes a title from paper
 * name, major and level, then picks the result and status texts from the score status, falling
 * back to the progress status. Rows whose score is not yet published get an address button that
 * opens AddressActivity. Rows whose paper post flag is "1" reuse the same button to open
 * PostNumberActivity. Both activities are started from the context given to the constructor.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.PostNumberActivity;

import java.util.List;

/**
 * Raw ArrayAdapter whose getItem results are cast back to Report, so the list must hold only
 * Report objects.
 */
public class ReportAdapter extends ArrayAdapter {
    // 定义resourceId，用于存放子项布局id
    private final int resourceId;
    /**
     * The same context handed to super, kept so the click listeners can start activities with it.
     */
    private final Context context;

    public ReportAdapter(Context context, int textViewResourceId, List<Report> objects){
        super(context,textViewResourceId, objects);
        // Despite its name, this id is inflated in getView as the whole row layout.
        resourceId = textViewResourceId;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Report report = (Report) getItem(position);
        // A new row is inflated on every call and convertView is ignored, so no background,
        // visibility or listener from an earlier row carries over.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        AppCompatTextView adressButton = (AppCompatTextView)view.findViewById(R.id.record_result_address_button);
        TextView textView1 = (TextView)view.findViewById(R.id.reprot_text);
        // For example, paper "A", major "B" and level "3" give the two lines "A" and "B 3".
        textView1.setText(report.getPaperName() + "\n" + report.getMajor() + " " + report.getLevel());
        TextView statusText = (TextView) view.findViewById(R.id.report_status_text);
        statusText.setTag(report);

        AppCompatTextView resultText = (AppCompatTextView) view.findViewById(R.id.report_result_text);
        // Each status getter compared here must return a non-null string, since equalsIgnoreCase
        // is called on it. Progress status is checked only when score status is none of "1", "0",
        // "-1" or "2".
        if (report.getScoreStatus().equalsIgnoreCase("1")) {
            // A passed report with no level value falls back to a plain pass text.
            if (report.getScoreLevelVal() == null) {
                resultText.setText("考试结果：通过");
            } else {
                resultText.setText("考试结果：" + report.getScoreLevelVal());
            }

            // Express status "0" means not mailed and "1" means mailed, shown on a green
            // background; any other value shows the confirm-receipt text.
            if (report.getExpressStatus().equalsIgnoreCase("0")) {
                statusText.setText("证书未邮寄");
                statusText.setTextColor(getContext().getResources().getColor(R.color.gray));
                statusText.setGravity(Gravity.RIGHT);
            } else if (report.getExpressStatus().equalsIgnoreCase("1")) {
                statusText.setText("证书已邮寄");
                statusText.setTextColor(getContext().getResources().getColor(R.color.white));
                statusText.setBackground(getContext().getResources().getDrawable(R.drawable.green_shape));
            } else {
                statusText.setText("确认收货");
                statusText.setTextColor(getContext().getResources().getColor(R.color.gray));
                statusText.setGravity(Gravity.RIGHT);
            }
        } else if (report.getScoreStatus().equalsIgnoreCase("0")) {
            resultText.setText("成绩暂未公布");
            statusText.setText("");
            statusText.setTextColor(getContext().getResources().getColor(R.color.gray));
            statusText.setGravity(Gravity.RIGHT);
            adressButton.setVisibility(View.VISIBLE);
            adressButton.setTag(report);
            adressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddressActivity.class);
                    // Prefixing "" turns the id into a String, whereas the paper post branch below
                    // passes the id unconverted.
                    intent.putExtra("userSignId", "" + report.getId());
                    context.startActivity(intent);
                }
            });
        } else if (report.getScoreStatus().equalsIgnoreCase("-1")) {
            resultText.setText("缺考");
            // Refund flag "0" shows the in-process text; any other value shows refunded on a blue
            // background.
            if (report.getIsRefund().equalsIgnoreCase("0")) {
                statusText.setText("处理中");
                statusText.setTextColor(getContext().getResources().getColor(R.color.gray));
                statusText.setGravity(Gravity.RIGHT);
            }else {
                statusText.setText("已退款");
                statusText.setTextColor(getContext().getResources().getColor(R.color.white));
                statusText.setBackground(getContext().getResources().getDrawable(R.drawable.blue_shape));
            }
        } else if (report.getScoreStatus().equalsIgnoreCase("2")) {
            resultText.setText("考试结果：不通过");
            if (report.getIsRefund().equalsIgnoreCase("0")) {
                statusText.setText("处理中");
                statusText.setTextColor(getContext().getResources().getColor(R.color.gray));
                statusText.setGravity(Gravity.RIGHT);
            }else {
                statusText.setText("已退款");
                statusText.setTextColor(getContext().getResources().getColor(R.color.white));
                statusText.setBackground(getContext().getResources().getDrawable(R.drawable.blue_shape));
            }
        } else if (report.getProgressStatus().equalsIgnoreCase("7")){
            resultText.setBackground(getContext().getResources().getDrawable(R.drawable.red_lable_shape));
            resultText.setText("已退款");
            statusText.setText("已退款");
        }

        // This runs after the score branches, so when score status is "0" and paper post is "1" it
        // relabels the button and replaces its AddressActivity listener. The report is read back
        // from the button's tag.
        if (report.getPaperPost().equalsIgnoreCase("1")) {
            adressButton.setText("查看快递单号");
            adressButton.setVisibility(View.VISIBLE);
            adressButton.setTag(report);
            adressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostNumberActivity.class);
                    System.out.println("myExam.getId() is " + adressButton.getTag());
                    intent.putExtra("candidateExpressNo", ((Report)adressButton.getTag()).getCandidateExpressNo());
                    intent.putExtra("userSignId", ((Report)adressButton.getTag()).getId());
                    context.startActivity(intent);
                    System.out.println("点击了 上传快递单号 按钮");
                }
            });
        }
        return view;
    }
}
