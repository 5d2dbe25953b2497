// Stand-in for the DRS server's JSON replies (part of the stand-in server, see DrsServer).
package drs.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One JSON reply: "result":[{"success"}], "result_text":[{"success_message"}] and the arrays a
 * handler names, present (empty) even when the answer is "false". Written as ASCII JSON.
 */
final class Reply {
    private final Map<String, Object> body = new LinkedHashMap<>();

    /** A "false" reply with an empty message and an empty array for each name. */
    Reply(String... arrays) {
        status(false, "");
        for (String a : arrays) body.put(a, new ArrayList<Object>());
    }

    Reply ok(String message) {
        return status(true, message);
    }

    Reply fail(String message) {
        return status(false, message);
    }

    boolean isOk() {
        return "true".equals(((Map<?, ?>) ((List<?>) body.get("result")).get(0)).get("success"));
    }

    /** The number of rows in the array named key (0 when it is no array). */
    int size(String key) {
        Object v = body.get(key);
        return v instanceof List ? ((List<?>) v).size() : 0;
    }

    /** A plain value (String) or an object (Map) under key. */
    Reply set(String key, Object value) {
        body.put(key, value);
        return this;
    }

    /** Adds a row to the array named key. */
    @SuppressWarnings("unchecked")
    Reply add(String key, Map<String, String> row) {
        ((List<Object>) body.computeIfAbsent(key, k -> new ArrayList<Object>())).add(row);
        return this;
    }

    // FO_AddSiteDetailsActivity reads success_message from "result" too, so both carry it.
    private Reply status(boolean ok, String message) {
        body.put("result", List.of(row("success", ok ? "true" : "false", "success_message", message)));
        body.put("result_text", List.of(row("success_message", message)));
        return this;
    }

    /** An ordered row from key, value pairs. */
    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    String json() {
        StringBuilder sb = new StringBuilder();
        write(sb, body);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else {
            String s = v == null ? "" : v.toString();
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
