/*
 * Renders each NewExam group as a list row. A row shows the position through Tools.numberToCC, the
 * title, the question count, the total score, an answering-status label and, during an upload, a
 * progress bar with a percentage. Each row is inflated anew rather than reusing convertView. The
 * answer button carries the group as its tag, so click handlers can recover it.
 */
package com.aldetia.artplatform.ui.newexam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.List;

public class NewExamAdapter extends ArrayAdapter {

    private final int resourceId;

    public NewExamAdapter(Context context, int textViewResourceId,
                         List<NewExam> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public boolean isEnabled(int position) {

        NewExam newExam = (NewExam) getItem(position);
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewExam newExam = (NewExam) getItem(position);
        // Inflating with a null parent and ignoring convertView creates a new view for every row.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView examText = (TextView) view.findViewById(R.id.exam_text);
        TextView examNumText = (TextView) view.findViewById(R.id.exam_num_text);
        TextView examScoreText = (TextView) view.findViewById(R.id.exam_score_text);

        AppCompatTextView answerButton = (AppCompatTextView) view.findViewById(R.id.answer_button);

        answerButton.setTag(newExam);

        RelativeLayout examProgressLayout = (RelativeLayout)view.findViewById(R.id.exam_progress_layout);
        ProgressBar examProgress = (ProgressBar)view.findViewById(R.id.exam_progress);
        TextView examProgressText = (TextView)view.findViewById(R.id.exam_progress_text);

        TextView examStatusText = (TextView)view.findViewById(R.id.exam_status_text);

        examText.setText(Tools.numberToCC(position) + "、" + newExam.getText());
        examNumText.setText(newExam.getExamNum()+"");
        examScoreText.setText(newExam.getExamScore()+"");

        // The label is chosen from the counts. A count strictly between 0 and examNum shows
        // "count/total". An equal count shows the completed label, and this includes a group with
        // 0 questions. A larger count gets its own label, and 0 answers leaves the layout's
        // default text.
        if (newExam.getAnswerCount() > 0 && newExam.getAnswerCount() < newExam.getExamNum()) {
            examStatusText.setText(newExam.getAnswerCount() + "/" + newExam.getExamNum() + "答题进度");
        } else if (newExam.getAnswerCount() == newExam.getExamNum()) {
            examStatusText.setText("已完成");
        } else if (newExam.getAnswerCount() > newExam.getExamNum()) {
            examStatusText.setText("有bug");
        }

        // Shown only while total is non-zero and current is below it. For example, current 3 and
        // total 8 give 37.5, which is displayed as 37%.
        if (newExam.getTotal() != 0 && newExam.getCurrent() < newExam.getTotal()) {
            examProgressLayout.setVisibility(View.VISIBLE);
            examProgress.setMax(newExam.getTotal());
            examProgress.setProgress(newExam.getCurrent());

            float currentf = Float.parseFloat(newExam.getCurrent()+"");
            float totalf = Float.parseFloat(newExam.getTotal()+"");


            // Float division keeps a fraction such as 3/8 from truncating to 0 before it is scaled
            // to a percentage.
            float finalCurrent = currentf/totalf * 100;

            examProgressText.setText("正在上传 "+(int)finalCurrent+"%");
        } else {
            examProgressLayout.setVisibility(View.INVISIBLE);
        }


        return view;
    }
}
