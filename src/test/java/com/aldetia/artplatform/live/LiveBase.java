/*
 * Shared setup for the live-exam tests: enterExam registers a fresh user, a paid sign-up of paper
 * 4 and a session on AppTest's server, merges extra fields into the sign-up row, and enters the
 * exam through AppTest's enterExam. It then copies the paper's liveInfo into the UserDataCenter
 * singleton. Subclasses call enterExam first in their @Before methods and then read sign, ctx and
 * exams, while the activities they open read the live session from UserDataCenter.
 */
package com.aldetia.artplatform.live;

import android.content.Context;

import com.aldetia.artplatform.AppTest;
import com.aldetia.artplatform.ui.exam.Exam;
import com.aldetia.artplatform.ui.result.MySignUpListResult;
import com.aldetia.artplatform.ui.test.rtc.LoginResult;
import com.aldetia.artplatform.ui.test.rtc.UserDataCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** A candidate with a paid sign-up of live paper 4 (question 0: live, 1: single choice), inside the exam as BeginExamActivity leaves it. */
@Config(qualifiers = "zh-rCN")
public abstract class LiveBase extends AppTest {
    /**
     * Paper id as a long, matching the literal 4 used for the sign-up; tests pass it to the live
     * server when adding broadcasts and questions.
     */
    static final long EXAM = 4;
    StubServer.SignUp sign;
    Context ctx;
    List<Exam> exams;

    /** Enters the exam of a new paid sign-up of paper 4 whose row carries these fields too (faceType, headUrl ...). */
    void enterExam(Object... info) throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives every call its own login name.
        StubServer.User user = server.addUser("l" + System.nanoTime(), "secret1", "李四", "110101200001011234", "13800000001");
        sign = server.addSignUp(user, 4);
        server.markPaid(sign.id);
        session(user);
        // Extra fields go in before enterExam, so they are in the row when the exam is entered;
        // RecordChecksTest passes ("faceType", "1"), and with no arguments nothing is added.
        sign.info.putAll(StubServer.map(info));
        MySignUpListResult.Data.PaperName pn = enterExam(server, sign);
        exams = pn.getNewExam().getExams();
        // The live session as BeginExamActivity.onStart stores it from the paper's liveInfo.
        MySignUpListResult.Data.ExamLiveDto li = pn.getLiveInfo();
        LoginResult.Exam exam = new LoginResult.Exam();
        // Both sizes arrive as strings; a non-numeric value throws NumberFormatException and fails
        // the setup.
        exam.setVideoHeight(Integer.parseInt(li.getVideoHeight()));
        exam.setVideoWidth(Integer.parseInt(li.getVideoWith()));
        exam.setId(li.getExamId());
        exam.setStartTime(li.getStartTime());
        exam.setEndTime(li.getEndTime());
        exam.setNum("" + pn.getYouXunExamNum());
        // A fixed value; liveInfo is not consulted for it.
        exam.setFaceFrequency("60");
        LoginResult.Person person = new LoginResult.Person();
        person.setId(li.getPersonId());
        person.setToken(li.getToken());
        person.setNum(pn.getTicketNum());
        person.setQrCode(li.getQrCode());
        // These four setters overwrite the singleton's session, so each enterExam replaces
        // whatever an earlier test left there.
        UserDataCenter.getInstance().setChannelName(li.getChannelName());
        UserDataCenter.getInstance().setClientType(li.getClientType());
        UserDataCenter.getInstance().setExamData(exam);
        UserDataCenter.getInstance().setPersonData(person);
    }
}
