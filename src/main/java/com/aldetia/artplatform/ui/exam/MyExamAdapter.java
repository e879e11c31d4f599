/*
 * Fills list rows for exam sign-up entries and drives two flows from each row. For a ready exam,
 * the row button persists the paper and may check the server clock against the login window
 * through getNowTime(); toBeginExam() then sends a join event, records a start time and opens
 * BeginExamActivity. For a row with local records, the upload button runs info() to fetch the
 * paper URL and MD5. checkFile() then downloads, verifies and unzips the paper as needed, and
 * toView() decrypts content.json into an ExamModel and opens the submit screen. Worker threads and
 * network callbacks report through the message codes of one Handler, and the flows share fileName,
 * nowTime, isZipDownload, cancelDownload and the dialogs as fields.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.newexam.NewExamNoSlideSubmitActivity;
import com.aldetia.artplatform.ui.result.CancelOrderResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.result.NowResult;
import com.aldetia.artplatform.ui.result.UserSignInfo;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DateTools;
import com.aldetia.artplatform.ui.utils.DownloadListener;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Also serves as the download listener and as the cancel callback of the progress dialog it
 * creates, so download progress, results and cancellation all come back to this instance.
 */
public class MyExamAdapter extends ArrayAdapter implements DownloadListener, DownloadDialogCallback {
    private final int resourceId;
    private final Context context;
    private String btn;
    /**
     * Set to the row item on every getView call, so after a pass it holds whichever row was drawn
     * last; the click handlers read the button tag instead.
     */
    private MySignUpListResult.Data.PaperName myExam;
    /**
     * Server time from getNowTime(); toBeginExam() uses it as the start time and then resets it to
     * 0.
     */
    private long nowTime;
    private String url;
    /**
     * Paper chosen through the upload button; toView() derives the content decryption key from its
     * paper id, so it has to be set before that path runs.
     */
    private MySignUpListResult.Data.PaperName selectExam;
    private String witchButton = "";
    /**
     * Current progress or loading dialog; getNowTime() and message 0 replace it, and several paths
     * close it.
     */
    private Dialog mDialog;
    /**
     * Zip file name taken from the last path segment of the paper URL in info(); checkFile() and
     * message 4 look for it under URLUtils.SAVEPATH.
     */
    private String fileName;
    private String savePath;
    private Dialog unzipDialog;
    /**
     * True while the zip itself is being fetched: downloadFile() then saves into URLUtils.SAVEPATH
     * directly, and message 4 acts only while it is set and clears it.
     */
    private boolean isZipDownload = false;
    private int downloadCount = 0;
    /**
     * Set by getNowTime() and cleared on each path that ends a start or download attempt.
     */
    private boolean isRuning = false;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter; worker threads and OkHttp callbacks hand their dialog and state changes to it
     * by message code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://创建下载progressDialog
                    if (mDialog == null || !mDialog.isShowing()) {
                        LoadDialogUtils loadDialogUtils = new LoadDialogUtils();
                        mDialog = loadDialogUtils.createProgressDialog(context, MyExamAdapter.this);
                    }
                    break;
                case 1://设置progressBar进度
                    int arg1 = msg.arg1;
                    LoadDialogUtils.setProgress(mDialog, arg1);
                    break;
                case 2://关闭下载dialog 并将isRuning置false
                    LoadDialogUtils.closeDialog(mDialog);
                    LoadDialogUtils.closeDialog(unzipDialog);
                    isRuning = false;
                    break;
                case 3://关闭下载dialog
                    downloadCount = 0;
                    isRuning = false;
                    LoadDialogUtils.closeDialog(mDialog);
                    showDownloadFailedDialog();
                    break;
                case 4://zip文件处理
                    if (isZipDownload) {
                        LoadDialogUtils.closeDialog(mDialog);
                        isZipDownload = false;
                        if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + fileName)) {
                            String fileMD5 = Tools.getFileMD5(new File(URLUtils.SAVEPATH + "/" + fileName));
                            System.out.println("-------md5 is " + fileMD5);
                            // The downloaded zip is unzipped only when its MD5 matches the value
                            // from the server, compared without regard to case. On a mismatch or a
                            // missing file, the zip is removed and the retry dialog is shown, which
                            // restarts from info().
                            if (fileMD5.equalsIgnoreCase(MyApplication.getInstance().getMyExam().getFormalExamPaperMd5())) {
                                unzipExamFile(URLUtils.SAVEPATH, fileName, MyApplication.getInstance().getMyExam().getDir());
                            } else {
                                new File(URLUtils.SAVEPATH + "/" + fileName).delete();
                                isRuning = false;
                                showDownloadFailedDialog();
                            }
                        } else {
                            isRuning = false;
                            showDownloadFailedDialog();
                        }
                    }
                    break;
                // Message 5: a loading dialog shown while the zip is unpacked; unzipExamFile()
                // sends it from its worker thread.
                case 5:
                    unzipDialog = LoadDialogUtils.createLoadingDialog(context, "加载题目中...");
                    break;
                // Message 6: closes the unzip dialog; unzipExamFile() sends it from its try or
                // catch block and again from its finally block.
                case 6:
                    LoadDialogUtils.closeDialog(unzipDialog);
                    break;
                // Message 7: sent by downloadFile() when a download is requested after a cancel;
                // it only clears isRuning.
                case 7:
                    isRuning = false;
                    break;
                default:
                    break;
            }
        }
    };
    private String dir;
    AlertDialog connectDialog;

    /**
     * textviewid is the row layout resource that getView() inflates; btn is kept as given.
     */
    public MyExamAdapter(Context context, int textviewid, List<MySignUpListResult.Data.PaperName> objects, String btn) {
        super(context, textviewid, objects);
        resourceId = textviewid;
        this.context = context;
        this.btn = btn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call overwrites the shared myExam field, so each listener below stores the item in
        // its button tag and reads it back from there at click time.
        myExam = (MySignUpListResult.Data.PaperName) getItem(position);
        // A new row view is inflated on every call and convertView is not reused, so all
        // visibility, layout and listener settings below start from the layout's defaults.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView examNameText = view.findViewById(R.id.exam_name_text);
        examNameText.setText(myExam.getPaperName());

        TextView examMajorText = view.findViewById(R.id.exam_major_text);
        examMajorText.setText(myExam.getSubjectName());

        TextView examTimeText = view.findViewById(R.id.exam_time_text);
        examTimeText.setText(myExam.getExamStartDateVal() + " 至\n" + myExam.getExamEndDateVal());

        TextView examLevelText = view.findViewById(R.id.exam_level_text);
        examLevelText.setText(myExam.getLevelName());

        TextView loginTimeText = view.findViewById(R.id.login_time_text);
        // Either bound missing hides the login window; the click handler uses the same test to
        // skip the server time check.
        if (myExam.getLoginStartTimeVal() == null || myExam.getLoginEndTimeVal() == null) {
            loginTimeText.setVisibility(View.GONE);
        } else {
            loginTimeText.setText(myExam.getLoginStartTimeVal() + " 至\n" + myExam.getLoginEndTimeVal());
            loginTimeText.setVisibility(View.VISIBLE);
        }

        TextView examDurationText = view.findViewById(R.id.exam_duration_text);
        TextView examDurationName = view.findViewById(R.id.exam_duration_name);

        // -1 marks an exam without a time limit; both the value and its label are hidden then.
        if (myExam.getExamMin() != -1) {
            examDurationText.setText(myExam.getExamMin() + "分钟");
        } else {
            examDurationText.setText("不限时");
            examDurationText.setVisibility(View.GONE);
            examDurationName.setVisibility(View.GONE);
        }
        TextView examBtn = view.findViewById(R.id.exam_button);
        TextView simulateButton = view.findViewById(R.id.simulate_button);
        // Status "0" gets one full-width start button; any other status is handled by whether
        // local records exist for the paper and sign-up.
        if (myExam.getExamStatus().equalsIgnoreCase("0")) {//ExamStatus	  0 准备考试 1 已完成 2 考试已过期
            simulateButton.setVisibility(View.GONE);
            // 40 dp high and full width, placed under the duration text with 30 dp side and 20 dp
            // vertical margins.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 40));
            lp.addRule(RelativeLayout.BELOW, examDurationText.getId());
            lp.setMargins(Tools.dip2px(context, 30), Tools.dip2px(context, 20), Tools.dip2px(context, 30), Tools.dip2px(context, 20));
            examBtn.setLayoutParams(lp);
            long nowTime = System.currentTimeMillis();
            examBtn.setTag(myExam);
            // The button is enabled or greyed from the item's own isInfoButtonCanClick() flag, and
            // the theme drawable and text colour change with it.
            if (((MySignUpListResult.Data.PaperName) examBtn.getTag()).isInfoButtonCanClick()) {
                examBtn.setEnabled(true);
                examBtn.setBackground(Tools.getThemeDrawable(context, R.attr.examListLeftButton));
                examBtn.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                examBtn.setEnabled(false);
                examBtn.setBackground(Tools.getThemeDrawable(context, R.attr.examListGrayButton));
                examBtn.setTextColor(context.getResources().getColor(R.color.black));
            }
            examBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MySignUpListResult.Data.PaperName modelPaper1 = (MySignUpListResult.Data.PaperName) examBtn.getTag();
                    // A missing or blank head image URL is replaced with the photo bitmap held by
                    // MyApplication before the paper is serialized.
                    if (modelPaper1.getHeadUrl() == null || modelPaper1.getHeadUrl().trim().equalsIgnoreCase("") || modelPaper1.getHeadUrl().trim().isEmpty()) {
                        modelPaper1.setHeadBitmap(MyApplication.getInstance().getUSB_USER_PHOTO_BITMAP());
                    }

                    // The tagged paper is stored as JSON and read back before the start flow,
                    // which later reads the current exam through MyApplication.
                    String jsonString2 = new Gson().toJson((MySignUpListResult.Data.PaperName) examBtn.getTag());
                    Tools.persistentObject(context, jsonString2);
                    Tools.getPersistentObject();
                    // No login window means no time check: toBeginExam() runs at once with nowTime
                    // still 0, so the device time is recorded as the start.
                    if (modelPaper1.getLoginStartTimeVal() == null || modelPaper1.getLoginEndTimeVal() == null) {
                        toBeginExam();
                    } else {
                        getNowTime();
                    }
                }
            });
        } else {
            examBtn.setTag(myExam);
            // Local records are looked up by paper id and sign-up id, both turned into strings;
            // any match gives the row the upload answer sheet button.
            ArrayList list = Tools.selectWithExamId(context, "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getPaperId(), "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getId());
            if (list.size() > 0) {
                simulateButton.setVisibility(View.VISIBLE);
                simulateButton.setTag(myExam);
                simulateButton.setText("上传答卷");
                simulateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup runs again at click time, so records gone since the row was
                        // drawn make the click do nothing.
                        ArrayList list = Tools.selectWithExamId(context, "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getPaperId(), "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getId());
                        System.out.println("==============list size is " + list.size());
                        if (list.size() > 0) {
                            // selectExam is set only here, which toView() relies on for its
                            // decryption key; the paper is persisted before info() reads
                            // MyApplication's current exam.
                            selectExam = (MySignUpListResult.Data.PaperName) examBtn.getTag();
                            String jsonString = new Gson().toJson((MySignUpListResult.Data.PaperName) examBtn.getTag());
                            System.out.println("-----jsonString is " + jsonString);
                            Tools.persistentObject(context, jsonString);
                            info();
                        }
                    }
                });
                // paperPost "1" adds a second button beside the upload button for the courier
                // tracking number; its text and background show whether a number is already
                // stored.
                if (((MySignUpListResult.Data.PaperName) examBtn.getTag()).getPaperPost().equalsIgnoreCase("1")) {
                    if (((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo() == null || ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo().equalsIgnoreCase("") || ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo().isEmpty()) {
                        examBtn.setText("上传快递单号");
                        examBtn.setBackground(Tools.getThemeDrawable(context, R.attr.examListCandidateExpressUnfinish));
                    } else {
                        examBtn.setText("已上传快递单号");
                        examBtn.setBackground(Tools.getThemeDrawable(context, R.attr.examListCandidateExpressFinish));
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 40));
                    lp.addRule(RelativeLayout.BELOW, examDurationText.getId());
                    // Placed RIGHT_OF the upload button with no left margin, so the two buttons
                    // sit side by side.
                    lp.addRule(RelativeLayout.RIGHT_OF, simulateButton.getId());
                    lp.setMargins(Tools.dip2px(context, 0), Tools.dip2px(context, 20), Tools.dip2px(context, 30), Tools.dip2px(context, 20));
                    examBtn.setLayoutParams(lp);
                    examBtn.setTag(myExam);
                    // Opens PostNumberActivity with the stored tracking number, which may be null,
                    // and the sign-up id as a string.
                    examBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, PostNumberActivity.class);
                            System.out.println("myExam.getId() is " + examBtn.getTag());
                            intent.putExtra("candidateExpressNo", ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo());
                            intent.putExtra("userSignId", "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getId());
                            context.startActivity(intent);
                            System.out.println("点击了 上传快递单号 按钮");
                        }
                    });
                } else {
                    // Without paperPost "1" the start button is hidden and the upload button takes
                    // the full-width layout instead.
                    examBtn.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 40));
                    lp.addRule(RelativeLayout.BELOW, examDurationText.getId());
                    lp.setMargins(Tools.dip2px(context, 30), Tools.dip2px(context, 20), Tools.dip2px(context, 30), Tools.dip2px(context, 20));
                    simulateButton.setLayoutParams(lp);
                }
            } else {
                // No local records: the button shows the expired text unless a branch below
                // replaces it.
                examBtn.setText("考试已过期");
                examBtn.setTag(myExam);
                System.out.println("---------list < 0 " + myExam.getPaperPost());
                if (((MySignUpListResult.Data.PaperName) examBtn.getTag()).getPaperPost().equalsIgnoreCase("1")) {
                    // Concatenating with "" turns a null date into the string "null", which is
                    // what the next test checks; a null date means the entry counts as never
                    // logged in.
                    String firstLoginDate = "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getFirstLoginDateVal();
                    System.out.println("---------firstLoginDate is " + firstLoginDate);
                    // Only a paper the user has logged in to at least once gets the tracking
                    // number button; otherwise the button keeps the expired text and a click does
                    // nothing.
                    if (!firstLoginDate.equalsIgnoreCase("null")) {
                        simulateButton.setVisibility(View.GONE);
                        if (((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo() == null || ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo().equalsIgnoreCase("") || ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo().isEmpty()) {
                            examBtn.setText("上传快递单号");
                            examBtn.setBackground(Tools.getThemeDrawable(context, R.attr.examListCandidateExpressUnfinish));
                        } else {
                            examBtn.setText("已上传快递单号");
                            examBtn.setBackground(Tools.getThemeDrawable(context, R.attr.examListCandidateExpressFinish));
                        }
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 40));
                        lp.addRule(RelativeLayout.BELOW, examDurationText.getId());
                        lp.addRule(RelativeLayout.RIGHT_OF, simulateButton.getId());
                        lp.setMargins(Tools.dip2px(context, 30), Tools.dip2px(context, 20), Tools.dip2px(context, 30), Tools.dip2px(context, 20));
                        examBtn.setLayoutParams(lp);
                        examBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, PostNumberActivity.class);
                                System.out.println("myExam.getId() is " + examBtn.getTag());
                                intent.putExtra("candidateExpressNo", ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getCandidateExpressNo());
                                intent.putExtra("userSignId", "" + ((MySignUpListResult.Data.PaperName) examBtn.getTag()).getId());
                                context.startActivity(intent);
                                System.out.println("点击了 上传快递单号 按钮");
                            }
                        });
                    } else {
                        simulateButton.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 40));
                        lp.addRule(RelativeLayout.BELOW, examDurationText.getId());
                        lp.addRule(RelativeLayout.RIGHT_OF, simulateButton.getId());
                        lp.setMargins(Tools.dip2px(context, 30), Tools.dip2px(context, 20), Tools.dip2px(context, 30), Tools.dip2px(context, 20));
                        examBtn.setLayoutParams(lp);
                        examBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }
                } else {
                    simulateButton.setVisibility(View.GONE);
                    // Status 1 relabels the button as finished; any other status keeps the expired
                    // text. parseInt throws on a status that is not a number.
                    if (Integer.parseInt(myExam.getExamStatus()) == 1) {
                        examBtn.setText("已完成");
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 40));
                    lp.addRule(RelativeLayout.BELOW, examDurationText.getId());
                    lp.addRule(RelativeLayout.RIGHT_OF, simulateButton.getId());
                    lp.setMargins(Tools.dip2px(context, 30), Tools.dip2px(context, 20), Tools.dip2px(context, 30), Tools.dip2px(context, 20));
                    examBtn.setLayoutParams(lp);
                    examBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            }
        }
        // The label covers statuses 0, 1 and 2; any other value leaves the label as the layout
        // defines it.
        TextView examStatus = view.findViewById(R.id.exam_status_text);
        if (Integer.parseInt(myExam.getExamStatus()) == 0) {//ExamStatus	  0 准备考试 1 已完成 2 考试已过期
            examStatus.setText("准备考试");
            examStatus.setBackground(Tools.getThemeDrawable(context, R.attr.examListStandbyLabel));
        } else if (Integer.parseInt(myExam.getExamStatus()) == 1) {
            examStatus.setText("已完成");
            examStatus.setBackground(Tools.getThemeDrawable(context, R.attr.examListFinishLabel));
        } else if (Integer.parseInt(myExam.getExamStatus()) == 2) {
            examStatus.setText("考试已过期");
            examStatus.setBackground(Tools.getThemeDrawable(context, R.attr.examListExpireLabel));
        }

        return view;
    }


    /**
     * Called from the OkHttp callback thread for each chunk, so the value reaches the dialog
     * through message 1.
     */
    @Override
    public void onDownloading(int progress) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = progress;
        handler.sendMessage(message);
    }

    /**
     * Message 3 clears downloadCount and isRuning on the handler side and shows the retry dialog;
     * isRuning is also cleared here at once on the calling thread.
     */
    @Override
    public void onDownloadFailed() {
        Message message = new Message();
        message.what = 3;
        handler.sendMessage(message);
        isRuning = false;
    }

    /**
     * Message 4 does the MD5 check and the unzip on the handler's thread, so nothing else happens
     * here after the file is flushed.
     */
    @Override
    public void onDownloadSuccess() {
        Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
        Log.i("DOWNLOAD", "download success");
    }

    /**
     * Runs on the unzip worker thread when called after unpacking, or on the thread that delivers
     * info()'s response when checkFile() finds the content already in place; only the dialog close
     * is posted to the handler.
     */
    public void toView(String savePath, String dir) {
        // The dialog is closed on the main thread, through the adapter's handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            }
        });
        // content.json is read as text from the unpack directory and decrypted with a 16-character
        // key taken from the MD5 of URLUtils.PaperSecret followed by the selected paper id.
        String data = Tools.ReadTxtFile(savePath + "/" + dir + "/" + "content.json");
        String plainText = EncryptUtils.md5(URLUtils.PaperSecret + selectExam.getPaperId()).substring(0, 16);
        String contentStr = EncryptUtils.decrypt(plainText, data);

        // The decrypted JSON becomes the ExamModel attached to MyApplication's current exam, which
        // is persisted again before the submit screen opens.
        ExamModel examModel = new Gson().fromJson(contentStr, ExamModel.class);
        Tools.getPersistentObject();
        MyApplication.getInstance().getMyExam().setExamModel(examModel);
        String jsonString = new Gson().toJson(MyApplication.getInstance().getMyExam());
        Tools.persistentObject(context, jsonString);
        Intent intent = new Intent(context, NewExamNoSlideSubmitActivity.class);

        context.startActivity(intent);
    }

    /**
     * Asks the server for the current exam's paper URL and MD5, stores both plus the unpack
     * directory on MyApplication's exam, persists it and hands off to checkFile().
     */
    public void info() {
        Tools.getPersistentObject();
        String timestamp = "" + System.currentTimeMillis();
        // The AES key is the first 16 characters of the MD5 of the login token plus the timestamp;
        // the same timestamp goes into the headers and the signature, and the response converter
        // is built with the same key.
        String aesKey = EncryptUtils.md5(Tools.getLoginUser(context).getToken() + timestamp).substring(0, 16);
        PostRequest_Interface request = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build()
                .create(PostRequest_Interface.class);

        Map params = new HashMap();
        params.put("uid", Tools.getLoginUser(context).getId());
        // The sign-up id and paper id come from MyApplication's current exam, not from the row, so
        // that exam has to be the chosen one before this runs.
        params.put("userSignId", MyApplication.getInstance().getMyExam().getId());
        params.put("paperId", "" + MyApplication.getInstance().getMyExam().getPaperId());

        String json = new Gson().toJson(params);
        String aesParams = Tools.JsonToAesParams(json, aesKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), aesParams);

        // The body is the parameter JSON encrypted through Tools.JsonToAesParams; token, app name,
        // access key id, environment, version, timestamp and signature go as separate arguments.
        request.userSignInfo(Tools.getLoginUser(context).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), timestamp, Tools.getSignature(context, timestamp), body).enqueue(new retrofit2.Callback<UserSignInfo>() {
            @Override
            public void onResponse(Call<UserSignInfo> call, Response<UserSignInfo> response) {
                UserSignInfo data = response.body();
                if (data != null) {
                    // Code "0" is success; any other code is shown through
                    // Tools.resultErrorMessage and ends the attempt. A null body leads to no
                    // action.
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        LoadDialogUtils.closeDialog(mDialog);
                        System.out.println("--------response.body().getData().getZipUrl() is " + response.body().getData().getFormalExamPaperUrl());
                        MyApplication.getInstance().getMyExam().setFormalExamPaperUrl(response.body().getData().getFormalExamPaperUrl());
                        MyApplication.getInstance().getMyExam().setFormalExamPaperMd5(response.body().getData().getFormalExamPaperMd5());
                        String url = response.body().getData().getFormalExamPaperUrl();
                        // The file name is the last URL segment and the directory is the part
                        // before its first dot, e.g. ".../a.b.zip" gives fileName "a.b.zip" and
                        // dir "a".
                        fileName = url.substring(url.lastIndexOf("/") + 1);
                        String[] split = fileName.split("\\.");
                        // dir is persisted with the exam, so checkFile() and message 4 find the
                        // unpack directory through MyApplication.
                        MyApplication.getInstance().getMyExam().setDir(split[0]);
                        String jsonString = new Gson().toJson(MyApplication.getInstance().getMyExam());
                        Tools.persistentObject(context, jsonString);

                        // Clears a cancel from an earlier attempt so that downloadFile() will run.
                        cancelDownload = false;
                        checkFile();
                    } else {
                        System.out.println("-------------------onerror");
                        Tools.resultErrorMessage(response, context);
                        LoadDialogUtils.closeDialog(mDialog);
                        isRuning = false;
                    }
                }
            }

            @Override
            public void onFailure(Call<UserSignInfo> call, Throwable t) {
                System.out.println("------------info-------onFailure");
                LoadDialogUtils.closeDialog(mDialog);

                isRuning = false;

                Tools.connectFailure(context);
            }
        });
    }


    /**
     * Picks the first missing step: no zip means download it; zip present but no directory or no
     * content.json means unzip; everything present goes straight to toView() with no MD5 check.
     */
    public void checkFile() {
        if (!Tools.fileIsExists(URLUtils.SAVEPATH + "/" + fileName)) {
            // Marks the fetch as a zip download, so downloadFile() saves to the base path and
            // message 4 verifies it.
            isZipDownload = true;
            downloadFile(MyApplication.getInstance().getMyExam().getFormalExamPaperUrl());

        } else if (!Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir())) {
            unzipExamFile(URLUtils.SAVEPATH, fileName, MyApplication.getInstance().getMyExam().getDir());
        } else if (!Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/content.json")) {
            unzipExamFile(URLUtils.SAVEPATH, fileName, MyApplication.getInstance().getMyExam().getDir());
        } else {
            checkExamNotDownload(URLUtils.SAVEPATH, MyApplication.getInstance().getMyExam().getDir());
        }
    }

    /**
     * Unpacks savePath/fileName into savePath/dir on a new thread; on success it continues to
     * toView() on that thread, on IOException it shows the retry dialog through the handler.
     */
    public void unzipExamFile(String savePath, String fileName, String dir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 5;
                handler.sendMessage(message);
                try {
                    Tools.unzipFile(savePath + "/" + fileName, savePath + "/" + dir);
                    message = new Message();
                    message.what = 6;
                    handler.sendMessage(message);
                    checkExamNotDownload(savePath, dir);
                } catch (IOException e) {
                    System.out.println("题目加载失败,请重试 e " + e);
                    message = new Message();
                    message.what = 6;
                    isRuning = false;
                    handler.sendMessage(message);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadFailedDialog();
                        }
                    });
                } finally {
                    message = new Message();
                    message.what = 6;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    public void checkExamNotDownload(String savePath, String dir) {
        toView(savePath, dir);
    }

    /**
     * Set by the dialog's cancel callback and cleared by info(); downloadFile() reads it only on
     * entry, so a transfer already queued goes on.
     */
    private boolean cancelDownload = false;

    //从服务器上下载文件，保存到本地
    public void downloadFile(final String url) {

        // A cancelled attempt sends message 7 to clear isRuning and starts no request.
        if (cancelDownload) {
            Message message = new Message();
            message.what = 7;
            handler.sendMessage(message);
            return;
        }

        // The request is already asynchronous with enqueue, and its callbacks report through the
        // handler, so the wrapping thread ends once the request is queued.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Message msg = new Message();
                // Message 0 shows the progress dialog, unless one is already showing, with this
                // adapter as its cancel callback.
                msg.what = 0;
                handler.sendMessage(msg);
                Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());
                Request request = new Request.Builder()
                        .url(url).build();
                new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        //下载失败
                        Message message = new Message();
                        // A network failure sends only message 2: the dialogs close and isRuning
                        // clears, with no retry dialog.
                        message.what = 2;
                        handler.sendMessage(message);
                        e.printStackTrace();
                        Log.i("DOWNLOAD", "download failed");

                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        String savePath = URLUtils.SAVEPATH;
                        // A zip download writes to URLUtils.SAVEPATH; any other download writes
                        // inside the exam's unpack directory.
                        if (!isZipDownload) {
                            savePath = savePath + "/" + MyApplication.getInstance().getMyExam().getDir();
                        }
                        System.out.println("savePath is " + savePath);
                        try {
                            is = response.body().byteStream();
                            // contentLength() is -1 when the server sends no length, and then the
                            // percentage below comes out negative.
                            long total = response.body().contentLength();
                            // The name is the URL's last segment, the same rule info() uses for
                            // fileName, so message 4 finds the zip where it checks.
                            File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // Percent done as an int, e.g. 1024 of 4096 bytes gives 25; it is
                                // reported after every chunk of up to 2048 bytes.
                                int progress = (int) (sum * 1.0f / total * 100);
                                //下载中
                                onDownloading(progress);
                            }
                            fos.flush();
                            //下载完成
                            onDownloadSuccess();
                        } catch (Exception e) {
                            System.out.println("初始化失败请重试 e " + e);
                            // An error mid-transfer sends message 2 to close the dialogs, then
                            // onDownloadFailed() sends message 3 for the retry dialog.
                            Message message = new Message();
                            message.what = 2;
                            handler.sendMessage(message);
                            e.printStackTrace();
                            onDownloadFailed();
                        } finally {
                            // Both streams are closed whatever the outcome, and errors while
                            // closing are ignored.
                            if (is != null)
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            if (fos != null)
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                        }
                    }
                });
            }
        });
        thread.start();

        System.out.println("-------thread is " + thread.isAlive());
    }

    /**
     * A non-cancelable dialog whose only button dismisses it and restarts the flow from info(), so
     * the paper URL and MD5 are fetched again.
     */
    private void showDownloadFailedDialog() {
        //1.创建一个AlertDialog.Builder对象
        //2.设置内容视图
        View view = LayoutInflater.from(context).inflate(R.layout.one_btn_dialog_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
        //3.生成一个AlertDialog对象
        AlertDialog highOpintionDialog = builder.create();
        highOpintionDialog.setCancelable(false);
        ImageView loadImage = (ImageView) view.findViewById(R.id.dialog_image);
        loadImage.setImageDrawable(context.getResources().getDrawable(R.drawable.download_failed_dialog_img));

        TextView titleText = (TextView) view.findViewById(R.id.alert_Title_text);

        titleText.setText("考试资源下载失败，请重试");
        Button btnGoDownloadIPad = (Button) view.findViewById(R.id.btn_agree_high_opion);
        btnGoDownloadIPad.setText("重试");
        btnGoDownloadIPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highOpintionDialog.dismiss();
                info();
            }
        });
        // The width is set after show(), in whole pixels, e.g. a 1080-pixel screen gives 1080 / 7
        // * 6 = 154 * 6 = 924.
        highOpintionDialog.show();
        //让对话框的宽度占据屏幕7分之6
        highOpintionDialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels / 7 * 6, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Called by the progress dialog on cancel: it dismisses the dialog and blocks the next
     * downloadFile() call.
     */
    @Override
    public void onDownloadCancelCallback() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        cancelDownload = true;

    }

    /**
     * Shows a non-cancelable loading dialog, fetches the server time, and starts the exam inside
     * the login window or when the user has logged in before.
     */
    public void getNowTime() {
        mDialog = LoadDialogUtils.createLoadingDialog(context, "");
        mDialog.setCancelable(false);
        Tools.getPersistentObject();
        // Each stage of this check is also reported through WebSocketService.sendMessage with a
        // text tag.
        WebSocketService.sendMessage(WebSocketService.HEART, "MyExamAdapter /api/app/date/now", null, -1);
        isRuning = true;
        String timestamp = "" + System.currentTimeMillis();
        // Same key and signing scheme as info(), keyed to this call's timestamp.
        String aesKey = EncryptUtils.md5(Tools.getLoginUser(context).getToken() + timestamp).substring(0, 16);
        PostRequest_Interface request = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build()
                .create(PostRequest_Interface.class);

        Map params = new HashMap();
        params.put("uid", Tools.getLoginUser(context).getId());
        String json = new Gson().toJson(params);
        String aesParams = Tools.JsonToAesParams(json, aesKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), aesParams);
        request.now(Tools.getLoginUser(context).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), timestamp, Tools.getSignature(context, timestamp), body).enqueue(new retrofit2.Callback<NowResult>() {
            @Override
            public void onResponse(Call<NowResult> call, Response<NowResult> response) {
                NowResult data = response.body();
                if (data != null) {

                    System.out.println("----------MyExamAdapter /api/app/date/now");
                    LoadDialogUtils.closeDialog(mDialog);
                    WebSocketService.sendMessage(WebSocketService.HEART, "MyExamAdapter /api/app/date/now " + response.body().getData().getSysTime(), null, -1);

                    // The server time and the window bounds, parsed from "yyyy-MM-dd HH:mm:ss",
                    // are compared as plain longs, so both sides have to use the same unit.
                    nowTime = Long.parseLong(response.body().getData().getSysTime());
                    long loginStartTime = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getLoginStartTimeVal(), "yyyy-MM-dd HH:mm:ss");
                    long endStartTime = DateTools.stringToLong(MyApplication.getInstance().getMyExam().getLoginEndTimeVal(), "yyyy-MM-dd HH:mm:ss");
                    System.out.println("---------------------- loginStartTime is " + loginStartTime);
                    System.out.println("---------------------- endStartTime is " + endStartTime);
                    // Both bounds are inclusive: with a window from 09:00:00 to 09:30:00, a server
                    // time of exactly 09:30:00 still starts the exam.
                    if (nowTime >= loginStartTime && nowTime <= endStartTime) {
                        toBeginExam();
                    } else {
                        String firstLoginDate = "" + MyApplication.getInstance().getMyExam().getFirstLoginDateVal();
                        // Outside the window, a user who has never logged in (date "null") gets a
                        // toast; a user with a first login date may still enter.
                        if (firstLoginDate.equalsIgnoreCase("null")) {
                            isRuning = false;
                            Tools.showToast(context, "当前考试不可进入，请查看考试时间");
                            WebSocketService.sendMessage(WebSocketService.HEART, "MyExamAdapter /api/app/date/now 当前考试不可进入，请查看考试时间 " + response.body().getData().getSysTime(), null, -1);

                        }else{
                            toBeginExam();
                        }
                    }
                } else {
                    // A null body closes the dialog and shows a time error toast.
                    isRuning = false;
                    LoadDialogUtils.closeDialog(mDialog);
                    Tools.showToast(context, "获取时间错误");
                    WebSocketService.sendMessage(WebSocketService.HEART, "MyExamAdapter /api/app/date/now error", null, -1);

                }
            }

            @Override
            public void onFailure(Call<NowResult> call, Throwable t) {
                WebSocketService.sendMessage(WebSocketService.HEART, "MyExamAdapter /api/app/date/now onFailure " + t, null, -1);

                Tools.connectFailure(context);
                isRuning = false;
                LoadDialogUtils.closeDialog(mDialog);
            }
        });
    }

    /**
     * Sends the join event without waiting for its result, records the start time for this paper
     * and sign-up, and opens BeginExamActivity.
     */
    public void toBeginExam() {
        eventAdd();
        ArrayList arrayList = Tools.selectExamTimeWithExamIdUserSignId(context, "" + MyApplication.getInstance().getMyExam().getPaperId(), "" + MyApplication.getInstance().getMyExam().getId());
        // nowTime is 0 when no server time was fetched for this entry, which happens when the exam
        // has no login window; the device time is used then.
        long startTime = nowTime != 0 ? nowTime : System.currentTimeMillis();
        nowTime = 0;
        // A start time is written only when none is stored yet, so re-entering keeps the first
        // one.
        if (arrayList.size() <= 0) {
            Tools.insertExamTime(context, "" + MyApplication.getInstance().getMyExam().getPaperId(), "" + MyApplication.getInstance().getMyExam().getId(), "" + startTime);
        }
        Intent intent = new Intent(context, BeginExamActivity.class);
        context.startActivity(intent);
    }

    /**
     * Posts a "join" event for the current exam's paper and sign-up with client details; the
     * outcome only goes to a WebSocketService message and a failure is not retried.
     */
    public void eventAdd() {
        WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity /api/app/event/add", null, -1);

        String timestamp = "" + System.currentTimeMillis();
        String aesKey = EncryptUtils.md5(Tools.getLoginUser(context).getToken() + timestamp).substring(0, 16);
        PostRequest_Interface request = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build()
                .create(PostRequest_Interface.class);

        Map params = new HashMap();
        params.put("uid", Tools.getLoginUser(context).getId());
        // The event time is the device clock in milliseconds, not the server time.
        params.put("appOpDate", System.currentTimeMillis());
        params.put("clientName", "ArtPlatform_andorid");
        params.put("clientSys", "android");
        // Build.VERSION.SDK holds the API level as a string, turned into an Integer here.
        params.put("clientSysVer", Integer.valueOf(Build.VERSION.SDK));
        params.put("clientVer", Tools.getVersionName(context));
        params.put("opCode", "join");
        params.put("opJsonVal", "");
        params.put("paperId", MyApplication.getInstance().getMyExam().getPaperId());
        params.put("paperQuestionId", "");

        params.put("questionId", "");
        params.put("questionVer", "");

        params.put("userPaperUuid", "");
        params.put("userSignId", MyApplication.getInstance().getMyExam().getId());

        String json = new Gson().toJson(params);
        String aesParams = Tools.JsonToAesParams(json, aesKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), aesParams);
        request.add(Tools.getLoginUser(context).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), timestamp, Tools.getSignature(context, timestamp), body).enqueue(new retrofit2.Callback<CancelOrderResult>() {
            @Override
            public void onResponse(Call<CancelOrderResult> call, Response<CancelOrderResult> response) {
                WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity /api/app/event/add success ", null, -1);
            }

            @Override
            public void onFailure(Call<CancelOrderResult> call, Throwable t) {
                WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity /api/app/event/add onFailure " + t, null, -1);

            }
        });
    }


}
