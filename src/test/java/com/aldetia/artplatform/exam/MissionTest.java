/*
 * Runs the pre-exam task flow end to end: the server holds a step list JSON named by the sign-up's
 * stepJson, and the exam screen refuses to start until those tasks are done. The task list, the
 * mission screen and its web page are each started from the Intent the previous screen started.
 * Every step's report is then checked on the server, along with the local file of completed steps.
 */
package com.aldetia.artplatform.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.BeginExamActivity;
import com.aldetia.artplatform.ui.exam.MissionActivity;
import com.aldetia.artplatform.ui.exam.MissionListActivity;
import com.aldetia.artplatform.ui.exam.MissionWebView;
import com.aldetia.artplatform.ui.utils.Tools;
import com.aldetia.artplatform.ui.utils.URLUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MissionTest extends ExamBase {
    /** Pre-exam tasks block the exam until done; PDF, photo, video and signed web page steps each report to the server. */
    @Test
    public void preExamTasksRunEveryStepType() {
        String f = server.base + "files/";
        // Ids 11 to 14 carry step types 4, 2, 3 and 1 and point at a PDF, an image, a video and a
        // web page, so the reports asserted below must come back in id order.
        server.files.put("steps1.json", ("{\"examBeginList\":[{\"id\":1,\"name\":\"考前须知\",\"stepList\":["
                + "{\"id\":11,\"stepType\":\"4\",\"stepMsg\":\"" + f + "notice1.pdf\"},{\"id\":12,\"stepType\":\"2\",\"stepMsg\":\"" + f + "room1.png\"},"
                + "{\"id\":13,\"stepType\":\"3\",\"stepMsg\":\"" + f + "guide1.mp4\"},{\"id\":14,\"stepType\":\"1\",\"stepMsg\":\"" + server.base + "web/promise\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The stepJson lists the same four ids and the URL of steps1.json, whose name also names
        // the saved progress file read at the end.
        sign.info.put("stepJson", "{\"examBeginStepIds\":\"11,12,13,14\",\"url\":\"" + f + "steps1.json\"}");
        BeginExamActivity b = begin();
        b.findViewById(R.id.begin_exam_button).performClick();
        // Starting before the tasks are done only raises this toast.
        waitFor(() -> "请先完成考前任务".equals(ShadowToast.getTextOfLatestToast()));
        b.findViewById(R.id.mission_button).performClick();
        MissionListActivity l = Robolectric.buildActivity(MissionListActivity.class, next(b)).setup().get();
        ListView list = l.findViewById(R.id.mission_list);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("考前须知", ((TextView) row.findViewById(R.id.todo_text)).getText().toString());
        row.findViewById(R.id.todo_button).performClick();
        MissionActivity m = Robolectric.buildActivity(MissionActivity.class, next(l)).setup().get();
        ViewGroup buttons = m.findViewById(R.id.mission_btn_layout);
        waitFor(() -> "notice1.pdf".equals(m.findViewById(R.id.pdfView).getContentDescription()));
        // Three clicks pass the PDF, image and video steps; each click takes the last button in
        // the layout and waits until it is enabled.
        for (int i = 0; i < 3; i++) {
            View next = buttons.getChildAt(buttons.getChildCount() - 1).findViewById(R.id.test_button);
            waitFor(next::isEnabled);
            next.performClick();
        }
        WebView web = m.findViewById(R.id.webview);
        // Query parameters are appended to the web step's URL, so only the prefix is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.base + "web/promise?ticketNum="));
        // An 8x8 PNG is sent as the signature, as a base64 data URL in the JSON the page passes to
        // toNext along with a selected code and a page code.
        Bitmap sig = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sig.compress(Bitmap.CompressFormat.PNG, 100, png);
        ((MissionWebView) shadowOf(web).getJavascriptInterface("android"))
                .toNext("{\"img\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\",\"selectCode\":\"A\",\"pageCode\":\"p1\"}");
        waitFor(m::isFinishing);
        waitFor(() -> server.steps.stream().filter(s -> ((Number) s.get("userSignId")).intValue() == sign.id).count() == 4);
        List<Map<String, Object>> steps = server.steps.stream().filter(s -> ((Number) s.get("userSignId")).intValue() == sign.id).collect(Collectors.toList());
        assertEquals("[11, 12, 13, 14]", steps.stream().map(s -> s.get("stepId")).collect(Collectors.toList()).toString());
        // Index 2 is step 13, reported as read; index 3 is the web step, whose opInfo is the
        // selectCode sent above.
        assertEquals("已阅读", steps.get(2).get("opInfo"));
        assertEquals("A", steps.get(3).get("opInfo"));
        // Stripping the server base and the bucket path from opUrl leaves the object key, which
        // must sit under answer/1/<sign id>/ and exist in the store.
        String key = ((String) steps.get(3).get("opUrl")).substring((server.base + "oss/artplatform/").length());
        assertTrue(key, key.startsWith("answer/1/" + sign.id + "/") && server.objects.containsKey(key));
        // Finished steps are also saved locally, in a file named after the step file plus .txt,
        // with each id as a JSON key.
        String done = Tools.ReadTxtFile(URLUtils.SAVEPATH + "/steps1.json.txt");
        for (String id : new String[]{"11", "12", "13", "14"}) assertTrue(done, done.contains("\"" + id + "\":"));
    }
}
