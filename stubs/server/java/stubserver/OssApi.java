// Stand-in for Aliyun OSS (path style, bucket "artplatform") and its STS hand-out: objects kept in StubServer.objects.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class OssApi {
    static final String BUCKET = "artplatform";
    static final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    static void register(StubServer s) {
        s.api("oss/stsInfo", (u, p) -> {
            // Unlike Aliyun STS, which issues fresh temporary credentials, the key id and secret
            // here are fixed and the token only adds the user id.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return StubServer.map("accessKeyId", "STS.stub", "accessKeySecret", "stub-secret", "securityToken", "stub-token-" + u.id,
                    "expiration", f.format(new Date(System.currentTimeMillis() + 3600 * 1000L)), "requestId", UUID.randomUUID().toString(),
                    "bucket", BUCKET, "endpoint", s.base + "oss", "url", s.base + "oss/" + BUCKET);
        });
        // The SDK drops the endpoint's path for an IP host, so it calls /artplatform/<key>; the public url is /oss/artplatform/<key>.
        s.http("/oss/", r -> oss(s, r));
        s.http("/" + BUCKET + "/", r -> oss(s, r));
    }

    static StubServer.Resp oss(StubServer s, StubServer.Req r) throws Exception {
        // OSS rejects a request whose signature does not match; this stub checks no Authorization
        // header and answers every request.
        String key = r.path.replaceFirst("^/oss", "").substring(BUCKET.length() + 2), m = r.method, q = r.query, id = arg(q, "uploadId");
        if (m.equals("POST") && q != null && q.contains("uploads")) {
            String up = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            uploads.put(up, new TreeMap<>());
            return xml("<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + up + "</UploadId></InitiateMultipartUploadResult>");
        } else if (m.equals("PUT") && id != null) {
            uploads.get(id).put(Integer.parseInt(arg(q, "partNumber")), r.body);
            return etag(r.body);
        } else if (m.equals("POST") && id != null) {
            // OSS builds the object from the parts listed in the request's XML body; this stub
            // ignores the body and joins every uploaded part in part-number order, as the TreeMap
            // keeps them.
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            for (byte[] b : uploads.remove(id).values()) o.write(b);
            s.objects.put(key, o.toByteArray());
            return xml("<CompleteMultipartUploadResult><Location>" + s.base + "oss/" + BUCKET + "/" + key + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + key
                    + "</Key><ETag>\"" + StubServer.md5(o.toByteArray()).toUpperCase() + "\"</ETag></CompleteMultipartUploadResult>");
        } else if (m.equals("GET") && id != null) {
            StringBuilder b = new StringBuilder("<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + id + "</UploadId><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> e : uploads.get(id).entrySet())
                b.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><ETag>\"").append(StubServer.md5(e.getValue()).toUpperCase())
                        .append("\"</ETag><Size>").append(e.getValue().length).append("</Size></Part>");
            return xml(b.append("</ListPartsResult>").toString());
        } else if (m.equals("DELETE")) {
            if (id != null) uploads.remove(id); else s.objects.remove(key);
            return new StubServer.Resp(204, "application/xml", new byte[0]);
        } else if (m.equals("PUT")) {
            s.objects.put(key, r.body);
            return etag(r.body);
        } else if (s.objects.containsKey(key)) {
            return new StubServer.Resp(200, StubServer.type(key), s.objects.get(key));
        }
        return new StubServer.Resp(404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message><Key>"
                + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
    }

    static StubServer.Resp etag(byte[] b) {
        return new StubServer.Resp(200, "application/xml", new byte[0]).header("ETag", "\"" + StubServer.md5(b).toUpperCase() + "\"");
    }

    static StubServer.Resp xml(String body) {
        return new StubServer.Resp(200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    static String arg(String q, String name) {
        if (q != null) for (String kv : q.split("&")) if (kv.startsWith(name + "=")) return java.net.URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }
}
