/*
 * Shows the PDF named by the step's message URL inside mission_layout, and adds a confirm button
 * to mission_btn_layout that stays disabled during a countdown. initView is the entry point. It
 * reuses a file already under URLUtils.SAVEPATH whose name is the URL text after the last slash,
 * or else downloads that file with OkHttp to the same path. The download callback runs off the UI
 * thread and reports through the DownloadListener methods. Those methods route back through
 * handler, so the PDF load and the failure toast happen on the thread that created the handler.
 * The same handler also receives the once-per-second ticks that count the button down.
 */
package com.aldetia.artplatform.ui.exam;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.model.StepListModel;
import com.aldetia.artplatform.ui.utils.DownloadListener;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MissionPdfView extends View implements DownloadListener {

    private Context context;
    private View missionView;
    private RelativeLayout mission_layout, mission_btn_layout;
    private StepListModel stepListModel;
    private Timer countDowntimer;
    /**
     * Seconds shown on the confirm button; each timer tick lowers it by one, and the button
     * unlocks when it reaches 0.
     */
    private int countDown = 6;
    private AppCompatTextView test_button;
    private Dialog mDialog;
    private PDFView pdfView;
    /**
     * Handles two message kinds: what 1 is a countdown tick from countDowntimer and what 2 is a
     * download failure. Both run on the thread the handler was created on, which is why the Timer
     * and OkHttp threads send messages here instead of touching views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                countDown = countDown - 1;
                // Ticks at 0, 1, 2, 3 and 4 s take 6 down to 5, 4, 3, 2 and 1. The tick at 5 s
                // makes it 0, enables the button and stops the timer.
                if(countDown >= 1) {
                    test_button.setText("(" + countDown + ") " + "我已同意并阅读");
                } else{
                    test_button.setText( "我已同意并阅读");
                    test_button.setEnabled(true);
                    countDowntimer.cancel();
                }
            }
            if(msg.what == 2){
                Tools.showToast(context, "下载失败");
            }
        }
    };


    /**
     * Only stores the arguments; nothing is inflated or added to the layouts until initView is
     * called.
     */
    public MissionPdfView( Context context, StepListModel stepListModel, RelativeLayout mission_layout, RelativeLayout mission_btn_layout) {
        super(context);
        this.context= context;
        this.stepListModel = stepListModel;
        this.mission_layout = mission_layout;
        this.mission_btn_layout = mission_btn_layout;
    }

    public void initView(){
        missionView = LayoutInflater.from(context).inflate(R.layout.view_mission_pdf, null);
        pdfView = missionView.findViewById(R.id.pdfView);
        // Sizes the PDF view to the full display so the pages fill the screen whatever size the
        // inflated layout gives it.
        ViewGroup.LayoutParams linearParams = pdfView.getLayoutParams();
        linearParams.height = Tools.getDisplayMetrics(context).heightPixels;
        linearParams.width = Tools.getDisplayMetrics(context).widthPixels;
        pdfView.setLayoutParams(linearParams);
        // The local name is the step message after its last '/', so a URL ending in /docs/a.pdf
        // maps to SAVEPATH/a.pdf. downloadFile and onDownloadSuccess use the same rule, so a file
        // saved by an earlier download is reused here.
        if(Tools.fileIsExists(URLUtils.SAVEPATH + "/" + stepListModel.getStepMsg().substring(stepListModel.getStepMsg().lastIndexOf("/") + 1))){
            displayFromFile(new File(URLUtils.SAVEPATH, stepListModel.getStepMsg().substring(stepListModel.getStepMsg().lastIndexOf("/") + 1)));
        } else {
            downloadFile(stepListModel.getStepMsg());
        }

        mission_layout.addView(missionView);

        View test_btn_one = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
        mission_btn_layout.addView(test_btn_one);

        test_button = (AppCompatTextView)test_btn_one.findViewById(R.id.test_button);

        test_button.setText("(" + countDown + ") " + "我已同意并阅读");
        // Starts disabled; the handler enables it once countDown reaches 0.
        test_button.setEnabled(false);

        test_button.setBackground(Tools.getThemeDrawable(context, R.attr.missionPdfButton));

        // Delay 0 makes the first tick arrive immediately, then one every 1000 ms.
        countDowntimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // This Timer is cancelled by the handler once the button is enabled.
        countDowntimer.schedule(timerTask, 0, 1000);
    }

    //文件存储
    public void downloadFile(String url) {
        // The loading dialog stays until onDownloadSuccess or onDownloadFailed closes it.
        mDialog = LoadDialogUtils.createLoadingDialog(context, "");

        Log.i("DOWNLOAD","startTime="+System.currentTimeMillis());

        //创建OkHttpClient对象
        OkHttpClient okHttpClient=new OkHttpClient();

        //创建一个Request
        final Request request=new Request.Builder()
                .url(url).build();

        Call call = okHttpClient.newCall(request);

        //回调
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD","download failed");
                onDownloadFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    //储存下载文件的目录
                    String savePath= URLUtils.SAVEPATH;
                    System.out.println("savePath is " + savePath);
                    // Turning a non-2xx status into an exception sends it to the catch below, so
                    // the error body is never written to the PDF file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    inputStream = response.body().byteStream();
                    response.body().contentLength();
                    // Same name rule as initView, so onDownloadSuccess finds the file at the path
                    // it was written to.
                    File file = new File(savePath, url.substring(url.lastIndexOf("/") +1 ));

                    fileOutputStream = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.flush();

                    // This runs on the OkHttp thread; onDownloadSuccess hands the PDF load to the UI thread.
                    onDownloadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This covers write errors, non-file responses and non-2xx responses.
                    onDownloadFailed();
                } finally {
                    // Errors while closing are ignored because success or failure has already been
                    // reported by this point.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadSuccess() {
        LoadDialogUtils.closeDialog(mDialog);
        // Posting runs displayFromFile on the handler's thread, since PDFView is a view and must
        // not be loaded from the OkHttp thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                displayFromFile(new File(URLUtils.SAVEPATH, stepListModel.getStepMsg().substring(stepListModel.getStepMsg().lastIndexOf("/") + 1)));
            }
        });
    }

    @Override
    public void onDownloading(int progress) {

    }

    @Override
    public void onDownloadFailed() {
        LoadDialogUtils.closeDialog(mDialog);
        // A what 2 message makes the handler show the failure toast on its own thread.
        Message message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * Loads the file into pdfView with swipe and double-tap enabled. Any exception from loading is
     * caught and ignored, so an unreadable file leaves the view empty with no message.
     */
    private void displayFromFile(File file) {
        try {
            pdfView.fromFile(file).enableSwipe(true).enableDoubletap(true).load();
            System.out.println("---------------pdfView height is " + pdfView.getHeight());
        } catch (Exception e) {

        }
    }


}
