// Stand-in for the app server's answer-sheet endpoint: saveUserPaper keeps each submitted paper in StubServer.answers.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

class AnswerApi {
    static void register(StubServer s) {
        // One record per userPaperUuid (a resubmission replaces it; the older ExamActivity sends none: one per sign-up): userId, userSignId (USER_SIGN papers), paperId,
        // paperType, paperVer, startDateVal, endDateVal, examStatus, userPaperUuid, answers (the parsed jsonData list).
        s.api("paper/saveUserPaper", (u, p) -> {
            String type = StubServer.str(p, "paperType"), uuid = p.containsKey("userPaperUuid") ? StubServer.str(p, "userPaperUuid") : "sign" + StubServer.str(p, "userSignId");
            long paperId = StubServer.num(p, "paperId");
            if (s.paper((int) paperId) == null) throw StubServer.no("试卷不存在");
            List<?> answers;
            try {
                answers = StubServer.GSON.fromJson(StubServer.str(p, "jsonData"), List.class);
            } catch (Exception e) {
                answers = null;
            }
            if (answers == null || uuid == null || uuid.isEmpty()) throw StubServer.no("答卷数据错误");
            StubServer.SignUp sign = null;
            if ("USER_SIGN".equals(type) && s.find("practicePapers", "paperId", paperId) == null) {
                sign = s.ownSignUp(u, p.get("userSignId"));
                if (sign.paperId != paperId) throw StubServer.no("试卷与报名信息不符");
                if ("1".equals(sign.examStatus) && !uuid.equals(sign.info.get("userPaperUuid"))) throw StubServer.no("答卷已提交");
            }
            Map<String, Object> rec = StubServer.map("userId", u.id, "userSignId", sign == null ? null : sign.id, "paperId", paperId, "paperType", type,
                    "paperVer", StubServer.str(p, "paperVer"), "startDateVal", StubServer.str(p, "startDateVal"), "endDateVal", StubServer.str(p, "endDateVal"),
                    "examStatus", StubServer.str(p, "examStatus"), "userPaperUuid", uuid, "answers", answers);
            s.answers.removeIf(a -> uuid.equals(a.get("userPaperUuid")));
            s.answers.add(rec);
            if (sign != null) {
                sign.examStatus = "1";
                sign.info.put("userPaperUuid", uuid);
                sign.info.put("submitDateVal", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            return null;
        });
    }
}
