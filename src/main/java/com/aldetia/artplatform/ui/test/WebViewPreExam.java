/*
 * Embeds a web-based exam question in a WebView, passes the stored answer and exam identity to the
 * page as query parameters, and receives the page's answer through two JavaScript bridge methods.
 * When the page returns an inline Base64 image, that image is written to a PNG file. Temporary STS
 * credentials are then fetched through Retrofit and the file is multipart-uploaded to OSS. Only
 * when the upload reports completion is the answer saved with the uploaded URL and navigation
 * posted through the handler. Any other answer is saved at once and navigation follows
 * immediately. The fields isToNext, fileName and webResult carry state from the bridge call to
 * that later upload completion, and navigation goes through a static WebViewCallback.
 */
package com.aldetia.artplatform.ui.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.MyApplication;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.model.StatusModel;
import com.aldetia.artplatform.ui.result.StsInfoResult;
import com.aldetia.artplatform.ui.result.WebResult;
import com.aldetia.artplatform.ui.utils.CustomGsonConverterFactory;
import com.aldetia.artplatform.ui.utils.EncryptUtils;
import com.aldetia.artplatform.ui.utils.PostRequest_Interface;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;
import com.aldetia.artplatform.ui.utils.WebViewMod;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WebViewPreExam implements WebViewCallback {

    private Context context;
    /**
     * Name of the PNG written by toNext or toLast; uploadFile reads it to build both the local
     * source path and the object key, so it must be set before getOSS starts.
     */
    private String fileName;
    /**
     * Direction chosen by the latest bridge call; the handler reads it only when an upload
     * finishes, so it decides where a pending upload navigates.
     */
    private boolean isToNext = false;
    private Exam exam;
    /**
     * Parsed payload of the latest bridge call; the upload progress callback reads it later to
     * build the saved answer and update the identity values.
     */
    private WebResult webResult;
    /**
     * Button from createWebExam; it is the view handed to both navigation callbacks and carries
     * the Exam as its tag.
     */
    private AppCompatTextView btn;
    /**
     * Static, so every instance forwards navigation to whichever callback was passed to
     * createWebExam last.
     */
    public static WebViewCallback webViewCallback;

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * this object; a message with what == 1 arrives after an upload completes and navigates in the
     * direction held by isToNext.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isToNext) {
                    toNextTest();
                } else {
                    toLastTest();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the view only on API 21 and above; below that nothing is added to main. An isCango of
     * "1" selects the two-button layout, any other value the single-button one.
     */
    public void createWebExam(Context context, Exam exam, String isCango, RelativeLayout main, WebViewCallback webViewCallback) {
        this.context = context;
        this.exam = exam;
        WebViewPreExam.webViewCallback = webViewCallback;
        View view1 = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view1 = LayoutInflater.from(context).inflate(R.layout.view_web, null);
            WebViewMod wv = view1.findViewById(R.id.webview);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels that load instead of proceeding.
                    handler.cancel();
                }
            });
            // Full screen width; height is the screen height minus 76dp.
            wv.setLayoutParams(new LinearLayout.LayoutParams(Tools.getDisplayMetrics(context).widthPixels,
                    Tools.getDisplayMetrics(context).heightPixels - Tools.dip2px(context, 76)));
            // Exposes this object to page scripts as "android"; only the @JavascriptInterface
            // methods toNext and toLast are callable from the page.
            wv.addJavascriptInterface(this, "android");
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setScrollContainer(false);
            wv.setVerticalScrollBarEnabled(false);
            wv.setHorizontalScrollBarEnabled(false);
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setDomStorageEnabled(false);
            wv.getSettings().setBlockNetworkImage(false);//在加载远程图片的时候起作用
            wv.getSettings().setUseWideViewPort(true);
            // Compatibility mode lets a secure page load some insecure subresources.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            String ua = wv.getSettings().getUserAgentString();
            // Appends a non-breaking space and the ArtPlatform marker to the stock user agent.
            wv.getSettings().setUserAgentString(ua + ";\u00A0ArtPlatform"); // userAgent;customUrl

            // The question's detail map supplies the page address under "url"; the cast requires
            // that value to be a String.
            Map<String, Object> map = exam.getQuestionListModel().getQuestionDto().getDetailInfo();
            long examPid = MyApplication.getInstance().getMyExam().getPaperId();
            // Reads any answer already stored for this question in the current exam.
            ArrayList<StatusModel> statusModels = Tools.selectWithExamIdQusetionId(context, "" + examPid, "" + MyApplication.getInstance().getMyExam().getId(), exam.getQuestionId());
            // Default when nothing is stored: splitting " @@@ @@@ " yields three single-space
            // parts, so str[0] and str[1] are both " ".
            String answer = " @@@ @@@ ";
            String[] str = answer.split("@@@");
            // Stored answers use the img@@@selectCode@@@pageCode form written by saveAnswers; the
            // URL below reads str[0] and str[1], so a stored answer needs at least two parts.
            if (statusModels.size() > 0) {
                if (statusModels.get(0).getAnswers() != null && !statusModels.get(0).getAnswers().trim().equalsIgnoreCase("") && !statusModels.get(0).getAnswers().trim().isEmpty()) {
                    answer = statusModels.get(0).getAnswers();
                    System.out.println("-----answer is " + answer);
                    str = answer.split("@@@");
                    System.out.println("-----str length is " + str.length);
                    for (int x = 0; x < str.length; x++) {
                        System.out.println("-----str i is " + str[x]);
                    }
                }
            }
            // idEntityNumber and phone saved application-wide by an earlier web answer are
            // appended, so values reported by one page reach later pages.
            String extend = "";
            String url = (String) map.get("url");
            if (MyApplication.getInstance().getWebIdEntityNumber() != null && !MyApplication.getInstance().getWebIdEntityNumber().trim().isEmpty()) {
                extend = extend + "&idEntityNumber=" + MyApplication.getInstance().getWebIdEntityNumber();
            }
            if (MyApplication.getInstance().getWebPhone() != null && !MyApplication.getInstance().getWebPhone().trim().isEmpty()) {
                extend = extend + "&phone=" + MyApplication.getInstance().getWebPhone();
            }
            // The query carries the exam identity from MyApplication, the environment, the stored
            // selection as selectCode and the stored image as img, then the optional extend
            // parameters.
            wv.loadUrl(url + "?ticketNum=" + MyApplication.getInstance().getMyExam().getTicketNum() + "&youXunExamNum=" + MyApplication.getInstance().getMyExam().getYouXunExamNum() + "&idCardNo=" + MyApplication.getInstance().getMyExam().getIdCardNo() + "&env=" + URLUtils.LIVE_ENV + "&selectCode=" + str[1] + "&img=" + str[0] + extend);
            View buttonView;
            if (isCango.equalsIgnoreCase("1")) {
                buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two, null);
                main.addView(buttonView);
            } else {
                buttonView = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one, null);
                main.addView(buttonView);
            }
            // Both button layouts must define test_button; the Exam tag travels with the view into
            // the navigation callbacks.
            btn = buttonView.findViewById(R.id.test_button);
            btn.setTag(exam);
            btn.setText("下一题");
            // Added after the buttons, so in the RelativeLayout the WebView is drawn above them.
            main.addView(view1);
        }
    }

    /**
     * Called by page script on a WebView thread with a JSON string mapped to WebResult. An img
     * that is non-blank, not "null" and without "http" is treated as a data URL; for
     * "data:image/png;base64,<payload>" only the text after the first comma is decoded.
     */
    @JavascriptInterface//注解不能少
    public void toNext(String msg) {
        isToNext = true;
        webResult = new Gson().fromJson(msg, WebResult.class);
        System.out.println("-----web toNext img is " + webResult.getSelectCode() + " webResult.getImg() is " + webResult.getImg());
        // Image branch: the file is written, then getOSS uploads it; the answer is saved and
        // navigation happens only after the upload reports completion.
        if (webResult.getImg() != null && !webResult.getImg().trim().equalsIgnoreCase("") && !webResult.getImg().trim().equalsIgnoreCase("null") && !webResult.getImg().trim().isEmpty() && !webResult.getImg().trim().contains("http")) {
            byte[] bytes = Base64.decode(webResult.getImg().split(",")[1], Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Timestamp-based name, replaced by every image answer and kept in the field for
            // uploadFile.
            fileName = System.currentTimeMillis() + "_signatrue.png";
            // Written under URLUtils.SAVEPATH plus the exam dir, while uploadFile reads from
            // getFilesDir() plus the same dir, so both roots must name the same directory for the
            // upload to find the file.
            String path = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir();
            System.out.println("-------Save Path=" + path);
            File file1 = new File(path, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file1);
                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                System.out.println("-------The picture is save to your phone!");
            } catch (IOException e) {
                System.out.println("------" + e);
                e.printStackTrace();
            }
            // Starts the asynchronous credential request and upload; toNext returns before either
            // finishes.
            getOSS(context);
        } else {
            System.out.println("--------直接save了？？？？");
            // Direct branch: stores img (a URL, blank text or the word null) with selectCode and
            // pageCode in the three-part form, then copies any reported identity values to
            // MyApplication for later pages.
            saveAnswers(context, MyApplication.getInstance().getMyExam().getPaperId(), exam, webResult.getImg() + "@@@" + webResult.getSelectCode() + "@@@" + webResult.getPageCode());
            if (webResult.getIdEntityNumber() != null && !webResult.getIdEntityNumber().trim().isEmpty()) {
                MyApplication.getInstance().setWebIdEntityNumber(webResult.getIdEntityNumber());
            }
            if (webResult.getPhone() != null && !webResult.getPhone().trim().isEmpty()) {
                MyApplication.getInstance().setWebPhone(webResult.getPhone());
            }
            // Nothing to upload, so navigation happens immediately.
            toNextTest();
        }
    }

    /**
     * Same flow as toNext, but records backward navigation and finishes with toLastTest.
     */
    @JavascriptInterface//注解不能少
    public void toLast(String msg) {
        isToNext = false;
        webResult = new Gson().fromJson(msg, WebResult.class);
        System.out.println("-----web toNext img is " + webResult.getSelectCode());
        if (webResult.getImg() != null && !webResult.getImg().trim().equalsIgnoreCase("") && !webResult.getImg().trim().equalsIgnoreCase("null") && !webResult.getImg().trim().isEmpty() && !webResult.getImg().trim().contains("http")) {
            byte[] bytes = Base64.decode(webResult.getImg().split(",")[1], Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            fileName = System.currentTimeMillis() + "_signatrue.png";
            String path = URLUtils.SAVEPATH + "/" + MyApplication.getInstance().getMyExam().getDir();
            Log.d("Save Bitmap", "Save Path=" + path);
            File file1 = new File(path, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file1);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                Log.d("Save Bitmap", "The picture is save to your phone!");
            } catch (IOException e) {
                e.printStackTrace();
            }
            getOSS(context);
        } else {
            System.out.println("--------直接save了？？？？");
            saveAnswers(context, MyApplication.getInstance().getMyExam().getPaperId(), exam, webResult.getImg() + "@@@" + webResult.getSelectCode() + "@@@" + webResult.getPageCode());
            if (webResult.getIdEntityNumber() != null && !webResult.getIdEntityNumber().trim().isEmpty()) {
                MyApplication.getInstance().setWebIdEntityNumber(webResult.getIdEntityNumber());
            }
            if (webResult.getPhone() != null && !webResult.getPhone().trim().isEmpty()) {
                MyApplication.getInstance().setWebPhone(webResult.getPhone());
            }
            // Direct branch navigates back immediately.
            toLastTest();
        }
    }

    /**
     * Forwards btn to the static callback.
     */
    public void toNextTest() {
        webViewToNextCallback(btn);
    }

    public void toLastTest() {
        webViewToPrevCallback(btn);
    }

    /**
     * Derives a per-request AES key from the first 16 characters of the md5 of token plus
     * timestamp; the same timestamp is sent with the request and signed, and the converter is
     * built with the same key. The body is the JSON {"uid": id} encrypted with that key.
     */
    public void getOSS(Context context) {
        System.out.println("usermodel is " + Tools.getLoginUser(context));
        // Runs before the token is read for the key, headers and body below.
        Tools.checkTokenExpiry(context);
        String time = "" + System.currentTimeMillis() + "";
        String appAesKey = EncryptUtils.md5(Tools.getLoginUser(context).getToken() + time);
        appAesKey = appAesKey.substring(0, 16);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(URLUtils.UTIL_BASE_URL).addConverterFactory(CustomGsonConverterFactory.create(appAesKey)).build();
        PostRequest_Interface post = retrofit.create(PostRequest_Interface.class);
        //拼接参数
        Map<String, Object> map = new HashMap<>();
        map.put("uid", Tools.getLoginUser(context).getId());

        String str = new Gson().toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Tools.JsonToAesParams(str, appAesKey));
        System.out.println("getSignature(context,time) is " + Tools.getSignature(context, time));
        // Retrofit delivers the enqueued callback on the main thread.
        post.stsInfo(Tools.getLoginUser(context).getToken(), Tools.getAppName(context), URLUtils.AccessKeyId, URLUtils.ENV, Tools.getVersionName(context), time, Tools.getSignature(context, time), body).enqueue(new Callback<StsInfoResult>() {
            @Override
            public void onResponse(Call<StsInfoResult> call, Response<StsInfoResult> response) {
                //处理结果
                if (response.body() == null) return;
                // The code is parsed as an integer: 0 stores credentials and uploads, 2 and 3
                // refresh the token and show a failure toast, 4 only shows the toast, and other
                // codes do nothing.
                if (Integer.parseInt(response.body().getCode()) == 0) {
                    // A separate thread is needed because uploadFile blocks in multipartUpload
                    // until the transfer ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("getOSS is " + response.body().getData());
                            // Credentials are stored in "userData" and read back; commit writes
                            // synchronously, so the reads below see them. uploadFile later reads
                            // bucket, endpoint and url from the same file.
                            SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor et = sharedPreferences.edit();
                            et.putString("accessKeyId", response.body().getData().getAccessKeyId());
                            et.putString("accessKeySecret", response.body().getData().getAccessKeySecret());
                            et.putString("expiration", response.body().getData().getExpiration());
                            et.putString("requestId", response.body().getData().getRequestId());
                            et.putString("securityToken", response.body().getData().getSecurityToken());
                            et.putString("bucket", response.body().getData().getBucket());
                            et.putString("endpoint", response.body().getData().getEndpoint());
                            et.putString("url", response.body().getData().getUrl());
                            et.commit();
                            SharedPreferences sp = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
                            String accessKeyId = sp.getString("accessKeyId", "");
                            String accessKeySecret = sp.getString("accessKeySecret", "");
                            String expiration = sp.getString("expiration", "");
                            String requestId = sp.getString("requestId", "");
                            String securityToken = sp.getString("securityToken", "");
                            // App-internal files dir; uploadFile appends the exam dir and
                            // fileName. An empty extend keeps the object key free of an extra
                            // segment.
                            String filePath = context.getFilesDir().getPath();//获取文件路径
                            uploadFile(context, accessKeyId, accessKeySecret, securityToken, "" + MyApplication.getInstance().getMyExam().getPaperId(), "" + MyApplication.getInstance().getMyExam().getId(), filePath, "");
                        }
                    }).start();

                } else if (Integer.parseInt(response.body().getCode()) == 4) {
                    System.out.println("加密错误");
                    Tools.showToast(context, "上传失败");
                } else if (Integer.parseInt(response.body().getCode()) == 2) {
                    Tools.getToken(context);
                    System.out.println("token错误");
                    Tools.showToast(context, "上传失败");
                } else if (Integer.parseInt(response.body().getCode()) == 3) {
                    System.out.println("token过期");
                    Tools.getToken(context);
                    Tools.showToast(context, "上传失败");
                }

            }

            @Override
            public void onFailure(Call<StsInfoResult> call, Throwable t) {
                ///请求失败
                Tools.getToken(context);
                Tools.showToast(context, "上传失败");
            }
        });
    }

    /**
     * Runs on the caller's thread and blocks until the multipart upload ends. Endpoint, bucket and
     * public URL come from "userData", with URLUtils values as defaults.
     */
    public void uploadFile(final Context context, String accessKeyId, String accessKeySecret, String securityToken, String examPid, String examId, String filesPath, String extend) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        String endpoint = sharedPreferences.getString("endpoint", URLUtils.ENDPOINT);
        String buck = sharedPreferences.getString("bucket", URLUtils.BUCKET);
        String url = sharedPreferences.getString("url", URLUtils.OSSURL);
        // 初始化sts鉴权服务
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        // 配置类如果不设置，会有默认配置
        ClientConfiguration conf = new ClientConfiguration();
        // 60s connect and socket timeouts, up to 5 concurrent requests and 10 retries.
        conf.setConnectionTimeout(60 * 1000); // 连接超时
        conf.setSocketTimeout(60 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(10); // 失败后最大重试次数
        OSSClient client = new OSSClient(context
                , endpoint, credentialProvider, conf);
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // Public-read ACL, so the URL saved as the answer can be fetched directly.
        objectMetadata.setHeader("x-oss-object-acl", "public-read");
        // Key is OSSNAME + extend + examPid/examId/fileName; with extend "", examPid 12, examId 34
        // and fileName "t_signatrue.png" it ends in "12/34/t_signatrue.png". objectName has a
        // leading slash for building the URL, objName has none because it is the SDK key.
        String objectName = "/" + URLUtils.OSSNAME + extend + examPid + "/" + examId + "/" + fileName;
        String objName = URLUtils.OSSNAME + extend + examPid + "/" + examId + "/" + fileName;
        // Public address saved as the answer's img part once the upload completes.
        final String uploadUrl = url + objectName;
        System.out.println("-------------uploadUrl is " + uploadUrl);
        MultipartUploadRequest request = new MultipartUploadRequest(buck, objName, filesPath + "/" + MyApplication.getInstance().getMyExam().getDir() + "/" + fileName, objectMetadata);
        // 1 MiB parts.
        request.setPartSize(1024 * 1024L);
        request.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                // Completion is detected inside the progress callback once currentSize reaches
                // totalSize; this runs on an SDK thread, which is why navigation is posted to the
                // handler.
                if (currentSize >= totalSize) {
                    // 上传完成状态值
                    System.out.println("上传完成-------------------finished®");
                    // Reads webResult at completion time, saving
                    // uploadUrl@@@selectCode@@@pageCode.
                    saveAnswers(context, MyApplication.getInstance().getMyExam().getPaperId(), exam, uploadUrl + "@@@" + webResult.getSelectCode() + "@@@" + webResult.getPageCode());
                    if (webResult.getIdEntityNumber() != null && !webResult.getIdEntityNumber().trim().isEmpty()) {
                        MyApplication.getInstance().setWebIdEntityNumber(webResult.getIdEntityNumber());
                    }
                    if (webResult.getPhone() != null && !webResult.getPhone().trim().isEmpty()) {
                        MyApplication.getInstance().setWebPhone(webResult.getPhone());
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    // what = 1 is the only value the handler acts on.
                    handler.sendMessage(msg);
                }
            }
        });
        // Client or service failures show a failure toast instead of navigating.
        try {
            // 分片上传
            client.multipartUpload(request);
        } catch (ClientException e) {
            e.printStackTrace();
            Tools.showToast(context, "上传失败");
        } catch (ServiceException e) {
            e.printStackTrace();
            Tools.showToast(context, "上传失败");
        }
    }

    /**
     * Upsert keyed on paper id, group, bId, question and exam id: an existing row has its answer
     * updated, otherwise a row is inserted with the question version, type code, an empty string
     * and the answer.
     */
    public void saveAnswers(Context context, long webExamId, Exam exam, String answer) {
        System.out.println("------------ web view pre exam answer is " + answer);
        ArrayList<StatusModel> statusModels = Tools.selectWithExamIdAndTestId(context, "" + webExamId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId());
        System.out.println("answers size is " + statusModels.size());
        if (statusModels.size() > 0) {
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, "" + webExamId, exam.getGroupId(), exam.getbId(), exam.getQuestionId(), "" + MyApplication.getInstance().getMyExam().getId(), answer);
        } else {
            System.out.println("新增了");
            Tools.insertAnswer(context, "" + webExamId, exam.getGroupId(), exam.getbId(), "" + MyApplication.getInstance().getMyExam().getId(), exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(), exam.getQuestionListModel().getQuestionDto().getTypeCode(), "", answer);
        }
    }

    /**
     * Forwards to the static callback; does nothing while it is null.
     */
    @Override
    public void webViewToNextCallback(View view) {
        if (webViewCallback != null) {
            webViewCallback.webViewToNextCallback(view);
        }
    }

    /**
     * Same forwarding for the previous-question direction.
     */
    @Override
    public void webViewToPrevCallback(View view) {
        if (webViewCallback != null) {
            webViewCallback.webViewToPrevCallback(view);
        }
    }
}
