// Stand-in for the app server's user-centre endpoints: SMS codes and phone login, registration, password reset by ID number,
// phone change, sign-up details, delivery address, courier number, cancellation/refund, practice reports, paper info.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserApi {
    static final List<Map<String, Object>> REASONS = List.of(StubServer.map("name", "时间冲突", "code", "1"),
            StubServer.map("name", "不想参加了", "code", "2"), StubServer.map("name", "其他", "code", "99"));
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        s.anon("getCode", (u, p) -> {
            String phone = StubServer.str(p, "phone");
            if (phone == null || !phone.matches("1\\d{10}")) throw StubServer.no("手机号格式错误");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(phone, code);
            // The generated code goes back in the reply and nothing is sent to the phone, whereas
            // an SMS code endpoint delivers the code to the phone by text message; the stored code
            // is what checkPhone and updatePhone later compare through sms, which removes it once
            // it matches.
            return StubServer.map("code", code);
        });
        s.anon("checkPhone", (u, p) -> {
            sms(s, p);
            String phone = StubServer.str(p, "phone");
            StubServer.User v = s.byAccount(phone);
            if (v == null) v = s.addUser(phone, UUID.randomUUID().toString(), null, null, phone);
            else s.issueToken(v);
            return s.loginData(v);
        });
        s.api("regist", (u, p) -> {
            String name = StubServer.str(p, "idName"), idCardNo = StubServer.str(p, "idCardNo"), pwd = StubServer.str(p, "pwd");
            if (blank(name) || blank(idCardNo) || blank(pwd)) throw StubServer.no("请填写完整信息");
            StubServer.User other = byIdCard(s, idCardNo);
            if (other != null && other != u) throw StubServer.no("该证件号已注册");
            u.name = name;
            u.idCardNo = idCardNo;
            u.pwd = pwd;
            return s.loginData(u);
        });
        s.api("updatePhone", (u, p) -> {
            sms(s, p);
            StubServer.User other = s.byAccount(StubServer.str(p, "phone"));
            if (other != null && other != u) throw StubServer.no("该手机号已被使用");
            u.phone = StubServer.str(p, "phone");
            return null;
        });
        s.anon("card", (u, p) -> {
            StubServer.User v = byIdCard(s, StubServer.str(p, "idCardNo"));
            return v == null ? null : StubServer.map("account", v.account, "idCardNo", v.idCardNo, "idCardStatus", v.idCardStatus,
                    "mobile", v.phone, "nowTimeVal", now());
        });
        s.anon("updatePwdByCard", (u, p) -> {
            StubServer.User v = byIdCard(s, StubServer.str(p, "idCardNo"));
            if (v == null) throw StubServer.no("证件号不存在");
            if (blank(StubServer.str(p, "pwd"))) throw StubServer.no("请填写密码");
            v.pwd = StubServer.str(p, "pwd");
            return null;
        });
        s.api("signInfo", (u, p) -> s.signUpJson(s.ownSignUp(u, p.get("userSignId"))));
        s.api("updateDeliveryInfo", (u, p) -> {
            StubServer.SignUp x = s.ownSignUp(u, p.get("userSignId"));
            for (String k : new String[]{"deliveryAddress", "deliveryName", "deliveryPhone"}) {
                if (blank(StubServer.str(p, k))) throw StubServer.no("请完善收货信息");
                x.info.put(k, StubServer.str(p, k));
            }
            return null;
        });
        s.api("sendPost", (u, p) -> {
            StubServer.SignUp x = s.ownSignUp(u, p.get("userSignId"));
            if (blank(StubServer.str(p, "expressNo"))) throw StubServer.no("请填写快递单号");
            x.info.put("candidateExpressNo", StubServer.str(p, "expressNo").trim());
            return null;
        });
        s.api("errorCodeList", (u, p) -> REASONS);
        // A paid sign-up goes to -2 (refund awaiting review); an unpaid one is cancelled at once (-3).
        s.api("cancelOrder", (u, p) -> {
            StubServer.SignUp x = s.ownSignUp(u, p.get("userSignId"));
            if (x.status <= -2) throw StubServer.no("已提交取消申请");
            Map<String, Object> reason = null;
            for (Map<String, Object> r : REASONS) if (r.get("code").equals(StubServer.str(p, "reasonCode"))) reason = r;
            if (reason == null) throw StubServer.no("请选择退款原因");
            String other = StubServer.str(p, "otherReason");
            x.info.put("orderRefundsDto", StubServer.map("createDateVal", now(), "refundReasonVal", reason.get("name"),
                    "refundOtherReason", other == null ? "" : other, "refundStatus", x.paid ? "0" : "1", "refundDateVal", x.paid ? "" : now(),
                    "refundTotalCost", x.paid ? Double.parseDouble(StubServer.str(s.paper(x.paperId), "cost")) : 0));
            x.info.put("isRefund", "0");
            x.status = x.paid ? -2 : -3;
            return null;
        });
        s.api("userPaperList", (u, p) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : s.userPapers) if (r.get("userId").equals(u.id)) rows.add(r);
            return StubServer.map("total", rows.size(), "list", StubServer.page(rows, p));
        });
        s.api("userPaperInfo", (u, p) -> {
            for (Map<String, Object> r : s.userPapers)
                if (r.get("userId").equals(u.id) && String.valueOf(r.get("id")).equals(StubServer.str(p, "userPaperId"))) return r;
            throw StubServer.no("答卷不存在");
        });
        s.api("info", (u, p) -> {
            int paperId = (int) StubServer.num(p, "paperId");
            JsonObject paper = s.paper(paperId);
            if (paper == null) throw StubServer.no("试卷不存在");
            paper = paper.deepCopy();
            paper.remove("content");
            paper.addProperty("name", StubServer.str(paper, "paperName"));
            paper.addProperty("bId", "" + paperId);
            paper.addProperty("zipUrl", s.paperZipUrl(paperId));
            return paper;
        });
    }

    /** A practice paper taken by the user (as saveUserPaper leaves it, then reviewed); details: questionId, userScore, answer fields. */
    public static Map<String, Object> addUserPaper(StubServer s, StubServer.User u, int paperId, String reviewStatus, long userScore,
                                                   List<Map<String, Object>> details) {
        JsonObject paper = s.paper(paperId);
        Map<String, Object> r = StubServer.map("id", 900 + s.userPapers.size(), "userId", u.id, "paperId", paperId,
                "paperName", StubServer.str(paper, "paperName"), "paperType", "1", "examStatus", "1", "reviewStatus", reviewStatus,
                "examStartDateVal", now(), "examEndDateVal", now(), "userScore", userScore,
                "totalScore", paper.getAsJsonObject("content").get("score").getAsLong(), "detailsList", details);
        s.userPapers.add(r);
        return r;
    }

    static void sms(StubServer s, Map<String, Object> p) {
        String code = StubServer.str(p, "smsCode");
        if (code == null || !code.equals(s.smsCodes.get(StubServer.str(p, "phone")))) throw StubServer.no("验证码错误");
        s.smsCodes.remove(StubServer.str(p, "phone"));
    }

    static StubServer.User byIdCard(StubServer s, String idCardNo) {
        for (StubServer.User v : s.users.values()) if (idCardNo != null && idCardNo.equalsIgnoreCase(v.idCardNo)) return v;
        return null;
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
