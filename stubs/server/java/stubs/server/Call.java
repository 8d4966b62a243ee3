// Part of the stand-in server (StubServer): one request as the handlers read it (path, query,
// JSON or multipart body, the path's numbers) and the JSON responses they give.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Wraps one recorded MockWebServer request. The constructor resolves the path against the base URL
 * and reads the whole body once. The JSON body and the multipart parts are parsed lazily on first
 * use and then cached. Query helpers treat an absent value, an empty one or the text "null" as
 * null. When a number, the JSON or the multipart data cannot be parsed, the helpers throw Fail,
 * which carries a ready 400 response in the backend's error shape. The route's captured ids and
 * the token's user are plain fields set after construction, and the static builders produce the
 * JSON MockResponses the handlers return.
 */
final class Call {

    /** Thrown by a handler to answer at once with the given response. */
    static final class Fail extends RuntimeException {
        final transient MockResponse response;

        Fail(MockResponse response) {
            super(null, null, false, false);
            this.response = response;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** The text of the part; a JSON-encoded string part (Retrofit's @Part String) is unquoted. */
        String text() {
            String s = new String(bytes, StandardCharsets.UTF_8);
            if (contentType != null && contentType.startsWith("application/json")) {
                JsonElement e = JsonParser.parseString(s);
                return e.isJsonPrimitive() ? e.getAsString() : s;
            }
            return s;
        }
    }

    final RecordedRequest raw;
    final String method;
    final String path;
    final HttpUrl url;
    final byte[] body;
    /** The numbers the matched route captured from the path. */
    int[] ids = new int[0];
    /** The user whose token came with the request, or null. */
    Integer user;
    private JsonObject json;
    private Map<String, Part> parts;

    Call(RecordedRequest raw, String base) {
        this.raw = raw;
        this.method = raw.getMethod();
        this.url = HttpUrl.get(base + raw.getPath());
        this.path = "/" + String.join("/", url.pathSegments());
        this.body = raw.getBody().readByteArray();
    }

    int id(int index) {
        return ids[index];
    }

    String header(String name) {
        return raw.getHeader(name);
    }

    String q(String name) {
        String v = url.queryParameter(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    int qi(String name, int fallback) {
        String v = q(name);
        try {
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(error(400, name, "A valid integer is required."));
        }
    }

    Integer qi(String name) {
        return q(name) == null ? null : qi(name, 0);
    }

    Boolean qb(String name) {
        String v = q(name);
        return v == null ? null : v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** A comma list of ints in the query ("1,4" or "1, 4"), or null. */
    List<Integer> qints(String name) {
        String v = q(name);
        if (v == null) return null;
        List<Integer> out = new ArrayList<>();
        for (String s : v.split(",")) {
            if (!s.trim().isEmpty()) {
                try {
                    out.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    throw new Fail(error(400, name, "Enter a list of integers."));
                }
            }
        }
        return out;
    }

    /** The JSON object body (an empty object for an empty body); 400 when it is not JSON. */
    JsonObject json() {
        if (json == null) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            try {
                JsonElement e = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s);
                if (!e.isJsonObject()) throw new IllegalStateException();
                json = e.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(detail(400, "JSON parse error."));
            }
        }
        return json;
    }

    String str(String key) {
        JsonElement e = json().get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    Integer integer(String key) {
        String s = str(key);
        if (s == null || s.isEmpty()) return null;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(error(400, key, "A valid integer is required."));
        }
    }

    /** The multipart/form-data parts by name. */
    Map<String, Part> parts() {
        if (parts == null) {
            parts = new LinkedHashMap<>();
            String type = header("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) throw new Fail(detail(400, "Multipart form parse error - Invalid boundary in multipart: None"));
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            try (MultipartReader reader = new MultipartReader(new Buffer().write(body), boundary)) {
                MultipartReader.Part part;
                while ((part = reader.nextPart()) != null) {
                    String disposition = part.headers().get("Content-Disposition");
                    String name = param(disposition, "name");
                    parts.put(name, new Part(name, param(disposition, "filename"),
                            part.headers().get("Content-Type"), part.body().readByteArray()));
                }
            } catch (IOException | RuntimeException e) {
                throw new Fail(detail(400, "Multipart form parse error."));
            }
        }
        return parts;
    }

    /** The text of a form part, or null when it is absent or empty. */
    String form(String name) {
        Part p = parts().get(name);
        if (p == null) return null;
        String s = p.text();
        return s.isEmpty() ? null : s;
    }

    private static String param(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    // Responses

    static MockResponse json(int code, Object body) {
        String text = body instanceof JsonElement ? StubServer.GSON.toJson((JsonElement) body)
                : StubServer.GSON.toJson(body == null ? JsonNull.INSTANCE : body);
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    static MockResponse ok(Object body) {
        return json(200, body);
    }

    static MockResponse created(Object body) {
        return json(201, body);
    }

    static MockResponse empty(int code) {
        return code == 204 ? new MockResponse().setResponseCode(204) : json(code, new JsonObject());
    }

    /** {"detail": message}, the backend's form for errors without a field. */
    static MockResponse detail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return json(code, o);
    }

    /** {"error": {field: message}}, the backend's form for field errors. */
    static MockResponse error(int code, String field, String message) {
        JsonObject fields = new JsonObject();
        fields.addProperty(field, message);
        JsonObject o = new JsonObject();
        o.add("error", fields);
        return json(code, o);
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
