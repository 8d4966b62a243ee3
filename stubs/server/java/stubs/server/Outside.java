// Part of the stand-in server (StubServer): the outside services the app calls, on the same port.
//   POST /language/translate/v2[?key&q&target&source&format]  word-by-word translation over data/words.tsv
//   POST /language/translate/v2/detect[?key&q]                 the language whose word list the words belong to
//   POST /v1/url {branch_key, data}  -> {"url": "<server>/l/<id>"};  GET /l/<id> redirects (or JSON with ?format=json)
//   POST /v1/install, /v1/open  the Branch SDK's session: the data of the /l/<id> link the app was opened with; /v1/close
//   /s3/<bucket>/<key>  path-style S3: PUT (also aws-chunked bodies), GET, HEAD, DELETE, multipart uploads
//   GET /places/autocomplete?input=, GET /places/details?place_id=  over data/places.json
//   GET /geo/json/  the IP country lookup;  GET /media/<name>  files uploaded to the backend
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class Outside {

    /** A stored file: S3 object or uploaded media. */
    static final class Blob {
        final String contentType;
        final byte[] bytes;

        Blob(String contentType, byte[] bytes) {
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern WORD = Pattern.compile("\\p{L}+(?:'\\p{L}+)?");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    private final String[] languages;
    private final List<String[]> words = new ArrayList<>();
    private final JsonArray places;
    private final Map<String, JsonObject> links = new ConcurrentHashMap<>();
    private final Map<String, Blob> objects = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private final Map<String, Blob> media = new ConcurrentHashMap<>();
    private final AtomicInteger mediaSeq = new AtomicInteger(1);

    Outside(StubServer server) {
        this.server = server;
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(data("words.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        languages = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) words.add(line.split("\t"));
        places = JsonParser.parseReader(new InputStreamReader(data("places.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static InputStream data(String name) {
        InputStream in = StubServer.class.getResourceAsStream("data/" + name);
        if (in == null) throw new IllegalStateException("stubs/server/data/" + name + " is not on the class path");
        return in;
    }

    MockResponse handle(Call c) {
        String p = c.path;
        if (p.startsWith("/s3/")) return s3(c, p.substring(4));
        if (p.startsWith("/media/") && c.method.equals("GET")) {
            // A "_<w>_<h>" size variant (ImageUrlProcessor) is the stored file as it is.
            Blob b = media.getOrDefault(p.substring(7), media.get(p.substring(7).replaceFirst("_\\d+_\\d+(\\.[^.]*)?$", "$1")));
            return b == null ? Call.detail(404, "Not found.") : blob(b);
        }
        if (p.startsWith("/l/") && c.method.equals("GET")) return link(c, p.substring(3));
        switch (c.method + " " + (p.endsWith("/") ? p.substring(0, p.length() - 1) : p)) {
            case "POST /language/translate/v2": return translate(c);
            case "POST /language/translate/v2/detect": return detect(c);
            case "POST /v1/url": return shortLink(c);
            case "POST /v1/install": case "POST /v1/open": return session(c, p.endsWith("install"));
            case "POST /v1/close": return Call.ok(new JsonObject());
            case "GET /places/autocomplete": return autocomplete(c);
            case "GET /places/details": return placeDetails(c);
            case "GET /geo/json": return geo();
            default: return null;
        }
    }

    /** Keeps an uploaded file and gives its URL on this server. */
    String putMedia(String fileName, String contentType, byte[] bytes) {
        String safe = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = mediaSeq.getAndIncrement() + "-" + safe;
        media.put(name, new Blob(contentType, bytes));
        return server.url() + "/media/" + name;
    }

    /** The S3 object whose key ends with "/" + name (the app uploads chat files as <bucket>/prod/<name>). */
    Blob findObject(String name) {
        for (Map.Entry<String, Blob> e : objects.entrySet()) {
            if (e.getKey().endsWith("/" + name)) return e.getValue();
        }
        return null;
    }

    private static MockResponse blob(Blob b) {
        return new MockResponse().setHeader("Content-Type", b.contentType).setBody(new Buffer().write(b.bytes));
    }

    // Google Translate v2

    /** A parameter from the query, else from a form or JSON body. */
    private static List<String> params(Call c, String name) {
        List<String> values = new ArrayList<>(c.url.queryParameterValues(name));
        values.removeIf(v -> v == null);
        if (values.isEmpty() && c.body.length > 0) {
            String type = String.valueOf(c.header("Content-Type"));
            if (type.startsWith("application/json")) {
                JsonElement e = c.json().get(name);
                if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(v -> values.add(v.getAsString()));
                else if (e != null && !e.isJsonNull()) values.add(e.getAsString());
            } else {
                values.addAll(HttpUrl.get("http://form/?" + new String(c.body, StandardCharsets.UTF_8)).queryParameterValues(name));
            }
        }
        return values;
    }

    private static String param(Call c, String name) {
        List<String> v = params(c, name);
        return v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
    }

    private static MockResponse googleError(int code, String message, String status) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("status", status);
        JsonObject o = new JsonObject();
        o.add("error", error);
        return Call.json(code, o);
    }

    /** "iw" -> "he", "es-mx" -> "es": the column of the word list, or -1. */
    private int column(String code) {
        if (code == null) return -1;
        String c = code.toLowerCase(Locale.ROOT).split("[-_]")[0];
        if (c.equals("iw")) c = "he";
        return Arrays.asList(languages).indexOf(c);
    }

    private MockResponse translate(Call c) {
        // Any non-empty key is accepted here, whereas Google Translate rejects a key that is not
        // valid for an enabled project.
        if (param(c, "key") == null) return googleError(403, "The request is missing a valid API key.", "PERMISSION_DENIED");
        List<String> texts = params(c, "q");
        String target = param(c, "target");
        if (texts.isEmpty()) return googleError(400, "Missing required field q.", "INVALID_ARGUMENT");
        if (target == null) return googleError(400, "Missing required field target.", "INVALID_ARGUMENT");
        String source = param(c, "source");
        int to = column(target);
        if (to < 0) return googleError(400, "Invalid Value: target " + target, "INVALID_ARGUMENT");
        int from = column(source);
        if (source != null && from < 0) return googleError(400, "Invalid Value: source " + source, "INVALID_ARGUMENT");
        JsonArray translations = new JsonArray();
        for (String text : texts) {
            int detected = from >= 0 ? from : detectColumn(text);
            // The "format" parameter is ignored, so with HTML input the tag and attribute names
            // are also matched and may be replaced, unlike the real service, which leaves markup
            // alone when format is html.
            Matcher m = WORD.matcher(text);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String word = m.group();
                String[] row = lookup(word, from);
                // Only single words from the word list are translated, one by one, and a word not
                // in the list is returned unchanged, whereas the real service translates whole
                // sentences.
                String replacement = row == null || to >= row.length ? word : row[to];
                if (row != null && Character.isUpperCase(word.charAt(0)) && !replacement.isEmpty()) {
                    replacement = replacement.substring(0, 1).toUpperCase(Locale.ROOT) + replacement.substring(1);
                }
                m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(out);
            JsonObject t = new JsonObject();
            t.addProperty("translatedText", out.toString());
            if (source == null) t.addProperty("detectedSourceLanguage", languages[detected]);
            translations.add(t);
        }
        server.log("translate to " + target + ": " + texts);
        JsonObject data = new JsonObject();
        data.add("translations", translations);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Call.ok(o);
    }

    /** The word list row holding the word (in the given column, or any when -1). */
    private String[] lookup(String word, int column) {
        for (String[] row : words) {
            for (int i = 0; i < row.length; i++) {
                if ((column < 0 || column == i) && row[i].equalsIgnoreCase(word)) return row;
            }
        }
        return null;
    }

    /** The column whose words the text has most of; with none known, the language its script suggests. */
    private int detectColumn(String text) {
        int[] counts = new int[languages.length];
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            for (String[] row : words) {
                for (int i = 0; i < row.length; i++) {
                    if (row[i].equalsIgnoreCase(m.group())) counts[i]++;
                }
            }
        }
        int best = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0 && (best < 0 || counts[i] > counts[best])) best = i;
        }
        if (best >= 0) return best;
        int hebrew = column("he");
        return hebrew >= 0 && text.codePoints().anyMatch(cp -> Character.UnicodeBlock.of(cp) == Character.UnicodeBlock.HEBREW)
                ? hebrew : Math.max(column("en"), 0);
    }

    private MockResponse detect(Call c) {
        if (param(c, "key") == null) return googleError(403, "The request is missing a valid API key.", "PERMISSION_DENIED");
        List<String> texts = params(c, "q");
        if (texts.isEmpty()) return googleError(400, "Missing required field q.", "INVALID_ARGUMENT");
        JsonArray detections = new JsonArray();
        for (String text : texts) {
            JsonObject d = new JsonObject();
            d.addProperty("language", languages[detectColumn(text)]);
            // These are fixed values, unlike Google's detection, which reports its own computed
            // confidence and reliability for each text.
            d.addProperty("isReliable", false);
            d.addProperty("confidence", 1.0);
            JsonArray one = new JsonArray();
            one.add(d);
            detections.add(one);
        }
        JsonObject data = new JsonObject();
        data.add("detections", detections);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Call.ok(o);
    }

    // Branch

    private MockResponse shortLink(Call c) {
        JsonObject body = c.json();
        // Only the presence of branch_key is checked, not its value, and the error comes back in
        // the Google error shape rather than as a Branch error body.
        if (c.str("branch_key") == null) {
            return googleError(400, "Invalid or missing app id, Branch key, or secret", "INVALID_ARGUMENT");
        }
        String id = randomId(11);
        JsonObject link = new JsonObject();
        link.add("data", body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject());
        link.addProperty("url", server.url() + "/l/" + id);
        links.put(id, link);
        server.log("Branch link " + link.get("url").getAsString() + " for " + link.get("data"));
        JsonObject o = new JsonObject();
        o.addProperty("url", link.get("url").getAsString());
        return Call.ok(o);
    }

    /**
     * The SDK sends the link a VIEW intent opened as android_app_link_url, the one in the "branch" extra (the QR
     * scanner's relaunch) as push_identifier; "data" is a JSON string, as Branch gives it.
     */
    private MockResponse session(Call c, boolean install) {
        if (c.str("branch_key") == null) {
            return googleError(400, "Invalid or missing app id, Branch key, or secret", "INVALID_ARGUMENT");
        }
        String opened = c.str("android_app_link_url") != null ? c.str("android_app_link_url") : c.str("push_identifier");
        String prefix = server.url() + "/l/";
        JsonObject link = opened != null && opened.startsWith(prefix) ? links.get(opened.substring(prefix.length())) : null;
        JsonObject data = link == null ? new JsonObject() : link.getAsJsonObject("data").deepCopy();
        data.addProperty("+clicked_branch_link", link != null);
        data.addProperty("+is_first_session", install);
        if (link != null) data.addProperty("~referring_link", opened);
        String identity = c.str("identity_id") != null ? c.str("identity_id") : randomId(18);
        JsonObject o = new JsonObject();
        o.addProperty("session_id", randomId(18));
        o.addProperty("identity_id", identity);
        o.addProperty("device_fingerprint_id", c.str("device_fingerprint_id") != null ? c.str("device_fingerprint_id") : randomId(18));
        o.addProperty("link", prefix + "?%24identity_id=" + identity);
        o.addProperty("data", data.toString());
        server.log("Branch session " + (link == null ? "without a link" : "for " + opened + ": " + link.get("data")));
        return Call.ok(o);
    }

    private MockResponse link(Call c, String id) {
        JsonObject link = links.get(id.replace("/", ""));
        if (link == null) return Call.detail(404, "Link not found.");
        String accept = String.valueOf(c.header("Accept"));
        JsonObject data = link.getAsJsonObject("data");
        String target = data.has("$desktop_url") ? data.get("$desktop_url").getAsString()
                : data.has("$fallback_url") ? data.get("$fallback_url").getAsString() : null;
        if ("json".equals(c.q("format")) || accept.contains("application/json") || target == null) return Call.ok(link);
        return new MockResponse().setResponseCode(302).setHeader("Location", target);
    }

    private static String randomId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    // S3 (path-style: /s3/<bucket>/<key>)

    private MockResponse s3(Call c, String path) {
        int slash = path.indexOf('/');
        // No request signature or credentials are checked on any S3 call, unlike S3, which refuses
        // unsigned or wrongly signed requests.
        if (slash <= 0 || slash == path.length() - 1) return s3Error(400, "InvalidRequest", "A bucket and a key are needed", path);
        // No bucket has to exist beforehand here, whereas S3 answers NoSuchBucket for a bucket
        // that was never created.
        String bucket = path.substring(0, slash);
        String uploadId = c.q("uploadId");
        switch (c.method) {
            case "PUT": {
                byte[] bytes = decodeChunked(c);
                String etag = md5(bytes);
                if (uploadId != null) {
                    TreeMap<Integer, byte[]> parts = uploads.get(uploadId);
                    if (parts == null) return s3Error(404, "NoSuchUpload", "The specified upload does not exist.", path);
                    parts.put(c.qi("partNumber", 1), bytes);
                } else {
                    objects.put(path, new Blob(c.header("Content-Type"), bytes));
                    server.log("S3 stored " + path + " (" + bytes.length + " bytes)");
                }
                return new MockResponse().setHeader("ETag", "\"" + etag + "\"");
            }
            case "POST": {
                if (c.url.queryParameterNames().contains("uploads")) {
                    String id = randomId(24);
                    uploads.put(id, new TreeMap<>());
                    // Starting a multipart upload drops any object already stored under the key,
                    // whereas S3 keeps the old object until the upload is completed.
                    objects.remove(path);
                    return xml("<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>"
                            + bucket + "</Bucket><Key>" + path.substring(slash + 1) + "</Key><UploadId>" + id
                            + "</UploadId></InitiateMultipartUploadResult>");
                }
                TreeMap<Integer, byte[]> parts = uploadId == null ? null : uploads.remove(uploadId);
                if (parts == null) return s3Error(404, "NoSuchUpload", "The specified upload does not exist.", path);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                // The XML part list in the completion request is ignored, and every uploaded part
                // is joined in part-number order, whereas S3 uses only the parts listed there and
                // checks their ETags.
                parts.values().forEach(all::writeBytes);
                objects.put(path, new Blob(c.header("Content-Type"), all.toByteArray()));
                server.log("S3 stored " + path + " (" + all.size() + " bytes, " + parts.size() + " parts)");
                // This ETag is the MD5 of the whole joined body plus the part count, unlike S3,
                // which hashes the concatenated binary MD5 digests of the parts.
                return xml("<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Location>"
                        + server.url() + "/s3/" + path + "</Location><Bucket>" + bucket + "</Bucket><Key>"
                        + path.substring(slash + 1) + "</Key><ETag>\"" + md5(all.toByteArray()) + "-" + parts.size()
                        + "\"</ETag></CompleteMultipartUploadResult>");
            }
            case "GET":
            case "HEAD": {
                Blob b = objects.get(path);
                if (b == null) return s3Error(404, "NoSuchKey", "The specified key does not exist.", path);
                MockResponse r = new MockResponse().setHeader("Content-Type", b.contentType).setHeader("ETag", "\"" + md5(b.bytes) + "\"");
                // Any Range header is ignored, so GET always returns the whole object, unlike S3.
                return c.method.equals("GET") ? r.setBody(new Buffer().write(b.bytes))
                        : r.setHeader("Content-Length", b.bytes.length);
            }
            case "DELETE":
                // Aborting an upload id that does not exist still gives 204 here, whereas S3
                // answers NoSuchUpload.
                if (uploadId != null) uploads.remove(uploadId);
                else objects.remove(path);
                return new MockResponse().setResponseCode(204);
            default:
                return s3Error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", path);
        }
    }

    /** The payload of an "aws-chunked" body (size;chunk-signature=...\r\n data \r\n ... 0;...\r\n\r\n), else the body. */
    private static byte[] decodeChunked(Call c) {
        String sha = String.valueOf(c.header("x-amz-content-sha256"));
        String encoding = String.valueOf(c.header("Content-Encoding"));
        if (!sha.startsWith("STREAMING-") && !encoding.contains("aws-chunked")) return c.body;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < c.body.length) {
            int eol = pos;
            while (eol + 1 < c.body.length && !(c.body[eol] == '\r' && c.body[eol + 1] == '\n')) eol++;
            String header = new String(c.body, pos, eol - pos, StandardCharsets.US_ASCII);
            // Only the hex size before ";" is used, and chunk signatures are not verified, unlike
            // S3, which checks the signature of each chunk.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(c.body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static MockResponse s3Error(int code, String name, String message, String resource) {
        return xml("<Error><Code>" + name + "</Code><Message>" + message + "</Message><Resource>/" + resource
                + "</Resource><RequestId>stub</RequestId></Error>").setResponseCode(code);
    }

    // Places and the IP lookup

    private MockResponse autocomplete(Call c) {
        String input = c.q("input");
        if (input == null) return Call.detail(400, "input is required.");
        String[] terms = input.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        JsonArray predictions = new JsonArray();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            String text = (p.get("name").getAsString() + " " + p.get("address").getAsString()).toLowerCase(Locale.ROOT);
            if (Arrays.stream(terms).allMatch(text::contains)) {
                JsonObject pr = new JsonObject();
                pr.add("place_id", p.get("place_id"));
                pr.add("primary_text", p.get("name"));
                String name = p.get("name").getAsString(), address = p.get("address").getAsString();
                pr.addProperty("full_text", address.startsWith(name) ? address : name + ", " + address);
                predictions.add(pr);
            }
        }
        JsonObject o = new JsonObject();
        o.add("predictions", predictions);
        return Call.ok(o);
    }

    private MockResponse placeDetails(Call c) {
        String id = c.q("place_id");
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("place_id").getAsString().equals(id)) {
                JsonObject o = new JsonObject();
                o.add("id", p.get("place_id"));
                o.add("name", p.get("name"));
                o.add("address", p.get("address"));
                o.add("lat", p.get("lat"));
                o.add("lng", p.get("lng"));
                return Call.ok(o);
            }
        }
        return Call.detail(404, "No place with id " + id);
    }

    private static MockResponse geo() {
        JsonObject o = new JsonObject();
        // Every caller gets this same fixed location, whatever its address, unlike a real IP
        // lookup.
        o.addProperty("ip", "127.0.0.1");
        o.addProperty("success", true);
        o.addProperty("type", "IPv4");
        o.addProperty("country", "Israel");
        o.addProperty("country_code", "IL");
        o.addProperty("city", "Tel Aviv");
        o.addProperty("timezone", "Asia/Jerusalem");
        return Call.ok(o);
    }
}
