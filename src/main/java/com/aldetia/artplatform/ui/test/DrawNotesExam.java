/*
 * Hosts a question page in a WebView. createWebExam adds the question stem, loads a fixed HTML
 * page and sizes the web view to the space above the bottom buttons. The page pulls data through
 * JavaScript prompts: getNotes returns the stored answer text and getTempoUnit returns the
 * question's tempo unit. It saves by calling setNotes on the object exposed as android, and
 * setNotes updates or inserts the answer row through Tools. nativeSetNotes asks the page to run
 * its save function and needs createWebExam to have created webView.
 */
package com.aldetia.artplatform.ui.test;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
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
import com.aldetia.artplatform.ui.result.WebResult;
import com.aldetia.artplatform.ui.utils.LoadDialogUtils;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.WebViewMod;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class DrawNotesExam {

    private Context context;
    private WebViewMod webView;
    private WebResult webResult;
    private boolean isToNext = false;
    private AppCompatTextView btn;
    /**
     * Static, so every createWebExam call, on any instance of this class, replaces the one shared
     * callback.
     */
    public static WebViewCallback webViewCallback;
    public TestStemView testStemView;
    private Exam exam;
    private Dialog mDialog;

    public DrawNotesExam(){
    }

    /**
     * Fills the three containers passed in: the stem goes into titleContent, the web page into
     * webContent and the button row into buttonContent. The stem is not measured here.
     */
    public void createWebExam(final Context context, final Exam exam, RelativeLayout titleContent, LinearLayout webContent, String btnType, final RelativeLayout buttonContent, WebViewCallback webViewCallback){
        this.context = context;
        this.exam = exam;
        this.webViewCallback =webViewCallback;

        //添加题干
        testStemView = new TestStemView(context, exam);
        final View testStemContentView  = testStemView.initView();
        titleContent.addView(testStemContentView);

        System.out.println("----------tempoUnit is " +exam.getQuestionListModel().getTempoUnit());

        // setMixedContentMode needs API 21; below it no web view or button is built, and webView
        // stays null.
        if (Build.VERSION.SDK_INT >= 21){
            View webFaceView = LayoutInflater.from(context).inflate(R.layout.view_web, null);
            webView = (WebViewMod) webFaceView.findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
            // Sets a first size before anything is measured: the full screen width, and the screen
            // height less the px value of 76 from Tools.dip2px. The pre-draw listener below
            // replaces it.
            webView.setLayoutParams(new LinearLayout.LayoutParams(Tools.getDisplayMetrics(context).widthPixels, Tools.getDisplayMetrics(context).heightPixels - Tools.dip2px(context, 76)));
            webView.addJavascriptInterface(this, "android");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollContainer(false);
            webView.setVerticalScrollBarEnabled(false);
            // set web scroll
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            final String pageUrl = "https://wap.exam-host.example/inknote/index.html";
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links that share the page's scheme and host load in this web view; anything
                    // else, including links with no scheme, is handed to another app.
                    if (isPageHost(url, pageUrl)) {
                        view.loadUrl(url);
                    } else {
                        openExternally(url);
                    }
                    System.out.println("------shouldOverrideUrlLoading-------url is " +url);
                    // Returning true stops the web view from loading the URL by itself, so the
                    // only in-view load is the explicit loadUrl above.
                    return true;

                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    System.out.println("------onPageFinished-------url is " +url);

                    LoadDialogUtils.closeDialog(mDialog);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    System.out.println("------onPageStarted-------url is " +url);

                    // A new loading dialog is made on every page start and is not cancelable, so
                    // it stays until onPageFinished or the next page start closes it.
                    if (mDialog != null) {
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                    mDialog = LoadDialogUtils.createLoadingDialog(context, "正在加载");
                    mDialog.setCancelable(false);
                }
            });
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    // The getNotes prompt gets the stored answer text unchanged. It gets an empty
                    // string when there is no row or when the answer is blank after trimming.
                    if (message.equals("getNotes")) {
                        // Looks up the stored answer row by paper id, group id, bId, question id
                        // and exam id, the same key that saveAnswers uses.
                        ArrayList arrayList = Tools.selectWithExamIdAndTestId(context, MyApplication.getInstance().getMyExam().getPaperId()+"", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), MyApplication.getInstance().getMyExam().getId()+"");
                        if (arrayList.size() > 0){
                            StatusModel model = (StatusModel) arrayList.get(0);
                            String logArr = model.getAnswers();
                            if (logArr != null && !logArr.trim().equalsIgnoreCase("") && !logArr.trim().isEmpty()){
                                System.out.println("--------answer is "+logArr);
                                result.confirm(logArr);
                            }else {
                                result.confirm("");
                            }
                        }else {
                            result.confirm("");
                        }
                        return true;
                    }
                    if (message.equals("getTempoUnit")) {
                        // String concatenation turns the tempo unit into text, whatever its type.
                        result.confirm(exam.getQuestionListModel().getTempoUnit() + "");
                        return true;
                    }
                    // Returning true above marks those prompts as answered; any other message gets
                    // the default handling.
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            });
            String userAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(userAgent + ";\u00a0ArtPlatform");
            webView.loadUrl(pageUrl);
            webContent.addView(webFaceView);

            View btnView;
            // A btnType of 1 inflates the two-button layout with a previous button; any other
            // value inflates the single-button layout. Both layouts must contain test_button.
            if (btnType.equalsIgnoreCase("1")) {
                btnView  = LayoutInflater.from(context).inflate(R.layout.view_test_previos_btn_two,null);
                buttonContent.addView(btnView);
            }else {
                btnView  = LayoutInflater.from(context).inflate(R.layout.view_test_btn_one,null);
                buttonContent.addView(btnView);
            }

            this.btn  = btnView.findViewById(R.id.test_button);
            this.btn.setTag(exam);
            this.btn.setText("下一题");

            ViewTreeObserver vto = buttonContent.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    buttonContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    int buttonContentheight = buttonContent.getHeight();
                    // The final height is the screen height minus the px value of 86 from
                    // Tools.dip2px and the button row; the stem height is not subtracted. With a
                    // 1920 px screen, 258 from dip2px and a 150 px button row, the height is 1920
                    // - 258 - 150 = 1512 px.
                    ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(Tools.getDisplayMetrics(context).widthPixels, Tools.getDisplayMetrics(context).heightPixels - Tools.dip2px(context, 86) - buttonContentheight);
                    DrawNotesExam.this.webView.setLayoutParams(param);
                    return true;
                }
            });
        }
    }

    /**
     * Compares only scheme and host, ignoring case, path and port. The same host over a different
     * scheme fails. A URL without a scheme has a null scheme, which never matches the page's
     * scheme.
     */
    private static boolean isPageHost(String url, String pageUrl) {
        Uri uri = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        return page.getScheme().equalsIgnoreCase(uri.getScheme()) && page.getHost().equalsIgnoreCase(uri.getHost());
    }

    private void openExternally(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from a context that is not an Activity. If no app can
            // handle the URL, the exception is printed and the tap does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void nativeSetNotes(){
        System.out.println("------------------------" + "nativeSetNotes");
        testNativeSetNotes();
    }


    public void testNativeSetNotes() {
        // Runs the page's triggerNativeSave function; the answer is stored when the page then
        // calls setNotes.
        webView.loadUrl("javascript:triggerNativeSave()");

    }

    // 由 js 调用，保存作答数据
    @JavascriptInterface
    public void setNotes(String str) {
        // Methods marked @JavascriptInterface run on a web view background thread, so saveAnswers
        // runs off the main thread.
        System.out.println("-----获取字符串 " +str);

        // Only the data member of the posted JSON is kept, and it is stored as JSON text; if data
        // is absent, the text null is stored.
        Gson gson = new Gson();
        Map map= gson.fromJson(str, Map.class);
        String nameString= gson.toJson(map.get("data"));
        saveAnswers(context, MyApplication.getInstance().getMyExam().getPaperId(), exam, nameString);
    }


    /**
     * Update or insert: a row that already has the same five-part key gets its answer replaced,
     * and otherwise a new row is inserted. paperId comes from the argument, but the exam id is
     * read from MyApplication.
     */
    public void saveAnswers(Context context, long paperId, Exam exam, String nameString){
        ArrayList arrayList = Tools.selectWithExamIdAndTestId(context, paperId+"", exam.getGroupId(), exam.getbId(), exam.getQuestionId(), MyApplication.getInstance().getMyExam().getId()+"");
        System.out.println("-------answers is " +arrayList);
        if (arrayList.size() > 0){
            System.out.println("更新了");
            Tools.updateAnswerWithExamIdAndTestId(context, paperId+"", exam.getGroupId(), exam.getbId(), exam.getQuestionId(),  MyApplication.getInstance().getMyExam().getId()+"", nameString);
        }else {
            System.out.println("新增了");
            // insertAnswer takes the exam id before the question id, unlike the select and update
            // calls, and it also takes the question version, the type code and an empty string.
            Tools.insertAnswer(context, paperId+"", exam.getGroupId(), exam.getbId(), "" + MyApplication.getInstance().getMyExam().getId(), exam.getQuestionId(), exam.getQuestionListModel().getQuestionVer(),  exam.getQuestionListModel().getQuestionDto().getTypeCode(), "", nameString);
        }
    }

}
