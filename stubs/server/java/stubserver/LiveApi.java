// Stand-in for the live-proctoring server (live/...) and the YouXun detect services (ux/...): plain JSON. It keeps what the
// candidates report and upload and what the proctor sends; live menuConfig/broadcastList answer data = Base64(AES(json))
// keyed URLUtils.AES_KEY and need header signature = md5(the request json with authKey = AES_KEY).
package stubserver;

import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class LiveApi {
    /** Every updateStatus / updateStatusData body as sent (eventType, personId, examId, battery ...). */
    public final List<Map<String, Object>> statuses = new CopyOnWriteArrayList<>();
    /** Uploaded engine logs: roomNum, loggerStr. */
    public final List<Map<String, Object>> logs = new CopyOnWriteArrayList<>();
    /** Face / object checks answered: service, code, info (examId, personId ...). */
    public final List<Map<String, Object>> checks = new CopyOnWriteArrayList<>();
    /** The proctor's messages by exam id: id, content, sendTime, fileUri (its spoken form). */
    public final Map<Long, List<Map<String, Object>>> messages = new ConcurrentHashMap<>();
    /** The exam questions by exam id: id, showStart, showEnd, detail. */
    public final Map<Long, List<Map<String, Object>>> questions = new ConcurrentHashMap<>();
    /** Which message ids each "examId/personId" has already been played. */
    private final Map<String, Set<Object>> played = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final StubServer s;

    LiveApi(StubServer s) {
        this.s = s;
        s.plain("live/menuConfig", (b, r) -> signed(b, r) ? ok(StubServer.aes(URLUtils.AES_KEY, new Gson().toJson(menu("en".equals(b.get("lang")))))) : refused());
        s.plain("live/broadcastList", (b, r) -> signed(b, r)
                ? ok(StubServer.aes(URLUtils.AES_KEY, new Gson().toJson(StubServer.map("list", messages.getOrDefault(StubServer.num(b, "examId"), List.of()))))) : refused());
        s.plain("live/questions", (b, r) -> ok(questions.getOrDefault(StubServer.num(b, "examId"), List.of())));
        // A "broadcast" poll answers with the proctor's messages this candidate has not had yet.
        s.plain("live/updateStatus", (b, r) -> {
            statuses.add(b);
            List<Map<String, Object>> fresh = new ArrayList<>();
            if ("broadcast".equals(b.get("eventType"))) {
                Set<Object> had = played.computeIfAbsent(StubServer.num(b, "examId") + "/" + StubServer.num(b, "personId"), k -> ConcurrentHashMap.newKeySet());
                for (Map<String, Object> m : messages.getOrDefault(StubServer.num(b, "examId"), List.of())) if (had.add(m.get("id"))) fresh.add(m);
            }
            return ok(fresh);
        });
        s.plain("live/updateStatusData", (b, r) -> {
            statuses.add(b);
            return ok(true);
        });
        s.plain("live/uploadLogFile", (b, r) -> {
            if (b.get("loggerStr") == null || "".equals(b.get("loggerStr"))) return refused();
            logs.add(b);
            return StubServer.map("code", true);
        });
        // Detect services without models: any readable picture holds a face; QR codes are really decoded.
        s.plain("ux/faceDetect", (b, r) -> check("faceDetect", b, r, StubServer.map("code", 0, "confidence", 0.95, "thresholds", new double[]{ExamApi.THRESHOLD})));
        s.plain("ux/objcetDetect", (b, r) -> check("objcetDetect", b, r, StubServer.map("code", 0, "data", List.of())));
        s.plain("ux/qrDetect", (b, r) -> !ux(r) ? ExamApi.fail("鉴权失败") : StubServer.map("code", 0, "data", qr(b.get("img"))));
    }

    /** A live paper's liveInfo for one sign-up: the candidate's RTC id, token, QR code and channel, the paper's exam window (epoch ms). */
    @SuppressWarnings("unchecked")
    void person(Map<String, Object> paper, StubServer.SignUp su) {
        if (!(paper.get("liveInfo") instanceof Map)) return;
        Map<String, Object> m = new HashMap<>((Map<String, Object>) paper.get("liveInfo"));
        m.put("personId", "" + su.id);
        m.put("token", StubServer.md5("live" + su.id));
        m.put("qrCode", "Q" + su.id);
        m.put("channelName", "exam" + m.get("examId"));
        m.put("startTime", "" + StubServer.time((String) paper.get("examStartDateVal")));
        m.put("endTime", "" + StubServer.time((String) paper.get("examEndDateVal")));
        paper.put("liveInfo", m);
    }

    /** The proctor sends a message to the exam's candidates (shown in their message list and played once in the stream). */
    public Map<String, Object> broadcast(long examId, String content) {
        int id = ids.incrementAndGet();
        Map<String, Object> m = StubServer.map("id", id, "content", content, "sendTime", System.currentTimeMillis(), "fileUri", s.url("files/broadcast" + id + ".mp3"));
        messages.computeIfAbsent(examId, k -> new CopyOnWriteArrayList<>()).add(m);
        return m;
    }

    /** The exam's question, shown between showStart and showEnd (epoch ms). */
    public void addQuestion(long examId, long showStart, long showEnd, String detail) {
        questions.computeIfAbsent(examId, k -> new CopyOnWriteArrayList<>()).add(StubServer.map("id", ids.incrementAndGet(), "showStart", showStart, "showEnd", showEnd, "detail", detail));
    }

    /** The eventTypes one candidate (live personId) reported so far, in order. */
    public List<Object> events(String personId) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : statuses) if (personId.equals(StubServer.str(m, "personId"))) l.add(m.get("eventType"));
        return l;
    }

    static List<Map<String, Object>> menu(boolean en) {
        return List.of(
                StubServer.map("type", "video_help", "index", 1, "title", en ? "Video help" : "视频求助"),
                StubServer.map("type", "person_info", "index", 2, "title", en ? "My info" : "个人信息"),
                StubServer.map("type", "exam_message", "index", 3, "title", en ? "Messages" : "监考消息"),
                StubServer.map("type", "get_paper", "index", 4, "title", en ? "Exam question" : "查看考题"),
                StubServer.map("type", "exit", "index", 5, "title", en ? "Finish exam" : "结束考试", "steps", List.of(
                        StubServer.map("type", "forewarning", "brief", en ? "Finish the exam now?" : "确定要结束考试吗？"),
                        StubServer.map("type", "exit", "brief", en ? "Leave the live room." : "结束后将退出直播间。"))),
                StubServer.map("type", "abort_exam", "index", 6, "title", en ? "Abandon exam" : "放弃考试", "steps", List.of(
                        StubServer.map("type", "abort_forewarning", "brief", en ? "Abandon the exam?" : "确定要放弃考试吗？"),
                        StubServer.map("type", "abort_exam", "brief", en ? "Abandoning cannot be undone." : "放弃后不能再次进入考试。"))));
    }

    /** md5 of the body's json with authKey added, built as the app builds it (a HashMap through Gson). */
    static boolean signed(Map<String, Object> b, StubServer.Req r) {
        Map<String, Object> m = new HashMap<>();
        m.put("authKey", URLUtils.AES_KEY);
        m.putAll(b);
        return StubServer.md5(new Gson().toJson(m)).equals(r.header("signature"));
    }

    /** Authorization = UX_APIKey ":" hex HMAC-SHA256(UX_APISecret, body). */
    static boolean ux(StubServer.Req r) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(URLUtils.UX_APISecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder h = new StringBuilder(URLUtils.UX_APIKey + ":");
            for (byte x : mac.doFinal(r.body)) h.append(String.format("%02x", x));
            return h.toString().equals(r.header("Authorization"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the barcode / QR code in the picture, "" when none is found. */
    static String qr(Object b64) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) b64)));
            int[] px = im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(im.getWidth(), im.getHeight(), px)))).getText();
        } catch (Exception e) {
            return "";
        }
    }

    /** A check of the picture in "img": refused without the UX signature or a readable picture, else answered. */
    Map<String, Object> check(String service, Map<String, Object> b, StubServer.Req r, Map<String, Object> pass) {
        Map<String, Object> reply = !ux(r) ? ExamApi.fail("鉴权失败") : !ExamApi.image(b.get("img")) ? ExamApi.fail("图片无法识别") : pass;
        checks.add(StubServer.map("service", service, "code", reply.get("code"), "info", b.get("info")));
        return reply;
    }

    static Map<String, Object> ok(Object data) { return StubServer.map("code", true, "data", data); }

    static Map<String, Object> refused() { return StubServer.map("code", false, "message", "1"); }
}
