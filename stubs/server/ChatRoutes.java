// Stand-in for the app's server: chat-side routes (contact list, system notices, message roaming and deletion,
// auto reply, share cards, chat partner info and blocking).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.*;
import static server.Store.o;
import static server.Store.s;
import static server.Store.strings;

class ChatRoutes {

    static void register() {
        on("/User/showcontact", ChatRoutes::contacts);
        on("/v2/get_need_handle_notice", ChatRoutes::noticeCount);
        on("/v2/get_notice_list", ChatRoutes::notices);
        on("/v2/del_msgs", ChatRoutes::deleteMessages);
        on("/v2/get_roaming_msg", ChatRoutes::roaming);
        on("/app/autoreplay", ChatRoutes::autoReply);
        on("/v2/get_quarora_short_info", ChatRoutes::profileCard);
        on("/v2/get_song_short_info", ChatRoutes::songCard);
        on("/v2/get_team_short_info", ChatRoutes::teamCard);
        on("/v2/get_project_short_info", ChatRoutes::projectCard);
        on("/project/chat/info", ChatRoutes::chatInfo);
        on("/project/chat/block", ChatRoutes::block);
    }

    // ---- messages ----

    static boolean between(JsonObject m, String a, String b) {
        return (s(m, "from").equals(a) && s(m, "to").equals(b)) || (s(m, "from").equals(b) && s(m, "to").equals(a));
    }

    /** The messages of the user not deleted by the user, oldest first. */
    static List<JsonObject> messagesOf(String uid) {
        List<JsonObject> list = st.where("messages", m -> (s(m, "from").equals(uid) || s(m, "to").equals(uid))
                && !strings(m, "deleted_by").contains(uid));
        list.sort((a, b) -> Long.compare(Long.parseLong(s(a, "timestamp")), Long.parseLong(s(b, "timestamp"))));
        return list;
    }

    static String text(JsonObject m) {
        return "img".equals(s(m, "type")) ? "[图片]" : s(m, "msg");
    }

    /** HXContactInfo rows, the latest conversation first. */
    static Object contacts(Req r) {
        String uid = s(me(r), "uid");
        Map<String, List<JsonObject>> byPartner = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject m : messagesOf(uid)) {
            String other = s(m, "from").equals(uid) ? s(m, "to") : s(m, "from");
            if (!byPartner.containsKey(other)) {
                byPartner.put(other, new ArrayList<JsonObject>());
            }
            byPartner.get(other).add(m);
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<String, List<JsonObject>> e : byPartner.entrySet()) {
            JsonObject u = st.user(e.getKey());
            if (u == null) {
                continue;
            }
            List<JsonObject> msgs = e.getValue();
            JsonObject last = msgs.get(msgs.size() - 1);
            int unread = 0;
            for (JsonObject m : msgs) {
                unread += s(m, "to").equals(uid) && !"1".equals(s(m, "read")) ? 1 : 0;
            }
            JsonObject row = brief(u);
            row.addProperty("lastmsg", text(last));
            row.addProperty("lasttime", s(last, "timestamp"));
            row.addProperty("msgunreadCount", unread);
            row.addProperty("msgCount", msgs.size());
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(s(b, "lasttime")), Long.parseLong(s(a, "lasttime"))));
        return pageArray(rows, r, "start");
    }

    /** Deletes, for me, the messages with the partners uids[i] up to timestamp (ms; all when absent). */
    static Object deleteMessages(Req r) {
        String uid = s(me(r), "uid");
        List<String> partners = r.list("uids");
        if (partners.isEmpty()) {
            throw fail("missing uids");
        }
        long until = r.has("timestamp") ? Long.parseLong(r.p("timestamp")) : Long.MAX_VALUE;
        for (JsonObject m : messagesOf(uid)) {
            for (String other : partners) {
                if (between(m, uid, other) && Long.parseLong(s(m, "timestamp")) <= until) {
                    List<String> by = strings(m, "deleted_by");
                    by.add(uid);
                    m.add("deleted_by", copy(by));
                }
            }
        }
        return ok("删除成功", null);
    }

    /**
     * Stored messages with the partners (uids[i], or uids as "a,b") newer than timestamp (ms), oldest first,
     * at most limit (no timestamp: the latest ones), as HXServerInfo {msg_id, timestamp, from, to,
     * payload {bodies, ext (the sender)}}; messages to me become read.
     */
    static Object roaming(Req r) {
        String uid = s(me(r), "uid");
        List<String> partners = r.list("uids");
        if (partners.isEmpty() && r.has("uids")) {
            partners = Arrays.asList(r.p("uids").split(","));
        }
        long after = r.has("timestamp") ? Long.parseLong(r.p("timestamp")) : Long.MIN_VALUE;
        int limit = Math.max(1, r.num("limit", 20));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : messagesOf(uid)) {
            for (String other : partners) {
                if (between(m, uid, other.trim()) && Long.parseLong(s(m, "timestamp")) > after) {
                    found.add(m);
                    break;
                }
            }
        }
        found = r.has("timestamp") ? found.subList(0, Math.min(limit, found.size()))
                : found.subList(Math.max(0, found.size() - limit), found.size());
        JsonArray rows = new JsonArray();
        for (JsonObject m : found) {
            if (s(m, "to").equals(uid)) {
                m.addProperty("read", "1");
            }
            JsonObject sender = st.user(s(m, "from"));
            JsonObject bodies = o("type", s(m, "type"), "msg", s(m, "msg"), "url", s(m, "url"),
                    "filename", s(m, "filename"), "thumb", s(m, "url"));
            JsonObject ext = sender == null ? new JsonObject() : brief(sender);
            rows.add(o("msg_id", s(m, "msg_id"), "timestamp", s(m, "timestamp"), "from", s(m, "from"),
                    "to", s(m, "to"), "payload", o("bodies", bodies, "ext", ext)));
        }
        return rows;
    }

    /** The fixed greeting of a support chat, naming the service when there is one. */
    static Object autoReply(Req r) {
        JsonObject settings = st.obj("settings");
        String text;
        JsonObject t = r.has("teamserviceid") ? st.find("team_services", "id", r.p("teamserviceid")) : null;
        if (t != null) {
            text = "您好，欢迎咨询「" + s(t, "team_name") + "」，请问有什么可以帮您？";
        } else if ("2".equals(r.p("sourceType"))) {
            text = s(settings, "assistant_reply");
        } else {
            text = s(settings, "service_reply");
        }
        String from = r.p("quarora_uid", "2".equals(r.p("sourceType")) ? s(settings, "assistant_uid")
                : s(settings, "service_uid"));
        return o("content", text, "msg", text, "uid", from);
    }

    // ---- share cards ----

    static Object profileCard(Req r) {
        JsonObject u = st.user(need(r, "behinder_id"));
        if (u == null) {
            throw fail("用户不存在");
        }
        return o("name", displayName(u), "headimg", s(u, "headimg"), "is_level", s(u, "level"),
                "roles", String.join("/", rolesOf(s(u, "uid")).keySet()));
    }

    static Object songCard(Req r) {
        JsonObject song = PeopleRoutes.song(need(r, "song_id"));
        return o("album_img", s(song, "album_img"), "singer_name", singerGroup(song), "song_name", s(song, "song_name"));
    }

    static Object teamCard(Req r) {
        JsonObject t = TradeRoutes.service(need(r, "team_id"));
        return o("content", s(t, "list_content"), "team_name", s(t, "team_name"), "list_image", s(t, "list_image"));
    }

    static Object projectCard(Req r) {
        JsonObject p = ProjectRoutes.owned(need(r, "project_id"), null);
        return o("content", s(p, "Text"), "customer_name", displayName(st.user(s(p, "uid"))));
    }

    // ---- chat partner ----

    /** ChatInfo {block {status}, status {msg}, user, myProject[], hisProject[]}. */
    static Object chatInfo(Req r) {
        JsonObject me = me(r);
        JsonObject u = st.user(need(r, "uid"));
        if (u == null) {
            throw fail("用户不存在");
        }
        boolean blocked = strings(me, "blocked").contains(s(u, "uid"));
        String free = "0".equals(s(u, "is_free")) ? "忙碌中" : "有空";
        List<String> mine = new ArrayList<String>();
        List<String> his = new ArrayList<String>();
        for (JsonObject p : ProjectRoutes.live()) {
            if (s(p, "uid").equals(s(me, "uid"))) {
                mine.add(s(p, "id"));
            } else if (s(p, "uid").equals(s(u, "uid"))) {
                his.add(s(p, "id"));
            }
        }
        return o("block", o("status", blocked ? "1" : "0", "msg", blocked ? "已屏蔽" : ""),
                "status", o("status", "0".equals(s(u, "is_free")) ? "0" : "1", "msg", free),
                "user", brief(u), "myProject", copy(mine), "hisProject", copy(his));
    }

    static Object block(Req r) {
        JsonObject me = me(r);
        String other = need(r, "uid");
        if (st.user(other) == null) {
            throw fail("用户不存在");
        }
        List<String> blocked = strings(me, "blocked");
        blocked.remove(other);
        boolean block = "1".equals(r.p("block"));
        if (block) {
            blocked.add(other);
        }
        me.add("blocked", copy(blocked));
        return ok(block ? "已屏蔽" : "已解除屏蔽", null);
    }

    // ---- system notices ----

    static List<JsonObject> noticesOf(String uid) {
        List<JsonObject> list = st.where("notices", n -> s(n, "uid").isEmpty() || s(n, "uid").equals(uid));
        list.sort((a, b) -> s(a, "created_at").compareTo(s(b, "created_at")));
        return list;
    }

    /** {notice_count: unread notices after last_at, notice_content, timestatmp (s) of the latest}. */
    static Object noticeCount(Req r) {
        String uid = s(me(r), "uid");
        String lastAt = r.p("last_at");
        int count = 0;
        JsonObject latest = null;
        for (JsonObject n : noticesOf(uid)) {
            latest = n;
            if ((lastAt.isEmpty() || s(n, "created_at").compareTo(lastAt) > 0) && !strings(n, "read_by").contains(uid)) {
                count++;
            }
        }
        String content = latest == null ? "" : s(latest.getAsJsonObject("notice"), "header");
        return o("notice_count", count, "notice_content", content,
                "timestatmp", latest == null ? "" : s(latest, "created_at"));
    }

    /**
     * Pages of SystemNofityInfo {created_at, notice}, oldest first: direction 0 gives the newest page (no
     * last_at) or the ones after last_at; direction 1 the ones before last_at. Returned notices become read.
     */
    static Object notices(Req r) {
        String uid = s(me(r), "uid");
        String lastAt = r.p("last_at");
        int limit = Math.max(1, r.num("limit", 20));
        List<JsonObject> all = noticesOf(uid);
        List<JsonObject> picked = new ArrayList<JsonObject>();
        if ("1".equals(r.p("direction"))) {
            for (int i = all.size() - 1; i >= 0 && picked.size() < limit; i--) {
                if (lastAt.isEmpty() || s(all.get(i), "created_at").compareTo(lastAt) < 0) {
                    picked.add(0, all.get(i));
                }
            }
        } else if (lastAt.isEmpty()) {
            picked.addAll(all.subList(Math.max(0, all.size() - limit), all.size()));
        } else {
            for (JsonObject n : all) {
                if (s(n, "created_at").compareTo(lastAt) > 0 && picked.size() < limit) {
                    picked.add(n);
                }
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject n : picked) {
            List<String> readBy = strings(n, "read_by");
            if (!readBy.contains(uid)) {
                readBy.add(uid);
                n.add("read_by", copy(readBy));
            }
            rows.add(o("created_at", s(n, "created_at"), "notice", n.get("notice").deepCopy()));
        }
        return rows;
    }
}
