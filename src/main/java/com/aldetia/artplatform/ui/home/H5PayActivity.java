/*
 * Hosts a full-screen WebView that loads the "url" extra and passes every http(s) navigation to
 * the Alipay PayTask interceptor. When the interceptor reports a payment result, code 9000 returns
 * the result's return URL to the caller in a "result" extra and finishes. Code 6001 returns an
 * empty "result" and steps back through onBackPressed. Every other code is only logged.
 * onBackPressed walks the WebView history before closing the page, and onDestroy tears the WebView
 * down.
 */
package com.aldetia.artplatform.ui.home;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.ui.utils.BaseActivity;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

public class H5PayActivity extends BaseActivity {

	/**
	 * Built in onCreate once the extras have been read, and released and set to null in onDestroy.
	 */
	private WebView mWebView;
	//该字段为欲打开网页的地址
	private String url;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----------------H5PayDemoActivity");
		Intent intent;
		Bundle bundle;
		// Reading the extras is wrapped so that any failure here, or a missing bundle just below,
		// ends the activity before any view is built.
		try {
			intent = getIntent();
			bundle = intent.getExtras();
		} catch (Exception e) {
			finish();
			return;
		}
		if (null == bundle) {
			finish();
			return;
		}
		url = null;
		try {
			url = bundle.getString("url");
		} catch (Exception e) {
			finish();
			return;
		}

		// An empty url shows an error dialog whose confirm button finishes the activity.
		if (TextUtils.isEmpty(url)) {
			new AlertDialog.Builder(this).setTitle("错误").setMessage("必须配置需要打开的url 站点，请在PayDemoActivity类的h5Pay中配置")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}

		// This must run before setContentView on the following lines, because Android rejects
		// window features once content has been set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout, lp);

		mWebView = new WebView(getApplicationContext());
		// The same params object is reused here. Weight 1 lets the WebView take all the remaining
		// height in the vertical layout.
		lp.weight = 1;
		mWebView.setVisibility(View.VISIBLE);
		layout.addView(mWebView, lp);

		//设置Web视图
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// Cookies are accepted for the whole app. Third-party cookies for this WebView can only be
		// set on API 21 and later, which is why that call sits behind the version check.
		CookieManager.getInstance().setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}
		webSetting.setDomStorageEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(url);
	}

	private class MyWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Each http or https URL is offered to payInterceptorWithUrl. A URL with any other
			// scheme falls to the else branch and returns true without being loaded, so the
			// WebView drops it.
			if (url.startsWith("http") || url.startsWith("https")){
				PayTask task = new PayTask(H5PayActivity.this);
				boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {

					@SuppressLint("NewApi")
					@Override
					public void onPayResult(final H5PayResultModel result) {
						// The return URL is captured before branching, but only the 9000 branch
						// reads it.
						final String url = result.getReturnUrl();
						System.out.println("----------------result.getResultCode() is "+result.getResultCode());
						if ("8000".equals(result.getResultCode())) {
							Log.e(TAG, "shouldOverrideUrlLoading: 订单正在处理...");
						} else if ("4000".equals(result.getResultCode())) {
							Log.e(TAG, "shouldOverrideUrlLoading: 支付失败");
						} else if ("5000".equals(result.getResultCode())) {
							Log.e(TAG, "shouldOverrideUrlLoading: 用户重复请求");
						} else if ("6001".equals(result.getResultCode())) {
							Log.e(TAG, "shouldOverrideUrlLoading: 用户中途取消");
							// The result and the navigation are posted through runOnUiThread, so
							// they run on the main thread whichever thread delivers the callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("result", "");
									intent.putExtras(bundle);
									setResult(Activity.RESULT_OK, intent);
									// onBackPressed goes back in WebView history when it can, so a
									// cancel may return to the previous page instead of closing
									// this one.
									onBackPressed();
								}
							});
						} else if ("6002".equals(result.getResultCode())) {
							Log.e(TAG, "shouldOverrideUrlLoading: 网络出错");
						} else if ("6004".equals(result.getResultCode())) {
							Log.e(TAG, "shouldOverrideUrlLoading: 支付结果未知");
						} else if ("9000".equals(result.getResultCode())) {
							Log.e(TAG, "result.getResultCode(): " + result.getResultCode());
							Log.e(TAG, "url1: " + url);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									// On success the caller receives the return URL under
									// "result", whereas the cancel branch sends an empty string
									// under the same key.
									bundle.putString("result", url);
									intent.putExtras(bundle);
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							});
						}
					}
				});



				// false means PayTask did not take the URL as a payment link. Returning true in
				// both cases tells the WebView not to load the URL itself, so this loadUrl is the
				// only load.
				if (!isIntercepted) {
					view.loadUrl(url);
				}
				return true;
			} else {
				return true;
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the activities
	 * above it; this page then closes.
	 */
	@JavascriptInterface
	public void toLast(String lastUrl) {
		Intent intent = new Intent(H5PayActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("-------------- H5PayActivity onResume is "+url);
	}

	@Override
	public void onBackPressed() {
		System.out.println("----------------onBackPressed");
		// Back steps through the page history first and closes the activity only when there is no
		// earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// removeAllViews and destroy release the WebView, with any error from destroy swallowed.
		// Setting the field to null marks it as released so a second pass skips this block.
		if (mWebView != null) {
			mWebView.removeAllViews();
			try {
				mWebView.destroy();
			} catch (Throwable e) {
			}
			mWebView = null;
		}
	}


}
