// Stand-in for the app's servers: app API (AES protocol), files, web pages, OSS and the exam-room WebSocket, on 127.0.0.1 only.
package stubserver;

import com.aldetia.artplatform.ui.utils.URLUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    /** An app API endpoint: gets the caller (null when anonymous) and the decrypted params, returns "data". */
    public interface Handler { Object handle(User u, Map<String, Object> p) throws Exception; }
    /** A plain JSON endpoint (live, algo, ux): gets the parsed body and the request, returns the whole reply object. */
    public interface Plain { Object handle(Map<String, Object> body, Req r) throws Exception; }
    /** A raw handler for a path prefix. */
    public interface Raw { Resp handle(Req r) throws Exception; }

    /** An HTTP request; headers are case-insensitive. */
    public static class Req {
        public final String method, path, query;
        public final Map<String, String> headers;
        public final byte[] body;
        Req(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method; this.path = path; this.query = query; this.headers = headers; this.body = body;
        }
        public String header(String name) { return headers.get(name); }
        public String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    /** An HTTP reply; header names go out exactly as given (the OSS SDK looks up "Content-Type" and "ETag" by case). */
    public static class Resp {
        public final int status;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        public Resp(int status, String type, byte[] body) { this.status = status; this.body = body; headers.put("Content-Type", type); }
        public Resp header(String name, String value) { headers.put(name, value); return this; }
    }

    /** Thrown by handlers: code "1" with msg, or the protocol codes "2"/"3"/"4". */
    public static class Refused extends RuntimeException {
        public final String code;
        public Refused(String code, String msg) { super(msg); this.code = code; }
    }
    public static Refused no(String msg) { return new Refused("1", msg); }

    public static class User {
        public int id;
        public String account, pwd, name, idCardNo, idCardStatus = "1", phone, secretKey, token;
        public long tokenTime, tokenExpiryTime;
        /** Further account fields (idSex, deliveryAddress, faceUrl ...) that account/info hands out. */
        public final Map<String, Object> profile = new ConcurrentHashMap<>();
    }

    public static class SignUp {
        public int id, userId, paperId;
        /** orderStatus: -1/0 awaiting payment or checks, 1 in review, 2 signed up, -2/-3 cancelling/cancelled. */
        public volatile int status;
        public volatile boolean paid;
        /** 0 ready, 1 finished (submitted), 2 expired (also derived from the paper's examEndDateVal). */
        public volatile String examStatus = "0";
        /** Further row fields (ticketNum, headUrl, firstLoginDateVal, deliveryAddress ...) overriding the paper's. */
        public final Map<String, Object> info = new ConcurrentHashMap<>();
    }

    static final int APP = 0, ANON = 1, EXPIRED_OK = 2;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final InetAddress LOOP = InetAddress.getLoopbackAddress();
    private static StubServer instance;

    public final int port;
    /** "http://127.0.0.1:P/" */
    public final String base;
    public final JsonObject catalogue;
    public final Map<Integer, User> users = new ConcurrentSkipListMap<>();
    public final Map<Integer, SignUp> signUps = new ConcurrentSkipListMap<>();
    public final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>(), answers = new CopyOnWriteArrayList<>(),
            steps = new CopyOnWriteArrayList<>(), events = new CopyOnWriteArrayList<>(), roomMessages = new CopyOnWriteArrayList<>();
    /** OSS objects by object key (bucket "artplatform"). */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Files under /files/ by name; unknown names are generated from their extension on first request. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** SMS codes sent by getCode, by phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Practice papers taken (userPaperList rows: id, userId, paperId, reviewStatus, userScore, totalScore, detailsList ...). */
    public final List<Map<String, Object>> userPapers = new CopyOnWriteArrayList<>();
    public long tokenLife = 2 * 3600 * 1000L;
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<String, Object[]> apis = new ConcurrentHashMap<>();
    private final Map<String, Plain> plains = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> zips = new ConcurrentHashMap<>();
    private final Map<String, Raw> raws = new ConcurrentHashMap<>();
    public final LiveApi live = new LiveApi(this);
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
    final ServerSocket http;
    final Room room;

    public static synchronized StubServer start() {
        if (instance == null) {
            retrofitOnMainThread();
            instance = new StubServer(freePair());
        }
        return instance;
    }

    /** Retrofit picks its Android platform (callbacks on the main looper, as on a device) only when java.vm.name is "Dalvik"; under Robolectric it would call back on OkHttp threads. */
    static void retrofitOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StubServer.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static void main(String[] args) {
        synchronized (StubServer.class) { instance = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686); }
        System.out.println("Stub servers at " + instance.base + " (WebSocket port " + (instance.port + 1) + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }

    private StubServer(int port) {
        try {
            this.port = port;
            base = "http://127.0.0.1:" + port + "/";
            System.setProperty("artplatform.server", "127.0.0.1:" + port);
            String cat = new String(Files.readAllBytes(Paths.get(System.getProperty("artplatform.catalogue", "stubs/server/catalogue.json"))), StandardCharsets.UTF_8);
            catalogue = JsonParser.parseString(cat.replace("{base}", base)).getAsJsonObject();
            http = new ServerSocket(port, 50, LOOP);
            StartApi.register(this);
            HomeApi.register(this);
            OssApi.register(this);
            UserApi.register(this);
            AnswerApi.register(this);
            ExamApi.register(this);
            PracticeApi.register(this);
            OlderApi.register(this);
            pool.execute(() -> {
                while (true) try {
                    Socket c = http.accept();
                    pool.execute(() -> serve(c));
                } catch (Exception e) {
                    return;
                }
            });
            room = new Room(this, port + 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePair() {
        while (true) {
            try (ServerSocket a = new ServerSocket(0, 50, LOOP); ServerSocket b = new ServerSocket(a.getLocalPort() + 1, 50, LOOP)) {
                return a.getLocalPort();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- registration ----
    /** App API endpoint at "api/app/" + path for a logged-in user (token "0" gets code "2"). */
    public void api(String path, Handler h) { reg(path, APP, h); }
    /** App API endpoint that also takes anonymous calls (token "0": user null). */
    public void anon(String path, Handler h) { reg(path, ANON, h); }
    public void reg(String path, int mode, Handler h) { apis.put(path, new Object[]{mode, h}); }
    /** Plain JSON endpoint at the full path, e.g. "live/menuConfig", "algo/match". */
    public void plain(String path, Plain h) { plains.put("/" + path, h); }
    /** Raw handler for a path prefix, e.g. "/oss/". */
    public void http(String prefix, Raw h) { raws.put(prefix, h); }

    /** HTTP/1.1 with keep-alive, one thread per connection. */
    private void serve(Socket c) {
        try (Socket sock = c; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream out = new BufferedOutputStream(c.getOutputStream())) {
            for (String line; (line = line(in)) != null && !line.isEmpty(); ) {
                String[] rl = line.split(" ");
                Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                // A header that appears more than once keeps only its last value here, whereas
                // HTTP lets repeated fields be combined into one comma-separated value.
                for (String l; !(l = line(in)).isEmpty(); ) h.put(l.substring(0, l.indexOf(':')).trim(), l.substring(l.indexOf(':') + 1).trim());
                byte[] body = h.containsKey("Content-Length") ? in.readNBytes(Integer.parseInt(h.get("Content-Length")))
                        : "chunked".equalsIgnoreCase(h.get("Transfer-Encoding")) ? chunked(in) : new byte[0];
                URI u = URI.create(rl[1]);
                Req r = new Req(rl[0], u.getPath(), u.getRawQuery(), h, body);
                Resp p = handle(r);
                // The status line carries only "OK" below 400 and "Error" from 400 up, not the
                // standard reason phrase for each code, such as "Not Found" for 404.
                StringBuilder b = new StringBuilder("HTTP/1.1 " + p.status + (p.status < 400 ? " OK" : " Error") + "\r\n");
                p.headers.forEach((k, v) -> b.append(k).append(": ").append(v).append("\r\n"));
                out.write(b.append("Content-Length: ").append(p.body.length).append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
                if (!r.method.equals("HEAD")) out.write(p.body);
                out.flush();
                if ("close".equalsIgnoreCase(h.get("Connection"))) break;
            }
        } catch (Exception ignored) {
        }
    }

    private static String line(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != '\n'; ) {
            if (ch < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            if (ch != '\r') b.write(ch);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] chunked(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
        while (!line(in).isEmpty()) ;
        return b.toByteArray();
    }

    private Resp handle(Req r) {
        try {
            for (Map.Entry<String, Raw> e : raws.entrySet()) if (r.path.startsWith(e.getKey())) return e.getValue().handle(r);
            if (r.path.startsWith("/api/app/") && apis.containsKey(r.path.substring(9))) return app(r, apis.get(r.path.substring(9)));
            if (plains.containsKey(r.path))
                return new Resp(200, "application/json; charset=utf-8", GSON.toJson(plains.get(r.path).handle(params(r.text()), r)).getBytes(StandardCharsets.UTF_8));
            if (r.path.startsWith("/files/")) return new Resp(200, type(r.path), file(r.path.substring(7)));
            if (r.path.startsWith("/web/")) return new Resp(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + r.path + "</title></head><body><h1>" + r.path.substring(5) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return new Resp(404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return new Resp(500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private Resp app(Req x, Object[] ep) throws Exception {
        String token = nz(x.header("token")), ts = nz(x.header("timestamp"));
        String key = md5(token + ts).substring(0, 16);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("msg", "成功");
        try {
            User u = null;
            if (!"0".equals(token)) {
                u = byToken(token);
                if (u == null) throw new Refused("2", "token错误");
                if (u.tokenExpiryTime < System.currentTimeMillis() && (int) ep[0] != EXPIRED_OK) throw new Refused("3", "token过期");
            } else if ((int) ep[0] != ANON) throw new Refused("2", "token错误");
            Map<String, Object> p;
            try {
                p = params(unaes(key, x.text()));
            } catch (Exception e) {
                throw new Refused("4", "加密错误");
            }
            if (u != null && !md5(token + ts + u.secretKey).equals(x.header("signature"))) throw no("签名错误");
            reply.put("data", ((Handler) ep[1]).handle(u, p));
        } catch (Refused r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        }
        return new Resp(200, "text/plain; charset=utf-8", aes(key, GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
    }

    // ---- state ----
    /** Sends every exam-room connection a pong, as the room's heartbeat answer. */
    public void roomPong() { ExamApi.pong(this); }

    public User addUser(String account, String password, String name, String idCardNo, String phone) {
        User u = new User();
        u.id = ids.incrementAndGet();
        u.account = account;
        u.pwd = md5(password);
        u.name = name;
        u.idCardNo = idCardNo;
        u.phone = phone;
        u.secretKey = UUID.randomUUID().toString().replace("-", "");
        issueToken(u);
        users.put(u.id, u);
        return u;
    }

    public void issueToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.tokenTime = System.currentTimeMillis();
        u.tokenExpiryTime = u.tokenTime + tokenLife;
    }

    public User byToken(String token) {
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    public User byAccount(String account) {
        for (User u : users.values()) if (account != null && (account.equals(u.account) || account.equals(u.phone))) return u;
        return null;
    }

    /** LoginResult data: what the app stores as its session. */
    public Map<String, Object> loginData(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("account", u.account);
        m.put("name", u.name);
        m.put("idCardNo", u.idCardNo);
        m.put("idCardStatus", u.idCardStatus);
        m.put("phone", u.phone);
        m.put("secretKey", u.secretKey);
        m.put("token", u.token);
        m.put("tokenTime", u.tokenTime);
        m.put("tokenExpiryTime", u.tokenExpiryTime);
        return m;
    }

    /** A new sign-up of the user for the paper: status 0, unpaid. */
    public SignUp addSignUp(User u, int paperId) {
        if (paper(paperId) == null) throw new IllegalArgumentException("no paper " + paperId);
        SignUp s = new SignUp();
        s.id = ids.incrementAndGet();
        s.userId = u.id;
        s.paperId = paperId;
        s.info.put("ticketNum", String.format("T%d%05d", paperId, s.id));
        if (paper(paperId).has("liveInfo")) s.info.put("youXunExamNum", 100000L * paperId + s.id);
        signUps.put(s.id, s);
        return s;
    }

    /** The only way a sign-up becomes paid (a test's own call); an awaiting-payment sign-up becomes signed up (2). */
    public void markPaid(int userSignId) {
        SignUp s = signUps.get(userSignId);
        s.paid = true;
        if (s.status <= 0 && s.status >= -1) s.status = 2;
    }

    public List<SignUp> signUpsOf(User u) {
        List<SignUp> l = new ArrayList<>();
        for (SignUp s : signUps.values()) if (s.userId == u.id) l.add(s);
        return l;
    }

    /** The caller's own sign-up with that id, else refusal. */
    public SignUp ownSignUp(User u, Object userSignId) {
        SignUp s = signUps.get((int) num(String.valueOf(userSignId)));
        if (s == null || s.userId != u.id) throw no("报名信息不存在");
        return s;
    }

    /** examStatus as the app sees it: "0" turns "2" once the paper's examEndDateVal has passed. */
    public String examStatus(SignUp s) {
        String end = str(paper(s.paperId), "examEndDateVal");
        return "0".equals(s.examStatus) && end != null && time(end) < System.currentTimeMillis() ? "2" : s.examStatus;
    }

    /** MySignUpListResult.Data.PaperName JSON of a sign-up: the paper's fields, then the sign-up's. */
    public Map<String, Object> signUpJson(SignUp s) {
        JsonObject p = paper(s.paperId).deepCopy();
        p.remove("content");
        Map<String, Object> m = GSON.fromJson(p, Map.class);
        User u = users.get(s.userId);
        m.put("id", s.id);
        m.put("paperId", s.paperId);
        m.put("orderStatus", "" + s.status);
        m.put("payStatus", s.paid ? "1" : "0");
        m.put("examStatus", examStatus(s));
        m.put("idName", u.name);
        m.put("idCardNo", u.idCardNo);
        m.putAll(s.info);
        live.person(m, s);
        return m;
    }

    // ---- catalogue ----
    public JsonArray cat(String name) { return catalogue.getAsJsonArray(name); }

    public JsonObject find(String list, String field, Object value) {
        for (JsonElement e : cat(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public JsonObject paper(int paperId) { JsonObject o = find("papers", "paperId", paperId); return o != null ? o : find("practicePapers", "paperId", paperId); }

    // ---- files ----
    public String url(String path) { return base + path; }
    public String paperZipUrl(int paperId) { return base + "files/paper" + paperId + ".zip"; }

    /** The paper zip: content.json (Base64 AES keyed md5(PaperSecret + paperId)[0,16]) plus every /files/ media file the paper names, listed in fileList. */
    public byte[] paperZip(int paperId) {
        return zips.computeIfAbsent(paperId, id -> {
            try {
                JsonObject c = paper(id).getAsJsonObject("content").deepCopy();
                if (!c.has("bId")) c.addProperty("bId", id);
                Matcher m = Pattern.compile(Pattern.quote(base + "files/") + "[^\"\\\\]+").matcher(c.toString());
                Set<String> urls = new LinkedHashSet<>();
                while (m.find()) urls.add(m.group());
                JsonArray list = new JsonArray();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(bo)) {
                    for (String u : urls) {
                        byte[] b = file(u.substring(base.length() + 6));
                        JsonObject f = new JsonObject();
                        f.addProperty("url", u);
                        f.addProperty("md5", md5(b));
                        list.add(f);
                        entry(z, u.substring(u.lastIndexOf('/') + 1), b);
                    }
                    c.add("fileList", list);
                    entry(z, "content.json", aes(md5(URLUtils.PaperSecret + id).substring(0, 16), c.toString()).getBytes(StandardCharsets.UTF_8));
                }
                return bo.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void entry(ZipOutputStream z, String name, byte[] b) throws Exception {
        ZipEntry e = new ZipEntry(name);
        e.setTime(946684800000L);
        z.putNextEntry(e);
        z.write(b);
        z.closeEntry();
    }

    /** A file under /files/: stored, a paper zip, or a placeholder made from the extension. */
    public byte[] file(String name) {
        Matcher m = Pattern.compile("paper(\\d+)\\.zip").matcher(name);
        if (m.matches() && paper(Integer.parseInt(m.group(1))) != null) return paperZip(Integer.parseInt(m.group(1)));
        return files.computeIfAbsent(name, StubServer::placeholder);
    }

    static byte[] placeholder(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        try {
            if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg")) {
                BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int[] px = new int[64 * 64];
                Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 255) / 255f, 0.45f, 0.9f));
                im.setRGB(0, 0, 64, 64, px, 0, 64);
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                ImageIO.write(im, ext.equals("png") ? "png" : "jpg", o);
                return o.toByteArray();
            }
            if (ext.equals("pdf")) return pdf(name.replaceAll("[^A-Za-z0-9._-]", "_"));
            if (ext.equals("mp3")) {
                byte[] b = new byte[417 * 20];
                for (int i = 0; i < b.length; i += 417) { b[i] = (byte) 0xFF; b[i + 1] = (byte) 0xFB; b[i + 2] = (byte) 0x90; b[i + 3] = (byte) 0xC4; }
                return b;
            }
            if (ext.equals("mp4")) return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return name.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] pdf(String title) {
        String text = "BT /F1 12 Tf 20 50 Td (" + title + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 6\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".pdf") ? "application/pdf" : p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".zip") ? "application/zip"
                : p.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    // ---- helpers ----
    public static String md5(String s) { return md5(s.getBytes(StandardCharsets.UTF_8)); }

    public static String md5(byte[] b) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) h.append(String.format("%02x", x));
            return h.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String aes(String key16, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String unaes(String key16, String b64) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(c.doFinal(Base64.getDecoder().decode(b64.trim())), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> params(String json) {
        Map<String, Object> m = json.trim().isEmpty() ? null : GSON.fromJson(json, Map.class);
        return m == null ? new LinkedHashMap<>() : m;
    }

    /** A param as text: 5.0 -> "5", null stays null. */
    public static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v == null ? null : String.valueOf(v);
    }

    public static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    /** A param as a number, 0 when missing or blank. */
    public static long num(Map<String, Object> p, String k) { return num(str(p, k)); }

    static long num(String s) { return s == null || s.trim().isEmpty() ? 0 : (long) Double.parseDouble(s.trim()); }

    /** "yyyy-MM-dd HH:mm:ss" -> epoch ms. */
    public static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Page of a list: pageNum from 1, pageSize default 10. */
    public static <T> List<T> page(List<T> l, Map<String, Object> p) {
        int size = (int) Math.max(1, num(p, "pageSize") == 0 ? 10 : num(p, "pageSize")), from = (int) Math.max(0, (num(p, "pageNum") - 1) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    static String nz(String s) { return s == null ? "" : s; }
}
