// Stand-in for the app's server: its in-memory data, seeded from stubs/server/store.json at start.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The root is a JSON object of named arrays ("users", "projects", "orders", ...) plus a few
 * objects ("version", "sessions", "codes"). Routes read and change it under the lock of this
 * object; tests may read and change it too (synchronize on it while the app is running).
 */
public class Store {

    public final JsonObject root;
    /** Files uploaded through the Qiniu endpoint, by key. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Upload tokens handed out by /app/qiniutoken. */
    public final Set<String> uploadTokens = Collections.synchronizedSet(new HashSet<String>());
    private final Random random = new Random();

    Store(JsonObject root) {
        this.root = root;
    }

    /** Finds a file by its path relative to the working directory or one of its parents. */
    static File locate(String relative) {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, relative);
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("server stand-in: cannot find " + relative
                + " from " + System.getProperty("user.dir"));
    }

    static Store load() {
        File f = locate("stubs/server/store.json");
        try (Reader in = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            JsonReader reader = new JsonReader(in);
            reader.setLenient(true); // the file starts with a comment
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            resolveTimes(root, System.currentTimeMillis() / 1000);
            return new Store(root);
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in: cannot read " + f, e);
        }
    }

    private static final Pattern TIME = Pattern.compile("now(?:([+-]\\d+(?:\\.\\d+)?)([dhm]))?");

    /** Seed times are written "now", "now-3d", "now+12.5d", "now-2h"; they become epoch seconds. */
    private static void resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String t = time(v.getAsString(), now);
                    if (t != null) {
                        entry.setValue(new JsonPrimitive(t));
                    }
                } else {
                    resolveTimes(v, now);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String t = time(v.getAsString(), now);
                    if (t != null) {
                        a.set(i, new JsonPrimitive(t));
                    }
                } else {
                    resolveTimes(v, now);
                }
            }
        }
    }

    private static String time(String s, long now) {
        Matcher m = TIME.matcher(s);
        if (!m.matches()) {
            return null;
        }
        if (m.group(1) == null) {
            return String.valueOf(now);
        }
        double n = Double.parseDouble(m.group(1));
        int unit = "d".equals(m.group(2)) ? 86400 : "h".equals(m.group(2)) ? 3600 : 60;
        return String.valueOf(now + (long) (n * unit));
    }

    // ---- generic access ----

    public synchronized JsonArray arr(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(name, e);
        }
        return e.getAsJsonArray();
    }

    public synchronized JsonObject obj(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            root.add(name, e);
        }
        return e.getAsJsonObject();
    }

    public synchronized List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    public synchronized List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : all(name)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** First item of the array whose field equals value, or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : all(name)) {
            if (value.equals(s(o, field))) {
                return o;
            }
        }
        return null;
    }

    public synchronized boolean remove(String name, JsonObject item) {
        return arr(name).remove(item);
    }

    /** One more than the largest numeric value of the field in the array. */
    public synchronized String nextId(String name, String field) {
        long max = 0;
        for (JsonObject o : all(name)) {
            try {
                max = Math.max(max, Long.parseLong(s(o, field)));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- users, sessions, codes ----

    public JsonObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** Prefixes compare without "+" and spaces; an empty one means +86. */
    public static String prefix(String p) {
        String d = p == null ? "" : p.replace("+", "").replace(" ", "");
        return d.isEmpty() ? "86" : d;
    }

    public synchronized JsonObject userByPhone(String mobilePrefix, String phone) {
        for (JsonObject u : all("users")) {
            if (s(u, "phone").equals(phone) && prefix(s(u, "mobile_prefix")).equals(prefix(mobilePrefix))) {
                return u;
            }
        }
        return null;
    }

    /** Starts a session for the user and returns its sid. */
    public synchronized String newSession(String uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        obj("sessions").addProperty(sid, uid);
        return sid;
    }

    public synchronized String uidForSid(String sid) {
        if (sid == null || sid.isEmpty()) {
            return null;
        }
        JsonElement e = obj("sessions").get(sid);
        return e == null ? null : e.getAsString();
    }

    /** Makes and keeps a 6-digit SMS code for (prefix, phone, type). */
    public synchronized String newCode(String mobilePrefix, String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        obj("codes").addProperty(prefix(mobilePrefix) + " " + phone + " " + type, code);
        return code;
    }

    /** The last code sent for (prefix, phone, type), or null. */
    public synchronized String code(String mobilePrefix, String phone, String type) {
        JsonElement e = obj("codes").get(prefix(mobilePrefix) + " " + phone + " " + type);
        return e == null ? null : e.getAsString();
    }

    public synchronized void useCode(String mobilePrefix, String phone, String type) {
        obj("codes").remove(prefix(mobilePrefix) + " " + phone + " " + type);
    }

    // ---- small JSON helpers ----

    /** The field as a string, "" when absent or null. */
    public static String s(JsonObject o, String field) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static List<String> strings(JsonObject o, String field) {
        List<String> out = new ArrayList<String>();
        if (o != null && o.has(field) && o.get(field).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(field)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    public static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    public static JsonArray jsonArray(List<JsonObject> values) {
        JsonArray a = new JsonArray();
        for (JsonObject v : values) {
            a.add(v);
        }
        return a;
    }

    /** A new object with the given fields copied from src (absent ones left out). */
    public static JsonObject pick(JsonObject src, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            if (src != null && src.has(f)) {
                o.add(f, src.get(f).deepCopy());
            }
        }
        return o;
    }

    /** Builds an object from name, value pairs (values: String, Number, Boolean, JsonElement). */
    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) {
                continue;
            }
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, String.valueOf(v));
            }
        }
        return o;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
