// Stand-in for the app's server: start-up, account and profile routes (version, banner, upload token, SMS code,
// register, login, password, profile, certification, country prefixes and regions).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

import static server.Api.*;
import static server.Store.o;
import static server.Store.s;

class AccountRoutes {

    static void register() {
        on("/version", AccountRoutes::version);
        on("/v2/searchPlaceHolder", r -> o("content", s(st.obj("settings"), "search_placeholder")));
        on("/banner", r -> st.arr("banners").deepCopy());
        on("/app/qiniutoken", AccountRoutes::qiniuToken);
        on("/user/sendcode", AccountRoutes::sendCode);
        on("/user/register", AccountRoutes::register);
        on("/user/login", AccountRoutes::login);
        on("/user/changepwd", AccountRoutes::changePassword);
        on("/v2/get_country_mobile_prefix_list", r -> st.arr("country_prefixes").deepCopy());
        on("/app/devicetoken", AccountRoutes::deviceToken);
        on("/User/contactsync", AccountRoutes::contactSync);
        on("/user/show", AccountRoutes::show);
        on("/user/modify", AccountRoutes::modify);
        on("/user/verify", AccountRoutes::verify);
        on("/user/upload", AccountRoutes::uploadHead);
        on("/user/check/certificate", AccountRoutes::checkCertificate);
        on("/certificate/person", AccountRoutes::certificatePerson);
        on("/v2/applyBhLevel", AccountRoutes::applyLevel);
        on("/v2/bhLevelStatus", AccountRoutes::levelStatus);
        on("/v2/nextList", r -> st.arr("level_texts").deepCopy());
        on("/invite/send", AccountRoutes::invite);
        on("/v2/getCountryAddress", r -> regions("0"));
        on("/v2/getProvinceAddress", r -> regions(need(r, "id")));
        on("/v2/getCityAddress", r -> regions(need(r, "id")));
    }

    /** No update unless the store holds a version newer than the one the app sends. */
    static Object version(Req r) {
        JsonObject latest = st.obj("version");
        if (compareVersions(s(latest, "version_name"), r.p("version", "0")) <= 0) {
            throw fail("no update");
        }
        return latest.deepCopy();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String n) {
        try {
            return Integer.parseInt(n.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Object qiniuToken(Req r) {
        me(r);
        String token = "upload-" + UUID.randomUUID();
        st.uploadTokens.add(token);
        return o("qiniu_token", token);
    }

    // ---- SMS code, register, login, password ----

    static Object sendCode(Req r) {
        String phone = need(r, "phone");
        String prefix = r.p("mobile_prefix");
        String type = r.p("type", "1");
        JsonObject user = st.userByPhone(prefix, phone);
        if ("1".equals(type) && user != null) {
            throw fail("该手机号已注册");
        }
        if ("2".equals(type) && user == null) {
            throw fail("该手机号未注册");
        }
        String code = st.newCode(prefix, phone, type);
        StubServer.note("sms code for +" + Store.prefix(prefix) + " " + phone + " (type " + type + "): " + code);
        return ok("验证码已发送", null);
    }

    private static void checkCode(Req r, String prefix, String phone, String type) {
        String sent = st.code(prefix, phone, type);
        if (sent == null || !sent.equals(r.p("code"))) {
            throw fail("验证码错误");
        }
    }

    private static String newPassword(Req r) {
        String password = decrypt(r.p("password"));
        if (password.length() < 6 || password.length() > 20) {
            throw fail("密码长度请限制在6-20位");
        }
        return password;
    }

    static Object register(Req r) {
        String phone = need(r, "phone");
        String prefix = r.p("mobile_prefix");
        if (st.userByPhone(prefix, phone) != null) {
            throw fail("该手机号已注册");
        }
        checkCode(r, prefix, phone, "1");
        String password = newPassword(r);
        st.useCode(prefix, phone, "1");
        String uid = nextUid();
        JsonObject u = o("uid", uid, "phone", phone, "mobile_prefix", "+" + Store.prefix(prefix),
                "password", password, "name", "用户" + tail(phone), "realname", "", "level", "0",
                "apply_status", "0", "headimg", "http://img.app-service.example/avatar/default.png",
                "quaroraID", "", "city", "", "province", "", "cover", "", "description", "",
                "invite_type", "0", "modify_count", "0", "signature", "", "social_status", "0", "suggest", "0",
                "cert_status", "0", "is_free", "1", "wallet_amount", "0.00");
        st.arr("users").add(u);
        return withSession(u);
    }

    /** Ordinary accounts have 5-digit uids; the support accounts' ids are left out of the count. */
    static String nextUid() {
        long max = 10000;
        for (JsonObject u : st.all("users")) {
            String uid = s(u, "uid");
            if (uid.matches("\\d{5}")) {
                max = Math.max(max, Long.parseLong(uid));
            }
        }
        return String.valueOf(max + 1);
    }

    static Object login(Req r) {
        JsonObject u = st.userByPhone(r.p("mobile_prefix"), need(r, "phone"));
        if (u == null || !s(u, "password").equals(decrypt(r.p("password")))) {
            throw fail("手机号或密码错误");
        }
        return withSession(u);
    }

    private static JsonObject withSession(JsonObject u) {
        JsonObject info = userInfo(u, true);
        info.addProperty("sid", st.newSession(s(u, "uid")));
        return info;
    }

    /** Reset by SMS code: phone as sent (ForgetFragment) or the session's (ModifyPwdActivity). */
    static Object changePassword(Req r) {
        String prefix = r.p("mobile_prefix");
        JsonObject u;
        if (r.has("phone")) {
            u = st.userByPhone(prefix, r.p("phone"));
        } else {
            u = me(r);
            prefix = s(u, "mobile_prefix");
        }
        if (u == null) {
            throw fail("该手机号未注册");
        }
        checkCode(r, prefix, s(u, "phone"), "2");
        String password = newPassword(r);
        st.useCode(prefix, s(u, "phone"), "2");
        u.addProperty("password", password);
        return ok("密码修改成功", null);
    }

    /** The password as the app sends it: RSA (PKCS#1 v1.5) with the asset's public key, Base64. */
    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static PrivateKey key;

    private static synchronized PrivateKey privateKey() throws Exception {
        if (key == null) {
            String pem = new String(Files.readAllBytes(Store.locate("stubs/server/rsa_private_key.pem").toPath()),
                    StandardCharsets.US_ASCII);
            String body = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27,
                    pem.indexOf("-----END PRIVATE KEY-----")).replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
        }
        return key;
    }

    // ---- device and contacts ----

    static Object deviceToken(Req r) {
        JsonObject u = me(r);
        u.addProperty("device_token", r.p("deviceToken"));
        u.addProperty("platform", r.p("platform"));
        return null;
    }

    static Object contactSync(Req r) {
        JsonObject u = me(r);
        u.add("contact_uids", copy(r.list("contact_uids")));
        return null;
    }

    // ---- profile ----

    /** SingerInfo {userinfo, rolelist, timeline, assistant, is_cooperate, cooprate} of uid (default: me). */
    static Object show(Req r) {
        String uid = r.has("uid") ? r.p("uid") : me(r).get("uid").getAsString();
        JsonObject u = st.user(uid);
        if (u == null) {
            throw fail("用户不存在");
        }
        JsonObject o = new JsonObject();
        o.add("userinfo", userInfo(u, uid.equals(r.uid())));
        o.add("rolelist", roleList(uid));
        o.add("timeline", PeopleRoutes.timeline(uid, null));
        o.add("assistant", o("uid", s(st.obj("settings"), "assistant_uid")));
        boolean cooperated = false;
        JsonArray coop = new JsonArray();
        for (JsonObject c : cooperators(uid)) {
            coop.add(brief(c));
            cooperated |= s(c, "uid").equals(r.uid());
        }
        o.addProperty("is_cooperate", cooperated ? "1" : "0");
        o.add("cooprate", coop);
        return o;
    }

    /** Changes realname, name or quaroraID; answers {uid: UserInfo}. */
    static Object modify(Req r) {
        JsonObject u = me(r);
        if (r.has("quaroraID")) {
            String id = r.p("quaroraID");
            if (!id.matches("[A-Za-z][A-Za-z0-9]{3,15}")) {
                throw fail("应为字母和数字组成不能以数字开头且必须大于4小于16");
            }
            JsonObject other = st.find("users", "quaroraID", id);
            if (other != null && other != u) {
                throw fail("该ID已被占用");
            }
            u.addProperty("quaroraID", id);
            u.addProperty("modify_count", String.valueOf(Integer.parseInt(s(u, "modify_count").isEmpty()
                    ? "0" : s(u, "modify_count")) + 1));
        }
        for (String field : new String[]{"realname", "name"}) {
            if (r.params.containsKey(field)) {
                String v = r.p(field);
                if (v.length() < 2 || v.length() > 32) {
                    throw fail("名称长度应为2-32个字符");
                }
                u.addProperty(field, v);
            }
        }
        JsonObject data = new JsonObject();
        data.add(s(u, "uid"), userInfo(u, true));
        return ok("修改成功", data);
    }

    /** The old musician check: keeps the name and marks a pending application. */
    static Object verify(Req r) {
        JsonObject u = me(r);
        u.addProperty("realname", need(r, "realname"));
        if ("0".equals(s(u, "apply_status")) && !isBehinder(s(u, "level"))) {
            u.addProperty("apply_status", "1");
        }
        return ok("已提交认证", null);
    }

    /** New avatar: image_path is the last segment of the key uploaded to Qiniu. */
    static Object uploadHead(Req r) {
        JsonObject u = me(r);
        String name = need(r, "image_path");
        u.addProperty("headimg", "http://img.app-service.example/" + uploadedKey(name, "head/"));
        return ok("头像已更新", o("headimg", s(u, "headimg")));
    }

    /** The key of an uploaded file ending in name (preferring the folder), else the name itself. */
    static String uploadedKey(String name, String folder) {
        String found = null;
        synchronized (st.files) {
            for (String key : st.files.keySet()) {
                if (key.equals(name) || key.endsWith("/" + name)) {
                    if (found == null || key.startsWith(folder)) {
                        found = key;
                    }
                }
            }
        }
        return found != null ? found : folder + name;
    }

    /** {cert_status ("0" none, "1" verified), cert {name, no}}. */
    static Object checkCertificate(Req r) {
        JsonObject u = me(r);
        String status = s(u, "cert_status").isEmpty() ? "0" : s(u, "cert_status");
        JsonObject o = o("cert_status", status);
        if ("1".equals(status)) {
            o.add("cert", o("name", s(u, "cert_name"), "no", mask(s(u, "cert_no"))));
        } else {
            o.add("cert", o("name", "", "no", ""));
        }
        return o;
    }

    private static String mask(String no) {
        String digits = no.replace(" ", "");
        if (digits.length() <= 8) {
            return digits;
        }
        return digits.substring(0, 4) + "**********" + digits.substring(digits.length() - 4);
    }

    /** Real-name check: all fields and the three uploaded photos; the stand-in accepts at once. */
    static Object certificatePerson(Req r) {
        JsonObject u = me(r);
        String name = need(r, "name");
        String no = need(r, "card_no").replace(" ", "");
        String expired = need(r, "expired_at");
        for (String photo : new String[]{"photo", "card_front", "card_back"}) {
            need(r, photo);
        }
        if (!no.matches("\\d{17}[0-9Xx]|\\d{15}")) {
            throw fail("身份证号码格式不正确");
        }
        u.addProperty("cert_status", "1");
        u.addProperty("cert_name", name);
        u.addProperty("cert_no", no);
        u.addProperty("cert_expired_at", expired);
        u.add("cert_photos", strs(uploadedKey(r.p("photo"), "cert/"), uploadedKey(r.p("card_front"), "cert/"),
                uploadedKey(r.p("card_back"), "cert/")));
        return ok("提交成功", null);
    }

    /** NEXT / PRO application: stage name, role and one of the songs crediting the user. */
    static Object applyLevel(Req r) {
        JsonObject u = me(r);
        String type = need(r, "type");
        if (!"next".equals(type) && !"pro".equals(type)) {
            throw fail("认证类型不正确");
        }
        need(r, "stage_name");
        need(r, "role_name");
        JsonObject song = st.find("songs", "song_id", need(r, "song_id"));
        if (song == null) {
            throw fail("作品不存在");
        }
        String level = s(u, "level");
        if ("next".equals(type) ? isBehinder(level) : "1".equals(level) || "5".equals(level)) {
            throw fail("您已经通过该认证");
        }
        if (!"0".equals(s(u, "apply_status")) && !s(u, "apply_status").isEmpty()) {
            throw fail("认证进行中，请耐心等待");
        }
        u.addProperty("apply_status", "next".equals(type) ? "1" : "2");
        u.add("apply", o("type", type, "stage_name", r.p("stage_name"), "song_id", r.p("song_id"),
                "role_name", r.p("role_name")));
        return ok("申请已提交", null);
    }

    static Object levelStatus(Req r) {
        JsonObject u = me(r);
        return o("apply_status", s(u, "apply_status"), "leve", s(u, "level"), "display_name", displayName(u));
    }

    static Object invite(Req r) {
        JsonObject u = me(r);
        String name = need(r, "name");
        String id = need(r, "id");
        String inviteId = st.nextId("invites", "id");
        st.arr("invites").add(o("id", inviteId, "from_uid", s(u, "uid"), "name", name, "song_id", id));
        return o("invite_url", "http://www.app.example/m/invite/" + inviteId);
    }

    /** Children of a region: [{id, name, children ("1" when it has its own children)}]. */
    static JsonElement regions(String parent) {
        JsonArray a = new JsonArray();
        for (JsonObject region : st.where("regions", x -> s(x, "parent_id").equals(parent))) {
            String id = s(region, "id");
            List<JsonObject> kids = st.where("regions", x -> s(x, "parent_id").equals(id));
            a.add(o("id", id, "name", s(region, "name"), "children", kids.isEmpty() ? "0" : "1"));
        }
        return a;
    }
}
