/*
 * Lists exam papers for a chosen subject and level, with pull-to-refresh and paged loading, and
 * prepares a tapped paper for an offline exam. A tap fetches the paper's info. The paper zip is
 * downloaded into app file storage if it is absent, and unzipped if it is not yet unpacked. Its
 * encrypted content.json is then decrypted to find media files, and any that are missing are
 * fetched one after another. When every file is present, questions are turned into Exam objects
 * and handed to TestBGActivity. Fields such as savePath, fileName, dir, paperId, examTime,
 * isZipDownload and downloadCount carry state between these asynchronous steps, so each new
 * selection overwrites them.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.ExamLive;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.GroupListModel;
import com.aldetia.artplatform.ui.model.QuestionListModel;
import com.aldetia.artplatform.ui.model.StringQuestionModel;
import com.aldetia.artplatform.ui.newexam.NewExam;
import com.aldetia.artplatform.ui.result.AcgPaperListResult;
import com.aldetia.artplatform.ui.result.InfoResult;
import com.aldetia.artplatform.ui.result.LevelResult;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.result.SubjectResultV1;
import com.aldetia.artplatform.ui.test.rtc.LoginResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements DownloadListener so that downloadFile reports progress, success and failure through
 * this activity's own callbacks, and those callbacks decide the next step.
 */
public class TestLevelSelectActivity  extends AppCompatActivity implements DownloadListener {
    private TestLevelSelect testLevelSelect;
    /**
     * Rows shown by the adapter: replaced when a reply for page 1 arrives, appended to for later
     * pages.
     */
    private List<TestLevelSelect> testlevelSelectList = new ArrayList<TestLevelSelect>();
    /**
     * Subject and level come from the launching intent, and their ids are sent with every list
     * request.
     */
    private SubjectResultV1.MajorList subject;
    private LevelResult.LevelList level;
    private String url;
    /**
     * Single loading dialog reference shared by the info request, download progress and unzipping;
     * each createLoadingDialog call overwrites it, so only the latest dialog can be closed through
     * it.
     */
    private Dialog mDialog;
    /**
     * Set to the app's files directory when paper info arrives; onDownloadSuccess and the unzip
     * and check steps read it.
     */
    private String savePath;
    private RefreshLayout refreshLayout;
    /**
     * One-based page number; each request asks for 10 rows.
     */
    private int page = 1;
    /**
     * "level", in any case, selects the acgPaperList endpoint; any other value selects
     * brushPaperList. The value is also passed to the adapter.
     */
    private String selectType;
    /**
     * Last path segment of the zip URL; dir is the part of that name before its first dot.
     */
    private String fileName;
    private String dir;
    private ExamModel examModel;
    private List<Exam> examList;
    /**
     * URLs from content.json whose files are not yet found in the unpacked paper directory; filled
     * by checkExamNotDownload.
     */
    ArrayList notDownloadList;
    /**
     * First visible row, saved when scrolling stops and restored after the list is rebuilt, so
     * paging does not jump back to the top.
     */
    private Integer mPosition = 0;
    /**
     * Exam minutes as text from the tapped row; initExamQuestion parses it as an int, so text that
     * is not a number throws there.
     */
    private String examTime;
    private String paperId;
    private  String reviewType;
    /**
     * Index into notDownloadList used to pick the next media download.
     */
    private int downloadCount = 0;
    private final Dialog[] initDialog =  new Dialog[1];
    /**
     * True while the paper zip itself is downloading. It picks the target folder in downloadFile
     * and what onDownloadSuccess does next.
     */
    private boolean isZipDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_level_select);

        // The intent must carry "subject" and "level", because their ids are read at once below,
        // and "selectType", which is compared in subjectList.
        Intent intent = getIntent();
        subject = (SubjectResultV1.MajorList) intent.getSerializableExtra("subject");
        level = (LevelResult.LevelList) intent.getSerializableExtra("level");
        selectType = intent.getStringExtra("selectType");
        // The first page is requested immediately; its callback only runs later, when the reply
        // arrives.
        subjectList(subject.getId(),level.getId(),1);
        refreshLayout = ((RefreshLayout)findViewById(R.id.refreshLayout));
        // With auto load-more off, the next page is fetched only when the user pulls up at the
        // bottom.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets to page 1; the reply to page 1 replaces the list, so old rows are
                // not kept alongside the fresh first page.
                page = 1;
                subjectList(subject.getId(),level.getId(),page);
            }
        });

        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The field is advanced before the request, so the reply is for a page other than
                // 1 and its rows are appended.
                page += 1;
                subjectList(subject.getId(),level.getId(),page);
            }
        });
    }

    /**
     * Fetches one page of papers. A per-call AES key is taken from the md5 of the user token plus
     * the timestamp. The JSON body is encrypted with that key, and the converter factory gets the
     * same key for the reply. On code 0 the page's rows go into testlevelSelectList and the list
     * view is rebuilt.
     */
    public void subjectList(int subjectId,int level,int page){
        System.out.println("subjectId is "+subjectId+" level is "+level);
        String timeStamp = "" + System.currentTimeMillis();
        //使用用户token,目的服务端用户解码
        String aesKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timeStamp).substring(0,16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();
        //创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String,Object> postMap = new HashMap<>();
        postMap.put("uid",Tools.getLoginUser(this).getId());
        postMap.put("subjectId",subjectId);
        postMap.put("pageNum",page);
        // Ten rows per page, so page 3 asks for rows 21 to 30.
        postMap.put("pageSize",10);
        postMap.put("levelId",level);
        String aaa = new Gson().toJson(postMap);
        String params = Tools.JsonToAesParams(aaa,aesKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),params);
        Call requestCall = null;
        // equalsIgnoreCase means "Level" and "LEVEL" also pick acgPaperList; a null selectType
        // would throw here.
        if(selectType.equalsIgnoreCase("level")) {
            requestCall = request.acgPaperList(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),timeStamp,Tools.getSignature(this,timeStamp),body);
        }else{
            requestCall = request.brushPaperList(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),timeStamp,Tools.getSignature(this,timeStamp),body);
        }
        //对发送请求进行封装
        requestCall.enqueue(new Callback<AcgPaperListResult>() {
            @Override
            public void onResponse(Call<AcgPaperListResult> call, Response<AcgPaperListResult> response) {
                // A reply without a body ends both refresh and load-more as failed, and the list
                // is left unchanged.
                if(response.body() == null){
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // The code arrives as a string and is parsed to an int; text that is not a number
                // would throw inside this callback.
                if(Integer.parseInt(response.body().getCode()) == 0){
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    System.out.println("data is "+response.body().getData());
                    // This page is the method parameter, not the field, so the check uses the page
                    // this reply was requested for.
                    if (page == 1) {
                        testlevelSelectList = new ArrayList<TestLevelSelect>();
                    }
                    // Each paper becomes one row holding its id, name, a fixed drawable, its exam
                    // minutes and its zip URL, all as strings.
                    for (int i = 0;i < response.body().getData().getList().size();i++){
                        ((AcgPaperListResult.Data.UserPaper)response.body().getData().getList().get(i)).getbId();
                        ((AcgPaperListResult.Data.UserPaper)response.body().getData().getList().get(i)).getName();
                        ((AcgPaperListResult.Data.UserPaper)response.body().getData().getList().get(i)).getZipUrl();
                        ((AcgPaperListResult.Data.UserPaper)response.body().getData().getList().get(i)).getExamMin();
                        AcgPaperListResult.Data.UserPaper paper = response.body().getData().getList().get(i);
                        testlevelSelectList.add(new TestLevelSelect(paper.getbId() + "", paper.getName(), R.drawable.ph_light_blue, paper.getExamMin() + "", paper.getZipUrl()));
                    }
                    // A new adapter is built over the whole list on every page, and the saved
                    // position is then restored.
                    initTestType();
                } else{
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    Tools.resultErrorMessage(response,TestLevelSelectActivity.this);
                }
            }

            @Override
            public void onFailure(Call<AcgPaperListResult> call, Throwable t) {
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                Tools.connectFailure(TestLevelSelectActivity.this);
            }
        });
    }
    /**
     * Builds a new adapter over testlevelSelectList, restores the scroll position and sets the tap
     * handling. Every path taken from a tap ends in info() with the tapped paper's id.
     */
    private void initTestType(){
        TestLevelSelectAdapter adapter = new TestLevelSelectAdapter(this, R.layout.activity_test_level_select_list_item , testlevelSelectList,selectType);
        final ListView listView = (ListView) findViewById(R.id.test_type_select_list_view);

        listView.setAdapter(adapter);
        // Selecting mPosition after replacing the adapter keeps the user near the rows they were
        // viewing before more rows were loaded.
        listView.setSelection(mPosition);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        //避免每次滑动都调用此方法，如果第一条可视条目发生了变化  把firstVisiblePosition设置为第一个条目的位置
                        mPosition = listView.getFirstVisiblePosition();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,


                                 int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                //---- 在list表中弹出框,没有下载的提示空间

                System.out.println("tag is "+view.getTag());
                // A row tagged "0" goes straight to loading. Any other tag is shown as the
                // required storage size in a warning dialog, and loading goes on only after the
                // user confirms.
                if((view.getTag()+"").equalsIgnoreCase("0")){
                    // The position indexes the same list that was given to the adapter, and the
                    // row's time and id are kept in fields for the later steps.
                    testLevelSelect = testlevelSelectList.get(position);
                    examTime = testLevelSelect.getTime();
                    paperId = testLevelSelect.getId();
                    info(paperId);
                }else{
                    LayoutInflater factory = LayoutInflater.from(TestLevelSelectActivity.this);
                    final View textEntryView = factory.inflate(R.layout.high_opinion_dialog_layout, null, false);
                    // The dialog uses a custom layout, so its title, message and both buttons are
                    // filled in by hand below.
                    final AlertDialog dialog = new AlertDialog.Builder(TestLevelSelectActivity.this).setView(textEntryView).create();
                    TextView alert_title_text = textEntryView.findViewById(R.id.alert_Title_text);
                    TextView alert_content_text = textEntryView.findViewById(R.id.alert_content_text);
                    alert_title_text.setText("提示");
                    alert_title_text.setTextColor(getBaseContext().getResources().getColor(R.color.black));
                    // The tag text is placed into the message, followed by a line break and the
                    // rest of the warning.
                    alert_content_text.setText("本场考试需储存空间大于"+view.getTag()+"\n当前空间不足，可能导致考试无法进行，是否进行考试");
                    alert_content_text.setTextColor(getBaseContext().getResources().getColor(R.color.red));
                    Button btn_cancel = textEntryView.findViewById(R.id.btn_cancel_high_opion);
                    btn_cancel.setText("取消");
                    Button btn_agree = textEntryView.findViewById(R.id.btn_agree_high_opion);
                    btn_agree.setText("确认");

                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    btn_agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            // Confirming does the same as a row tagged "0": it stores the row's
                            // time and id, then requests the paper info.
                            testLevelSelect = testlevelSelectList.get(position);
                            examTime = testLevelSelect.getTime();
                            paperId = testLevelSelect.getId();
                            info(paperId);
                        }
                    });
                    dialog.show();
                    // Width is set after show(), at three quarters of the screen width with
                    // integer division first: 1080 px gives 1080/4*3 = 810, and 1079 gives 269*3 =
                    // 807.
                    dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);//设置布局
                }


            }
        });
        listView.setSelection(mPosition);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //避免每次滑动都调用此方法，如果第一条可视条目发生了变化  把firstVisiblePosition设置为第一个条目的位置
                        mPosition = listView.getFirstVisiblePosition();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }
    /**
     * Has the public void (View) form that Android uses for onClick handlers declared in layout
     * XML; it just closes this screen.
     */
    public void backBtnClicked(View view) {
        finish();
    }

    /**
     * Downloads one URL with OkHttp on its own worker thread and streams it to a file named after
     * the URL's last path segment. Progress, success and failure are reported through the
     * DownloadListener methods on that worker thread.
     */
    public void downloadFile(final String url){
        System.out.println("----------------------------走着里了么------------------------");
        Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());
        final Request request = new Request.Builder().url(url).build();
        final okhttp3.Call call = new OkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final okhttp3.Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD","download failed");
                onDownloadFailed();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                //储存下载文件的目录
                String savePath = getBaseContext().getFilesDir().getPath();
                if(isZipDownload){
                    savePath = getFilesDir().getPath();
                }else{
                    // Media files go into the unpacked paper folder, which must already exist;
                    // otherwise opening the output stream throws and the failure path runs.
                    savePath = getFilesDir().getPath()+"/"+dir;
                }
                System.out.println("savePath is "+savePath);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();

                    // The name is the last path segment, so a URL ending in /a/b/pic.png saves
                    // pic.png. checkExamNotDownload looks for the same name.
                    File file = new File(savePath, url.substring(url.lastIndexOf("/")+1));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage done, taken from the content length: 512 KiB of 2 MiB gives
                        // 0.25 * 100 = 25.
                        int progress = (int) (sum * 1.0f / total * 100);

                        onDownloading(progress);
                    }
                    fos.flush();
                    // Success is reported only after the whole body has been written and flushed.
                    onDownloadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed, so the next attempt downloads it again.
                    new File(savePath, url.substring(url.lastIndexOf("/")+1)).delete();
                    onDownloadFailed();
                } finally {
                    // Both streams are closed whether or not the download succeeded, and errors
                    // while closing are ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    @Override
    public void onDownloading(int progress) {
        // Runs once per chunk read, up to 2048 bytes each, on the download thread.
        LoadDialogUtils.setProgress(mDialog,progress);
    }

    @Override
    public void onDownloadFailed() {
        // Callbacks arrive off the main thread, so the toast and finish run on the main thread. The
        // download counter is reset so a retry starts from the first missing file.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadCount = 0;
                Tools.showToast(TestLevelSelectActivity.this, "初始化失败,请重试");
                finish();
            }
        });

    }

    /**
     * Moves the preparation forward after each finished download. After the zip it unzips, and
     * after a media file it either starts the next entry of notDownloadList or builds the
     * questions.
     */
    @Override
    public void onDownloadSuccess() {
        // Clearing the flag first makes the downloads started later by checkExamNotDownload count
        // as media downloads. The unzip runs on the download thread, not the main thread.
        if(isZipDownload){
            LoadDialogUtils.closeDialog(mDialog);
            isZipDownload = false;
            unzipExamFile(savePath,fileName,dir);
        }else{
            // While downloadCount is below the list size, the entry at downloadCount is fetched
            // and the counter advanced. Once the counter reaches the size, it is reset and the
            // questions are built from the unpacked files.
            if(downloadCount < notDownloadList.size()){
                downloadFile((String)notDownloadList.get(downloadCount));
                downloadCount++;
            }else{
                downloadCount = 0;
                initExamQuestion(savePath,fileName,dir);
            }
        }

        Log.i("DOWNLOAD","download success");
    }
    /**
     * Reads savePath/dir/content.json and decrypts it with the first 16 characters of the md5 of
     * PaperSecret plus paperId. It parses the result into examModel and reviewType, then collects
     * every URL whose file is missing from the unpacked folder. It runs on the main thread when
     * called from info() and on a worker thread when called from unzipExamFile.
     */
    public void checkExamNotDownload(String savePath,String fileName,String dir){
        examList = new ArrayList<>();
        final String jsonStr = Tools.ReadTxtFile(savePath+"/"+dir+"/content.json");
        String decryptStr = EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret+paperId).substring(0,16), jsonStr);

        Gson gson = new Gson();
        examModel = gson.fromJson(decryptStr, ExamModel.class);
        reviewType = examModel.getReviewType();
        System.out.println(" examModel getReviewType is "+examModel.getReviewType());

        ArrayList urlList = examModel.getUrlList();
        System.out.println("urlList is "+urlList);
        notDownloadList = new ArrayList();
        for(int i=0;i<urlList.size();i++){
            String path = getFilesDir().getPath();
            String urlFileName = ((String)urlList.get(i)).substring(((String)urlList.get(i)).lastIndexOf("/")+1);
            // The part before the first dot is the same value info() stored in dir, so files are
            // looked for in the folder the zip was unpacked into.
            String[] fileNameArr = fileName.split("\\.");
            String afterFileName = fileNameArr[0];
            System.out.println("fileName is "+urlFileName);
            System.out.println(path+"/"+afterFileName+"/"+urlFileName);
            if(!Tools.fileIsExists(path+"/"+afterFileName+"/"+urlFileName)){
                isZipDownload = false;
                notDownloadList.add((String)urlList.get(i));
            }
        }
        // Missing files are downloaded one by one, starting from the first; with nothing missing,
        // the questions are built directly.
        if(notDownloadList.size() > 0){
            downloadCount = 0;
            downloadFile((String)notDownloadList.get(0));
        }else{
            initExamQuestion(savePath,fileName,dir);
        }

    }
    @Override
    public void onResume(){
        if(this.mDialog!=null)
            LoadDialogUtils.closeDialog(this.mDialog);
        if(this.initDialog[0] != null ){
            LoadDialogUtils.closeDialog(this.initDialog[0]);
        }
        super.onResume();
    }
    /**
     * Extracts savePath/fileName into savePath/dir and then checks for missing media. Any
     * exception from the unzip, the decryption or the parsing shows a toast and closes the screen.
     */
    public void unzipExamFile(String savePath,String fileName,String dir){

        // The loading dialog is opened and closed on the main thread, in the order they are asked
        // for. Unzipping and the checks that follow run on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //--------------新弹出窗口
                mDialog = LoadDialogUtils.createLoadingDialog(TestLevelSelectActivity.this, "加载题目中...");
            }
        });
        try{
            // The zip at savePath/fileName is unpacked into savePath/dir, and that folder is where
            // content.json is read from next.
            Tools.unzipFile(savePath+"/"+fileName,savePath+"/"+dir);
            checkExamNotDownload(savePath,fileName,dir);
        }catch(Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tools.showToast(TestLevelSelectActivity.this, "题目解析失败,请重试");
                    finish();
                }
            });
        }finally{
            // The dialog is closed whether the unzip succeeded or failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            });
        }
    }
    /**
     * Decrypts content.json again and keeps only questions whose type code is one of 10, 20, 30,
     * 60, 61, 80 or 90. Each kept question becomes an Exam. The list, the model and the paper info
     * are then stored and sent to TestBGActivity. The local examModel and reviewType here hide the
     * fields of the same name.
     */
    public void initExamQuestion(String savePath,String fileName,String dir){
        examList = new ArrayList<>();
        final String jsonStr = Tools.ReadTxtFile(savePath+"/"+dir+"/content.json");
        String decryptStr = EncryptUtils.decrypt(EncryptUtils.md5(URLUtils.PaperSecret+paperId).substring(0,16), jsonStr);

        Gson gson = new Gson();
        ExamModel examModel = gson.fromJson(decryptStr, ExamModel.class);
        String reviewType = examModel.getReviewType();
        System.out.println(" examModel getReviewType is "+examModel.getReviewType());
        // Groups are walked in file order and questions in list order, so examList keeps the order
        // of the paper.
        for(int i=0;i<examModel.getGroupList().size();i++){
            GroupListModel groupListModel = examModel.getGroupList().get(i);
            //获取考试题目
            ArrayList<QuestionListModel> questionListModels = groupListModel.getQuestionList();
            String groupName = groupListModel.getMsg();
            System.out.println("groupName size is "+groupName);
            for(int j=0;j<questionListModels.size();j++){
                QuestionListModel questionListModel = questionListModels.get(j);
                System.out.println("questionListModel.getQuestionDto().getTypeCode() is "+questionListModel.getQuestionDto().getTypeCode());
                // Questions with any other type code are skipped and never reach the exam screen.
                if(questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("10")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("20")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("30")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("60")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("61")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("80")
                        || questionListModel.getQuestionDto().getTypeCode().equalsIgnoreCase("90")
                        ){
                    String questionStr = questionListModel.getQuestionDto().getQuestion();
                    // The question field holds a JSON string of its own, parsed again to get the
                    // text shown for the question.
                    StringQuestionModel stringQuestionModel = gson.fromJson(questionStr, StringQuestionModel.class);
                    System.out.println("stringQuestionModel is "+stringQuestionModel);
                    System.out.println("questionListModel.getQuestionId() is "+questionListModel.getQuestionId());
                    Exam exam = new Exam();
                    exam.setGroupId(groupListModel.getbId());
                    exam.setbId(questionListModel.getbId());
                    exam.setQuestionId(questionListModel.getQuestionId());
                    exam.setQuestionListModel(questionListModel);
                    exam.setSavePath(savePath);
                    exam.setDir(dir);
                    exam.setText(stringQuestionModel.getMsg());
                    // Each exam starts with status "-1" and both sizes at "0".
                    exam.setStatus("-1");
                    exam.setTotalSize("0");
                    exam.setCurrentSize("0");
                    exam.setGroupMsg(groupName);
                    examList.add(exam);
                    System.out.println("exam is "+exam);
                }
            }
        }
        Intent intent = new Intent(TestLevelSelectActivity.this, TestBGActivity.class);
        MySignUpListResult.Data.PaperName examInfo = (MySignUpListResult.Data.PaperName) new MySignUpListResult.Data.PaperName();

        // The user id, the paper bId and examTime are all parsed as ints, so a value that is not a
        // number throws NumberFormatException here.
        examInfo.setId(Integer.parseInt(Tools.getLoginUser(this).getId()));
        examInfo.setPaperId(Integer.parseInt(""+examModel.getbId()));
        examInfo.setExamMin(Integer.parseInt(examTime));
        intent.putExtra("examInfo",examInfo);
        // The exam list goes out both as an intent extra and inside examInfo through NewExam,
        // which is also kept on the application object.
        intent.putExtra("examList",(Serializable) examList);
        intent.putExtra("dir",dir);
        System.out.println("TestLevelSelectActivity examModel.getbId() is "+examModel.getbId());
        intent.putExtra("examId",examModel.getbId());
        intent.putExtra("examModel",examModel);
        intent.putExtra("selectType","exam");
        intent.putExtra("reviewType",reviewType);
        intent.putExtra("examTime",examTime);
        intent.putExtra("view","exam");
        intent.putExtra("userSignId",Tools.getLoginUser(this).getId());
        NewExam newExam = new NewExam();
        newExam.setExams((ArrayList<Exam>) examList);
        examInfo.setNewExam(newExam);
        examInfo.setExamModel(examModel);
        examInfo.setDir(dir);
        MyApplication.getInstance().setMyExam(examInfo);
        // examInfo is saved as JSON. The stored start time for this paper and user is deleted
        // before a new one is inserted with the current milliseconds, so the pair keeps a single
        // record.
        Tools.persistentObject(this, gson.toJson(examInfo));
        Tools.deleteExamTime(this, "" + examInfo.getPaperId(), "" + examInfo.getId());
        Tools.insertExamTime(this, "" + examInfo.getPaperId(), "" + examInfo.getId(), "" + System.currentTimeMillis());
        startActivity(intent);
    }
    /**
     * Opens a loading dialog and sends an encrypted info request for the paper with isFull set to
     * 1. On code 0 it works out the zip name and folder, stores any live-exam data in
     * UserDataCenter, and then picks one of three paths to prepare the files.
     */
    public void info(String paperId){
        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        String timeStamp = "" + System.currentTimeMillis();
        //使用用户token,目的服务端用户解码
        String aesKey = EncryptUtils.md5(Tools.getLoginUser(this).getToken() + timeStamp).substring(0,16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(aesKey))
                .build();
        //创建网络请求接口实例
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String,Object> postMap = new HashMap<>();
        postMap.put("uid",Tools.getLoginUser(this).getId());
        postMap.put("isFull",1);
        postMap.put("paperId",paperId);
        String aaa = new Gson().toJson(postMap);
        String params = Tools.JsonToAesParams(aaa,aesKey);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),params);
        //对发送请求进行封装
        Call<InfoResult> call = request.info(Tools.getLoginUser(this).getToken(),URLUtils.APP_NAME,URLUtils.AccessKeyId,URLUtils.ENV,Tools.getVersionName(this),timeStamp,Tools.getSignature(this,timeStamp),body);
        call.enqueue(new Callback<InfoResult>() {
            @Override
            public void onResponse(Call<InfoResult> call, Response<InfoResult> response) {
                // The dialog is closed first, so it also closes when the body is null or the code
                // is an error.
                LoadDialogUtils.closeDialog(mDialog);
                if(response.body() == null){
                    return;
                }
                if(Integer.parseInt(response.body().getCode()) == 0){
                    System.out.println("----------------------"+response.body().getData().getExamLive());
                    url = response.body().getData().getZipUrl();
                    savePath = getBaseContext().getFilesDir().getPath();
                    // A URL ending in /ab12.zip gives fileName "ab12.zip" and dir "ab12"; a name
                    // like a.b.zip gives dir "a".
                    fileName = url.substring(url.lastIndexOf("/")+1);
                    String[] fileNameArr = fileName.split("\\.");
                    dir = fileNameArr[0];
                    // Live-exam data is only set when the reply has it, so without it
                    // UserDataCenter keeps whatever it held before.
                    if(response.body().getData().getExamLive() != null){
                        ExamLive examLive = response.body().getData().getExamLive();
                        LoginResult.Exam exam = new LoginResult.Exam();
                        //---------------------设置视频宽度
                        System.out.println("-----------------------examLive.getVideoHeight()  "+examLive.getVideoHeight());
                        exam.setVideoHeight(examLive.getVideoHeight());
                        exam.setVideoWidth(examLive.getVideoWith());
                        // Fixed id values are used here and for the person below, while the token,
                        // channel name and client type come from the reply.
                        exam.setId("910");
                        // A start time of 0 is replaced with the current time in milliseconds.
                        if(examLive.getStartTime() == 0){
                            exam.setStartTime(""+System.currentTimeMillis());
                        }else{
                            exam.setStartTime(""+examLive.getStartTime());
                        }
                        // The end time is the current time plus 1,000,000,000 ms, which is about
                        // 11.6 days later.
                        exam.setEndTime(""+(System.currentTimeMillis()+1000000000));

                        LoginResult.Person person = new LoginResult.Person();
                        System.out.println("examLive.getExamId() is "+examLive.getExamId());
                        person.setId("914805");
                        person.setToken(examLive.getToken());
                        person.setQrCode("2103G0003");
                        System.out.println("examLive.getChannelName() is "+examLive.getChannelName());
                        UserDataCenter.getInstance().setChannelName(examLive.getChannelName());
                        UserDataCenter.getInstance().setClientType(examLive.getClientType());
                        UserDataCenter.getInstance().setExamData(exam);
                        UserDataCenter.getInstance().setPersonData(person);
                    }
                    // With no zip on disk it is downloaded and onDownloadSuccess unzips it. With a
                    // zip but no folder it is unzipped. With both present, only missing media are
                    // checked for, and that runs here on the main thread.
                    if(!Tools.fileIsExists(savePath+"/"+fileName)){
                        isZipDownload = true;
                        downloadFile(url);
                    }else if(!Tools.fileIsExists(savePath+"/"+dir)){
                        // Unpacking and decrypting run off the main thread, as after a download.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                unzipExamFile(savePath,fileName,dir);
                            }
                        }).start();
                    }else{
                        checkExamNotDownload(savePath,fileName,dir);
                    }

                } else{
                    System.out.println("-------------------onerror");
                    Tools.resultErrorMessage(response,TestLevelSelectActivity.this);
                }
            }

            @Override
            public void onFailure(Call<InfoResult> call, Throwable t) {
                System.out.println("-------------------onFailure");
                // On a network failure the dialog is closed and no paper state is changed beyond
                // the fields set when the row was tapped.
                LoadDialogUtils.closeDialog(mDialog);
                Tools.connectFailure(TestLevelSelectActivity.this);
            }
        });
    }

}
