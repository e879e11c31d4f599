/*
 * Adapter for the list of task groups. Each row shows the group name and a button whose label
 * depends on whether every step id in the group appears as a key in the progress file that
 * MissionActivity.stepAdd writes. Clicking the button starts MissionActivity and passes the group
 * under the "list" extra, which that activity reads in onCreate.
 */
package com.aldetia.artplatform.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.StepListModel;
import com.aldetia.artplatform.ui.model.StepModel;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MissionListAdapter extends ArrayAdapter {
    private Context context;
    /**
     * The layout id of a row, kept so getView can inflate it for every position.
     */
    private final int resourceId;

    public MissionListAdapter(Context context, int textViewResourceId, List<StepModel.examBeginListModel> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StepModel.examBeginListModel examBeginListModel = (StepModel.examBeginListModel) getItem(position); // 获取当前项的实例
        // A new row is inflated on every call, so the done styling set below never carries over
        // into a row that belongs to an unfinished group.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView examNameText = (TextView) view.findViewById(R.id.todo_text);
        examNameText.setText(examBeginListModel.getName()); // 显示名称

        AppCompatTextView todoButton = (AppCompatTextView) view.findViewById(R.id.todo_button);

        // When no progress file exists yet, the button keeps the text and style from the row
        // layout.
        if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1) + ".txt")) {
            String jsonStr = Tools.ReadTxtFile(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1) + ".txt");
            Gson gson = new Gson();
            Map stepIdMapModel = gson.fromJson(jsonStr, Map.class);
            List stepList = examBeginListModel.getStepList();
            // flag becomes true as soon as any step id is missing from the file. For example, with
            // step ids 5, 6 and 7 and keys "5" and "6", id 7 is missing and the row shows the
            // to-do label. A group with no steps leaves flag false and is shown as done.
            boolean flag = false;
            for (int k = 0; k < stepList.size(); k++) {
                if (!stepIdMapModel.containsKey(((StepListModel) stepList.get(k)).getId() + "")) {
                    flag = true;
                }
            }
            if (flag) {
                todoButton.setText("去完成");
            } else {
                todoButton.setText("已完成");
                // The done background and text colour come from theme attributes, so they follow
                // the active theme.
                todoButton.setBackground(Tools.getThemeDrawable(context, R.attr.missionListFinishButton));
                todoButton.setTextColor(Tools.getThemeColor(context, R.attr.missionListFinishTextColor));
            }
        }

        // The group travels on the button's tag so the shared click listener can read it back. The
        // cast to Serializable fails at runtime if the group object is not serializable.
        todoButton.setTag(examBeginListModel);
        todoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MissionActivity.class);
                intent.putExtra("list", (Serializable) v.getTag());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
