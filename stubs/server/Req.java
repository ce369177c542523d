// Stand-in for the app's server: one request as the server stand-in received it (host, path, form fields, headers).
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public final byte[] body;
    /** uid of the session named by sid (or X-Token), or null. Set by the dispatcher. */
    String uid;

    Req(String method, String host, String path, String query, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body;
        this.headers.putAll(headers);
        parseForm(query);
        String type = header("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            try {
                parseForm(new String(body, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    public String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The field's value trimmed, or "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public String p(String name, String def) {
        String v = p(name);
        return v.isEmpty() ? def : v;
    }

    public boolean has(String name) {
        return !p(name).isEmpty();
    }

    public int num(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Values of name[0], name[1], ... in index order. */
    public List<String> list(String name) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
            out.add(p(name + "[" + i + "]"));
        }
        return out;
    }

    /** The session user's uid, or null when sid is empty or unknown. */
    public String uid() {
        return uid;
    }

    @Override
    public String toString() {
        return method + " http://" + host + path + " " + params;
    }
}
