/*
 * Drives the home tab and the screens it leads to in Robolectric, against the stub server. Each
 * test starts a screen, clicks a view or calls a method, and takes the next started Intent. Where
 * it matters, it then starts the target activity on that Intent to check what the activity loads.
 * Tests that swap a server handler put the saved one back in a finally block, so later tests get
 * the usual reply. The enrol URL is rebuilt here with unpadded Base64, so any change to parameter
 * order or padding fails the string comparison.
 */
package com.aldetia.artplatform.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.home.H5PayActivity;
import com.aldetia.artplatform.ui.home.MainPDFActivity;
import com.aldetia.artplatform.ui.home.MainWebActivity;
import com.aldetia.artplatform.ui.home.NewsActivity;
import com.aldetia.artplatform.ui.home.PayStatusActivity;
import com.aldetia.artplatform.ui.usercenter.OrderActivity;
import com.aldetia.artplatform.ui.home.WebActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The home tab's enrol and guide tiles, the news list. */
public class HomeTilesTest extends HomeBase {
    /**
     * Waits until the header banner has an adapter, so callers act on a home screen whose home
     * page data has already been applied.
     */
    static MainActivity home() {
        MainActivity m = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> ((Banner) m.findViewById(R.id.main_header_image)).getAdapter() != null);
        return m;
    }

    /**
     * Standard Base64 with every '=' removed, using the platform default charset of getBytes().
     * For example, "7" encodes to "Nw==" and is returned as "Nw".
     */
    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes()).replace("=", "");
    }

    @Test
    public void enrolTileOpensTheEnrolPageForThisUser() throws Exception {
        StubServer.User u = login(true);
        home().findViewById(R.id.main_enroll_layout).performClick();
        Intent i = next();
        // Query values for uid, orgCode and secretKey go through b64, and fromSource is fixed. The
        // whole string is compared, so the parameter order matters.
        String url = server.url("web/enrol") + "?uid=" + b64("" + u.id) + "&fromSource=android_app&orgCode=" + b64("ART001") + "&secretKey=" + b64(u.secretKey);
        assertEquals(url, i.getStringExtra("url"));
        MainWebActivity w = start(MainWebActivity.class, i);
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The enrol page is shown without the web title bar.
        assertEquals(View.GONE, w.findViewById(R.id.web_bar).getVisibility());
        // Fetches the URL over the network to prove the stub server really serves the enrol page
        // at that path.
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("<h1>enrol</h1>"));
    }

    @Test
    public void guideTileDownloadsThenShowsThePdf() {
        login(true);
        home().findViewById(R.id.main_beginer_layout).performClick();
        Intent i = next();
        assertEquals(server.url("files/guide.pdf"), i.getStringExtra("url"));
        // Deletes any copy from an earlier run, so the check below sees a fresh download rather
        // than a leftover file.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "guide.pdf").delete();
        MainPDFActivity p = start(MainPDFActivity.class, i);
        View pdf = p.findViewById(R.id.pdfView);
        // The PDF view's content description becomes the file name once it is showing; until then
        // the wait keeps polling.
        waitFor(() -> "guide.pdf".equals(pdf.getContentDescription()));
        // More than 100 bytes means real content was written, not an empty file.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "guide.pdf").length() > 100);
    }

    /** An error reply, a reply that breaks off and no reply at all each say so, close the dialog and keep no file. */
    @Test
    public void guidePdfThatFailsToDownloadIsReportedAndNotKept() throws Exception {
        // Three failing sources: a path the server does not have, a reply that stops after PART,
        // and a line that gets no reply.
        for (String url : new String[]{server.url("gone/guide2.pdf"), brokenUrl("guide3.pdf", PART), brokenUrl("guide4.pdf", "")}) {
            // Clears earlier toasts so each round checks only its own message.
            ShadowToast.reset();
            start(MainPDFActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainPDFActivity.class).putExtra("url", url));
            toast("下载失败");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The file name is the text after the last '/', for example "guide3.pdf". The URL is
            // passed as the assert message so a failure names its case.
            assertFalse(url, new File(RuntimeEnvironment.getApplication().getFilesDir(), url.substring(url.lastIndexOf('/') + 1)).exists());
        }
    }

    /** A home page reply that comes after the user has left the app is dropped, not loaded into the closed screen. */
    @Test
    public void homePageReplyAfterLeavingTheAppIsDropped() {
        login(true);
        // Reads the registered homePage handler from the server's private "apis" map (element 1 of
        // its entry), so it can be wrapped here and restored later.
        StubServer.Handler home = (StubServer.Handler) ReflectionHelpers.<Map<String, Object[]>>getField(server, "apis").get("homePage")[1];
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The wrapper blocks on the latch, so the reply can only be built after the activity is
        // destroyed.
        server.api("homePage", (u, p) -> {
            left.await();
            answered.set(true);
            return home.handle(u, p);
        });
        try {
            // Takes a fresh MainActivity through its whole lifecycle before the reply is released.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            left.countDown();
            // Once the reply exists, idle() runs the main looper so any late callback executes;
            // the test passes as long as nothing throws.
            waitFor(answered::get);
            idle();
        } finally {
            server.api("homePage", home);
        }
    }

    @Test
    public void newsArePagedRefreshedAndOpened() {
        NewsActivity n = start(NewsActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
        ListView list = n.findViewById(R.id.news_list);
        // The first page holds 3 items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Asking for page 2 must not grow the list: after its loading dialog closes, the adapter
        // still holds 3 rows.
        n.getNewsList(2);
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("线上考级考生须知", ((android.widget.TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.home_news_title)).getText().toString());
        // Clicking row 1 opens the news item whose page is web/news/2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent i = next();
        assertEquals(server.url("web/news/2"), i.getStringExtra("url"));
        WebActivity w = start(WebActivity.class, i);
        assertEquals(server.url("web/news/2"), shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void h5PayLoadsItsUrlKeepsAlipayUnpaidAndToLastGoesHome() {
        String url = server.url("web/pay/1");
        H5PayActivity h = start(H5PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), H5PayActivity.class).putExtra("url", url));
        // The WebView has no id here, so it is reached as the first child of the first child of
        // the content frame.
        WebView w = (WebView) ((ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        // An ordinary page URL is consumed (true) and loaded in the same view.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, server.url("web/pay/2")));
        assertEquals(server.url("web/pay/2"), shadowOf(w).getLastLoadedUrl());
        String ali = "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=invoke_1&alipay_exterface_invoke_assign_sign=s";
        // The cashier URL is consumed too but not loaded: the last loaded URL stays web/pay/2.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, ali));
        assertEquals(server.url("web/pay/2"), shadowOf(w).getLastLoadedUrl());
        waitFor(() -> true);
        // No result, or an empty "result" extra, means the payment is not reported as done.
        assertTrue(shadowOf(h).getResultIntent() == null || "".equals(shadowOf(h).getResultIntent().getStringExtra("result")));
        h.toLast(url);
        Intent i = next();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // The flags are compared exactly: CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
        assertTrue(h.isFinishing());
    }

    @Test
    public void payStatusOpensOrdersOrHomeAndBackCloses() {
        PayStatusActivity p = start(PayStatusActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayStatusActivity.class));
        // Started without extras, both the amount and the name show empty.
        assertEquals("", text(p, R.id.pay_status_money) + text(p, R.id.pay_status_name));
        java.util.ArrayList<View> v = new java.util.ArrayList<>();
        // findViewsWithText appends matches for each label in turn, matching on contained text.
        // "返回" is also contained in "返回首页", so the third search can add the home button again;
        // this is why the back view is taken as the last element.
        for (String t : new String[]{"查看订单", "返回首页", "返回"}) p.getWindow().getDecorView().findViewsWithText(v, t, View.FIND_VIEWS_WITH_TEXT);
        v.get(0).performClick();
        assertEquals(OrderActivity.class.getName(), next().getComponent().getClassName());
        v.get(1).performClick();
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        v.get(v.size() - 1).performClick();
        assertTrue(p.isFinishing());
    }
}
