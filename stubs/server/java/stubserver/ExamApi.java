// Stand-in for the app server's exam endpoints (sign-ups, server time, events, steps, paper hand-out) and the face service.
package stubserver;

import com.aldetia.artplatform.ui.utils.URLUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.PongFrame;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class ExamApi {
    static final double THRESHOLD = 0.8;

    static void register(StubServer s) {
        s.api("date/now", (u, p) -> StubServer.map("sysTime", "" + System.currentTimeMillis()));
        // An event of the caller's own sign-up; the first "join" sets the sign-up's firstLoginDateVal.
        s.api("event/add", (u, p) -> {
            StubServer.SignUp su = s.ownSignUp(u, p.get("userSignId"));
            if ("join".equals(p.get("opCode"))) su.info.putIfAbsent("firstLoginDateVal", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.events.add(record(u, p));
            return null;
        });
        s.api("step/add", (u, p) -> {
            s.ownSignUp(u, p.get("userSignId"));
            s.steps.add(record(u, p));
            return null;
        });
        // The formal paper of a paid, signed-up sign-up: the zip the server builds and its MD5.
        s.api("paper/last/userSignInfo", (u, p) -> {
            StubServer.SignUp su = s.ownSignUp(u, p.get("userSignId"));
            if (su.paperId != StubServer.num(p, "paperId")) throw StubServer.no("试卷信息不符");
            if (!su.paid || su.status != 2) throw StubServer.no("报名未完成缴费");
            Map<String, Object> m = s.signUpJson(su);
            m.put("formalExamPaperUrl", s.paperZipUrl(su.paperId));
            m.put("formalExamPaperMd5", StubServer.md5(s.paperZip(su.paperId)));
            return m;
        });
        // Face service stand-in without a face model: any two readable pictures match.
        s.plain("algo/match", (b, r) -> {
            Map<String, Object> no = auth(r);
            if (no != null) return no;
            if (!image(b.get("src")) || !image(b.get("dst"))) return fail("图片无法识别");
            return StubServer.map("code", 0, "is_fake", false, "confidence", 0.95, "thresholds", new double[]{THRESHOLD});
        });
        // ID check: the name and ID number must belong to one registered user and the photo must be an image.
        s.plain("algo/idCardAuth", (b, r) -> {
            Map<String, Object> no = auth(r);
            if (no != null) return no;
            boolean known = false;
            for (StubServer.User u : s.users.values())
                known |= u.idCardNo != null && u.idCardNo.equals(b.get("id_number")) && u.name != null && u.name.equals(b.get("name"));
            if (!known) return fail("姓名与身份证号不一致");
            if (!image(b.get("img"))) return fail("图片无法识别");
            return StubServer.map("code", 0, "confidence", 0.9, "thresholds", new double[]{THRESHOLD});
        });
    }

    /** An unsolicited pong to every room connection (what the app answers with a heartbeat). */
    static void pong(StubServer s) {
        for (WebSocket c : s.room.getConnections()) c.sendFrame(new PongFrame());
    }

    static Map<String, Object> record(StubServer.User u, Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        m.put("uid", u.id);
        m.put("time", System.currentTimeMillis());
        return m;
    }

    /** Authorization = APIKey ":" hex HMAC-SHA256(APISecret, body); null when it holds. */
    static Map<String, Object> auth(StubServer.Req r) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(URLUtils.APISecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder h = new StringBuilder(URLUtils.APIKey + ":");
            for (byte b : mac.doFinal(r.body)) h.append(String.format("%02x", b));
            return h.toString().equals(r.header("Authorization")) ? null : fail("鉴权失败");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> fail(String msg) {
        return StubServer.map("code", -1, "msg", msg);
    }

    static boolean image(Object b64) {
        try {
            return b64 instanceof String && ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) b64))) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
