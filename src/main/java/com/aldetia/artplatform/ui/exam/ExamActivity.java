/*
 * Shows the recorded-answer questions of one exam paper, counts down to the exam end and uploads
 * the answers. onCreate reads the paper info from the Intent, unzips the paper archive into app
 * files if its folder is missing, and decrypts content.json into ExamList rows for ExamAdapter.
 * While the screen is started, a Timer ticks each second on a background thread and posts messages
 * to a main-thread Handler. The Handler refreshes each row from locally stored status records,
 * updates the remaining time or ends the exam with a dialog. submit keeps only the answered
 * records and, before the deadline and once enough are answered, submitData posts them encrypted
 * to the server.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.result.SaveUserPaperResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ExamActivity extends AppCompatActivity {

    /**
     * Rows shown by ExamAdapter: one header row per question group, with all ids "-1", followed by
     * that group's type "40" questions.
     */
    private List<Exam> ExamList = new ArrayList<Exam>();
    private ExamAdapter adapter;
    private InfoResult.Data infoData;
    private String userSignId;
    private String examEndDateVal;
    /**
     * Group messages in the same order as the header rows, passed to ExamAdapter alongside
     * ExamList.
     */
    private List tagList = new ArrayList();

    private Dialog mDialog;
    private TextView examLeftTime;
    /**
     * Milliseconds until the exam end, written by the timer task and shown by the handler's case
     * 2.
     */
    private long leftTime;
    /**
     * Count of type "40" questions loaded by initExamQuestion; submit requires at least this many
     * answered records.
     */
    private int questionNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        Intent intent = getIntent();
        // infoData supplies the paper id, zip URL, version and exam dates used by every later
        // step.
        infoData = (InfoResult.Data) intent.getSerializableExtra("InfoData");
        userSignId = intent.getStringExtra("userSignId");
        // submit checks this end date before uploading, while the timer uses the dates inside
        // infoData.
        examEndDateVal = intent.getStringExtra("examEndDateVal");
        TextView examInfo = (TextView)findViewById(R.id.exam_name_text);
        examInfo.setText(infoData.getName() + "\n"
            + infoData.getSubjectName() + " " + infoData.getLevelName());
        examLeftTime = (TextView)findViewById(R.id.exam_time_text);
        // Questions load synchronously here, so the list exists before onStart starts the timer.
        initExamData(infoData);
    }

    Timer timer;
    Handler handler;
    /**
     * 开启定时任务，每隔一段时间执行一次耗时操作
     * 类似于轮询
     */
    private void startListTimer() {
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // 需要做的事:发送消息
                Message message = new Message();
                // Every tick first asks the handler to refresh row statuses from the stored
                // records.
                message.what = 1;
                handler.sendMessage(message);

                long startTime = System.currentTimeMillis();
                long startTimeValue = DateTools.stringToLong(infoData.getExamStartDateVal(), "yyyy-MM-dd HH:mm:ss");
                // Once the exam has started, the remaining time is computed; e.g. end 12:00:00 and
                // now 11:59:00 give leftTime 60000 and message 2, while a time at or past the end
                // gives message 3.
                if (startTime >= startTimeValue) {
                    long endTime = DateTools.stringToLong(infoData.getExamEndDateVal(), "yyyy-MM-dd HH:mm:ss");
                    leftTime = endTime - startTime;
                    System.out.println("endTime is " + endTime);
                    Message message1 = new Message();
                    message1.what = startTime >= endTime ? 3 : 2;
                    handler.sendMessage(message1);
                } else {
                    // Before the start, only an end date that has already passed ends the exam; no
                    // countdown is shown.
                    if (startTime >= DateTools.stringToLong(infoData.getExamEndDateVal(), "yyyy-MM-dd HH:mm:ss")) {
                        Message message1 = new Message();
                        message1.what = 3;
                        handler.sendMessage(message1);;
                    }
                }
            }
        };
        // The handler is built on the thread running onStart, so messages are handled on the main
        // thread. It is assigned before schedule below, so the first tick, which runs at delay 0,
        // finds it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Each row takes status, sizes and remaining answer count from the first
                        // stored record whose group, paper-question and question ids all match,
                        // ignoring case.
                        ArrayList statusList = Tools.selectWithExamId(ExamActivity.this, infoData.getbId(), userSignId);
                    for (int n = 0; n < ExamList.size(); n++) {
                        for (int i = 0; i < statusList.size(); i++) {
                            if (ExamList.get(n).getGroupId().equalsIgnoreCase(((StatusModel)statusList.get(i)).getGroupId())
                                    && ExamList.get(n).getbId().equalsIgnoreCase(((StatusModel)statusList.get(i)).getbId())
                                    && ExamList.get(n).getQuestionId().equalsIgnoreCase(((StatusModel)statusList.get(i)).getQuestionId())) {
                                ExamList.get(n).setCurrentSize((((StatusModel)statusList.get(i)).getCurrentSize()));
                                ExamList.get(n).setTotalSize(((StatusModel)statusList.get(i)).getTotalSize());
                                ExamList.get(n).setStatus(((StatusModel)statusList.get(i)).getStatus());
                                ExamList.get(n).setAnswerCount(Integer.parseInt(((StatusModel)statusList.get(i)).getAnswerCount()));
                                break;
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                        break;
                    case 2:
                        examLeftTime.setText(Tools.formatDuring(leftTime + ""));
                        break;
                    case 3:
                        // Ending the exam cancels the timer, so no further ticks are scheduled.
                        showDialog();
                        stopListTimer();;
                        break;
                }
                super.handleMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onStart() {
        // 开启定时器
        startListTimer();
        super.onStart();
    }

    public void submit(View view) {
        // Keeps only stored records with a non-empty answer; i-- revisits the index after a
        // removal, since the next record shifts into it.
        ArrayList list = Tools.selectWithExamId(ExamActivity.this, infoData.getbId(), userSignId);
        for (int i = 0; i < list.size(); i++) {
            if (((StatusModel)list.get(i)).getAnswers() == null
                || ((StatusModel)list.get(i)).getAnswers().equalsIgnoreCase("")) {
                list.remove(i);
                i--;
            }
        }
        String dateStr = examEndDateVal;
        System.out.println("examEndDateVal is " + examEndDateVal);
        System.out.println("questionNum is " + questionNum);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        long milliseconds = 0;
        try {
            // If parsing fails, milliseconds stays 0, so the check below treats the deadline as
            // passed and shows the time-out toast.
            d = sdf.parse(dateStr);
            milliseconds = d.getTime();
            System.out.println("Date in milli :: " + milliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (System.currentTimeMillis() <= milliseconds) {
            // Requires at least as many answered records as loaded type "40" questions; e.g. 3
            // answered with questionNum 4 shows the finish-all toast.
            if (list.size() >= questionNum) {
                submitData(list);
            } else {
                Tools.showToast(this, "请完成全部答题后提交试卷");
            }
        } else {
            Tools.showToast(this, "已超出可提交视频时间");
        }
    }

    public void submitData(ArrayList list) {
        // The loading dialog is opened here and closed in both callbacks below.
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timestamp = System.currentTimeMillis() + "";

        // The AES key is the first 16 characters of the MD5 of token plus timestamp; the same
        // timestamp is sent with the request and signed, and the key goes both to the response
        // converter and to the body encryption below.
        String AES_KEY = EncryptUtils.md5(Tools.getLoginUser(ExamActivity.this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofitUtil = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(AES_KEY))
                .build();
        PostRequest_Interface postService = retrofitUtil.create(PostRequest_Interface.class);

        List paperQuestions = new ArrayList();
        String startTime = "";
        String endTime = "";
        long startTimeVal = 0;
        long endTimeVal = 0;
        // Builds one entry per answered record, with the answer in textVideoUrl and the other
        // answer fields empty, while tracking the earliest start and latest end across records.
        for (int i = 0; i < list.size(); i++) {
            Map questionMap = new HashMap();
            questionMap.put("paperQuestionId", ((StatusModel)list.get(i)).getbId());
            questionMap.put("questionId", ((StatusModel)list.get(i)).getQuestionId());
            questionMap.put("questionVer", ((StatusModel)list.get(i)).getQuestionVer());
            questionMap.put("questionType", ((StatusModel)list.get(i)).getQuestionType());
            questionMap.put("score", "");
            questionMap.put("selectIds", "");
            questionMap.put("singAudioUrl", "");
            questionMap.put("textVideoUrl", ((StatusModel)list.get(i)).getAnswers());
            questionMap.put("writeImgUrl", "");
            long startTimeValue = DateTools.stringToLong(((StatusModel)list.get(i)).getStartTime(), "yyyy-MM-dd HH:mm:ss");
            // startTimeVal 0 marks no value yet, so the first record always sets it; e.g. starts
            // of 10:00 then 09:30 keep 09:30.
            if (startTimeVal > startTimeValue || startTimeVal == 0) {
                startTime = ((StatusModel)list.get(i)).getStartTime();
                startTimeVal = startTimeValue;
            }
            long endTimeValue = DateTools.stringToLong(((StatusModel)list.get(i)).getEndTime(), "yyyy-MM-dd HH:mm:ss");
            // endTimeVal starts at 0, so any later positive end replaces it and the latest end
            // wins.
            if (endTimeVal < endTimeValue) {
                endTime = ((StatusModel)list.get(i)).getEndTime();
                endTimeVal = endTimeValue;
            }
            paperQuestions.add(questionMap);
        }

        Gson gson = new Gson();
        String questions = gson.toJson(paperQuestions);
        Map answerMap = new HashMap();
        answerMap.put("jsonData", questions);
        answerMap.put("paperType", "USER_SIGN");
        answerMap.put("userSignId", userSignId);
        answerMap.put("paperId", infoData.getbId());
        answerMap.put("endDateVal", endTime);
        answerMap.put("paperVer", infoData.getPaperVer());
        answerMap.put("startDateVal", startTime);
        answerMap.put("uid", Tools.getLoginUser(ExamActivity.this).getId());
        String answerParams = gson.toJson(answerMap);
        System.out.println("jsonData is " + answerParams);
        // The whole JSON body is AES-encrypted with AES_KEY before it is sent under a JSON media
        // type.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                Tools.JsonToAesParams(answerParams, AES_KEY));

        Call<SaveUserPaperResult> call = postService.saveUserPaper(Tools.getLoginUser(ExamActivity.this).getToken(),
                URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(ExamActivity.this),
                timestamp, Tools.getSignature(ExamActivity.this, timestamp), requestBody);
        // enqueue runs the call in the background, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can close the dialog and start activities.
        call.enqueue(new Callback<SaveUserPaperResult>() {
            @Override
            public void onResponse(Call<SaveUserPaperResult> call, Response<SaveUserPaperResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                // A response without a body only closes the dialog, and the screen stays open.
                if(response.body() == null) {
                    return;
                } else {
                    // Code 0 means saved and moves to MainActivity; other codes are reported
                    // through Tools.resultErrorMessage.
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        Intent intent = new Intent(ExamActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Tools.resultErrorMessage(response, ExamActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<SaveUserPaperResult> call, Throwable t) {
                System.out.println("保存失败了");
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(ExamActivity.this);
            }
        });
    }

    private void initExamData(InfoResult.Data examData) {
        String examListUrl = examData.getZipUrl();
        String savePath = getBaseContext().getFilesDir().getPath();
        // The zip file name is the URL's last path segment and the folder name is the text before
        // its first dot; e.g. a/b/p1.v2.zip gives p1.v2.zip and p1.
        String savePathZip = examListUrl.substring(examListUrl.lastIndexOf("/") + 1);
        String dirName = savePathZip.split("\\.")[0];
        // An existing folder counts as already unzipped, so the archive is extracted only when the
        // folder is missing.
        boolean exam = Tools.fileIsExists(savePath + "/" + dirName);
        if (!exam) {
            unzipExamFile(savePath, savePathZip, dirName);
        } else {
            initExamQuestion(savePath, savePathZip, dirName);
        }
    }

    public void backBtnClicked(View view) {
        this.finish();
    }

    @Override
    protected void onStop() {
        // 停止定时器
        stopListTimer();
        super.onStop();
    }

    /**
     * 停止定时器
     */
    private void stopListTimer() {
        // The field is nulled after cancelling, so repeated calls from the handler and from onStop
        // do nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the calling thread; reached from onCreate, that is the main thread, where
     * runOnUiThread executes its task at once.
     */
    public void unzipExamFile(String savePath, String saveFileName, String dirName) {
        // The loading dialog is opened and closed on the main thread, in the order they are asked
        // for, so the close always finds it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = LoadDialogUtils.createLoadingDialog(ExamActivity.this, "加载题目中...");
            }
        });
        try
        {
            // 解压到应用私有目录
            Tools.unzipFile(savePath + "/" + saveFileName, savePath + "/" + dirName);
            // Parsing is inside the try, so a content.json that fails to read or decrypt also
            // leads to the toast and finish below.
            initExamQuestion(savePath, saveFileName, dirName);
        } catch (Exception e) {
            // On failure, the toast and finish run on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tools.showToast(ExamActivity.this, "题目解析失败,请重试");
                    ExamActivity.this.finish();
                }
            });
        } finally {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        }
    }

    /**
     * Each call appends to ExamList and tagList and adds to questionNum before building a new
     * adapter.
     */
    public void initExamQuestion(String savePath, String saveFileName, String dirName) {
        // 初始化数据
        String content = Tools.ReadTxtFile(savePath + "/" + dirName + "/content.json");
        // The content key is the first 16 characters of the MD5 of the paper secret joined with
        // the paper id, so each paper's content.json is decrypted with a key tied to that paper.
        String key = URLUtils.PaperSecret + infoData.getbId();
        content = EncryptUtils.decrypt(EncryptUtils.md5(key).substring(0, 16), content);
        Gson gson = new Gson();
        ExamModel examModel = gson.fromJson(content, ExamModel.class);
        // Each group adds a header row and a tag before its questions, keeping ExamList and
        // tagList in the order ExamAdapter receives them.
        for (int i = 0; i < examModel.getGroupList().size(); i++) {
            GroupListModel groupModel = (GroupListModel) examModel.getGroupList().get(i);
            ArrayList<QuestionListModel> questionListModelList = groupModel.getQuestionList();
            Exam exam = new Exam();
            exam.setText(groupModel.getMsg());
            exam.setGroupId("-1");
            exam.setbId("-1");
            exam.setQuestionId("-1");
            ExamList.add(exam);
            tagList.add(groupModel.getMsg());
            for (int j = 0; j < questionListModelList.size(); j++) {
                QuestionListModel questionListModel = questionListModelList.get(j);
                // 只处理类型为 "40" 的题目
                if (questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("40")) {
                    // Only these questions are counted, so questionNum matches the rows that can
                    // be answered.
                    questionNum++;
                    // The question text is itself JSON, and its msg becomes the row text.
                    StringQuestionModel option = gson.fromJson(questionListModel.getQuestionDto().getQuestion(), StringQuestionModel.class);
                    System.out.println("questionListModel.getSubmitNum() is " + questionListModel.getSubmitNum());
                    Exam exam1 = new Exam();
                    exam1.setGroupId(groupModel.getbId());
                    exam1.setbId(questionListModel.getbId());
                    exam1.setQuestionId(questionListModel.getQuestionId());
                    exam1.setQuestionListModel(questionListModel);
                    exam1.setSavePath(savePath);
                    exam1.setDir(dirName);
                    exam1.setText(option.getMsg());
                    // New rows start at status "-1" and sizes "0" until a timer tick copies stored
                    // values over them.
                    exam1.setStatus("-1");
                    exam1.setTotalSize("0");
                    exam1.setCurrentSize("0");
                    // The answer count starts from the paper's submit count, and a matching stored
                    // record later replaces it.
                    exam1.setAnswerCount(questionListModel.getSubmitNum());
                    ExamList.add(exam1);
                }
            }
        }
        //创建适配器
        adapter = new ExamAdapter(this, R.layout.activity_exam_list_item, ExamList, tagList);
        ListView listView = (ListView)findViewById(R.id.exam_list);
        listView.setAdapter(adapter);
    }

    public void recordButtonOnClicked(View view)
    {
        // 进行配置界面的显示
        AppCompatTextView appCompatTextView = (AppCompatTextView)view;
        // The clicked text view carries its Exam row as its tag.
        Exam exam = (Exam) appCompatTextView.getTag();
        ArrayList list = Tools.selectWithExamIdAndTestId(ExamActivity.this, infoData.getbId(), exam.getGroupId(),
                exam.getbId(), exam.getQuestionId(), userSignId);
        // A stored answer count of "0" means no recordings are left; with no stored record yet,
        // recording is allowed.
        if (list.size() > 0 && ((StatusModel)list.get(0)).getAnswerCount().equalsIgnoreCase("0")) {
            Tools.showToast(this, "该题录制次数已经上限");
        } else {
            Intent intent = new Intent(this, RecordActivity.class);
            System.out.println("infoData.getbId() is " + infoData.getbId());
            intent.putExtra("examId", infoData.getbId());
            intent.putExtra("exam", exam);
            intent.putExtra("userSignId", userSignId);
            // RecordActivity reads examEndDateVal as a time limit in ms ("-60000" = none); this
            // screen keeps the exam's end itself.
            InfoResult.Data recordInfo = new InfoResult.Data();
            recordInfo.setExamEndDateVal("-60000");
            intent.putExtra("InfoData", recordInfo);
            startActivity(intent);
        }
    }

    private void showDialog(){
        View layout = LayoutInflater.from(this).inflate(R.layout.one_opinion_dialog_layout, null, false);
        //设置dialog布局
        AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        //获取布局里面的控件实例
        TextView tv = (TextView) layout.findViewById(R.id.alert_content_text);
        //dialog的内容
        tv.setText("当前考试已超时，不可再进行答题，点击返回已上传本场考试");
        //dialog内容字体大小
        tv.setTextSize(15);
        //获取布局里的按钮实例
        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel_high_opion);
        //按钮的文字
        btn_cancel.setText("确定");
        //按钮 点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the dialog and leaves the exam screen.
                dialog.dismiss();
                ExamActivity.this.finish();
            }
        });
        // show() comes before the window size is set below, and the width is three quarters of the
        // display with the division done first, e.g. 1080 / 4 * 3 = 810 pixels.
        dialog.show();
        //设置dialog宽高
        dialog.getWindow().setLayout(this.getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
