/*
 * Runs as a bound service that fetches the current exam paper and its media files, checking each
 * one by MD5. A caller binds, gets MyBind and calls openTimer, which posts a signed, AES-encrypted
 * request for the paper zip's URL and hash. checkFile then chooses whether to download the zip,
 * unzip it, or go straight to parsing the decrypted content.json. Downloads run on worker threads
 * and report back through Handler messages, so progress, failures and the next step all pass
 * through handleMessage on the main thread. isZipDownload, downloadCount and needDownloadList are
 * shared state that switch the service between the zip phase and the per-file phase.
 */
package com.aldetia.artplatform.ui.exam;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.model.ExamModel;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.result.UserSignInfo;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.DownloadListener;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.alibaba.sdk.android.oss.OSS;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadBackgroundService extends Service implements DownloadListener {

    /**
     * timer drives the 500 ms speed report. closeTimer nulls it and openSpeedTimer builds a new
     * one, because a cancelled java.util.Timer cannot schedule further tasks.
     */
    private Timer timer = new Timer(), deviceTimer = new Timer();
    private TimerTask task;

    private boolean isUploading = false;
    private String uploadUrl;
    private TelephonyManager tm;
    private PhoneStateListener phoneStateListener;
    private AlertDialog blueToothDialog, phoneDialog;
    private boolean isShowBlueToothDialog = false, isShowPhoneDialog = false;
    private OSS oss;
    /**
     * Retry budget for the sign-info request. openTimer resets it to 5, and each network failure
     * lowers it by one.
     */
    private int retryCount = 5;
    /**
     * True while the paper zip is the download target, so the file is saved directly in SAVEPATH,
     * percent progress is forwarded, and case 4 verifies and unzips it. It is false during the
     * per-file phase, when files go into the exam directory.
     */
    private boolean isZipDownload = false;
    /**
     * Index into needDownloadList of the file being fetched. It is reset to 0 when a list is
     * built, on message 3 and on message 7.
     */
    private int downloadCount = 0;
    /**
     * Files from the decoded ExamModel that are missing or whose MD5 differs. It stays null until
     * checkExamNotDownload first runs, and case 5 tests for that.
     */
    private ArrayList<ExamModel.FileList> needDownloadList;
    private StatusModel statusModel;

    @Override
    public void onCreate() {
        // 当应用在前台被切换到后台时，启动Notification，保证应用仍在运行
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        /*
         * 当SDK版本 >= 26(8.0) 的时候，需要设置 NotificationChannel
         * 然后设置对应 channelId的 channelName
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, a foreground service needs a notification on a channel, and
            // both the channel ID and the notification ID are fixed here. On older versions the
            // service is not made foreground at all.
            NotificationChannel channel = new NotificationChannel("1", URLUtils.APP_NAME, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            //创建通知，传入channelID
            Notification notification = new Notification.Builder(getApplicationContext(), "1")
                    .build();
            startForeground(1, notification);
        }

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new MyBind, but every MyBind acts on this service's shared fields.
        return new MyBind();
    }

    public class MyBind extends Binder {
        public void log() {
            Toast.makeText(DownloadBackgroundService.this, "服务", Toast.LENGTH_SHORT).show();
        }

        /**
         * Starts a fresh run: it clears the cancel flag and restores the full retry budget before
         * fetching the paper info.
         */
        public void openTimer(final DownloadBackgroundCallback dvc) {
            cancelDownload = false;
            retryCount = 5;
            info(dvc);
        }

        /**
         * The flag is only checked when downloadFile starts. A transfer already in progress
         * therefore finishes, and the next one is skipped through message 7.
         */
        public void cancelDownload() {
            cancelDownload = true;
        }

        /**
         * Stops the speed reports. Because timer is set to null, openSpeedTimer's null check lets
         * the next run create a new one.
         */
        public void closeTimer() {
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    /**
     * Set by info and read by the handler and the speed task for every report, so it is already
     * set before checkFile starts any download.
     */
    public DownloadBackgroundCallback callback;

    private String fileName;

    /**
     * Asks the server for the latest paper URL and MD5. The key is the first 16 hex characters of
     * MD5(token + current millis). It encrypts the JSON body and is also passed to the response
     * converter. The same timestamp goes into the request headers and the signature.
     */
    public void info(DownloadBackgroundCallback dvc) {
        callback = dvc;
        WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity /api/app/paper/last/userSignInfo", null, -1);

        String currentTime = System.currentTimeMillis() + "";
        String original = Tools.getLoginUser(this).getToken() + currentTime;
        String md5 = EncryptUtils.md5(original);
        String key = md5.substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLUtils.UTIL_BASE_URL)
                .addConverterFactory(CustomGsonConverterFactory.create(key))
                .build();
        PostRequest_Interface request = retrofit.create(PostRequest_Interface.class);

        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(DownloadBackgroundService.this).getId());
        map.put("userSignId", MyApplication.getInstance().getMyExam().getId());
        map.put("paperId", "" + MyApplication.getInstance().getMyExam().getPaperId());
        Gson gson = new Gson();
        String aesJson = gson.toJson(map);
        RequestBody aesBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(aesJson, key));

        retrofit2.Call<UserSignInfo> call = request.userSignInfo(Tools.getLoginUser(DownloadBackgroundService.this).getToken(),
                URLUtils.APP_NAME,
                URLUtils.AccessKeyId,
                URLUtils.ENV,
                Tools.getVersionName(DownloadBackgroundService.this),
                currentTime,
                Tools.getSignature(DownloadBackgroundService.this, currentTime),
                aesBody);
        // A non-zero code and the last failed retry report a failure to the caller.
        call.enqueue(new retrofit2.Callback<UserSignInfo>() {
            @Override
            public void onResponse(Call<UserSignInfo> call, Response<UserSignInfo> response) {
                if (response.body() != null) {
                    if (Integer.parseInt(response.body().getCode()) == 0) {
                        System.out.println("---------BeginExamActivity /api/app/paper/last/userSignInfo success");
                        WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity /api/app/paper/last/userSignInfo success", null, -1);

                        System.out.println("--------response.body().getData().getZipUrl() is " + response.body().getData().getFormalExamPaperUrl());
                        MyApplication.getInstance().getMyExam().setFormalExamPaperUrl(response.body().getData().getFormalExamPaperUrl());
                        MyApplication.getInstance().getMyExam().setFormalExamPaperMd5(response.body().getData().getFormalExamPaperMd5());
                        String examPaperUrl = response.body().getData().getFormalExamPaperUrl();
                        // For a URL ending in "/p1.v2.zip", fileName is "p1.v2.zip" and the
                        // directory becomes "p1", because only the text before the first dot is
                        // kept.
                        fileName = examPaperUrl.substring(examPaperUrl.lastIndexOf("/") + 1);
                        String[] fileStr = fileName.split("\\.");
                        MyApplication.getInstance().getMyExam().setDir(fileStr[0]);
                        String json = new Gson().toJson(MyApplication.getInstance().getMyExam());
                        // The exam, now carrying the URL, MD5 and directory, is persisted before
                        // checkFile runs, so the saved copy matches the in-memory one.
                        Tools.persistentObject(DownloadBackgroundService.this, json);
                        checkFile();
                    } else {
                        WebSocketService.sendMessage(WebSocketService.HEART, "DownloadBackgroundService /api/app/paper/last/userSignInfo error " + Integer.parseInt(response.body().getCode()), null, -1);
                        dvc.onDownloadingOnFailureCallback();
                    }
                } else {
                    dvc.onDownloadingOnFailureCallback();
                }

            }

            @Override
            public void onFailure(Call<UserSignInfo> call, Throwable t) {
                WebSocketService.sendMessage(WebSocketService.HEART, "DownloadBackgroundService /api/app/paper/last/userSignInfo onFailure " + t, null, -1);
                // Starting from 5, retries happen at 4, 3, 2, 1 and 0. That makes six attempts in
                // all before the failure callback.
                retryCount--;
                if (retryCount >= 0) {
                    info(dvc);
                } else dvc.onDownloadingOnFailureCallback();
            }
        });
    }


    /**
     * The task hands the callback the byte count gathered in bs since the last tick, then zeroes
     * it. With openSpeedTimer's schedule, this gives bytes per 500 ms.
     */
    public void openSpeedTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                callback.onDownloadingSpeedTestCallback(bs);
                bs = 0;
            }
        };
    }

    /**
     * Cancels any running timer and schedules the speed task every 500 ms, starting immediately.
     */
    public void openSpeedTimer() {
        if (timer != null) {
            timer.cancel();
        }
        openSpeedTask();
        timer = new Timer();
        timer.schedule(task, 0, 500);
    }

    /**
     * Picks the shortest path to a usable paper. The zip is downloaded again if it is missing, if
     * its MD5 differs, or if content.json is empty. It is unzipped if the zip is good but the
     * directory or content.json is missing. Otherwise the code goes straight to the per-file
     * check.
     */
    public void checkFile() {
        WebSocketService.sendMessage(WebSocketService.HEART, "BeginExamActivity checkFile", null, -1);
        openSpeedTimer();
        if (!Tools.fileIsExists(URLUtils.SAVEPATH + "/" + fileName)) {
            isZipDownload = true;
            downloadFile(MyApplication.getInstance().getMyExam().getFormalExamPaperUrl());
        } else {    //判断文件md5 是否相同
            if (Tools.getFileMD5(new File(URLUtils.SAVEPATH + "/" + fileName)).
                    equalsIgnoreCase(MyApplication.getInstance().getMyExam().getFormalExamPaperMd5())) {
                if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir())) {

                    if (!Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/content.json")) {
                        unzipExamFile(URLUtils.SAVEPATH, fileName, MyApplication.getInstance().getMyExam().getDir());
                    } else {
                        String data = Tools.ReadTxtFile(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/content.json");
                        if (data == null || data.trim().isEmpty()) {
                            isZipDownload = true;
                            downloadFile(MyApplication.getInstance().getMyExam().getFormalExamPaperUrl());
                        } else {
                            checkExamNotDownload(URLUtils.SAVEPATH, MyApplication.getInstance().getMyExam().getDir());
                        }
                    }
                } else {
                    unzipExamFile(URLUtils.SAVEPATH, fileName, MyApplication.getInstance().getMyExam().getDir());
                }
            } else {
                isZipDownload = true;
                downloadFile(MyApplication.getInstance().getMyExam().getFormalExamPaperUrl());
            }
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that creates the service, which
     * is the main thread. Worker threads post to it, so each step and callback runs there in
     * order.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 does nothing, 1 carries the zip percent, 2 means a failed transfer
            // or unzip, 3 means a failed check and also resets the index, 4 moves to the next
            // step, 5 means a download finished, and 7 means cancelled.
            switch (msg.what) {
                case 0:
                    break;
                case 1:     //下载中
                    // arg1 holds the zip's percent, so the maximum is fixed at 100.
                    callback.onDownloadingCallback(msg.arg1, 100);
                    break;
                case 2:     //下载中断
                    bs = 0;
                    callback.onDownloadingOnFailureCallback();
                    break;
                case 3:
                    downloadCount = 0;
                    bs = 0;
                    callback.onDownloadingOnFailureCallback();
                    break;
                case 4:
                    // The zip MD5 is checked against the server value before unzipping. A mismatch
                    // fails the run rather than retrying, so nothing loops forever. Hashing and
                    // unzipping a large zip run on their own thread, off the main thread.
                    if (isZipDownload) {
                        // Cleared before the worker starts, so the unzip and the per-file check
                        // that follow take the per-file route.
                        isZipDownload = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + fileName)) {
                                    String md5 = Tools.getFileMD5(new File(URLUtils.SAVEPATH + "/" + fileName));
                                    System.out.println("-------md5 is " + md5);
                                    if (md5.equalsIgnoreCase(MyApplication.getInstance().getMyExam().getFormalExamPaperMd5())) {
                                        unzipExamFile(URLUtils.SAVEPATH, fileName, MyApplication.getInstance().getMyExam().getDir());
                                    } else {
                                        isZipDownload = true;
                                        Message msg1 = new Message();
                                        msg1.what = 3;
                                        handler.sendMessage(msg1);
                                    }
                                } else {
                                    // The zip is gone from disk after its download, so it is
                                    // fetched again as a zip.
                                    isZipDownload = true;
                                    downloadFile(MyApplication.getInstance().getMyExam().getFormalExamPaperUrl());
                                }
                            }
                        }).start();
                    } else {
                        // Per-file phase: the file saved at downloadCount is hashed again. A match
                        // moves on to the next entry or finishes, a mismatch fails the run through
                        // message 3, and a missing file is fetched again. An empty list is rebuilt
                        // by checkExamNotDownload.
                        if (needDownloadList.size() > 0) {
                            String name = Tools.getFileName(DownloadBackgroundService.this, needDownloadList.get(downloadCount).getUrl());
                            if (Tools.fileIsExists(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + name)) {
                                String md5 = Tools.getFileMD5(new File(URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + name));
                                if (md5.equalsIgnoreCase(needDownloadList.get(downloadCount).getMd5())) {
                                    downloadCount++;
                                    // With three files, after the second one matches,
                                    // downloadCount goes from 1 to 2, which is below 3, so the
                                    // third is fetched. After that, 3 is not below 3, so the count
                                    // resets and the run finishes.
                                    if (downloadCount < needDownloadList.size()) {
                                        String textAll = (downloadCount + 1) + "/" + needDownloadList.size() + " 文件";

                                        SpannableString spannableString = new SpannableString(textAll);
                                        int end = textAll.indexOf("/");
                                        ForegroundColorSpan what = new ForegroundColorSpan(getResources().getColor(R.color.green));
                                        spannableString.setSpan(what, end + 1, textAll.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        downloadFile(needDownloadList.get(downloadCount).getUrl());
                                    } else {
                                        downloadCount = 0;
                                        callback.onDownloadingFinishCallback();
                                    }
                                } else {
                                    Message msg2 = new Message();
                                    msg2.what = 3;
                                    handler.sendMessage(msg2);
                                }
                            } else {
                                downloadFile(needDownloadList.get(downloadCount).getUrl());
                            }
                        } else {
                            checkExamNotDownload(URLUtils.SAVEPATH, MyApplication.getInstance().getMyExam().getDir());
                        }
                    }
                    break;
                case 5:
                    // The list is null only before any list has been built, as during the first
                    // zip download, so that case reports 1 of 1. Otherwise downloadCount has not
                    // yet advanced: after the first of three files, the report is 0 of 3.
                    if (needDownloadList != null) {
                        callback.onDownloadingCallback(downloadCount, needDownloadList.size());
                    } else {
                        callback.onDownloadingCallback(1, 1);
                    }

                    // Case 4 then verifies the saved file and chooses what to do next.
                    Message msg2 = new Message();
                    msg2.what = 4;
                    handler.sendMessage(msg2);
                    break;
                case 7:
                    // Clears the queue without sending any finish or failure callback to the
                    // caller.
                    downloadCount = 0;
                    needDownloadList = new ArrayList<>();
                    break;
            }
        }
    };

    /**
     * Set by MyBind.cancelDownload and cleared by openTimer.
     */
    private boolean cancelDownload = false;
    /**
     * Bytes read since the last speed tick. The download loop adds to it, and the timer task and
     * messages 2 and 3 set it back to zero.
     */
    private int bs = 0;

    /**
     * @param url 下载连接
     */
    public void downloadFile(final String url) {
        System.out.println("-----------downloadFile is " + url);
        // A cancelled run stops here, before any new transfer starts.
        if (cancelDownload) {
            Message msg1 = new Message();
            msg1.what = 7;
            handler.sendMessage(msg1);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each download starts a thread with its own Looper, which is quit once the
                // request completes.
                Looper.prepare();
                // Kept final so the OkHttp callbacks can quit it. OkHttp runs enqueued callbacks
                // on its own threads, so this loop only keeps the thread alive until the request
                // ends.
                final Looper looper = Looper.myLooper();
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);

                WebSocketService.sendMessage(WebSocketService.DOWN_ZIP, "BeginExamActivity DOWNLOAD " + url, null, -1);
                OkHttpClient client = new OkHttpClient();
                //发送请求
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                        e.printStackTrace();
                        WebSocketService.sendMessage(WebSocketService.DOWN_ERROR, "BeginExamActivity DOWNLOAD request failed" + url, null, -1);
                        looper.quit();
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        // 储存下载文件的目录
                        String savePath = URLUtils.SAVEPATH;
                        // The zip goes into SAVEPATH, while per-file downloads go into the exam
                        // directory named after the zip.
                        if (!isZipDownload) {
                            savePath = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir();
                        }
                        InputStream is = null;
                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            // Saved under the URL's last segment, the same name that checkFile and
                            // checkExamNotDownload look for.
                            File file = new File(savePath, url.substring(url.lastIndexOf("/") + 1));
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                bs += len;
                                sum += len;

                                // Percent of the body read so far; for example, 512 of 2048 bytes
                                // gives 25. onDownloading forwards it only for the zip.
                                int progress = (int) (sum * 1.0f / total * 100);
                                onDownloading(progress);
                            }
                            fos.flush();

                            // Reached only after the whole body has been written. It posts message
                            // 5, which in turn posts 4 to verify the file.
                            onDownloadSuccess();
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        } finally {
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
                            // Quit in finally so the thread ends whether the copy succeeded or
                            // threw.
                            looper.quit();
                        }
                    }
                });

                Looper.loop();
            }
        }).start();
    }

    /**
     * Extracts path/zipName into path/dir, then parses content.json and queues any missing files.
     * An IOException fails the run with message 2 instead.
     */
    public void unzipExamFile(String path, String zipName, String dir) {
        try {
            Tools.unzipFile(path + "/" + zipName, path + "/" + dir);
            WebSocketService.sendMessage(WebSocketService.DEC_SUCCESS, "BeginExamActivity Unzip success", null, -1);
            checkExamNotDownload(path, dir);
        } catch (IOException e) {
            System.out.println("题目加载失败,请重试 e " + e);
            WebSocketService.sendMessage(WebSocketService.DEC_ERROR, "BeginExamActivity Unzip Failed", null, -1);
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Decrypts content.json with the first 16 hex characters of MD5(PaperSecret + paperId), then
     * stores and persists the parsed ExamModel. Each listed file that is absent or has a different
     * MD5 is queued. Downloading starts at index 0, or the finish callback fires at once if
     * nothing is queued.
     */
    public void checkExamNotDownload(String path, String dir) {
        String content = Tools.ReadTxtFile(path + "/" + dir + "/content.json");
        String md5 = EncryptUtils.md5(URLUtils.PaperSecret + MyApplication.getInstance().getMyExam().getPaperId());
        String key = md5.substring(0, 16);
        String jsonPath = EncryptUtils.decrypt(key, content);
        System.out.println("-----path is " + jsonPath);
        Gson gson = new Gson();
        MyApplication.getInstance().getMyExam().setExamModel(gson.fromJson(jsonPath, ExamModel.class));

        String json = new Gson().toJson(MyApplication.getInstance().getMyExam());
        System.out.println("-----begin exam activity json is " + json);
        Tools.persistentObject(DownloadBackgroundService.this, json);

        ArrayList<ExamModel.FileList> list = MyApplication.getInstance().getMyExam().getExamModel().getFileList();
        needDownloadList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).getUrl().substring(list.get(i).getUrl().lastIndexOf("/") + 1);
//                对比文件是否存在和md5是否相同 如果不同或者不存在重新下载 问题文件
            if (!Tools.fileIsExists(path + "/" + dir + "/" + name)) {
                // Leaving zip mode makes downloadFile save into the exam directory and sends case
                // 4 down the per-file branch.
                isZipDownload = false;
                needDownloadList.add(list.get(i));
            } else {
                if (!Tools.getFileMD5(new File(path + "/" + dir + "/" + name)).equalsIgnoreCase(list.get(i).getMd5())) {
                    isZipDownload = false;
                    needDownloadList.add(list.get(i));
                }
            }
        }

        if (needDownloadList.size() > 0) {
            downloadCount = 0;
            downloadFile(needDownloadList.get(0).getUrl());
        } else {
            callback.onDownloadingFinishCallback();
        }
    }

    @Override
    public void onDownloading(int progress) {
        System.out.println("-----------------onDownloading " + progress);
        // Per-file transfers report no percent here; their progress comes from the counts in case
        // 5.
        if (isZipDownload) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = progress;
            handler.sendMessage(msg);
            return;
        }
    }

    @Override
    public void onDownloadFailed() {
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
        WebSocketService.sendMessage(WebSocketService.DOWN_ERROR, "BeginExamActivity DOWNLOAD response failed", null, -1);
    }

    @Override
    public void onDownloadSuccess() {
        System.out.println("-----------------onDownloadSuccess");
        Message msg = new Message();
        msg.what = 5;
        handler.sendMessage(msg);
        WebSocketService.sendMessage(WebSocketService.DOWN_SUCCESS, "BeginExamActivity DOWNLOAD Success", null, -1);
    }

}
