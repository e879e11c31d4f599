/*
 * Shows a PDF named by the launching intent's "url" extra in a PDFView under a fixed title.
 * onCreate looks in URLUtils.SAVEPATH for a file named after the URL's last path segment and
 * displays it, or else calls downloadFile. downloadFile shows a loading dialog and fetches the URL
 * asynchronously with OkHttp. The background callback writes the body to disk and reports through
 * the DownloadListener methods, which move to the UI thread to close the dialog and either show a
 * failure toast or open the file of that name under SAVEPATH. The url and mDialog fields carry
 * state from onCreate and downloadFile into those callbacks.
 */
package com.aldetia.artplatform.ui.usercenter;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.WebSocketService;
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

public class PrivacyPoliciesActivity extends AppCompatActivity implements DownloadListener{
    private PDFView pdfView;
    private String url;
    /**
     * Set by downloadFile and closed by whichever listener callback runs; it is not set when the
     * file is already on disk.
     */
    private Dialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.sendMessage(WebSocketService.HEART, "RuleActivity onCreate", null, -1);
        setContentView(R.layout.activity_rule);
        TextView title = findViewById(R.id.rule_title_text);
        title.setText("隐私协议");
        pdfView = (PDFView) findViewById(R.id.pdfView);

        /*获取URL*/
        url = getIntent().getStringExtra("url");

        if (url!=null){
            try{
                // The local name is everything after the last slash, so a url ending in
                // /docs/policy.pdf looks for SAVEPATH/policy.pdf; with no slash, lastIndexOf gives
                // -1 and the whole url is used.
                if(!Tools.fileIsExists(URLUtils.SAVEPATH+"/"+ url.substring(url.lastIndexOf("/") + 1))){
                    downloadFile(url);
                }else{
                    File file = new File(com.aldetia.artplatform.ui.utils.URLUtils.SAVEPATH, url.substring(url.lastIndexOf("/") + 1));
                    displayFromFile(file);
                }
            }catch (Exception e){
            }
        }else{
            // Without the extra, only a toast appears and the PDF view stays empty.
            Tools.showToast(this, "暂无考试须知");
        }
    }

    public void downloadFile(final String url) {
        mDialog = LoadDialogUtils.createLoadingDialog(PrivacyPoliciesActivity.this, "");
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(url).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // enqueue runs these callbacks on an OkHttp worker thread, which is why the listener
        // methods post their UI work with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD","download failed");
                onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // The body is written under the app's internal files directory.
                String savePath = getBaseContext().getFilesDir().getPath();
                System.out.println("savePath is " + savePath);

                try {
                    // A non-2xx status is turned into an exception, so it follows the same
                    // delete-and-fail path as a stream error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    response.body().contentLength();
                    File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at end of stream, writing
                    // only the len bytes actually read each time.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // Success is reported after the loop and flush, before the finally block
                    // closes the streams.
                    onDownloadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A broken-off download leaves no partial file to be shown next time.
                    new File(savePath, url.substring(url.lastIndexOf("/") + 1)).delete();
                    onDownloadFailed();
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close; close errors are ignored.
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

    /**
     * 下载失败
     */
    @Override
    public void onDownloadFailed() {
        // Runs on the OkHttp thread, so the dialog and toast are handled on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(PrivacyPoliciesActivity.this, "下载失败");
            }
        });
    }
    /**
     * 下载成功
     */
    @Override
    public void onDownloadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                // Rebuilds the file name from the url field in the same way as onCreate.
                File file = new File(com.aldetia.artplatform.ui.utils.URLUtils.SAVEPATH, url.substring(url.lastIndexOf("/") + 1));
                displayFromFile(file);
            }
        });

    }

    /**
     * downloadFile never calls this, so no progress is shown.
     */
    @Override
    public void onDownloading(int progress) {
    }

    /**
     * Any exception from the viewer is swallowed, leaving the view blank.
     */
    private void displayFromFile(File file) {
        try {
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .load();
        }catch (Exception ex){
        }
    }

    @Override
    public void finish(){
        super.finish();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    /**
     * Takes a View to match the signature Android uses for onClick handlers declared in XML.
     */
    public void backBtnClicked(View view) {
        this.finish();
    }
}
