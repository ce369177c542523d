// Stand-in for the app's server: project routes (categories, list, detail, publish, delete, interest,
// contributions of works to a project).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.Api.*;
import static server.Store.o;
import static server.Store.s;
import static server.Store.strings;

class ProjectRoutes {

    static void register() {
        on("/project/category", ProjectRoutes::categories);
        on("/project/select", ProjectRoutes::publishTypes);
        on("/project/idx", ProjectRoutes::list);
        on("/project/show", r -> projectInfo(owned(need(r, "id"), null), r.uid()));
        on("/project/del", ProjectRoutes::delete);
        on("/project/create", ProjectRoutes::create);
        on("/project/interested/list", ProjectRoutes::interestedList);
        on("/project/interested/modify", ProjectRoutes::interestedModify);
        on("/v2/MyContributeList", ProjectRoutes::myContributions);
        on("/v2/get_my_work_list_in_progess", ProjectRoutes::worksToSubmit);
        on("/v2/createContribute", r -> contribute(r, false));
        on("/v2/editContribution", r -> contribute(r, true));
        on("/v2/contributionInfo", ProjectRoutes::contributionInfo);
        on("/v2/get_work_list_by_project_id", ProjectRoutes::submittedWorks);
    }

    /** The project; with owner set, only when it belongs to that user. */
    static JsonObject owned(String id, String owner) {
        JsonObject p = project(id);
        if (p == null || "1".equals(s(p, "del"))) {
            throw fail("项目不存在");
        }
        if (owner != null && !owner.equals(s(p, "uid"))) {
            throw fail("只能操作自己发布的项目");
        }
        return p;
    }

    static List<JsonObject> live() {
        List<JsonObject> out = st.where("projects", p -> !"1".equals(s(p, "del")));
        out.sort((a, b) -> s(b, "mtime").compareTo(s(a, "mtime")));
        return out;
    }

    /** [{id, name, count}]: first "全部" (id 0) then each category with its live project count. */
    static Object categories(Req r) {
        JsonArray a = new JsonArray();
        List<JsonObject> projects = live();
        a.add(o("id", "0", "name", "全部", "count", projects.size()));
        for (JsonObject c : st.all("project_categories")) {
            int count = 0;
            for (JsonObject p : projects) {
                count += s(p, "category_id").equals(s(c, "id")) ? 1 : 0;
            }
            a.add(o("id", s(c, "id"), "name", s(c, "name"), "count", count));
        }
        return a;
    }

    /** The categories one can publish in: [{id, name, placeholder, is_ciqu}]. */
    static Object publishTypes(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject c : st.all("project_categories")) {
            a.add(Store.pick(c, "id", "name", "placeholder", "is_ciqu"));
        }
        return a;
    }

    /** Projects by category (type, "0" or empty: all), or my own ones (cooperate=1). */
    static Object list(Req r) {
        String type = r.p("type");
        boolean own = "1".equals(r.p("cooperate"));
        String me = own ? s(me(r), "uid") : r.uid();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject p : live()) {
            if (own ? s(p, "uid").equals(me) : type.isEmpty() || "0".equals(type) || s(p, "category_id").equals(type)) {
                rows.add(projectInfo(p, me));
            }
        }
        return pageArray(rows, r, "start");
    }

    static Object delete(Req r) {
        JsonObject p = owned(need(r, "id"), s(me(r), "uid"));
        p.addProperty("del", "1");
        return ok("项目已删除", null);
    }

    /** content, category_id, price (song/lyric calls), level "4,1,5", project[i] uploaded image names. */
    static Object create(Req r) {
        JsonObject u = me(r);
        if (!isBehinder(s(u, "level"))) {
            throw fail("认证后才能发布项目");
        }
        String content = need(r, "content");
        JsonObject category = st.find("project_categories", "id", need(r, "category_id"));
        if (category == null) {
            throw fail("项目类型不存在");
        }
        if ("1".equals(s(category, "is_ciqu")) && !r.p("price").matches("\\d+(\\.\\d+)?")) {
            throw fail("请填写预算");
        }
        JsonArray images = new JsonArray();
        for (String name : r.list("project")) {
            images.add("http://img.app-service.example/" + AccountRoutes.uploadedKey(name, "project/"));
        }
        List<String> levels = new ArrayList<String>();
        for (String l : r.p("level", "4,1,5").split(",")) {
            if (Arrays.asList("4", "1", "5").contains(l.trim())) {
                levels.add(l.trim());
            }
        }
        JsonObject p = o("id", st.nextId("projects", "id"), "uid", s(u, "uid"), "category_id", s(category, "id"),
                "type", "1".equals(s(category, "is_ciqu")) ? "1" : "0", "Text", content, "price", r.p("price"),
                "best", "0", "images", images, "level_need", copy(levels), "interested", new JsonArray(),
                "mtime", String.valueOf(Store.now()), "status", "1", "close", "0", "del", "0");
        st.arr("projects").add(p);
        return ok("发布成功", o("id", s(p, "id")));
    }

    static Object interestedList(Req r) {
        String uid = s(me(r), "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject p : live()) {
            if (strings(p, "interested").contains(uid)) {
                rows.add(projectInfo(p, uid));
            }
        }
        return pageArray(rows, r, "start");
    }

    /** enjoy 1 marks interest, 0 removes it; answers the new count. */
    static Object interestedModify(Req r) {
        String uid = s(me(r), "uid");
        JsonObject p = owned(need(r, "id"), null);
        List<String> people = strings(p, "interested");
        people.remove(uid);
        boolean enjoy = !"0".equals(r.p("enjoy", "1"));
        if (enjoy) {
            people.add(uid);
        }
        p.add("interested", copy(people));
        return ok(enjoy ? "已感兴趣" : "已取消", o("enjoy", enjoy ? "1" : "0", "EnjoyCount", people.size()));
    }

    static Object myContributions(Req r) {
        String uid = s(me(r), "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject p : live()) {
            if (!st.where("contributions", c -> s(c, "project_id").equals(s(p, "id")) && s(c, "uid").equals(uid)).isEmpty()) {
                rows.add(projectInfo(p, uid));
            }
        }
        return pageArray(rows, r, "start");
    }

    static JsonObject myContribution(String projectId, String uid) {
        List<JsonObject> c = st.where("contributions", x -> s(x, "project_id").equals(projectId) && s(x, "uid").equals(uid));
        return c.isEmpty() ? null : c.get(0);
    }

    /** My works: those on sale can be submitted ({enable_submit, disable_submit} of LyricsWork). */
    static Object worksToSubmit(Req r) {
        JsonObject u = me(r);
        String projectId = owned(need(r, "project_id"), null).get("id").getAsString();
        JsonObject mine = myContribution(projectId, s(u, "uid"));
        List<String> submitted = mine == null ? new ArrayList<String>() : strings(mine, "work_ids");
        JsonArray enable = new JsonArray();
        JsonArray disable = new JsonArray();
        for (JsonObject w : TradeRoutes.worksOf(s(u, "uid"))) {
            JsonObject row = Store.pick(w, "id", "work_name", "status", "other_signature_name", "have_lyric",
                    "song_beat", "song_rhythms");
            row.addProperty("upload_uid", s(u, "uid"));
            row.addProperty("upload_user_name", displayName(u));
            if ("5".equals(s(w, "status"))) {
                row.addProperty("submit_status", submitted.contains(s(w, "id")) ? "1" : "0");
                enable.add(row);
            } else {
                row.addProperty("submit_status", "0");
                disable.add(row);
            }
        }
        return o("enable_submit", enable, "disable_submit", disable);
    }

    /** Submits (or, when editing, replaces) up to two of my works on sale to a project. */
    static Object contribute(Req r, boolean edit) {
        JsonObject u = me(r);
        JsonObject p = owned(need(r, "project_id"), null);
        if (s(p, "uid").equals(s(u, "uid"))) {
            throw fail("不能给自己的项目投稿");
        }
        List<String> ids = new ArrayList<String>();
        for (String id : r.p("work_id").split(",")) {
            JsonObject w = TradeRoutes.work(id.trim());
            if (w != null && s(w, "uid").equals(s(u, "uid")) && "5".equals(s(w, "status")) && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty() || ids.size() > 2) {
            throw fail("请选择1-2个出售中的作品");
        }
        JsonObject mine = myContribution(s(p, "id"), s(u, "uid"));
        if (edit) {
            if (mine == null) {
                throw fail("还没有投稿");
            }
            if (Store.now() > Long.parseLong(s(mine, "created_at")) + 86400) {
                throw fail("已超过修改时间");
            }
            mine.add("work_ids", copy(ids));
        } else {
            if (mine != null) {
                throw fail("已投稿");
            }
            st.arr("contributions").add(o("project_id", s(p, "id"), "uid", s(u, "uid"), "work_ids", copy(ids),
                    "created_at", String.valueOf(Store.now())));
        }
        return ok(edit ? "修改成功" : "投稿成功", null);
    }

    /** {list: [{name, work_id, song_beat, song_rhythms}], status {surplus_time (s), modify_status}}. */
    static Object contributionInfo(Req r) {
        JsonObject u = me(r);
        JsonObject mine = myContribution(need(r, "project_id"), s(u, "uid"));
        JsonArray list = new JsonArray();
        long left = 0;
        if (mine != null) {
            for (String id : strings(mine, "work_ids")) {
                JsonObject w = TradeRoutes.work(id);
                if (w != null) {
                    list.add(o("name", s(w, "work_name"), "work_id", id, "song_beat", s(w, "song_beat"),
                            "song_rhythms", s(w, "song_rhythms")));
                }
            }
            left = Math.max(0, Long.parseLong(s(mine, "created_at")) + 86400 - Store.now());
        }
        return o("list", list, "status", o("surplus_time", left, "modify_status", left > 0 ? "1" : "0"));
    }

    /** For the project's owner: {sp_name, sp_uid (first submitter), list[LyricSongInfo]}. */
    static Object submittedWorks(Req r) {
        JsonObject p = owned(need(r, "project_id"), s(me(r), "uid"));
        JsonArray list = new JsonArray();
        String spUid = "";
        String spName = "";
        for (JsonObject c : st.where("contributions", x -> s(x, "project_id").equals(s(p, "id")))) {
            JsonObject author = st.user(s(c, "uid"));
            if (spUid.isEmpty() && author != null) {
                spUid = s(author, "uid");
                spName = displayName(author);
            }
            for (String id : strings(c, "work_ids")) {
                JsonObject w = TradeRoutes.work(id);
                if (w != null) {
                    list.add(o("id", id, "name", s(w, "work_name"), "mp3", s(w, "mp3"), "song_beat", s(w, "song_beat"),
                            "song_rhythms", s(w, "song_rhythms"), "lyric_content", s(w, "lyric"),
                            "uid", s(c, "uid")));
                }
            }
        }
        return o("sp_name", spName, "sp_uid", spUid, "list", list);
    }
}
