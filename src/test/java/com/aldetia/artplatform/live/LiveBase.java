package com.aldetia.artplatform.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldetia.artplatform.AppTest;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.test.rtc.LoginResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** A candidate with a paid sign-up of live paper 4 (question 0: live, 1: single choice), inside the exam as BeginExamActivity leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class LiveBase {
    static StubServer S;
    static final long EXAM = 4;
    StubServer.SignUp sign;
    Context ctx;
    List<Exam> exams;

    @BeforeClass
    public static void startServer() {
        S = StubServer.start();
    }

    /** Enters the exam of a new paid sign-up of paper 4 whose row carries these fields too (faceType, headUrl ...). */
    void enterExam(Object... info) throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        StubServer.User user = S.addUser("l" + System.nanoTime(), "secret1", "李四", "110101200001011234", "13800000001");
        sign = S.addSignUp(user, 4);
        S.markPaid(sign.id);
        AppTest.session(user);
        sign.info.put("ticketNum", "T" + sign.id);
        sign.info.putAll(StubServer.map(info));
        MySignUpListResult.Data.PaperName pn = AppTest.enterExam(S, sign);
        exams = pn.getNewExam().getExams();
        // The live session as BeginExamActivity.onStart stores it from the paper's liveInfo.
        MySignUpListResult.Data.ExamLiveDto li = pn.getLiveInfo();
        LoginResult.Exam exam = new LoginResult.Exam();
        exam.setVideoHeight(Integer.parseInt(li.getVideoHeight()));
        exam.setVideoWidth(Integer.parseInt(li.getVideoWith()));
        exam.setId(li.getExamId());
        exam.setStartTime(li.getStartTime());
        exam.setEndTime(li.getEndTime());
        exam.setNum("" + pn.getYouXunExamNum());
        exam.setFaceFrequency("60");
        LoginResult.Person person = new LoginResult.Person();
        person.setId(li.getPersonId());
        person.setToken(li.getToken());
        person.setNum(pn.getTicketNum());
        person.setQrCode(li.getQrCode());
        UserDataCenter.getInstance().setChannelName(li.getChannelName());
        UserDataCenter.getInstance().setClientType(li.getClientType());
        UserDataCenter.getInstance().setExamData(exam);
        UserDataCenter.getInstance().setPersonData(person);
    }

    /** Lets timers and HTTP calls finish and runs what they posted to the main thread. */
    static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root) {
        StringBuilder b = new StringBuilder();
        if (root instanceof TextView) b.append(((TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(text(((ViewGroup) root).getChildAt(i)));
        return b.toString();
    }
}
