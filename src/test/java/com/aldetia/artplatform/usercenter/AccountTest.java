/*
 * Exercises the account screens against the stub server: SMS login leading to registration,
 * password reset by ID number, phone change, settings, and the privacy-policy download. Each flow
 * first enters bad input and checks the toast, then enters good input and checks both the stub
 * user's record and the next Intent. SMS codes are read from server.smsCodes only after waiting
 * for the code request to arrive. Passwords are compared as StubServer.md5 hashes, since that is
 * how the user record holds them.
 */
package com.aldetia.artplatform.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.aldetia.artplatform.MainActivity;
import com.aldetia.artplatform.R;
import com.aldetia.artplatform.ui.usercenter.BindPhoneActivity;
import com.aldetia.artplatform.ui.usercenter.ForgetPasswordActivity;
import com.aldetia.artplatform.ui.usercenter.LoginActivity;
import com.aldetia.artplatform.ui.usercenter.PrivacyPoliciesActivity;
import com.aldetia.artplatform.ui.usercenter.RegistActivity;
import com.aldetia.artplatform.ui.usercenter.ResetPasswordActivity;
import com.aldetia.artplatform.ui.usercenter.SettingActivity;
import com.aldetia.artplatform.ui.utils.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** SMS login and registration, forgotten password, phone change, settings, privacy policy. */
public class AccountTest extends UcBase {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds "13" plus nine zero-padded digits of microseconds, giving 11 digits; for example,
     * 1234567 µs gives "13001234567". Successive calls give different numbers, so each test uses a
     * phone no stored user has.
     */
    static String phone() {
        return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000);
    }

    @Test
    public void smsLoginOfNewUserGoesToRegistration() {
        // The "page" extra picks the screen's mode, and "retrievePassword" gives the find-password
        // title.
        BindPhoneActivity a = start(BindPhoneActivity.class, new Intent(app, BindPhoneActivity.class).putExtra("page", "retrievePassword"));
        assertEquals("找回密码", text(a.getWindow().getDecorView(), R.id.retrieve_password_title));
        // Seven digits are too few, so the code button rejects the number with a toast before any
        // SMS is sent.
        type(a, R.id.userphone, "1380013");
        click(a, R.id.verification_code_button);
        toast("请填写正确的手机号");
        String phone = phone();
        type(a, R.id.userphone, phone);
        click(a, R.id.verification_code_button);
        waitFor(() -> server.smsCodes.containsKey(phone));
        type(a, R.id.verification_code, server.smsCodes.get(phone));
        a.bindButtonOnClicked(null);
        // A phone with no account is sent on to registration, and the server has by now created a
        // user for it.
        assertEquals(RegistActivity.class.getName(), next(a).getComponent().getClassName());
        StubServer.User u = server.byAccount(phone);
        assertEquals("" + u.id, Tools.getLoginUser(app).getId());

        RegistActivity r = start(RegistActivity.class, null);
        type(r, R.id.regist_name, "张三");
        // Appending u.id keeps the ID number unique to this user.
        type(r, R.id.regist_idcard, "110101200001011234" + u.id);
        type(r, R.id.regist_password, "abc123");
        // The mismatched repeat is rejected first; the matching one then completes registration.
        type(r, R.id.regist_re_password, "abc124");
        r.registOnClicked(null);
        toast("密码输入不一致");
        type(r, R.id.regist_re_password, "abc123");
        r.registOnClicked(null);
        assertEquals(MainActivity.class.getName(), next(r).getComponent().getClassName());
        assertEquals("110101200001011234" + u.id, u.idCardNo);
        assertEquals(StubServer.md5("abc123"), u.pwd);
        // The ID number is also saved locally in the "userData" preferences.
        assertEquals(u.idCardNo, app.getSharedPreferences("userData", 0).getString("idCardNo", ""));
    }

    @Test
    public void forgottenPasswordIsResetByIdNumberAndThenLogsIn() {
        // N.incrementAndGet() appends a counter, so each test's ID number differs.
        StubServer.User u = login("22010119900101" + N.incrementAndGet());
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class, null);
        // An unknown ID number shows the result text but keeps the next button disabled.
        type(f, R.id.check_user_text, "000");
        click(f, R.id.check_user_check_button);
        waitFor(() -> f.findViewById(R.id.check_user_content_text).getVisibility() == View.VISIBLE);
        assertFalse(f.findViewById(R.id.check_next_button).isEnabled());
        type(f, R.id.check_user_text, u.idCardNo);
        click(f, R.id.check_user_check_button);
        waitFor(() -> f.findViewById(R.id.check_next_button).isEnabled());
        click(f, R.id.check_next_button);

        ResetPasswordActivity r = start(ResetPasswordActivity.class, next(f));
        assertEquals(u.phone, text(r.getWindow().getDecorView(), R.id.phone_text));
        click(r, R.id.verify_button);
        waitFor(() -> server.smsCodes.containsKey(u.phone));
        type(r, R.id.verify_text, server.smsCodes.get(u.phone));
        type(r, R.id.password_text, "newpw1");
        type(r, R.id.re_password_text, "newpw2");
        click(r, R.id.reset_button);
        toast("密码输入不一致");
        type(r, R.id.re_password_text, "newpw1");
        // Appending "0" makes a seven-digit code that cannot match.
        type(r, R.id.verify_text, server.smsCodes.get(u.phone) + "0");
        click(r, R.id.reset_button);
        toast("验证码错误");
        // After both rejections the stored hash is still the old password's.
        assertEquals(StubServer.md5("pw123456"), u.pwd);
        type(r, R.id.verify_text, server.smsCodes.get(u.phone));
        click(r, R.id.reset_button);
        assertEquals(MainActivity.class.getName(), next(r).getComponent().getClassName());
        assertEquals(StubServer.md5("newpw1"), u.pwd);

        // Logging in with the new password finishes the login screen, which confirms the reset
        // reached the server.
        LoginActivity l = start(LoginActivity.class, null);
        type(l, R.id.login_account, u.account);
        type(l, R.id.login_password, "newpw1");
        l.toLogin(null);
        waitFor(l::isFinishing);
    }

    @Test
    public void phoneIsChangedWithTheSmsCode() {
        StubServer.User u = login(null);
        BindPhoneActivity a = start(BindPhoneActivity.class, new Intent(app, BindPhoneActivity.class).putExtra("page", "phone"));
        assertEquals("修改手机号", text(a.getWindow().getDecorView(), R.id.retrieve_password_title));
        String phone = phone();
        type(a, R.id.userphone, phone);
        click(a, R.id.verification_code_button);
        waitFor(() -> server.smsCodes.containsKey(phone));
        String code = server.smsCodes.get(phone);
        // Chooses whichever of two fixed codes differs from the real one, so the first attempt is
        // sure to fail.
        type(a, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
        a.bindButtonOnClicked(null);
        toast("验证码错误");
        type(a, R.id.verification_code, code);
        a.bindButtonOnClicked(null);
        waitFor(a::isFinishing);
        // The server record now holds the new phone.
        assertEquals(phone, u.phone);
    }

    @Test
    public void settingsShowVersionClearCacheAndLogOut() throws Exception {
        login(null);
        // A fake cached paper zip and an exam-time row give the clear-cache action something to
        // remove.
        File f = new File(app.getFilesDir(), "paper9.zip");
        Files.write(f.toPath(), new byte[]{1});
        Tools.insertExamTime(app, "9", "9", "1");
        SettingActivity s = start(SettingActivity.class, null);
        assertEquals("1.0_0.0.0", text(s.getWindow().getDecorView(), R.id.version));
        s.deleteFiles(null);
        assertFalse(f.exists());
        assertTrue(Tools.selectExamTimeWithExamIdUserSignId(app, "9", "9").isEmpty());
        s.logout(null);
        // Logout waits for the confirm dialog; agreeing clears the token and returns to
        // MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_high_opion).performClick();
        assertNull(app.getSharedPreferences("userData", 0).getString("token", null));
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void privacyPolicyPdfIsDownloadedAndShown() throws Exception {
        PrivacyPoliciesActivity p = start(PrivacyPoliciesActivity.class,
                new Intent(app, PrivacyPoliciesActivity.class).putExtra("url", server.url("files/privacy.pdf")));
        View pdf = p.findViewById(R.id.pdfView);
        // The content description is compared to the file name, which shows the PDF file was
        // shown.
        waitFor(() -> "privacy.pdf".equals("" + pdf.getContentDescription()));
        assertTrue(new File(app.getFilesDir(), "privacy.pdf").length() > 100);
        // One URL the server does not serve and one download that breaks off at once; each must
        // toast, close the dialog and keep no file.
        for (String url : new String[]{server.url("gone/privacy2.pdf"), brokenUrl("privacy3.pdf", "")}) {
            ShadowToast.reset();
            start(PrivacyPoliciesActivity.class, new Intent(app, PrivacyPoliciesActivity.class).putExtra("url", url));
            toast("下载失败");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The text after the last '/' is the local file name, for example "privacy2.pdf".
            assertFalse(new File(app.getFilesDir(), url.substring(url.lastIndexOf('/') + 1)).exists());
        }
    }
}
