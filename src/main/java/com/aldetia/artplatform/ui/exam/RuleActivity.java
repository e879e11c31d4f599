/*
 * Shows an exam's rules document as a PDF. Its URL comes from the "ruleWordUrl" intent extra, or
 * else from the current exam held by MyApplication. The file name is the URL's last path segment.
 * If that file already exists under URLUtils.SAVEPATH it is shown at once; otherwise it is fetched
 * with OkHttp behind a loading dialog. The download reports through this class's own
 * DownloadListener methods, which hop to the UI thread to close the dialog and then show either
 * the file or a failure toast. Lifecycle steps are reported as HEART messages through
 * WebSocketService.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.utils.DownloadListener;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RuleActivity extends AppCompatActivity implements DownloadListener {
    private PDFView pdfView;
    private Dialog mDialog;
    private String ruleWordUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.sendMessage(WebSocketService.HEART,"RuleActivity onCreate",null,-1);
        setContentView(R.layout.activity_rule);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        // The caller's rules URL is shown; without one, the current exam's.
        ruleWordUrl = getIntent().getStringExtra("ruleWordUrl");
        // Enters when either source can supply a URL; with neither, the activity reports the
        // missing exam and closes.
        if(ruleWordUrl!=null || MyApplication.getInstance().getMyExam()!=null){
            if(ruleWordUrl==null){
                ruleWordUrl = MyApplication.getInstance().getMyExam().getRuleWordUrl();
            }
            // The exam's own URL may still be null, in which case a toast says no rules are
            // available and the screen stays empty.
            if(ruleWordUrl!=null){
                // Any exception from the path handling or the PDF loading is swallowed, leaving
                // the view blank.
                try {
                    // The local name is everything after the last '/', so "a/b/rule.pdf" maps to
                    // "rule.pdf"; a URL with no '/' gives lastIndexOf -1, so the whole string is
                    // used.
                    if(!Tools.fileIsExists(URLUtils.SAVEPATH+"/"+ruleWordUrl.substring(ruleWordUrl.lastIndexOf("/")+1))){
                        downloadFile(ruleWordUrl);
                    }else{
                        displayFromFile(new File(URLUtils.SAVEPATH,ruleWordUrl.substring(ruleWordUrl.lastIndexOf("/")+1)));
                    }
                }catch (Exception e){
                }
            }else{
                Tools.showToast(RuleActivity.this,"暂无考试须知");
            }
        }else{
            WebSocketService.sendMessage(WebSocketService.HEART,"MyApplication.getInstance().getMyExam() is null",null,-1);
            // backBtnClicked ignores its View, so null is accepted; it sends its own heartbeat and
            // then finishes.
            backBtnClicked(null);
        }

    }
    public void downloadFile(final String url) {
        // Kept in a field so the download callbacks, which run later on another thread, can close
        // this same dialog.
        mDialog = LoadDialogUtils.createLoadingDialog(RuleActivity.this, "");
        Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue returns immediately; both callbacks run on an OkHttp worker thread, not the UI
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD","download failed");
                RuleActivity.this.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The file is written into the app's internal files directory under the URL's last
                // path segment.
                String savePath =RuleActivity.this.getBaseContext().getFilesDir().getPath();
                System.out.println("savePath is "+savePath);
                try {
                    // Non-2xx statuses become an IOException so they take the same delete-and-fail
                    // path as network errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    File file = new File(savePath, url.substring(url.lastIndexOf("/")+1));
                    fos = new FileOutputStream(file);
                    // Copies the body in 2048-byte chunks until read returns -1 at its end.
                    while((len = is.read(buf))!=-1){
                        fos.write(buf,0,len);
                    }
                    fos.flush();
                    // Success is reported only after the whole body has been written and flushed.
                    RuleActivity.this.onDownloadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A broken-off download leaves no partial file to be shown next time.
                    new File(savePath, url.substring(url.lastIndexOf("/")+1)).delete();
                    RuleActivity.this.onDownloadFailed();
                } finally {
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
    public void onDownloading(int i) {

    }

    @Override
    public void onDownloadFailed() {
        // Posted to the UI thread because OkHttp calls this from its worker thread, and the dialog
        // and toast must be touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(RuleActivity.this,"下载失败");
            }
        });
    }

    @Override
    public void onDownloadSuccess() {
        LoadDialogUtils.closeDialog(mDialog);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the file name from ruleWordUrl the same way onCreate does.
                displayFromFile(new File(URLUtils.SAVEPATH,ruleWordUrl.substring(ruleWordUrl.lastIndexOf("/")+1)));
            }
        });
    }
    private void displayFromFile(File file) {
        try{
            // Swipe is enabled for moving between pages; any load error is swallowed and the view
            // stays empty.
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .load();
        }catch (Exception e){
        }
    }

    @Override
    public void finish() {
        // Heartbeats go out only while the socket is connected; otherwise sendMessage drops them
        // silently.
        WebSocketService.sendMessage(WebSocketService.HEART,"RuleActivity finish",null,-1);
        super.finish();
    }

    @Override
    protected void onPause() {
        WebSocketService.sendMessage(WebSocketService.HEART,"RuleActivity onPause",null,-1);
        super.onPause();
    }

    public void backBtnClicked(View v){
        WebSocketService.sendMessage(WebSocketService.HEART,"RuleActivity backBtn OnClick",null,-1);
        finish();
    }
}
