/*
 * Walks the user through the ordered steps of one task group that arrives in the Intent extra
 * "list", showing one step at a time. stepNum is the shared index. submit and prevButtonOnClicked
 * move it, call stepAdd to report the step being left, and then call toStepNum, which renders the
 * new step or finishes the activity once the index leaves the list. Rendering dispatches on the
 * step type: "1" to MissionWebView, "2" to MissionPhotoView, "3" to MissionVideoView and "4" to
 * MissionPdfView. stepAdd posts the report through Retrofit and, for types 2–4, adds the step to a
 * local JSON progress file that MissionListAdapter reads to mark groups as done.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.StepListModel;
import com.aldetia.artplatform.ui.model.StepModel;
import com.aldetia.artplatform.ui.result.BaseResult;
import com.aldetia.artplatform.ui.test.WebViewCallback;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MissionActivity extends BaseActivity implements WebViewCallback {

    /**
     * Holds StepListModel items taken from the intent's group. stepNum is the index of the step
     * currently shown, and every navigation method reads and changes it.
     */
    private List stepList;
    private int stepNum = 0;
    private MissionVideoView missionVideoView;
    private MissionPhotoView missionPhotoView;
    private MissionPdfView missionPdfView;
    private MissionWebView missionWebView;
    private RelativeLayout mission_layout;
    private RelativeLayout mission_btn_layout;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity onCreate", null, -1);

        // The extra is placed by MissionListAdapter under the same key. onCreate uses it without a
        // null check, so the activity must be started with it.
        StepModel.examBeginListModel examBeginListModel = (StepModel.examBeginListModel) getIntent().getSerializableExtra("list");

        TextView list_title_text = (TextView) this.findViewById(R.id.mission_title_text);
        list_title_text.setText(examBeginListModel.getName());
        mission_layout = (RelativeLayout) this.findViewById(R.id.mission_layout);
        mission_btn_layout = this.findViewById(R.id.mission_btn_layout);
        stepList = new ArrayList();
        // stepList ends up as the group's own list object, so the steps shown are exactly those
        // the list screen passed in.
        stepList = examBeginListModel.getStepList();
        stepNum = 0;
        // Always opens on the first step. With an empty step list, toStepNum finishes the activity
        // at once.
        toStepNum(stepNum);
    }


    /**
     * Clears both containers first so views from the previous step do not stack under the new one.
     * An index at or past the list size closes the activity instead of rendering. A step type
     * outside "1" to "4" leaves both containers empty.
     */
    public void toStepNum(int num) {
        mission_layout.removeAllViews(); mission_btn_layout.removeAllViews();
        if (num < stepList.size()) {
            StepListModel stepListModel = (StepListModel) stepList.get(num);
            System.out.println("------------stepListModel is " + stepListModel.toString());
            if (stepListModel.getStepType().equalsIgnoreCase("1")) {
                createMissionWebView(stepListModel);
            } else if (stepListModel.getStepType().equalsIgnoreCase("2")) {
                createPhotoMission(stepListModel);
            } else if (stepListModel.getStepType().equalsIgnoreCase("3")) {
                createVideoMission(stepListModel);
            } else if (stepListModel.getStepType().equalsIgnoreCase("4")) {
                createPdfMission(stepListModel);
            }
        } else {
            backBtnClicked(null);
        }
    }

    /**
     * The web step gets only the button container and this activity as its WebViewCallback, so the
     * page itself can trigger next and previous navigation.
     */
    public void createMissionWebView(StepListModel stepListModel) {
        missionWebView = new MissionWebView();
        missionWebView.createMissionWebView(this, stepListModel, mission_btn_layout, this);
    }

    /**
     * Photo, video and PDF steps receive both containers and build their UI in initView.
     */
    public void createPhotoMission(StepListModel stepListModel) {
        missionPhotoView = new MissionPhotoView(MissionActivity.this, stepListModel, mission_layout, mission_btn_layout);
        missionPhotoView.initView();
    }

    public void createVideoMission(StepListModel stepListModel) {
        missionVideoView = new MissionVideoView(MissionActivity.this, stepListModel, mission_layout, mission_btn_layout);
        missionVideoView.initView();
    }

    public void createPdfMission(StepListModel stepListModel) {
        missionPdfView = new MissionPdfView(MissionActivity.this, stepListModel, mission_layout, mission_btn_layout);
        missionPdfView.initView();
    }

    /**
     * Reports the step being left (stepNum + 1 after the decrement), then shows the earlier one.
     * For example, on step 2 stepNum becomes 1, step 2 is reported and step 1 is shown. On step 0
     * stepNum becomes -1, step 0 is reported and the activity closes.
     */
    public void prevButtonOnClicked(View view) {
        stepNum--;
        if (stepNum >= 0) {
            stepAdd(stepNum + 1);
            toStepNum(stepNum);
        } else {
            stepAdd(stepNum + 1);
            backBtnClicked(null);
        }
    }

    /**
     * With 3 steps, on step 0 stepNum becomes 1, step 0 is reported and step 1 is shown. On step 2
     * stepNum becomes 3, which equals the size, so the last index (2) is reported and the activity
     * closes.
     */
    public void submit(View view) {
        stepNum++;
        if (stepNum < stepList.size()) {
            stepAdd(stepNum - 1);
            toStepNum(stepNum);
        } else {
            stepAdd(stepList.size() - 1);
            backBtnClicked(null);
        }
    }

    /**
     * Only the video step holds a player. Nulling the reference makes a second call, such as
     * onPause followed by backBtnClicked, do nothing.
     */
    public void stopPlayer() {
        if (missionVideoView != null) {
            missionVideoView.resetPlayerButton();
            missionVideoView.stopVideo();
            missionVideoView = null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Tools.getPersistentObject();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity onResume", null, -1);
        Tools.checkTokenExpiry(this);
    }

    @Override
    protected void onPause() {
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity onPause", null, -1);
        // Stops the video before the activity leaves the foreground so playback does not continue
        // behind other screens.
        stopPlayer();
        super.onPause();
    }

    /**
     * Accepts a null view because toStepNum, prevButtonOnClicked and submit call it directly
     * rather than from a click.
     */
    public void backBtnClicked(View view) {
        stopPlayer();
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity backBtn OnClick", null, -1);
        finish();
    }

    //WebViewCallback
    @Override
    public void webViewToNextCallback(View view) {
        // submit rebuilds views, which has to happen on the UI thread, so the callback is posted
        // there regardless of which thread the web page calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submit(view);
            }
        });
    }

    @Override
    public void webViewToPrevCallback(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prevButtonOnClicked(view);
            }
        });
    }

    /**
     * The AES key is the first 16 characters of md5(token + timestamp). The same timestamp string
     * is also sent as a header and used for the signature, so all three must come from this single
     * reading of the clock.
     */
    public void stepAdd(int num) {
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity /api/app/step/add", null, -1);
        long currentTimeMillis = System.currentTimeMillis();
        String timestamp = currentTimeMillis + "";
        String key = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();

        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> params = new HashMap();
        params.put("uid", Tools.getLoginUser(this).getId());
        params.put("paperId", MyApplication.getInstance().getMyExam().getPaperId());
        params.put("userSignId", MyApplication.getInstance().getMyExam().getId());

        // An index equal to or past the list size is stepped back by one. For example, with 3
        // steps num 3 becomes index 2. Smaller values are used as they are.
        int index = num >= stepList.size() ? num - 1 : num;

        params.put("stepId", ((StepListModel) stepList.get(index)).getId());

        // Photo, video and PDF steps send a fixed opInfo acknowledgement and are also recorded
        // locally as finished.
        if (((StepListModel) stepList.get(index)).getStepType().equalsIgnoreCase("2") || ((StepListModel) stepList.get(index)).getStepType().equalsIgnoreCase("3") || ((StepListModel) stepList.get(index)).getStepType().equalsIgnoreCase("4")) {
            params.put("opInfo", "已阅读");
            Map stepIdMapModel = new HashMap<String, StepListModel>();

            // The progress file sits in URLUtils.SAVEPATH and is named after the last URL segment
            // of the step JSON with ".txt" appended; for example, a URL ending in "/steps.json"
            // gives "steps.json.txt". Loading it first keeps the steps recorded earlier.
            if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1) + ".txt")) {
                String jsonStr = Tools.ReadTxtFile(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1) + ".txt");
                Gson gson = new Gson();
                stepIdMapModel = gson.fromJson(jsonStr, Map.class);
            }
            // Keys are step ids turned into strings, which is the same form MissionListAdapter
            // looks up. After a reload through Gson the values are generic maps rather than
            // StepListModel objects, but only the keys are used to judge completion.
            stepIdMapModel.put(((StepListModel) stepList.get(index)).getId() + "", (StepListModel) stepList.get(index));
            MyApplication.getInstance().getMyExam().setStepMapModel(stepIdMapModel);
            // Stores the merged map on the shared exam and rewrites the progress file, so the
            // local record is updated before the network request below is even sent.
            Tools.persistentExamBeginList(this, new Gson().toJson(MyApplication.getInstance().getMyExam().getStepMapModel()), MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1));
        } else if (((StepListModel) stepList.get(index)).getStepType().equalsIgnoreCase("1")) {
            if (((StepListModel) stepList.get(index)).getImgUrl() != null && !((StepListModel) stepList.get(index)).getImgUrl().trim().equalsIgnoreCase("") && !((StepListModel) stepList.get(index)).getImgUrl().trim().isEmpty()) {
                params.put("opUrl", ((StepListModel) stepList.get(index)).getUploadUrl().equalsIgnoreCase("") ? "" : ((StepListModel) stepList.get(index)).getUploadUrl());
            }
            if (((StepListModel) stepList.get(index)).getSelectCode() != null && !((StepListModel) stepList.get(index)).getSelectCode().trim().equalsIgnoreCase("") && !((StepListModel) stepList.get(index)).getSelectCode().trim().isEmpty()) {
                // opInfo comes from selectCode, with the literal text "null" sent as an empty
                // string. For example, selectCode "null" gives opInfo "" and "B" gives "B".
                params.put("opInfo", ((StepListModel) stepList.get(index)).getSelectCode().equalsIgnoreCase("null") ? "" : ((StepListModel) stepList.get(index)).getSelectCode());
            }

        }
        String json = new Gson().toJson(params);

        System.out.println("-----------jsonParams is " + json);
        // The JSON parameters pass through Tools.JsonToAesParams with the same key before being
        // wrapped as the request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(json, key));
        Call<BaseResult> call = request.stepAdd(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), body);
        // The request runs asynchronously. Both outcomes are only logged as heartbeats, there is
        // no retry, and the local progress file stays written even if the request fails.
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                System.out.println("-------------stepAdd");
                WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity /api/app/step/add success ", null, -1);
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable throwable) {

                WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity /api/app/step/add onFailure " + throwable, null, -1);
            }
        });
    }
}
