// Stand-in for the app server's sign-up endpoints: news, organisations, areas, subjects, levels, paper quota, sign-up and payment orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HomeApi {
    /** Form fields of entryFormSignUp kept on the sign-up (signInfo hands them back). */
    static final String[] FORM = {"idName", "idNamePinyin", "idSex", "idBirthDay", "idCardNo", "headUrl", "certificate", "temporaryResidence", "signOrgName",
            "tutorName", "deliveryAddress", "deliveryName", "deliveryPhone", "userAlipayAccount", "mobilePhone", "isLocalPerson", "isFace"};

    static void register(StubServer s) {
        s.anon("newsList", (u, p) -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.cat("news")) l.add(StubServer.GSON.fromJson(e, Map.class));
            return StubServer.map("total", l.size(), "list", StubServer.page(l, p));
        });
        s.api("orgList", (u, p) -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.cat("orgs")) {
                JsonObject o = e.getAsJsonObject();
                l.add(StubServer.map("id", o.get("id").getAsInt(), "name", StubServer.str(o, "name"), "orgAppLogo", StubServer.str(o, "orgAppLogo")));
            }
            return l;
        });
        s.api("areaList", (u, p) -> areas(s, papers(s, p, false)));
        s.api("areaListV1", (u, p) -> areas(s, papers(s, p, false)));
        s.api("subjectList", (u, p) -> {
            List<Object> l = new ArrayList<>();
            List<JsonObject> ps = papers(s, p, true);
            for (JsonElement e : s.cat("subjects")) {
                JsonObject sub = e.getAsJsonObject();
                List<Object> lv = new ArrayList<>();
                for (JsonElement le : s.cat("levels")) {
                    JsonObject v = le.getAsJsonObject();
                    for (JsonObject x : ps)
                        if (x.get("subjectId").equals(sub.get("id")) && x.get("levelId").equals(v.get("id"))) { lv.add(level(v)); break; }
                }
                if (!lv.isEmpty()) l.add(StubServer.map("id", sub.get("id").getAsInt(), "name", StubServer.str(sub, "name"), "levelList", lv));
            }
            return l;
        });
        s.api("subjectListv1", (u, p) -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.cat("subjects")) {
                JsonObject sub = e.getAsJsonObject();
                if (String.valueOf(StubServer.num(p, "orgId")).equals(sub.get("orgId").getAsString()))
                    l.add(StubServer.map("id", sub.get("id").getAsInt(), "name", StubServer.str(sub, "name")));
            }
            return l;
        });
        s.api("levelList", (u, p) -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.cat("levels"))
                if (e.getAsJsonObject().get("subjectId").getAsLong() == StubServer.num(p, "subjectId")) l.add(level(e.getAsJsonObject()));
            return l;
        });
        s.api("signPaperInfo", (u, p) -> {
            List<JsonObject> ps = papers(s, p, true);
            if (ps.isEmpty()) throw StubServer.no("该地区暂无考试");
            JsonObject x = ps.get(0);
            Map<String, Object> m = StubServer.GSON.fromJson(x, Map.class);
            m.remove("content");
            m.put("bId", x.get("paperId").getAsInt());
            m.put("name", StubServer.str(x, "paperName"));
            int[] now = taken(s, x.get("paperId").getAsInt());
            m.put("localNowPersonNum", now[0]);
            m.put("otherNowPersonNum", now[1]);
            return m;
        });
        s.api("checkSign", (u, p) -> StubServer.map("flag", active(s, u, (int) StubServer.num(p, "paperId")) != null));
        s.api("entryFormSignUp", (u, p) -> {
            for (String k : new String[]{"idName", "idCardNo", "headUrl"})
                if (StubServer.str(p, k) == null || StubServer.str(p, k).isEmpty()) throw StubServer.no("请填写必填信息");
            StubServer.SignUp x;
            if (p.get("userSignId") != null) {
                x = s.ownSignUp(u, StubServer.str(p, "userSignId"));
                // A paid sign-up is edited only where its review failed (orderStatus -1, isFace 0), as the orders screen offers.
                if (x.paid && !(x.status == -1 && "0".equals(String.valueOf(s.signUpJson(x).get("isFace"))))) throw StubServer.no("已缴费的报名不能修改");
            } else {
                int paperId = (int) StubServer.num(p, "paperId");
                JsonObject paper = s.paper(paperId);
                if (paper == null) throw StubServer.no("考试不存在");
                long t = System.currentTimeMillis();
                if (t < StubServer.time(StubServer.str(paper, "signStartDateVal")) || t > StubServer.time(StubServer.str(paper, "signEndDateVal"))) throw StubServer.no("不在报名时间内");
                if (active(s, u, paperId) != null) throw StubServer.no("已报名，请勿重复报名");
                boolean local = StubServer.num(p, "isLocalPerson") == 1;
                if (taken(s, paperId)[local ? 0 : 1] >= paper.get(local ? "localPersonNum" : "otherPersonNum").getAsInt()) throw StubServer.no("报名名额已满");
                x = s.addSignUp(u, paperId);
                s.orders.add(StubServer.map("type", "signUp", "userSignId", x.id, "userId", u.id, "cost", StubServer.str(paper, "cost"), "payStatus", "0", "time", t));
            }
            for (String k : FORM) if (StubServer.str(p, k) != null) x.info.put(k, StubServer.str(p, k));
            String pre = StubServer.str(p, "prepareIds");
            if (pre != null) x.info.put("appPrepareList", prepare(s.paper(x.paperId), pre));
            return x.id;
        });
        // The signed order string PayTask.payV2 takes; nothing here or in the app marks the sign-up paid.
        s.api("signAlipay", (u, p) -> {
            StubServer.SignUp x = s.ownSignUp(u, p.get("userSignId"));
            if (x.paid) throw StubServer.no("该报名已缴费");
            String cost = StubServer.str(s.paper(x.paperId), "cost"), no = "AP" + x.id + "T" + System.currentTimeMillis();
            s.orders.add(StubServer.map("type", "signAlipay", "userSignId", x.id, "userId", u.id, "tradeNo", no, "payStatus", "0"));
            String biz = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + cost + "\",\"subject\":\"报名费\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // Alipay checks sign as the RSA2 signature that sign_type names; here sign is only an
            // MD5 hex of the query, and app_id and timestamp are fixed values.
            String q = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + enc("2024-01-01 00:00:00") + "&version=1.0";
            return q + "&sign=" + enc(StubServer.md5(q));
        });
        // "确认已支付" of a QR / transfer payment: the claim is recorded for checking; the sign-up stays unpaid.
        s.api("pay", (u, p) -> {
            StubServer.SignUp x = s.ownSignUp(u, p.get("userSignId"));
            if (x.paid) throw StubServer.no("该报名已缴费");
            s.orders.add(StubServer.map("type", "payClaim", "userSignId", x.id, "userId", u.id, "payStatus", "0", "time", System.currentTimeMillis()));
            return null;
        });
    }

    static String enc(String v) { return URLEncoder.encode(v, StandardCharsets.UTF_8); }

    /** The papers matching the request's orgId, subjectId, levelId (and, when placed, provinceCode and cityCode). */
    static List<JsonObject> papers(StubServer s, Map<String, Object> p, boolean placed) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.cat("papers")) {
            JsonObject x = e.getAsJsonObject();
            if (!match(x, p, "orgId") || !match(x, p, "subjectId") || !match(x, p, "levelId")) continue;
            if (placed && (!match(x, p, "provinceCode") || !match(x, p, "cityCode"))) continue;
            l.add(x);
        }
        return l;
    }

    static boolean match(JsonObject x, Map<String, Object> p, String k) {
        String v = StubServer.str(p, k);
        return v == null || v.isEmpty() || v.equals("-1") || v.equals(StubServer.str(x, k));
    }

    /** Catalogue areas holding any of the papers, each with only those papers' cities. */
    static List<Object> areas(StubServer s, List<JsonObject> ps) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : s.cat("areas")) {
            JsonObject a = e.getAsJsonObject();
            List<Object> cities = new ArrayList<>();
            for (JsonElement c : a.getAsJsonArray("cityList"))
                for (JsonObject x : ps)
                    if (StubServer.str(x, "cityCode").equals(StubServer.str(c.getAsJsonObject(), "code"))) { cities.add(StubServer.GSON.fromJson(c, Map.class)); break; }
            if (!cities.isEmpty()) l.add(StubServer.map("code", StubServer.str(a, "code"), "name", StubServer.str(a, "name"), "cityList", cities));
        }
        return l;
    }

    static Map<String, Object> level(JsonObject v) {
        return StubServer.map("id", v.get("id").getAsInt(), "levelName", StubServer.str(v, "levelName"));
    }

    /** The user's sign-up for the paper that is not cancelled, or null. */
    static StubServer.SignUp active(StubServer s, StubServer.User u, int paperId) {
        for (StubServer.SignUp x : s.signUpsOf(u)) if (x.paperId == paperId && x.status > -3) return x;
        return null;
    }

    /** Places taken on the paper: {local, other}, cancelled sign-ups left out. */
    static int[] taken(StubServer s, int paperId) {
        int[] n = new int[2];
        for (StubServer.SignUp x : s.signUps.values())
            if (x.paperId == paperId && x.status > -3) n["1".equals(x.info.get("isLocalPerson")) ? 0 : 1]++;
        return n;
    }

    /** appPrepareList of the chosen self-selected questions (comma-separated paperQuestionIds). */
    static List<Object> prepare(JsonObject paper, String ids) {
        List<Object> l = new ArrayList<>();
        JsonArray groups = paper.has("choiceGroupList") ? paper.getAsJsonArray("choiceGroupList") : new JsonArray();
        for (String id : ids.split(","))
            for (JsonElement g : groups)
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("choiceList"))
                    if (StubServer.str(c.getAsJsonObject(), "paperQuestionId").equals(id.trim()))
                        l.add(StubServer.map("paperQuestionId", Integer.parseInt(id.trim()), "questionName", StubServer.str(c.getAsJsonObject(), "questionName")));
        return l;
    }
}
