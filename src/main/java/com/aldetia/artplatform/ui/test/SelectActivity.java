/*
 * Lists the recorded videos for one question so the user can pick one as the answer. The
 * StatusModel passed in the "answers" extra supplies the comma-separated file names and the
 * current choice. SelectAdapter renders the rows and calls back here: a pick is written to the
 * local store through Tools, and a play request opens a dialog holding a SelectVideoPlayView.
 * Lifecycle steps and the back button send heartbeat messages through WebSocketService.
 */
package com.aldetia.artplatform.ui.test;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.WebSocketService;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends AppCompatActivity implements SelectCallback {
    SelectAdapter adapter;
    List selectList;
    private StatusModel statusModel;
    AlertDialog videoDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.sendMessage(WebSocketService.HEART,"SelectActivity onCreate",null,-1);
        setContentView(R.layout.activity_select);
        // The extra must be present; a null model fails in initSelectListView.
        statusModel = (StatusModel)getIntent().getSerializableExtra("answers");
        System.out.println("---------------statusModel is "+statusModel);
        initSelectListView(statusModel);
    }

    private void initSelectListView(StatusModel statusModel){
        selectList = new ArrayList();
        // Each trimmed comma-separated entry becomes one row. The model's start time value is
        // passed to the adapter as the initially selected file name and compared with each row's
        // name.
        String[] strings = Tools.trimArray(statusModel.getToBeSelect().split(","));
        for(int i=0;i<strings.length;i++){
            selectList.add(strings[i]);
        }
        adapter = new SelectAdapter(this,this,R.layout.activity_select_list_item,selectList,statusModel.getStartTime());
        ListView listview = (ListView)findViewById(R.id.select_list);
        listview.setVisibility(View.VISIBLE);
        listview.setAdapter(adapter);

    }

    /**
     * Re-reads the stored row by exam, group, b, question and user ids instead of trusting the
     * intent copy, and uses the first match, so an empty result throws. An answer count of "-1" is
     * kept; any other value must be an integer and is re-serialised, so "03" becomes "3". Writes
     * status "0", the chosen file name and the row's existing end time, dir and toBeSelect.
     */
    public void updateDb(String select) {

        List statusModels = Tools.selectWithExamIdAndTestId(this,statusModel.getExamId()+"",statusModel.getGroupId(),
                statusModel.getbId(), statusModel.getQuestionId(),
                statusModel.getUserSignId());
        StatusModel nStatusModel = (StatusModel)statusModels.get(0);
        String answerCount = "";
        if (nStatusModel.getAnswerCount().equalsIgnoreCase("-1")) {
            answerCount = "-1";
        } else
            answerCount = (Integer.parseInt(nStatusModel.getAnswerCount())) + "";
        Tools.updateStatusAndTimesWithExamIdAndTestId40(this, nStatusModel.getExamId() + "", nStatusModel.getGroupId(), nStatusModel.getbId(), nStatusModel.getQuestionId(),
                nStatusModel.getUserSignId(), "0", "", select, nStatusModel.getEndTime(), answerCount,nStatusModel.getDir(),nStatusModel.getToBeSelect());
    }

    @Override
    public void finish() {
        // Overridden so that every way of closing, including backBtnClicked, logs a heartbeat
        // first.
        WebSocketService.sendMessage(WebSocketService.HEART,"SelectActivity finish",null,-1);
        super.finish();
    }

    @Override
    protected void onPause() {
        WebSocketService.sendMessage(WebSocketService.HEART,"SelectActivity onPause",null,-1);
        super.onPause();
    }

    public void backBtnClicked(View view) {
        WebSocketService.sendMessage(WebSocketService.HEART,"SelectActivity backBtn OnClick",null,-1);
        finish();
    }

    @Override
    public void onSelectCallback(String selected) {
        updateDb(selected);
    }

    @Override
    public void onSelectPlayVideoCallback(String video) {
        System.out.println("-----------------onSelectPlayVideoCallback is "+video);
        // Builds the player view with a transparent background and shows it in a dialog.
        SelectVideoPlayView selectVideoPlayView = new SelectVideoPlayView(this,video);
        View view = selectVideoPlayView.initView();
        view.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        videoDialog = new AlertDialog.Builder(SelectActivity.this).setView(view).create();
        videoDialog.show();
        // Dismissing the dialog stops playback, so the video does not keep running after the
        // dialog closes.
        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                selectVideoPlayView.stopVideo();
            }
        });
        // After showing, the window is sized to full display width and half its height.
        videoDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight()/2);
    }


}
