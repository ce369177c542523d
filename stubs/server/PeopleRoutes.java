// Stand-in for the app's server: people and works routes (explore, trends, people lists, timelines,
// co-operators, search, play, like, claim roles).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Api.*;
import static server.Store.o;
import static server.Store.pick;
import static server.Store.s;
import static server.Store.strings;

class PeopleRoutes {

    static void register() {
        on("/found", PeopleRoutes::found);
        on("/user/trend", r -> pageArray(trends(r.uid()), r, "start"));
        on("/user/list", PeopleRoutes::userList);
        on("/user/timeline", PeopleRoutes::userTimeline);
        on("/user/cooperate", PeopleRoutes::cooperate);
        on("/user/showcooperates", PeopleRoutes::showCooperates);
        on("/search", PeopleRoutes::search);
        on("/v2/searchSongs", PeopleRoutes::searchSongs);
        on("/work/play", PeopleRoutes::play);
        on("/work/like", PeopleRoutes::like);
        on("/work/like/my", PeopleRoutes::myLikes);
        on("/work/show", PeopleRoutes::showWork);
        on("/work/role/modify", PeopleRoutes::modifyRoles);
        on("/user/topusedrole", PeopleRoutes::topUsedRoles);
    }

    static JsonObject song(String id) {
        JsonObject song = st.find("songs", "song_id", id);
        if (song == null) {
            throw fail("作品不存在");
        }
        return song;
    }

    /** {trend: the 5 newest trends, singerlist, producerlist}. */
    static Object found(Req r) {
        List<JsonObject> trends = trends(r.uid());
        return o("trend", Store.jsonArray(trends.subList(0, Math.min(5, trends.size()))),
                "singerlist", Store.jsonArray(people("歌手")),
                "producerlist", Store.jsonArray(people("制作人")));
    }

    /** "X took role R on song S", one per credit, newest songs first. */
    static List<JsonObject> trends(String viewer) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject song : newestFirst(st.all("songs"))) {
            for (JsonElement e : song.getAsJsonArray("credits")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject u = st.user(s(c, "uid"));
                if (u == null) {
                    continue;
                }
                JsonObject person = brief(u);
                person.addProperty("name", s(u, "name"));
                out.add(o("msg", "担任了" + s(c, "role"), "person", person, "song", trendSong(song, viewer)));
            }
        }
        return out;
    }

    static JsonObject trendSong(JsonObject song, String viewer) {
        return o("songID", s(song, "song_id"), "songName", s(song, "song_name"), "singerGroup", singerGroup(song),
                "like", liked(song, viewer) ? "1" : "0", "like_count", strings(song, "like_uids").size(),
                "album_img", s(song, "album_img"), "is_alone", s(song, "is_alone"));
    }

    static List<JsonObject> newestFirst(List<JsonObject> songs) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(songs);
        sorted.sort((a, b) -> s(b, "issue_time").compareTo(s(a, "issue_time")));
        return sorted;
    }

    /** Producer rows {uid, displayname, headimg, rolename[], work_list[{name, icon, song_id}]}. */
    static List<JsonObject> people(String role) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : st.all("users")) {
            String uid = s(u, "uid");
            Map<String, Integer> roles = rolesOf(uid);
            if (roles.isEmpty() || (!role.isEmpty() && !roles.containsKey(role))) {
                continue;
            }
            JsonArray works = new JsonArray();
            for (JsonObject song : songsOf(uid)) {
                works.add(o("name", s(song, "song_name"), "icon", s(song, "album_img"), "song_id", s(song, "song_id")));
            }
            out.add(o("uid", uid, "displayname", displayName(u), "headimg", s(u, "headimg"), "level", s(u, "level"),
                    "rolename", copy(new ArrayList<String>(roles.keySet())), "work_list", works));
        }
        return out;
    }

    static Object userList(Req r) {
        List<JsonObject> list = people(r.p("role"));
        if (!"all".equals(r.p("sort", "all"))) {
            list.sort((a, b) -> b.getAsJsonArray("work_list").size() - a.getAsJsonArray("work_list").size());
        }
        return pageArray(list, r, "start");
    }

    /**
     * TimelineInfo[] of the user's songs grouped by album, newest first:
     * {album_title, album_id, issutime, album_icon, singers[], songs[{song_id, song_name, song_sort, role_names[]}]}.
     */
    static JsonArray timeline(String uid, String roleName) {
        Map<String, JsonObject> albums = new LinkedHashMap<String, JsonObject>();
        for (JsonObject song : newestFirst(songsOf(uid))) {
            List<String> roles = roleNames(song, uid);
            if (roleName != null && !roles.contains(roleName)) {
                continue;
            }
            String albumId = s(song, "album_id");
            JsonObject album = albums.get(albumId);
            if (album == null) {
                album = o("album_title", s(song, "album_name"), "album_id", albumId,
                        "issutime", s(song, "issue_time"), "album_icon", s(song, "album_img"),
                        "singers", song.get("singer").deepCopy(), "songs", new JsonArray(),
                        "is_alone", s(song, "is_alone"));
                albums.put(albumId, album);
            }
            album.getAsJsonArray("songs").add(o("song_id", s(song, "song_id"), "song_name", s(song, "song_name"),
                    "song_sort", s(song, "song_sort"), "role_names", copy(roles), "is_alone", s(song, "is_alone")));
        }
        JsonArray a = new JsonArray();
        for (JsonObject album : albums.values()) {
            a.add(album);
        }
        return a;
    }

    /** {timeline: [...]} of uid for one role (roleid from the role list; empty: all roles). */
    static Object userTimeline(Req r) {
        String uid = need(r, "uid");
        String roleName = null;
        if (r.has("roleid")) {
            JsonObject role = st.find("roles", "id", r.p("roleid"));
            roleName = role == null ? r.p("roleid") : s(role, "name");
        }
        JsonArray all = timeline(uid, roleName);
        List<JsonObject> albums = new ArrayList<JsonObject>();
        for (JsonElement e : all) {
            albums.add(e.getAsJsonObject());
        }
        return o("timeline", pageArray(albums, r, "start"));
    }

    /** Cooperator rows of uid (default: me). */
    static Object cooperate(Req r) {
        String uid = r.has("uid") ? r.p("uid") : s(me(r), "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> mine = r.uid() == null ? new ArrayList<JsonObject>() : cooperators(r.uid());
        for (JsonObject u : cooperators(uid)) {
            JsonArray roles = new JsonArray();
            for (String role : rolesOf(s(u, "uid")).keySet()) {
                roles.add(o("role_name", role));
            }
            JsonArray works = new JsonArray();
            for (JsonObject song : songsOf(s(u, "uid"))) {
                if (!roleNames(song, uid).isEmpty()) {
                    works.add(o("song_id", s(song, "song_id"), "song_name", s(song, "song_name"),
                            "album_name", s(song, "album_name"), "album_icon", s(song, "album_img")));
                }
            }
            JsonObject row = brief(u);
            row.addProperty("is_cooperate", mine.contains(u) || s(u, "uid").equals(r.uid()) ? "1" : "0");
            row.add("rolelist", roles);
            row.add("worklist", works);
            rows.add(row);
        }
        return pageArray(rows, r, "start");
    }

    static Object showCooperates(Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject u : cooperators(s(me(r), "uid"))) {
            rows.add(brief(u));
        }
        return pageArray(rows, r, "start");
    }

    // ---- search ----

    private static boolean matches(String q, String... texts) {
        String needle = q.toLowerCase();
        for (String t : texts) {
            if (t.toLowerCase().contains(needle)) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> findSongs(String q, String viewer) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject song : st.all("songs")) {
            if (matches(q, s(song, "song_name"), s(song, "album_name"), singerGroup(song))) {
                out.add(songRow(song, viewer));
            }
        }
        return out;
    }

    /** A song as SearchSongInfo / AlbumSong / SongV2 read it. */
    static JsonObject songRow(JsonObject song, String viewer) {
        JsonObject o = pick(song, "song_id", "song_name", "album_id", "album_name", "album_img", "singer", "is_alone");
        o.addProperty("is_claimed", song.getAsJsonArray("credits").size() > 0 ? "1" : "0");
        o.addProperty("is_verify", st.where("users", u -> u.has("apply")
                && s(u.getAsJsonObject("apply"), "song_id").equals(s(song, "song_id"))).isEmpty() ? "0" : "1");
        List<String> team = new ArrayList<String>();
        for (JsonElement e : song.getAsJsonArray("credits")) {
            JsonObject u = st.user(s(e.getAsJsonObject(), "uid"));
            if (u != null && !team.contains(displayName(u))) {
                team.add(displayName(u));
            }
        }
        o.add("team_list", copy(team));
        return o;
    }

    static Object search(Req r) {
        String q = r.p("q");
        if ("vip".equals(r.p("t"))) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject u : st.all("users")) {
                if (!isBehinder(s(u, "level")) && rolesOf(s(u, "uid")).isEmpty()) {
                    continue;
                }
                if (matches(q, displayName(u), s(u, "quaroraID"), s(u, "description"))) {
                    JsonObject row = brief(u);
                    row.add("roleList", roleList(s(u, "uid")));
                    rows.add(row);
                }
            }
            return pageArray(rows, r, "start");
        }
        return pageArray(findSongs(q, r.uid()), r, "start");
    }

    /** {song: [...], song_has_more} paged by "page". */
    static Object searchSongs(Req r) {
        List<JsonObject> all = findSongs(r.p("q"), r.uid());
        int page = Math.max(1, r.num("page", 1));
        int limit = Math.max(1, r.num("limit", 20));
        List<JsonObject> rows = page(all, r, "page");
        return o("song", Store.jsonArray(rows), "song_has_more", page * limit < all.size() ? "1" : "0");
    }

    // ---- play, like ----

    static Object play(Req r) {
        JsonObject song = song(need(r, "id"));
        song.addProperty("play_count", String.valueOf(parseInt(s(song, "play_count")) + 1));
        return o("url", s(song, "url"), "lyric_content", s(song, "lyric"));
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** status 1 likes, 0 unlikes; answers the new count. */
    static Object like(Req r) {
        String uid = s(me(r), "uid");
        JsonObject song = song(need(r, "id"));
        List<String> likes = strings(song, "like_uids");
        likes.remove(uid);
        if ("1".equals(r.p("status"))) {
            likes.add(uid);
        }
        song.add("like_uids", copy(likes));
        return ok("1".equals(r.p("status")) ? "已喜欢" : "已取消", o("like", "1".equals(r.p("status")) ? "1" : "0",
                "like_count", likes.size()));
    }

    static Object myLikes(Req r) {
        String uid = s(me(r), "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject song : st.all("songs")) {
            if (strings(song, "like_uids").contains(uid)) {
                rows.add(o("id", s(song, "song_id"), "icon", s(song, "album_img"), "name", s(song, "song_name"),
                        "singer", singerGroup(song)));
            }
        }
        return pageArray(rows, r, "start");
    }

    /** SongDetail {song, album, team[{title, data[Role]}], album_style[], roleList[]}. */
    static Object showWork(Req r) {
        JsonObject song = song(need(r, "id"));
        JsonObject o = new JsonObject();
        o.add("song", o("id", s(song, "song_id"), "name", s(song, "song_name"), "singerGroup", singerGroup(song),
                "like", liked(song, r.uid()) ? "1" : "0", "like_count", strings(song, "like_uids").size(),
                "is_alone", s(song, "is_alone"), "url", s(song, "url"), "lyric_content", s(song, "lyric"),
                "album_img", s(song, "album_img")));
        o.add("album", o("id", s(song, "album_id"), "name", s(song, "album_name"), "icon", s(song, "album_img"),
                "original_icon", s(song, "album_img")));
        Map<String, JsonArray> byRole = new LinkedHashMap<String, JsonArray>();
        for (JsonElement e : song.getAsJsonArray("credits")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject u = st.user(s(c, "uid"));
            if (u == null) {
                continue;
            }
            if (!byRole.containsKey(s(c, "role"))) {
                byRole.put(s(c, "role"), new JsonArray());
            }
            JsonObject role = brief(u);
            role.addProperty("rolename", s(c, "role"));
            byRole.get(s(c, "role")).add(role);
        }
        JsonArray team = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byRole.entrySet()) {
            team.add(o("title", e.getKey(), "data", e.getValue()));
        }
        o.add("team", team);
        o.add("album_style", song.has("album_style") ? song.get("album_style").deepCopy() : new JsonArray());
        o.add("roleList", copy(r.uid() == null ? new ArrayList<String>() : roleNames(song, r.uid())));
        return o;
    }

    /** Sets the roles the user held on the song (rolename: comma list; empty removes the claim). */
    static Object modifyRoles(Req r) {
        String uid = s(me(r), "uid");
        JsonObject song = song(need(r, "id"));
        JsonArray credits = new JsonArray();
        for (JsonElement e : song.getAsJsonArray("credits")) {
            if (!s(e.getAsJsonObject(), "uid").equals(uid)) {
                credits.add(e);
            }
        }
        for (String role : Arrays.asList(r.p("rolename").split(","))) {
            if (!role.trim().isEmpty()) {
                credits.add(o("uid", uid, "role", role.trim()));
                roleId(role.trim());
            }
        }
        song.add("credits", credits);
        return ok("认领成功", null);
    }

    /** {user: roles I have used, system: the common roles I have not}. */
    static Object topUsedRoles(Req r) {
        String uid = s(me(r), "uid");
        List<String> used = new ArrayList<String>(rolesOf(uid).keySet());
        List<String> system = new ArrayList<String>();
        for (JsonObject role : st.all("roles")) {
            if (!used.contains(s(role, "name"))) {
                system.add(s(role, "name"));
            }
        }
        return o("user", copy(used), "system", copy(system));
    }
}
