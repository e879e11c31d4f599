/*
 * Lists the choices of the first choice group passed in the intent and returns the chosen one's id
 * and name to the caller. onCreate turns each entry into a ChoiceExam, and initOrgs binds that
 * list to a ListView whose item clicks set the result and finish.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.result.SignPaperInfoResult;

import java.util.ArrayList;
import java.util.List;

public class ChoiceExamActivity extends AppCompatActivity {

    private List<ChoiceExam> choiceExams = new ArrayList<ChoiceExam>();
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_exam_select);

        Intent intent = getIntent();
        // Unchecked cast of the serialized extra. Only element 0 of the group list is read, so an
        // empty or missing list throws.
        List<SignPaperInfoResult.Data.ChoiceGroupList> choiceGroupList = (List<SignPaperInfoResult.Data.ChoiceGroupList>) intent.getSerializableExtra("choiceGroupList");

        for (int i=0;i<choiceGroupList.get(0).getChoiceList().size();i++){
            int id = choiceGroupList.get(0).getChoiceList().get(i).getPaperQuestionId();
            String name = choiceGroupList.get(0).getChoiceList().get(i).getQuestionName();

            // The numeric paper question id is kept as a string; for example, 42 becomes "42".
            ChoiceExam choiceExam = new ChoiceExam(""+id,name);
            choiceExams.add(choiceExam);
        }

        initOrgs();

    }

    public void backBtnClicked(View v) {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        ChoiceExamActivity.super.finish();
    }

    private void initOrgs() {
        ChoiceExamAdapter choiceExamAdapter = new ChoiceExamAdapter(this,
                R.layout.activity_choice_exam_select_list_item, choiceExams, "exam");

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(choiceExamAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes choiceExams directly because the adapter is built on that same
                // list.
                ChoiceExam choiceExam = choiceExams.get(position);
                // Reuses the launching intent as the result, so the result also carries the
                // original extras, including choiceGroupList, alongside id and name.
                Intent intent = getIntent();
                intent.putExtra("id",choiceExam.getId());
                intent.putExtra("name",choiceExam.getName());
                setResult(RESULT_OK,intent);
                ChoiceExamActivity.this.finish();
            }
        });

    }
}
