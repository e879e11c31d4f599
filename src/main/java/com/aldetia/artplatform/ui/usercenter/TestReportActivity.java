/*
 * Shows the signed-in user's graded exam papers as a paged, pull-to-refresh list and, for a marked
 * paper, opens a report of the questions answered below full marks. Each server call follows the
 * same pattern: a per-request key is derived from the login token and a timestamp, used to encrypt
 * the JSON body and to decode the reply. A row click runs a chain: info fetches the paper's zip
 * URL, downloadFile fetches the zip unless it is already stored, unzipExamFile unpacks it,
 * userPaperInfo fetches the user's answers, and initExamQuestion merges both and starts
 * TestScoreReportActivity. The fields paperId, id, savePath, fileName and dir carry state between
 * these steps, so each step relies on the earlier ones having set them.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.result.UserPaperInfoResult;
import com.aldetia.artplatform.ui.result.UserPaperListResult;
import com.aldetia.artplatform.ui.test.TestScoreReportActivity;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DownloadListener;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements DownloadListener so that the OkHttp download in downloadFile can report progress,
 * failure and success back to this screen.
 */
public class TestReportActivity extends AppCompatActivity implements DownloadListener {
    /**
     * Holds every row loaded so far; each loaded page is appended, and only a refresh replaces it
     * with an empty list.
     */
    private List<TestReport> testReportList = new ArrayList<>();
    /**
     * Page number last requested; pages hold 10 rows each.
     */
    private int page = 1;
    /**
     * Loading dialog shared by all requests; each new request replaces it, so callbacks close the
     * most recently created dialog.
     */
    private Dialog mDialog;
    private RefreshLayout refreshLayout;
    /**
     * First visible row, recorded when scrolling stops and restored after the adapter is rebuilt
     * for a new page.
     */
    private Integer mPosition = 0;
    /**
     * Paper and user-paper ids of the clicked row, kept for the later steps that decrypt the paper
     * and fetch the answers.
     */
    private String paperId;
    private String id;
    /**
     * Zip location parts set in info and read by onDownloadSuccess, userPaperInfo and
     * initExamQuestion.
     */
    private String savePath;
    private String fileName;
    private String dir;
    private ArrayList examList;
    /**
     * Holder for the unzip progress dialog, which is created and closed inside posted Runnables.
     */
    private final Dialog[] initDialog = new Dialog[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report_list);
        // The first page is requested before refreshLayout is assigned; the callbacks only touch
        // it once the reply arrives on the main thread, after onCreate has finished.
        userPaperList(1);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Auto load-more is off, so the next page is fetched only when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A fresh list and page 1 keep initOrder from appending the same rows again on
                // refresh.
                testReportList = new ArrayList<>();
                page = 1;
                userPaperList(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, so each pull-up asks for the next block
                // of 10.
                page = page + 1;
                userPaperList(page);
            }
        });
    }

    @Override
    // 自动关闭加载进度条
    public void onResume() {
        // Closes dialogs left open when the user returns, for example from the score report.
        if (mDialog != null) {
            LoadDialogUtils.closeDialog(mDialog);
        }

        if (initDialog[0] != null) {
            LoadDialogUtils.closeDialog(initDialog[0]);
        }

        super.onResume();
    }

    /**
     * Requests one page of the user's papers; on success initOrder appends it, and both refresh
     * and load-more indicators are finished with the result.
     */
    public void userPaperList(int page) {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timestamp = System.currentTimeMillis() + "";
        // Per-request key: the first 16 hex characters of the MD5 of token plus timestamp; the
        // same timestamp is sent in the call, and the key both encrypts the body and configures
        // the reply converter.
        String secret = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timestamp).substring(0, 16);
        // A new Retrofit instance is built per call because the converter is bound to this call's
        // key.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secret))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("uid", Tools.getLoginUser(this).getId());
        hashMap.put("pageNum", page);
        hashMap.put("pageSize", 10);
        String jsonStr = new Gson().toJson(hashMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonStr, secret));
        Call<UserPaperListResult> call = request.userPaperList(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV,
                Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), requestBody);
        call.enqueue(new Callback<UserPaperListResult>() {
            @Override
            public void onResponse(Call<UserPaperListResult> call, Response<UserPaperListResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                // Retrofit gives a null body for non-2xx replies; both indicators are ended as
                // failed so the pull gesture does not stay spinning.
                if (response.body() == null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // The reply code is a string parsed as an integer; only 0 counts as success, and a
                // non-numeric code throws here.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    initOrder(response.body().getData().getList());
                    System.out.println(response.body().getData().getList());
                    // Only one of refresh or load-more is active at a time, so finishing both ends
                    // whichever one started this request.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    Tools.resultErrorMessage(response, TestReportActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserPaperListResult> call, Throwable throwable) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(TestReportActivity.this);
            }
        });
    }

    /**
     * Converts each server record into a TestReport, appends it to testReportList, and rebinds the
     * list view to a new adapter over the whole list.
     */
    private void initOrder(ArrayList<UserPaperListResult.Data.UserPaper> list) {
        for (int i = 0; i < list.size(); i++) {
            TestReport testReport = new TestReport(list.get(i).getConnectId(), list.get(i).getExamEndDateVal(), list.get(i).getExamStartDateVal(),
                    list.get(i).getExamStatus(), list.get(i).getId(), list.get(i).getDetailsList(), list.get(i).getPaperId(),
                    list.get(i).getPaperName(), list.get(i).getPaperType(), list.get(i).getReviewStatus(), list.get(i).getScoreLevelVal(),
                    list.get(i).getTotalScore(), list.get(i).getUserScore());
            testReportList.add(testReport);
        }

        TestReportAdapter adapter = new TestReportAdapter(this, R.layout.activity_test_report_list_item, testReportList);
        ListView reportlistView = findViewById(R.id.test_report_list);
        reportlistView.setAdapter(adapter);
        // 进行列表滚动条状态记录
        reportlistView.setSelection(mPosition);
        reportlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle state, so the position is stored only when scrolling comes
                // to rest.
                if (scrollState == 0) {
                    mPosition = reportlistView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Row buttons carry their TestReport as the view tag; the cast assumes every button using this
     * handler is a text view with such a tag.
     */
    public void testReportButtonOnClicked(View view) {
        System.out.println("((AppCompatTextView)view).getParent()). is " + ((AppCompatTextView) view).getTag());
        // Only papers with review status "1" proceed; any other status shows a toast asking the
        // user to wait for grading.
        if (((TestReport) ((AppCompatTextView) view).getTag()).getReviewStatus().equalsIgnoreCase("1")) {
            // Stored for userPaperInfo and initExamQuestion, which run after the asynchronous
            // download and unzip steps.
            id = "" + ((TestReport) ((AppCompatTextView) view).getTag()).getId();
            paperId = ((TestReport) ((AppCompatTextView) view).getTag()).getPaperId() + "";
            info(((TestReport) ((AppCompatTextView) view).getTag()).getPaperId() + "");
        } else {
            Tools.showToast(this, "请等待阅卷");
        }
    }

    /**
     * Fetches the paper's details for paperId and either downloads its zip or, when the zip is
     * already in app storage, unpacks it straight away.
     */
    public void info(String paperId) {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timestamp = System.currentTimeMillis() + "";
        String secret = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secret))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("uid", Tools.getLoginUser(this).getId());
        hashMap.put("isFull", 1);
        hashMap.put("paperId", paperId);
        String jsonStr = new Gson().toJson(hashMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonStr, secret));
        Call<InfoResult> call = request.info(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV,
                Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), requestBody);
        call.enqueue(new Callback<InfoResult>() {
            @Override
            public void onResponse(Call<InfoResult> call, Response<InfoResult> response) {
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                // 请求成功
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("----------------------" + response.body().getData());
                    String urlStr = response.body().getData().getZipUrl();
                    savePath = getBaseContext().getFilesDir().getPath();
                    // The file name is the URL's last path segment and dir is the text before its
                    // first dot: "exam/abc.zip" gives fileName "abc.zip" and dir "abc", while
                    // "a.b.zip" gives dir "a".
                    fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
                    String[] fileNameStr = fileName.split("\\.");
                    dir = fileNameStr[0];
                    //判断文件是否存在,没有就下载，有就直接解压
                    if (!Tools.fileIsExists(savePath + "/" + fileName)) {
                        downloadFile(urlStr);
                    } else {
                        unzipExamFile(savePath, fileName, dir);
                    }
                } else {
                    Tools.resultErrorMessage(response, TestReportActivity.this);
                }
            }

            @Override
            public void onFailure(Call<InfoResult> call, Throwable throwable) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(TestReportActivity.this);
            }
        });
    }

    /**
     * Downloads the zip into app storage on an OkHttp worker thread; the DownloadListener
     * callbacks are invoked from that thread.
     */
    public void downloadFile(String url) {
        Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());
        /**
         *创建OkHttpClient对象
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                onDownloadFailed();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = getBaseContext().getFilesDir().getPath();
                System.out.println("savePath is " + savePath);
                try {
                    // A non-2xx status is turned into an exception so it takes the same cleanup
                    // and failure path as a broken stream.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // Same name that info derived as fileName, so onDownloadSuccess finds the file
                    // where unzipExamFile expects it.
                    File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of the reported length received so far: 1024 of 4096 bytes gives
                        // 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        onDownloading(progress);
                    }
                    fos.flush();
                    // 下载完成
                    onDownloadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed, so the next attempt downloads it again
                    // instead of unzipping it.
                    new File(savePath, url.substring(url.lastIndexOf("/") + 1)).delete();
                    onDownloadFailed();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    @Override
    public void onDownloading(int progress) {
        // Called once per 2048-byte chunk from the download thread.
        LoadDialogUtils.setProgress(mDialog, progress);
    }

    @Override
    public void onDownloadFailed() {
        // The toast and the dialog close run on the main thread, whichever thread reports.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    LoadDialogUtils.closeDialog(mDialog);
                }
                Tools.showToast(TestReportActivity.this, "初始化失败,请重试");
                // A failed download also closes this screen.
                TestReportActivity.this.finish();
            }
        });
    }

    @Override
    public void onDownloadSuccess() {
        // Uses the savePath, fileName and dir that info stored before starting the download.
        LoadDialogUtils.closeDialog(mDialog);
        unzipExamFile(savePath, fileName, dir);
        Log.i("DOWNLOAD", "download success");
    }

    @Override
    protected void onStop() {
        // Closes the request dialog when the screen leaves view so it is not left attached.
        if (mDialog != null) {
            LoadDialogUtils.closeDialog(mDialog);
        }
        super.onStop();
    }

    /**
     * Unpacks the zip into a folder named dir on the calling thread, which is the main thread when
     * called from info and the download thread when called from onDownloadSuccess; the dialogs are
     * always handled through runOnUiThread.
     */
    public void unzipExamFile(final String savePath, final String fileName, final String dir) {
        // 创建正在初始化进度条
        // The dialog is opened and closed on the main thread, in the order they are asked for.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDialog[0] = LoadDialogUtils.createLoadingDialog(TestReportActivity.this, "正在初始化...");
            }
        });

        try {
            // content.json is read from this folder later by initExamQuestion.
            Tools.unzipFile(savePath + "/" + fileName, savePath + "/" + dir);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 关闭加载框，请求答卷详情
                    LoadDialogUtils.closeDialog(initDialog[0]);
                    // The answers are requested only after a successful unzip, so initExamQuestion
                    // always has the paper files in place.
                    userPaperInfo();
                }
            });
        } catch (Exception e) {
            // 关闭加载框，提示初始化失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(initDialog[0]);
                    Tools.showToast(TestReportActivity.this, "初始化失败,请重试");
                }
            });
        } finally {
            // 关闭加载框
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(initDialog[0]);
                }
            });
        }
    }

    /**
     * Fetches the user's answers and scores for the clicked paper (id) and hands them, with the
     * total score, to initExamQuestion.
     */
    public void userPaperInfo() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timestamp = System.currentTimeMillis() + "";
        String secret = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timestamp).substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(secret))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("uid", Tools.getLoginUser(this).getId());
        hashMap.put("userPaperId", id);
        String jsonStr = new Gson().toJson(hashMap);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(jsonStr, secret));
        Call<UserPaperInfoResult> call = request.userPaperInfo(Tools.getLoginUser(this).getToken(), URLUtils.APP_NAME, URLUtils.AccessKeyId, URLUtils.ENV,
                Tools.getVersionName(this), timestamp, Tools.getSignature(this, timestamp), requestBody);
        call.enqueue(new Callback<UserPaperInfoResult>() {
            @Override
            public void onResponse(Call<UserPaperInfoResult> call, Response<UserPaperInfoResult> response) {
                // 请求处理,输出结果
                LoadDialogUtils.closeDialog(mDialog);
                if (response.body() == null) {
                    return;
                }
                // 请求成功
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    System.out.println("++++++++++++++++++" + response.body().getData());
                    ArrayList detailsList = response.body().getData().getDetailsList();
                    // Passes the fields set in info, so the questions are read from the folder
                    // unzipExamFile just filled.
                    initExamQuestion(savePath, dir,detailsList,"" + response.body().getData().getUserScore());
                } else {
                    Tools.resultErrorMessage(response, TestReportActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserPaperInfoResult> call, Throwable throwable) {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(TestReportActivity.this);
            }
        });
    }

    /**
     * Builds the report list by reading the decrypted paper, then attaching the user's answer to
     * each question scored below its full mark, and opens the score report with it.
     */
    public void initExamQuestion(String savePath, String dir, ArrayList<UserPaperInfoResult.Data.UserPaperQuestion> list, String score) {
        examList = new ArrayList<Exam>();
        Gson gson = new Gson();
        // Paper key: the first 16 hex characters of the MD5 of PaperSecret plus paperId, used to
        // decrypt content.json from the unzipped folder.
        String json = EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret + paperId).substring(0, 16), Tools.ReadTxtFile(savePath + "/" + dir + "/" + "content.json"));
        ExamModel examModel = gson.fromJson(json, ExamModel.class);

        for (int i = 0; i < examModel.getGroupList().size(); i++) {
            GroupListModel groupListModel = (GroupListModel) examModel.getGroupList().get(i);
            //将试卷question题型加载进另一个集合中
            ArrayList<QuestionListModel> questionListModels = groupListModel.getQuestionList();
            for (int j = 0; j < questionListModels.size(); j++) {
                QuestionListModel questionListModel = questionListModels.get(j);
                //先判断题型
                if (questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("10")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("12")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("20")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("30")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("50")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("60")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("61")) {
                    // The question text is itself a JSON string, parsed again to get its message
                    // text.
                    StringQuestionModel stringQuestionModel = gson.fromJson(questionListModel.getQuestionDto().getQuestion(), StringQuestionModel.class);
                    Exam exam = new Exam();
                    exam.setGroupId(groupListModel.getbId());
                    exam.setbId(questionListModel.getbId());
                    exam.setQuestionId(questionListModel.getQuestionId());
                    exam.setQuestionListModel(questionListModel);
                    exam.setSavePath(savePath);
                    exam.setDir(dir);
                    exam.setText(stringQuestionModel.getMsg());
                    // Fixed starting values for status and sizes on every entry.
                    exam.setStatus("-1");
                    exam.setTotalSize("0");
                    exam.setCurrentSize("0");
                    examList.add(exam);
                    System.out.println("questionListModel is "+questionListModel.getScore());
                }
            }
        }

        // Collects questions answered below full marks, in the order of the answer list.
        ArrayList<Exam> list1 = new ArrayList<>();
        //取出未得满分的题目并填入作答内容
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < examList.size(); j++) {
                // Answers are matched to paper questions by question id, compared as strings
                // ignoring case.
                if (((Exam) examList.get(j)).getQuestionId().equalsIgnoreCase(list.get(i).getQuestionId() + "")) {
                    // A score of 3 against a full mark of 5 adds the question; 5 of 5 does not.
                    if (list.get(i).getUserScore() < ((Exam) examList.get(j)).getQuestionListModel().getScore()) {
                        // The first present answer field wins, checked in this order; the literal
                        // string "null" counts as absent for all fields except selectIds, and with
                        // none present the answer is cleared.
                        if (list.get(i).getSelectIds() != null) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getSelectIds());
                        } else if (list.get(i).getSingAudioUrl() != null && !list.get(i).getSingAudioUrl().equalsIgnoreCase("null")) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getSingAudioUrl());
                        } else if (list.get(i).getTextVideoUrl() != null && !list.get(i).getTextVideoUrl().equalsIgnoreCase("null")) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getTextVideoUrl());
                        } else if (list.get(i).getWriteImgUrl() != null && !list.get(i).getWriteImgUrl().equalsIgnoreCase("null")) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getWriteImgUrl());
                        } else if (list.get(i).getRhythmSingAudioUrl() != null && !list.get(i).getRhythmSingAudioUrl().equalsIgnoreCase("null")) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getRhythmSingAudioUrl());
                        } else if (list.get(i).getRhythmBeatVal() != null && !list.get(i).getRhythmBeatVal().equalsIgnoreCase("null")) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getRhythmBeatVal());
                        } else if (list.get(i).getFillBlankVal() != null && !list.get(i).getFillBlankVal().equalsIgnoreCase("null")) {
                            ((Exam) examList.get(j)).setAnswers(list.get(i).getFillBlankVal());
                        } else {
                            ((Exam) examList.get(j)).setAnswers(null);
                        }
                        list1.add((Exam) examList.get(j));
                        // Stops at the first matching question so one answer adds at most one
                        // entry.
                        break;
                    } else {
                        // A full-mark match keeps scanning, so a later question with the same id
                        // could still be added.
                        continue;
                    }
                }
            }
        }
        System.out.println("finalList size is " + list1.size());
        // The report screen receives the list under "wrong", the total score, the folder name and
        // the fixed "witchView" value "TestReport".
        Intent intent = new Intent(this, TestScoreReportActivity.class);
        intent.putExtra("wrong", list1);
        intent.putExtra("score", score);
        intent.putExtra("witchView", "TestReport");
        intent.putExtra("dir",dir);
        startActivity(intent);

    }

    /**
     * Back button handler wired from the layout; it closes this screen.
     */
    public void backBtnClicked(View view) {
        finish();
    }

}
