// Stand-in for the app server's endpoints the start needs: login, token refresh, account info, home page, my sign-ups.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StartApi {
    static void register(StubServer s) {
        s.anon("login", (u, p) -> {
            StubServer.User v = s.byAccount(StubServer.str(p, "account"));
            if (v == null || !v.pwd.equalsIgnoreCase(String.valueOf(p.get("pwd")))) throw StubServer.no("账号或密码错误");
            s.issueToken(v);
            return s.loginData(v);
        });
        s.reg("token/refresh", StubServer.EXPIRED_OK, (u, p) -> {
            s.issueToken(u);
            return s.loginData(u);
        });
        s.api("account/info", (u, p) -> {
            Map<String, Object> m = s.loginData(u);
            m.remove("secretKey");
            m.remove("token");
            m.put("idName", u.name);
            m.putAll(u.profile);
            return m;
        });
        s.api("homePage", (u, p) -> {
            JsonObject org = s.find("orgs", "orgNo", StubServer.str(p, "orgNo"));
            if (org == null) throw StubServer.no("机构不存在");
            return org.get("home");
        });
        // examStatus "1" = unfinished (rows "0"), "2" = finished (rows "1"/"2"), none = all.
        s.api("mySignUplist", (u, p) -> {
            String want = StubServer.str(p, "examStatus");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (StubServer.SignUp x : s.signUpsOf(u)) {
                String st = s.examStatus(x);
                if (want == null || want.isEmpty() || want.equals("1") == st.equals("0")) rows.add(s.signUpJson(x));
            }
            return StubServer.map("total", rows.size(), "list", StubServer.page(rows, p));
        });
    }
}
