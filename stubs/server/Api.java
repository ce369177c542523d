// Stand-in for the app's server: the route table of the API hosts, the reply envelope and helpers shared by
// the route classes (session check, paging, the views of users, songs and projects).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Store.array;
import static server.Store.o;
import static server.Store.pick;
import static server.Store.s;
import static server.Store.strings;

public class Api {

    /** A route answers with data (envelope added here) or throws {@link Fail}. */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    /** Ends a route with {"code":"-1","msg":message}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** A success answer with a message other than "ok". */
    public static class Ok {
        final String msg;
        final JsonElement data;

        Ok(String msg, JsonElement data) {
            this.msg = msg;
            this.data = data;
        }
    }

    static final String LOGIN_FIRST = "please login at first";
    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    static Store st;

    static void init(Store store) {
        st = store;
        ROUTES.clear();
        AccountRoutes.register();
        PeopleRoutes.register();
        ProjectRoutes.register();
        TradeRoutes.register();
        ChatRoutes.register();
    }

    static void on(String path, Route route) {
        ROUTES.put(path, route);
    }

    static Route route(String path) {
        return ROUTES.get(path);
    }

    static JsonObject answer(Route route, Req r) {
        try {
            Object result = route.handle(r);
            if (result instanceof Ok) {
                Ok ok = (Ok) result;
                return envelope(ok.msg, ok.data);
            }
            return envelope("ok", (JsonElement) result);
        } catch (Fail f) {
            return o("code", "-1", "msg", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return o("code", "-1", "msg", "server error: " + e);
        }
    }

    private static JsonObject envelope(String msg, JsonElement data) {
        JsonObject o = o("code", "0", "msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static Ok ok(String msg, JsonElement data) {
        return new Ok(msg, data);
    }

    static Fail fail(String msg) {
        return new Fail(msg);
    }

    // ---- session ----

    /** The session user; a route that needs one fails with "please login at first". */
    static JsonObject me(Req r) {
        JsonObject u = r.uid() == null ? null : st.user(r.uid());
        if (u == null) {
            throw new Fail(LOGIN_FIRST);
        }
        return u;
    }

    static String need(Req r, String name) {
        String v = r.p(name);
        if (v.isEmpty()) {
            throw new Fail("missing " + name);
        }
        return v;
    }

    // ---- paging: the app sends a page number (1-based) as "start" or "page" ----

    static <T> List<T> page(List<T> items, Req r, String pageField) {
        int page = Math.max(1, r.num(pageField, 1));
        int limit = Math.max(1, r.num("limit", 20));
        int from = (page - 1) * limit;
        if (from >= items.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + limit)));
    }

    static JsonArray pageArray(List<JsonObject> items, Req r, String pageField) {
        return Store.jsonArray(page(items, r, pageField));
    }

    // ---- users ----

    static boolean isBehinder(String level) {
        return "1".equals(level) || "4".equals(level) || "5".equals(level);
    }

    /** The shown name: the real (stage) name of a certified user, else the common name. */
    static String displayName(JsonObject u) {
        if (isBehinder(s(u, "level")) && !s(u, "realname").isEmpty()) {
            return s(u, "realname");
        }
        return s(u, "name").isEmpty() ? "用户" + tail(s(u, "phone")) : s(u, "name");
    }

    static String tail(String phone) {
        return phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
    }

    /** A user as the UserInfo bean reads it; the phone only for the user's own view. */
    static JsonObject userInfo(JsonObject u, boolean self) {
        JsonObject o = pick(u, "uid", "name", "realname", "level", "apply_status", "headimg", "quaroraID",
                "city", "province", "cover", "description", "invite_type", "modify_count", "signature",
                "social_status", "suggest");
        o.addProperty("displayname", displayName(u));
        o.addProperty("role_count", String.valueOf(rolesOf(s(u, "uid")).size()));
        JsonObject song = firstSong(s(u, "uid"));
        if (song != null) {
            o.addProperty("song_id", s(song, "song_id"));
            o.addProperty("song_name", s(song, "song_name"));
        }
        if (self) {
            o.addProperty("phone", s(u, "phone"));
        }
        return o;
    }

    /** The short form {uid, displayname, headimg, level} most lists show. */
    static JsonObject brief(JsonObject u) {
        return o("uid", s(u, "uid"), "displayname", displayName(u), "headimg", s(u, "headimg"),
                "level", s(u, "level"));
    }

    /** The same person in the order screens' naming {avatar_url, display_name, uid, level}. */
    static JsonObject person(JsonObject u) {
        return o("avatar_url", s(u, "headimg"), "display_name", displayName(u), "uid", s(u, "uid"),
                "level", s(u, "level"));
    }

    // ---- songs and credits ----

    /** Songs (released works) crediting the user, newest first as stored. */
    static List<JsonObject> songsOf(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject song : st.all("songs")) {
            if (!roleNames(song, uid).isEmpty()) {
                out.add(song);
            }
        }
        return out;
    }

    static JsonObject firstSong(String uid) {
        List<JsonObject> songs = songsOf(uid);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** The role names the user holds on the song. */
    static List<String> roleNames(JsonObject song, String uid) {
        List<String> out = new ArrayList<String>();
        if (song.has("credits")) {
            for (JsonElement e : song.getAsJsonArray("credits")) {
                JsonObject c = e.getAsJsonObject();
                if (s(c, "uid").equals(uid)) {
                    out.add(s(c, "role"));
                }
            }
        }
        return out;
    }

    /** Role name -> number of songs, in first-seen order. */
    static Map<String, Integer> rolesOf(String uid) {
        Map<String, Integer> roles = new LinkedHashMap<String, Integer>();
        for (JsonObject song : songsOf(uid)) {
            for (String role : roleNames(song, uid)) {
                roles.put(role, roles.containsKey(role) ? roles.get(role) + 1 : 1);
            }
        }
        return roles;
    }

    /** The role's id in the "roles" table (added there when new). */
    static String roleId(String name) {
        JsonObject role = st.find("roles", "name", name);
        if (role == null) {
            role = o("id", st.nextId("roles", "id"), "name", name);
            st.arr("roles").add(role);
        }
        return s(role, "id");
    }

    /** [{role_id, name, count}] as RoleInfo reads it. */
    static JsonArray roleList(String uid) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : rolesOf(uid).entrySet()) {
            a.add(o("role_id", roleId(e.getKey()), "name", e.getKey(), "count", e.getValue()));
        }
        return a;
    }

    static String singerGroup(JsonObject song) {
        return String.join("/", strings(song, "singer"));
    }

    static boolean liked(JsonObject song, String uid) {
        return uid != null && strings(song, "like_uids").contains(uid);
    }

    /** The people credited on any song together with uid (not uid itself). */
    static List<JsonObject> cooperators(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject song : songsOf(uid)) {
            for (JsonElement e : song.getAsJsonArray("credits")) {
                String other = s(e.getAsJsonObject(), "uid");
                JsonObject u = st.user(other);
                if (!other.equals(uid) && u != null && !out.contains(u)) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    // ---- projects ----

    static JsonObject project(String id) {
        return st.find("projects", "id", id);
    }

    /** A project as ProjectInfo reads it, for the viewer uid (may be null). */
    static JsonObject projectInfo(JsonObject p, String viewer) {
        JsonObject o = pick(p, "id", "uid", "type", "price", "best", "Text", "images", "level_need", "mtime",
                "status", "close");
        o.addProperty("Time", s(p, "mtime"));
        o.addProperty("stateMsg", "1".equals(s(p, "close")) ? "已结束" : "进行中");
        o.add("thumbImages", p.has("images") ? p.get("images").deepCopy() : new JsonArray());
        if (!o.has("images")) {
            o.add("images", new JsonArray());
        }
        List<String> interested = strings(p, "interested");
        o.addProperty("EnjoyCount", String.valueOf(interested.size()));
        o.addProperty("enjoy", viewer != null && interested.contains(viewer) ? "1" : "0");
        JsonArray people = new JsonArray();
        for (String uid : interested) {
            JsonObject u = st.user(uid);
            if (u != null) {
                JsonObject b = brief(u);
                b.addProperty("name", s(u, "name"));
                b.addProperty("description", s(u, "description"));
                people.add(b);
            }
        }
        o.add("interested", people);
        List<JsonObject> contributions = st.where("contributions", c -> s(c, "project_id").equals(s(p, "id")));
        int works = 0;
        boolean submitted = false;
        for (JsonObject c : contributions) {
            works += strings(c, "work_ids").size();
            submitted |= s(c, "uid").equals(viewer);
        }
        o.addProperty("tougao_total", String.valueOf(works));
        o.addProperty("tougao_count", String.valueOf(contributions.size()));
        o.addProperty("tougaocount", String.valueOf(contributions.size()));
        o.addProperty("tougao_enjoy", submitted ? "1" : "0"); // the viewer has submitted
        JsonObject owner = st.user(s(p, "uid"));
        if (owner != null) {
            JsonObject user = brief(owner);
            user.addProperty("name", s(owner, "name"));
            o.add("user", user);
        }
        return o;
    }

    static JsonArray strs(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static JsonArray copy(List<String> values) {
        return array(values);
    }
}
