// Stand-in for the app server's practice endpoints: organisations, subjects, levels and papers of the practice ("ACG") and drill ("BRUSH") papers in catalogue.json "practicePapers".
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PracticeApi {
    static void register(StubServer s) {
        s.api("acgOrgList", (u, p) -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.cat("orgs")) {
                JsonObject o = e.getAsJsonObject();
                if (!papers(s, "ACG", StubServer.map("orgId", StubServer.str(o, "id"))).isEmpty())
                    l.add(StubServer.map("id", o.get("id").getAsInt(), "name", StubServer.str(o, "name"), "orgAppLogo", StubServer.str(o, "orgAppLogo")));
            }
            return l;
        });
        for (String kind : new String[]{"ACG", "BRUSH"}) {
            String pre = kind.equals("ACG") ? "acg" : "brush";
            s.api(pre + "SubjectList", (u, p) -> {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : s.cat("subjects")) {
                    JsonObject sub = e.getAsJsonObject();
                    if (!papers(s, kind, StubServer.map("orgId", StubServer.str(p, "orgId"), "subjectId", StubServer.str(sub, "id"))).isEmpty())
                        l.add(StubServer.map("id", sub.get("id").getAsInt(), "name", StubServer.str(sub, "name")));
                }
                return l;
            });
            s.api(pre + "LevelList", (u, p) -> {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : s.cat("levels")) {
                    JsonObject v = e.getAsJsonObject();
                    if (!papers(s, kind, StubServer.map("subjectId", StubServer.str(p, "subjectId"), "levelId", StubServer.str(v, "id"))).isEmpty())
                        l.add(StubServer.map("id", v.get("id").getAsInt(), "levelName", StubServer.str(v, "levelName")));
                }
                return l;
            });
            s.api(pre + "PaperList", (u, p) -> {
                List<Object> l = new ArrayList<>();
                for (JsonObject x : papers(s, kind, p)) {
                    int id = x.get("paperId").getAsInt();
                    l.add(StubServer.map("bId", id, "name", StubServer.str(x, "paperName"), "zipUrl", s.paperZipUrl(id), "examMin", x.get("examMin").getAsInt()));
                }
                return StubServer.map("total", l.size(), "list", StubServer.page(l, p));
            });
        }
    }

    /** The practice papers of that kind matching the given orgId / subjectId / levelId (a missing one matches all). */
    static List<JsonObject> papers(StubServer s, String kind, Map<String, Object> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.cat("practicePapers")) {
            JsonObject x = e.getAsJsonObject();
            if (kind.equals(StubServer.str(x, "practice")) && HomeApi.match(x, p, "orgId") && HomeApi.match(x, p, "subjectId") && HomeApi.match(x, p, "levelId")) l.add(x);
        }
        return l;
    }
}
