/*
 * Checks the exam-result row buttons for one sign-up: entering a delivery address, seeing it on
 * the courier screen, and submitting a courier number. Rows come straight from ReportAdapter, fed
 * a Report parsed from JSON. A started SettingActivity acts as host, so the intents the row
 * buttons start can be read from it.
 */
package com.aldetia.artplatform.usercenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.PostNumberActivity;
import com.aldetia.artplatform.ui.usercenter.AddressActivity;
import com.aldetia.artplatform.ui.usercenter.ExpressActivity;
import com.aldetia.artplatform.ui.usercenter.Report;
import com.aldetia.artplatform.ui.usercenter.ReportAdapter;
import com.aldetia.artplatform.ui.usercenter.SettingActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.github.xudaojie.qrcodelib.CaptureActivity;
import stubserver.StubServer;

/** Exam-result rows: delivery address, courier, courier number. */
public class ReportsTest extends UcBase {
    /**
     * Builds one result row for sign-up s. With scoreStatus and paperPost both "0" the row shows
     * 成绩暂未公布 and its button opens AddressActivity; with both "1" the button reads 查看快递单号 and opens
     * PostNumberActivity.
     */
    static View reportRow(Activity host, StubServer.SignUp s, String scoreStatus, String paperPost) {
        Report r = new Gson().fromJson("{\"id\":\"" + s.id + "\",\"paperName\":\"钢琴一级考试\",\"major\":\"钢琴\",\"level\":\"一级\",\"scoreStatus\":\""
                + scoreStatus + "\",\"expressStatus\":\"0\",\"isRefund\":\"0\",\"paperPost\":\"" + paperPost + "\"}", Report.class);
        return new ReportAdapter(host, R.layout.activity_report_list_item, List.of(r)).getView(0, null, new ListView(host));
    }

    @Test
    public void deliveryAddressExpressAndCourierNumber() {
        StubServer.User u = login("33010119900101" + N.incrementAndGet());
        StubServer.SignUp s = server.addSignUp(u, 1);
        Activity host = start(SettingActivity.class, null);
        View row = reportRow(host, s, "0", "0");
        assertEquals("成绩暂未公布", text(row, R.id.report_result_text));
        row.findViewById(R.id.record_result_address_button).performClick();
        AddressActivity a = start(AddressActivity.class, next(host));
        // Waits for the loading dialog to close before filling the form.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(a, R.id.name, "李四");
        type(a, R.id.address, "北京市东城区1号");
        a.submitOnClicked(null);
        // Name and address without a phone are refused with a toast.
        toast("请完善收货信息");
        type(a, R.id.phone, "13900000000");
        a.submitOnClicked(null);
        waitFor(a::isFinishing);
        // The submitted address is stored in the sign-up's info map on the server.
        assertEquals("北京市东城区1号", s.info.get("deliveryAddress"));

        // ExpressActivity loads by the report id alone and must show the receiver name entered
        // above.
        Intent express = new Intent(host, ExpressActivity.class).putExtra("report", new Gson().fromJson("{\"id\":\"" + s.id + "\"}", Report.class));
        ExpressActivity e = start(ExpressActivity.class, express);
        waitFor(() -> text(e.getWindow().getDecorView(), R.id.express_person).equals("李四"));

        View post = reportRow(host, s, "1", "1");
        assertEquals("查看快递单号", text(post, R.id.record_result_address_button));
        post.findViewById(R.id.record_result_address_button).performClick();
        PostNumberActivity p = start(PostNumberActivity.class, next(host));
        // The camera button starts the QR code library's CaptureActivity to scan the number.
        p.postNumberCameraOnClick(null);
        assertEquals(CaptureActivity.class.getName(), next(p).getComponent().getClassName());
        p.postButtonOnClicked(null);
        toast("请填写快递单号");
        type(p, R.id.post_number_text, "SF1234567890");
        p.postButtonOnClicked(null);
        waitFor(p::isFinishing);
        // The submitted courier number is stored on the sign-up as candidateExpressNo.
        assertEquals("SF1234567890", s.info.get("candidateExpressNo"));
    }
}
