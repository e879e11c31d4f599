/*
 * Shows the list of pre-exam task groups for the current exam, taken from a step JSON file.
 * onStart restores persisted state and, if the exam has step JSON, either downloads the file named
 * by the last URL segment or, when it already exists under URLUtils.SAVEPATH, calls init directly.
 * init parses the file into a StepModel, stores it on the shared exam, persists the exam and binds
 * its group list to a MissionListAdapter. The download runs on an OkHttp background thread, and
 * its DownloadListener callbacks move to the UI thread to close the loading dialog and then either
 * run init or show a toast.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.StepModel;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.aldetia.artplatform.ui.utils.DownloadListener;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MissionListActivity extends BaseActivity implements DownloadListener {

    /**
     * The loading dialog is created in downloadFile and closed by both onDownloadSuccess and
     * onDownloadFailed.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_list);
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity onCreate", null, -1);

    }

    /**
     * Runs on every onStart once the file exists, so returning from MissionActivity builds a new
     * adapter that rereads the progress file and refreshes each row's done state.
     */
    public void init() {

        String jsonStr = Tools.ReadTxtFile(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1));
        Gson gson = new Gson();
        StepModel stepModel = gson.fromJson(jsonStr, StepModel.class);
        MyApplication.getInstance().getMyExam().setStepModel(stepModel);
        // The whole exam, now including the parsed StepModel, is serialized and persisted so the
        // step data survives beyond this screen.
        Tools.persistentObject(MissionListActivity.this, new Gson().toJson(MyApplication.getInstance().getMyExam()));

        // A missing group list leaves the ListView without an adapter, so the screen stays empty.
        if (MyApplication.getInstance().getMyExam().getStepModel().getExamBeginList() != null) {
            System.out.println("--------------step model list size is " + MyApplication.getInstance().getMyExam().getStepModel().getExamBeginList().size());
            MissionListAdapter adapter = new MissionListAdapter(MissionListActivity.this, R.layout.activity_mission_list_item, MyApplication.getInstance().getMyExam().getStepModel().getExamBeginList());
            ListView missionListView = (ListView) this.findViewById(R.id.mission_list);
            missionListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity onStart", null, -1);
        // Persisted state is restored before the exam is read, so the checks below see the stored
        // exam.
        Tools.getPersistentObject();
        if (MyApplication.getInstance().getMyExam() != null) {
            if (MyApplication.getInstance().getMyExam().getStepJson() != null) {
                Gson gson = new Gson();
                // Any exception thrown while checking the file, starting the download or running
                // init is discarded, and the list stays empty.
                try {
                    if (!Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().substring(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl().lastIndexOf("/") + 1))) {
                        downloadFile(MyApplication.getInstance().getMyExam().getStepJsonModel().getUrl());
                    } else {
                        init();
                    }
                } catch (Exception e) {

                }
            } else {
                Tools.showToast(MissionListActivity.this, "暂无考前任务");
            }
        } else {
            WebSocketService.sendMessage(WebSocketService.HEART, "MyApplication.getInstance().getMyExam() is null", null, -1);
            backBtnClicked(null);
        }
    }

    /**
     * Shows the loading dialog first; the request then completes on an OkHttp thread, which is why
     * every UI update goes through the listener callbacks.
     */
    public void downloadFile(String url) {

        mDialog = LoadDialogUtils.createLoadingDialog(this, "");
        Log.i("DOWNLOAD", "startTime=" + System.currentTimeMillis());

        Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                String savePath = MissionListActivity.this.getBaseContext().getFilesDir().getPath();
                System.out.println("savePath is " + savePath);

                // The file is saved in the app's files directory under the URL's last segment; for
                // example, a URL ending in "/steps.json" is saved as "steps.json".
                File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                try {
                    // A non-2xx response is turned into an exception so it takes the same
                    // delete-and-fail path as a broken transfer.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    is = response.body().byteStream();
                    response.body().contentLength();
                    fos = new FileOutputStream(file);
                    // Copies in 2 KB chunks until read returns -1; a failure partway deletes the
                    // partial file so the existence check does not treat it as complete.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    onDownloadSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    onDownloadFailed();
                } finally {
                    // close errors are ignored
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Progress is not reported; this callback is left empty.
     */
    @Override
    public void onDownloading(int progress) {
    }

    @Override
    public void onDownloadFailed() {
        // Called from the OkHttp thread, so closing the dialog and showing the toast are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(MissionListActivity.this, "下载失败");
            }
        });
    }

    @Override
    public void onDownloadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                // init reads the new file and builds the list on the UI thread.
                init();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        WebSocketService.sendMessage(WebSocketService.HEART, "MissionActivity onResume", null, -1);
        Tools.checkTokenExpiry(this);

    }

    @Override
    protected void onPause() {
        WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity onPause", null, -1);
        super.onPause();
    }

    public void backBtnClicked(View view) {
        WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity backBtn OnClick", null, -1);
        finish();
    }
}
