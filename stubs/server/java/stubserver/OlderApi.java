// Stand-in for the app server's endpoint of the older exam screens: jobUserInfo, the contact (invigilating teacher) of a paper's organisation.
package stubserver;

import com.google.gson.JsonObject;

class OlderApi {
    static void register(StubServer s) {
        s.api("jobUserInfo", (u, p) -> {
            JsonObject paper = s.paper((int) StubServer.num(p, "paperId"));
            if (paper == null) throw StubServer.no("试卷不存在");
            JsonObject org = s.find("orgs", "id", StubServer.str(paper, "orgId"));
            if (org == null || !org.has("jobUser")) throw StubServer.no("暂无联系人信息");
            return StubServer.GSON.fromJson(org.get("jobUser"), java.util.Map.class);
        });
    }
}
