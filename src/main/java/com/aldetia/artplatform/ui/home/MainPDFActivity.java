/*
 * Shows the PDF named by the "url" extra. If a file named after the URL's last path segment is
 * already in URLUtils.SAVEPATH, it is shown at once. Otherwise it is downloaded with OkHttp behind
 * a loading dialog and written to the app's files directory under that name. The success callback
 * then closes the dialog and shows the file from SAVEPATH, and the failure callback closes it and
 * shows a toast. OkHttp calls back on a background thread, so both outcomes move their UI work to
 * the main thread.
 */
package com.aldetia.artplatform.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

public class MainPDFActivity extends AppCompatActivity implements DownloadListener {

    private PDFView pdfView;
    /**
     * Set once in onCreate; onDownloadSuccess takes the file name from it again.
     */
    private String url;
    /**
     * Created in downloadFile and closed by whichever outcome callback runs.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.sendMessage(WebSocketService.HEART,"MainPDFActivity onCreate",null, -1);
        setContentView(R.layout.activity_pdf);
        pdfView = findViewById(R.id.pdfView);
        //获取url
        url =  getIntent().getStringExtra("url");
        System.out.println("------------url is "+url);
        if(url!=null) {
            //判断这个文件是否存在 如果存在， 那就不再进行下载
            try {
                // The file name is the text after the last '/', so ".../docs/guide.pdf" gives
                // "guide.pdf"; with no '/', lastIndexOf is -1, so the whole string is used. Any
                // exception here is caught and leaves the page blank.
                if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + url.substring(url.lastIndexOf("/") + 1))) {
                    displayFromFile(new File(URLUtils.SAVEPATH, url.substring(url.lastIndexOf("/") + 1)));
                } else {
                    //下载
                    downloadFile(url);
                }
            }catch (Exception e){

            }
        }else {
            // With no URL, only a toast is shown and the view stays empty.
            Tools.showToast(this, "暂无新手引导");
        }
    }

    public void downloadFile(String url) {
        // The dialog opens before the request starts, so each callback has one to close.
        mDialog = LoadDialogUtils.createLoadingDialog(MainPDFActivity.this,"");
        Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread; UI changes happen in onDownloadSuccess
        // and onDownloadFailed through runOnUiThread.
        call.enqueue(new Callback() {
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
                // 储存下载文件的目录
                String savePath = getBaseContext().getFilesDir().getPath();
                System.out.println("savePath is "+savePath);
                try {
                    // A non-2xx status is thrown into the catch, so it takes the same cleanup and
                    // failure path as an I/O error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    response.body().contentLength();
                    File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                    fos = new FileOutputStream(file);
                    // Copies up to 2048 bytes per pass; read returns -1 at the end of the stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // Success is reported only after all bytes are written and flushed.
                    fos.flush();
                    // 下载完成
                    onDownloadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A broken-off download leaves no partial file to be shown next time.
                    new File(savePath, url.substring(url.lastIndexOf("/") + 1)).delete();
                    onDownloadFailed();
                } finally {
                    // Each stream is closed in its own try, so an error closing one still lets the
                    // other close; close errors are ignored.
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

    }

    @Override
    public void onDownloadFailed() {
        // Closes the dialog and shows the failure toast on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                Tools.showToast(MainPDFActivity.this,"下载失败");
            }
        });
    }


    @Override
    public void onDownloadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadDialogUtils.closeDialog(mDialog);
                // Looks the file up in URLUtils.SAVEPATH by the same name rule as onCreate.
                displayFromFile(new File(URLUtils.SAVEPATH, url.substring(url.lastIndexOf("/") + 1)));
            }
        });
    }

    private void displayFromFile(File file) {
        // Loads with swiping enabled; any exception is caught and the view stays empty.
        try {
            pdfView.fromFile(file)
                    .enableSwipe(true)
                    .load();
        }catch (Exception e){

        }
    }

    @Override
    public void finish() {
        // Reports the step before the activity closes.
        WebSocketService.sendMessage(WebSocketService.HEART,"MainPDFActivity finish",null, -1);
        super.finish();
    }

    @Override
    protected void onPause() {
        WebSocketService.sendMessage(WebSocketService.HEART,"MainPDFActivity onPause",null, -1);
        super.onPause();
    }

    public void backBtnClicked(View view) {
        // Reports the tap, then calls finish, which reports a second message before closing.
        WebSocketService.sendMessage(WebSocketService.HEART,"MainPDFActivity backBtn OnClick",null, -1);
        finish();
    }
}
