/*
 * Walks the sign-up path from choosing an organisation, major and level through the entry form,
 * its preview and its payment, checking what the server records for each sign-up. The helpers
 * chain together: enrolScreen opens the enrolment details from the major/level list, and entryForm
 * picks an area and enrols to reach the form. fillForm then completes that form with a certificate
 * upload and a self-selected piece to reach the preview. Each activity is started on its own from
 * the Intent the previous one started, so results are delivered with receiveResult. Other tests
 * build an EntryFormModel directly to start a preview with a given paper id and residence choice.
 */
package com.aldetia.artplatform.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.exam.ExamEnrollInfomationActivity;
import com.aldetia.artplatform.ui.exam.FaceDetectorActivity;
import com.aldetia.artplatform.ui.home.ChoiceExam;
import com.aldetia.artplatform.ui.home.ChoiceExamActivity;
import com.aldetia.artplatform.ui.home.LocationActivity;
import com.aldetia.artplatform.ui.home.NewEntryFormActivity;
import com.aldetia.artplatform.ui.home.NewEntryFormActivity1;
import com.aldetia.artplatform.ui.home.NewPreviewEntryFormActivity;
import com.aldetia.artplatform.ui.home.NewPreviewEntryFormActivity1;
import com.aldetia.artplatform.ui.home.Organization;
import com.aldetia.artplatform.ui.home.OrganizationSelectActivity;
import com.aldetia.artplatform.ui.home.PayActivity;
import com.aldetia.artplatform.ui.home.PreviewEntryFormActivity;
import com.aldetia.artplatform.ui.model.EntryFormModel;
import com.aldetia.artplatform.ui.newexam.NewExamMajorLevelActivity;
import com.aldetia.artplatform.ui.usercenter.UserInfomationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Choosing the exam, the entry form, the sign-up and its payment; and the rules they rest on. */
public class SignUpTest extends HomeBase {
    static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    static void dialogClosed() {
        // Expects a dialog to have been shown, since getLatestDialog returns null otherwise.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** NewExamMajorLevelActivity (钢琴 / 一级) -> ExamEnrollInfomationActivity, as the app builds its Intent. */
    static ExamEnrollInfomationActivity enrolScreen() {
        Organization org = new Organization("1", "艺术水平考级中心", server.url("files/org1.png"));
        NewExamMajorLevelActivity m = start(NewExamMajorLevelActivity.class, intent(NewExamMajorLevelActivity.class).putExtra("org", org).putExtra("selectType", "exam"));
        ExpandableListView lv = m.findViewById(R.id.list);
        waitFor(() -> lv.getExpandableListAdapter() != null);
        // Position 0 is group 0, which the first click expands; once it is expanded, flat position
        // 1 is that group's first child, whose click starts the enrolment screen.
        lv.performItemClick(new View(m), 0, 0);
        waitFor(() -> lv.isGroupExpanded(0));
        lv.performItemClick(new View(m), 1, 0);
        return start(ExamEnrollInfomationActivity.class, next());
    }

    /** The entry form as ExamEnrollInfomationActivity opens it after area, quota and checkSign. */
    static Intent entryForm() {
        ExamEnrollInfomationActivity x = enrolScreen();
        // The dialog shown while the screen loads must close before the area picker is opened.
        dialogClosed();
        x.showLocationPicker(null);
        pick();
        // The cost and time block appears once an area is picked, and enrolling is only tried
        // after that.
        waitFor(() -> shown(x, R.id.enroll_infomation_text_layout));
        x.enrollOnClicked(null);
        // This is the form's Intent for a verified user; an unverified user gets the user
        // information screen instead.
        return next();
    }

    @Test
    public void organisationAreaMajorAndLevelLeadToTheOlderEntryForm() {
        StubServer.User u = login(true);
        OrganizationSelectActivity o = start(OrganizationSelectActivity.class, intent(OrganizationSelectActivity.class));
        ListView list = o.findViewById(R.id.list_view);
        // The server lists exactly one organisation, clicked at position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        LocationActivity l = start(LocationActivity.class, next());
        // Before an area is chosen, the admission-card step only raises a toast.
        l.toAdmissionCard(null);
        waitToast("请先选择报考地区");
        dialogClosed();
        l.showLocationPicker(null);
        pick();
        // The picker's first rows give this area text.
        assertEquals("北京市 北京市", text(l, R.id.location));
        dialogClosed();
        l.showMajorPicker(null);
        pick();
        l.showLevelPicker(null);
        pick();
        // The button appears only once area, major and level are all chosen.
        waitFor(() -> shown(l, R.id.to_admission_button));
        l.toAdmissionCard(null);
        Intent f = next();
        assertEquals(NewEntryFormActivity.class.getName(), f.getComponent().getClassName());
        // The older form receives paper id 1 and cost 100 as extras.
        assertEquals(1, f.getIntExtra("bId", 0));
        assertEquals(100f, f.getFloatExtra("cost", 0), 0);
        NewEntryFormActivity form = start(NewEntryFormActivity.class, f);
        waitFor(() -> u.name.equals(text(form, R.id.entry_form_name)));
        // The area picked on the location screen is carried into the form.
        assertEquals("北京市 北京市", text(form, R.id.entry_form_live_select));
    }

    @Test
    public void majorAndLevelListAreaAndQuotaLeadToTheEntryForm() {
        login(true);
        ExamEnrollInfomationActivity x = enrolScreen();
        assertEquals("钢琴", text(x, R.id.exam_infomation_inner_major));
        assertEquals("一级", text(x, R.id.exam_infomation_inner_level));
        // Enrolling without an area is refused with a toast.
        x.enrollOnClicked(null);
        waitToast("请选择招考地区");
        dialogClosed();
        x.showLocationPicker(null);
        pick();
        waitFor(() -> shown(x, R.id.enroll_infomation_text_layout));
        // The float cost is shown with its unit, so 100f reads "100.0元".
        assertEquals("100.0元", text(x, R.id.enroll_infomation_inner_cost));
        assertEquals("60分钟", text(x, R.id.enroll_infomation_inner_spendTime));
        x.enrollOnClicked(null);
        Intent f = next();
        assertEquals(NewEntryFormActivity1.class.getName(), f.getComponent().getClassName());
        // The area's city code 110100, the payment way and a single choice group are passed to the
        // newer form.
        assertEquals("ALIPAY", f.getStringExtra("payWay"));
        assertEquals("110100", f.getStringExtra("cityCode"));
        assertEquals(1, ((java.util.List<?>) f.getSerializableExtra("choiceGroupList")).size());
    }

    /** Prefill, a certificate photo uploaded to OSS, the self-selected exam, on to the preview. */
    static Intent fillForm(StubServer.User u) throws Exception {
        NewEntryFormActivity1 f = start(NewEntryFormActivity1.class, entryForm());
        waitFor(() -> u.name.equals(text(f, R.id.entry_form_name)));
        // The ID number field cannot be edited on this form.
        assertFalse(f.findViewById(R.id.entry_form_idcard).isEnabled());
        // Submitting before the required fields are filled is refused with a toast.
        f.toNextOnClicked(null);
        waitToast("请填写必填信息");
        f.livePickerShow(null);
        pick();
        // The first residence row is the local candidate, which is later stored as isLocalPerson
        // "1".
        assertEquals("本地考生", text(f, R.id.entry_form_live_select));
        certificate(f, 40, 30);
        f.selfSelectedShow(null);
        // The chooser Intent is kept so it can be passed back with the result below.
        Intent ci = next();
        ChoiceExamActivity c = start(ChoiceExamActivity.class, ci);
        ListView list = c.findViewById(R.id.list_view);
        // Row 1 is the second piece, id 102, as the asserts that follow expect.
        list.performItemClick(null, 1, 1);
        // Clicking a row only sets the chooser's result; receiveResult delivers it to the form as
        // if the chooser had returned.
        shadowOf(f).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("自选曲目二", text(f, R.id.entry_form_self_selected));
        dialogClosed();
        f.toNextOnClicked(null);
        return next();
    }

    /** Picks a w x h photo as the form's next certificate and waits for its upload to OSS. */
    static void certificate(NewEntryFormActivity1 f, int w, int h) throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cert" + w + ".jpg");
        // A blank w x h JPEG in the cache dir is the photo to pick.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // Each upload adds one certificate object, so the count taken first shows when this one
        // has arrived.
        long before = server.objects.keySet().stream().filter(k -> k.contains("/certificate")).count();
        f.uploadCertificate(null);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpg.getPath());
        // The image picker's Intent is answered with RESULT_OK and the file path under
        // select_result.
        shadowOf(f).receiveResult(next(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        waitFor(() -> server.objects.keySet().stream().filter(k -> k.contains("/certificate")).count() > before);
    }

    /** Deleting the first certificate redraws the second in its slot at the pick's scale (half size). */
    @Test
    public void deletingACertificateRedrawsTheNextAtHalfSize() throws Exception {
        login(true);
        NewEntryFormActivity1 f = start(NewEntryFormActivity1.class, entryForm());
        certificate(f, 40, 30);
        // The second pick is 60x40, so half scale gives the 30x20 asserted below.
        certificate(f, 60, 40);
        ArrayList<View> delete = new ArrayList<>();
        f.getWindow().getDecorView().findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        Bitmap b = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.entry_form_certificate_image1)).getDrawable()).getBitmap();
        assertEquals(30, b.getWidth());
        assertEquals(20, b.getHeight());
    }

    @Test
    public void entryFormIsPrefilledUploadsItsPhotosAndGoesToThePreview() throws Exception {
        StubServer.User u = login(true);
        EntryFormModel m = (EntryFormModel) fillForm(u).getSerializableExtra("entryFormModel");
        assertEquals(u.name, m.getName());
        // Id 102 is the piece picked at row 1 in fillForm.
        assertEquals("102", m.getChoiceExam().getId());
        assertEquals(1, m.getUploadCertificate().size());
        // The certificate was uploaded under oss/artplatform/artPlatform/1/<user id>/certificate.
        assertTrue(((String) m.getUploadCertificate().get(0)).startsWith(server.url("oss/artplatform/artPlatform/1/" + u.id + "/certificate")));
        // The upload photo is the face photo from the user's profile.
        assertEquals(u.profile.get("faceUrl"), m.getUploadPic());
    }

    /** The Alipay path: the sign-up is recorded unpaid; PayTask does not pay, so it shows unpaid. */
    @Test
    public void previewSignsUpUnpaidAndAlipayLeavesItUnpaid() throws Exception {
        StubServer.User u = login(true);
        NewPreviewEntryFormActivity1 p = start(NewPreviewEntryFormActivity1.class, fillForm(u));
        assertEquals("去缴费", text(p, R.id.entry_form_button));
        p.toNextOnClicked(null);
        // Agreeing in the first dialog leads to the payment dialog with its submit button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit_pay) != null);
        // The sign-up is recorded before payment, with paper 1, the local-resident choice, an OSS
        // certificate URL and the piece chosen in fillForm.
        StubServer.SignUp s = server.signUpsOf(u).get(0);
        assertEquals(1, s.paperId);
        assertFalse(s.paid);
        assertEquals("1", s.info.get("isLocalPerson"));
        assertTrue(((String) s.info.get("certificate")).startsWith(server.url("oss/")));
        assertEquals("自选曲目二", ((Map<?, ?>) ((java.util.List<?>) s.info.get("appPrepareList")).get(0)).get("questionName"));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_submit_pay).performClick();
        waitToast("支付失败");
        // Only an order of type signAlipay is left for this sign-up, and the sign-up stays unpaid.
        assertFalse(s.paid);
        assertTrue(server.orders.stream().anyMatch(o -> o.get("userSignId").equals(s.id) && "signAlipay".equals(o.get("type"))));
    }

    /**
     * A full model as the form would hand it on: paperId becomes bId, liveSelect becomes the
     * residence choice, and payment goes by ALIQR with a QR image and an account.
     */
    static EntryFormModel model(int paperId, int liveSelect) {
        EntryFormModel m = new EntryFormModel();
        m.setName("王小明");
        m.setSex("男");
        m.setBirthday("2010-05-05");
        m.setIdcard("110101201005050000");
        m.setbId(paperId);
        m.setMajorCode(2);
        m.setLevelCode(3);
        m.setMajor("声乐");
        m.setLevel("一级");
        m.setLocationCode("110000");
        m.setCityCode("110100");
        m.setCost(120f);
        m.setLiveSelect(liveSelect);
        m.setUploadPic(server.url("files/face.png"));
        m.setCertificate(new ArrayList());
        m.setUploadCertificate(new ArrayList());
        m.setAlipayUrl(server.url("files/payqr2.png"));
        m.setAlipayAccount("pay@artplatform.example");
        m.setPayWay("ALIQR");
        m.setChoiceExam(new ChoiceExam(null, ""));
        return m;
    }

    /** The QR / transfer path: "确认已支付" records the claim; the sign-up stays unpaid. */
    @Test
    public void qrPaymentClaimLeavesTheSignUpUnpaid() {
        StubServer.User u = login(true);
        NewPreviewEntryFormActivity1 p = start(NewPreviewEntryFormActivity1.class, intent(NewPreviewEntryFormActivity1.class).putExtra("entryFormModel", model(2, 1)));
        // The sign-up is submitted directly; with ALIQR payment the next screen is PayActivity.
        p.entryFormSignUp();
        Intent i = next();
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("entryForm", i.getStringExtra("view"));
        StubServer.SignUp s = server.signUpsOf(u).get(0);
        PayActivity pay = start(PayActivity.class, i);
        // The model's account and its 120f cost, shown as "120.0元", appear on the pay screen.
        assertEquals("pay@artplatform.example", text(pay, R.id.pay_name_text));
        assertEquals("120.0元", text(pay, R.id.pay_detail_exam_cost));
        // Confirming the payment goes home and records a payClaim order, while the sign-up stays
        // unpaid with status 0.
        pay.onPayBtnClicked(null);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(s.paid);
        assertEquals(0, s.status);
        assertTrue(server.orders.stream().anyMatch(o -> o.get("userSignId").equals(s.id) && "payClaim".equals(o.get("type"))));
    }

    /** The form's order path (view "order"): an unpaid sign-up is edited in place with the residence picked; once paid it is refused, unless its review failed. */
    @Test
    public void anUnpaidSignUpIsEditedFromItsOrderButAPaidOneIsNot() {
        StubServer.User u = login(true);
        StubServer.SignUp s = server.addSignUp(u, 1);
        // These saved form fields are what the order view loads back into the form.
        for (String[] kv : new String[][]{{"idName", u.name}, {"idSex", "女"}, {"idBirthDay", "2010-01-01"}, {"idCardNo", u.idCardNo},
                {"headUrl", server.url("files/head.png")}, {"certificate", ""}, {"isLocalPerson", "1"}}) s.info.put(kv[0], kv[1]);
        EntryFormModel m = new EntryFormModel();
        // Only the id is set; the test then waits for the form to show the name loaded for that
        // id.
        m.setId("" + s.id);
        NewEntryFormActivity1 f = start(NewEntryFormActivity1.class, intent(NewEntryFormActivity1.class).putExtra("view", "order").putExtra("entryFormModel", m));
        waitFor(() -> u.name.equals(text(f, R.id.entry_form_name)));
        ((android.widget.TextView) f.findViewById(R.id.entry_form_teacher)).setText("李老师");
        f.livePickerShow(null);
        ((NumberPicker) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).setValue(1);
        pick();
        f.toNextOnClicked(null);
        Intent i = next();
        assertEquals("order", i.getStringExtra("view"));
        NewPreviewEntryFormActivity1 p = start(NewPreviewEntryFormActivity1.class, i);
        // The edit updates the same record: tutorName and isLocalPerson change, and the user still
        // has one sign-up.
        p.entryFormSignUp();
        waitFor(() -> "李老师".equals(s.info.get("tutorName")));
        assertEquals("0", s.info.get("isLocalPerson"));
        assertEquals(1, server.signUpsOf(u).size());
        // Once the sign-up is paid, the same edit is refused with a toast.
        server.markPaid(s.id);
        p.entryFormSignUp();
        waitToast("已缴费的报名不能修改");
        // Status -1 marks a failed review; the edit is then accepted again, which shows as isFace
        // going from 0 to 1.
        s.status = -1;
        s.info.put("isFace", "0");
        p.entryFormSignUp();
        waitFor(() -> "1".equals(s.info.get("isFace")));
    }

    /** The face-check preview: the sign-up with its residence photo, then the face check. */
    @Test
    public void facePreviewSignsUpThenOpensTheFaceCheck() {
        StubServer.User u = login(true);
        EntryFormModel m = model(2, 1);
        // The residence photo is stored as temporaryResidence on the sign-up.
        m.setUploadLive(server.url("files/live.png"));
        PreviewEntryFormActivity p = start(PreviewEntryFormActivity.class, intent(PreviewEntryFormActivity.class).putExtra("entryFormModel", m));
        p.entryFormSignUp();
        // The face check opens after the sign-up is recorded.
        assertEquals(FaceDetectorActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(server.url("files/live.png"), server.signUpsOf(u).get(0).info.get("temporaryResidence"));
    }

    @Test
    public void theOtherAreaQuotaOfZeroRefusesTheOlderPreview() {
        StubServer.User u = login(true);
        // liveSelect 0 picks the other area, whose quota on paper 2 is zero, so no sign-up is
        // recorded.
        NewPreviewEntryFormActivity p = start(NewPreviewEntryFormActivity.class, intent(NewPreviewEntryFormActivity.class).putExtra("entryFormModel", model(2, 0)));
        p.entryFormSignUp();
        waitToast("报名名额已满");
        assertTrue(server.signUpsOf(u).isEmpty());
    }

    @Test
    public void anExistingSignUpIsNotEnteredTwice() {
        StubServer.User u = login(true);
        // The user already holds a sign-up for paper 1, the exam that enrolScreen opens, so
        // enrolling is refused and the count stays at one.
        server.addSignUp(u, 1);
        ExamEnrollInfomationActivity x = enrolScreen();
        dialogClosed();
        x.showLocationPicker(null);
        pick();
        waitFor(() -> shown(x, R.id.enroll_infomation_text_layout));
        x.enrollOnClicked(null);
        waitToast("已报名，请在订单详情查看报名记录");
        assertEquals(1, server.signUpsOf(u).size());
    }

    @Test
    public void anUnverifiedIdentityIsSentToTheUserInformation() {
        StubServer.User u = login(false);
        Intent i = entryForm();
        // An unverified identity is sent to the user information screen, which loads the ID
        // number.
        assertEquals(UserInfomationActivity.class.getName(), i.getComponent().getClassName());
        UserInfomationActivity info = start(UserInfomationActivity.class, i);
        waitFor(() -> u.idCardNo.equals(text(info, R.id.user_info_idcard)));
        assertNotNull(text(info, R.id.user_info_name));
    }
}
