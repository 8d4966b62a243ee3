// Part of the stand-in server (StubServer): the app's backend under /2.0/ (the endpoints of the
// Retrofit services in core/api, with the JSON shapes of the app's models) and the chat socket
// /chat/ws/?token=. State lives in memory, starting from data/seed.json; keys starting with "_"
// are the server's own and are never sent.
// Auth: "Authorization: Token <key>" (401 without a valid one). Phone login: send_verify_code
// checks the Location-ID device token (HMAC-SHA256 of "<device id>&<UTC minute>" keyed with the
// client secret, hex; TRIBU_DEVICE_ID / TRIBU_CLIENT_SECRET) and logs the code it "texts".
// Lists are pages: {"count", "next", "previous", "results"} with limit/offset links.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class Backend {

    // UserStatus, OpportunityStatus, EventStatus and ChatType codes
    static final int REMOVED = 0, JOINED = 1, PENDING = 3, LEFT = 5;
    static final int OPP_PENDING = 0, OPP_ACTIVE = 1, OPP_DELETED = 5;
    static final int REPORT_NOT_APPROVED = 1, REPORT_APPROVED = 3;
    static final int CHAT_ORGANIZATION = 0, CHAT_OPPORTUNITY = 1, CHAT_GROUP = 2, CHAT_PERSONAL = 3;

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private interface Handler {
        MockResponse on(Call c);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, Pattern pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final StubServer server;
    private final List<Route> routes = new ArrayList<>();
    private final String deviceId = System.getenv("TRIBU_DEVICE_ID");
    private final String clientSecret = System.getenv("TRIBU_CLIENT_SECRET");
    private int seq = 1000;

    private final JsonObject seed;
    private final Map<Integer, JsonObject> users = new TreeMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> wsTokens = new HashMap<>();
    private final Map<String, String> signupTokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, List<Long>> codeSends = new HashMap<>();
    private final Map<Integer, JsonObject> orgs = new TreeMap<>();
    private final Map<Integer, JsonObject> groups = new TreeMap<>();
    private final Map<Integer, Integer> groupOrg = new HashMap<>();
    private final Map<Integer, JsonObject> opps = new TreeMap<>();
    private final Map<Integer, JsonObject> contacts = new TreeMap<>();
    private final Map<Integer, JsonObject> reports = new TreeMap<>();
    private final Map<Integer, JsonObject> posts = new TreeMap<>();
    private final Map<Integer, JsonObject> postMedia = new TreeMap<>();
    private final Map<Integer, JsonObject> comments = new TreeMap<>();
    private final Map<Integer, JsonObject> chats = new TreeMap<>();
    private final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    private final Map<Integer, JsonObject> devices = new TreeMap<>();
    private final Map<Integer, List<JsonObject>> addresses = new HashMap<>();
    /** "kind:entity:user" -> status, for kind org / group / opp. */
    private final Map<String, Integer> status = new HashMap<>();
    private final Map<String, JsonElement> joinForms = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Set<String> consentsApproved = new HashSet<>();
    private final Map<String, JsonArray> inappropriate = new HashMap<>();
    private final Map<String, Integer> lastRead = new HashMap<>();
    private final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    private final List<JsonObject> needs = new ArrayList<>();
    private final List<JsonObject> userReports = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<WebSocket, Integer> sockets = new ConcurrentHashMap<>();

    Backend(StubServer server) {
        this.server = server;
        seed = JsonParser.parseReader(new InputStreamReader(Outside.data("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        load();
        routes();
    }

    // ---- seed ----

    private void load() {
        for (JsonObject u : objects(seed, "users")) users.put(u.get("pk").getAsInt(), u);
        for (JsonObject c : objects(seed, "contacts")) contacts.put(c.get("id").getAsInt(), c);
        for (JsonObject o : objects(seed, "organizations")) {
            int id = o.get("id").getAsInt();
            orgs.put(id, o);
            for (JsonElement m : o.getAsJsonArray("_members")) status.put("org:" + id + ":" + m.getAsInt(), JOINED);
            for (JsonElement a : o.getAsJsonArray("_admins")) status.put("org:" + id + ":" + a.getAsInt(), JOINED);
            indexGroups(id, o.getAsJsonArray("_groups"), null);
        }
        for (JsonObject o : objects(seed, "opportunities")) {
            int id = o.get("id").getAsInt();
            opps.put(id, o);
            for (JsonElement m : o.getAsJsonArray("_members")) status.put("opp:" + id + ":" + m.getAsInt(), JOINED);
        }
        for (JsonObject r : objects(seed, "reports")) reports.put(r.get("id").getAsInt(), r);
        for (JsonObject p : objects(seed, "posts")) {
            posts.put(p.get("id").getAsInt(), p);
            for (JsonObject c : objects(p, "_comments")) {
                c.addProperty("pk", ++seq);
                c.addProperty("_post", p.get("id").getAsInt());
                comments.put(seq, c);
            }
        }
        for (JsonObject c : objects(seed, "chats")) {
            int id = c.get("id").getAsInt();
            chats.put(id, c);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : objects(c, "_messages")) {
                m.addProperty("id", ++seq);
                m.addProperty("room_id", id);
                m.add("attachments", new JsonArray());
                list.add(m);
            }
            messages.put(id, list);
        }
    }

    private void indexGroups(int org, JsonArray list, Integer parent) {
        if (list == null) return;
        for (JsonObject g : objects(list)) {
            int id = g.get("id").getAsInt();
            g.addProperty("organization", org);
            if (parent != null) g.addProperty("parent_group", parent);
            groups.put(id, g);
            groupOrg.put(id, org);
            indexGroups(org, g.getAsJsonArray("subgroups"), id);
        }
    }

    private static List<JsonObject> objects(JsonObject parent, String key) {
        return parent.has(key) && parent.get(key).isJsonArray() ? objects(parent.getAsJsonArray(key)) : new ArrayList<>();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    // ---- routing ----

    private void on(String method, String template, boolean auth, Handler handler) {
        StringBuilder regex = new StringBuilder("^/2\\.0/");
        String[] pieces = template.split("\\{}", -1);
        for (int i = 0; i < pieces.length; i++) {
            if (i > 0) regex.append("(-?\\d+)");
            regex.append(Pattern.quote(pieces[i]));
        }
        routes.add(new Route(method, Pattern.compile(regex + "/?$"), auth, handler));
    }

    MockResponse handle(Call c) {
        if (c.path.startsWith("/chat/ws")) return socket(c);
        String auth = c.header("Authorization");
        if (auth != null) {
            synchronized (this) {
                c.user = tokens.get(auth.replaceFirst("^Token\\s+", "").trim());
            }
        }
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(c.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(c.method)) continue;
            if (r.auth && c.user == null) {
                return Call.detail(401, auth == null ? "Authentication credentials were not provided." : "Invalid token.");
            }
            c.ids = new int[m.groupCount()];
            for (int i = 0; i < c.ids.length; i++) c.ids[i] = Integer.parseInt(m.group(i + 1));
            synchronized (this) {
                return r.handler.on(c);
            }
        }
        return pathKnown ? Call.detail(405, "Method \"" + c.method + "\" not allowed.") : Call.detail(404, "Not found.");
    }

    private void routes() {
        // auth
        on("POST", "auth/phone/send_verify_code/", false, this::sendCode);
        on("POST", "auth/phone/login/", false, this::login);
        on("POST", "auth/phone/signup_code_verification/", false, this::signupVerification);
        on("POST", "auth/phone/sign_up/", false, this::signUp);
        on("POST", "auth/logout/", true, this::logout);
        on("GET", "auth/get_ws_token", true, this::wsToken);
        // users and profile
        on("GET", "users/profile/", true, c -> Call.ok(profile(c.user)));
        on("PATCH", "users/{}/update/", true, this::updateProfile);
        on("GET", "users/{}/roles/", true, this::roles);
        on("GET", "users/genders/", true, c -> Call.ok(seed.get("genders")));
        on("GET", "users/actions/", true, this::actions);
        on("GET", "users/{}/addresses/", true, c -> page(c, own(c).stream().map(a -> (JsonElement) a).collect(Collectors.toList())));
        on("POST", "users/{}/addresses/", true, c -> saveAddress(c, null));
        on("PATCH", "users/{}/addresses/{}/", true, c -> saveAddress(c, c.id(1)));
        on("DELETE", "users/{}/addresses/{}/", true, this::deleteAddress);
        on("POST", "users/tou/accept/", true, c -> {
            users.get(c.user).remove("_terms_pending");
            return Call.empty(200);
        });
        on("POST", "users/delete/", true, this::deleteAccount);
        on("GET", "users/organizations/joined/", true, this::joinedOrganizations);
        on("GET", "users/organizations/stats/", true, this::stats);
        on("GET", "users/opportunities/own/", true, this::ownOpportunities);
        on("GET", "users/{}/admin/relations/", true, c -> {
            if (!users.containsKey(c.id(0))) return Call.detail(404, "Not found.");
            return Call.ok(adminProfile(c.id(0), c.user));
        });
        on("POST", "users/{}/report/send/", true, this::reportUser);
        on("GET", "users/report/reasons/", true, c -> Call.ok(seed.get("report_reasons")));
        on("POST", "users/{}/block/send/", true, this::blockUser);
        on("GET", "users/blocked/", true, c -> Call.ok(Call.array(blocks.getOrDefault(c.user, Set.of()).stream()
                .filter(users::containsKey).map(this::userView).collect(Collectors.toList()))));
        on("POST", "users/unblock/", true, this::unblock);
        // organizations
        on("GET", "organizations/", true, this::listOrganizations);
        on("GET", "organizations/{}/", true, c -> Call.ok(orgView(org(c.id(0)), c.user)));
        on("GET", "organizations/{}/settings/", true, c -> Call.ok(org(c.id(0)).get("settings")));
        on("GET", "organizations/{}/groups/", true, this::listGroups);
        on("GET", "organizations/{}/fields/", true, c -> Call.ok(org(c.id(0)).get("_fields")));
        on("GET", "organizations/{}/groups/{}", true, c -> Call.ok(groupView(group(c.id(0), c.id(1)), c.user)));
        on("POST", "organizations/{}/groups/{}/join/", true, c -> joinGroup(c, null));
        on("POST", "organizations/{}/groups/{}/user/join/", true, c -> joinGroup(c, c.json().get("information")));
        on("POST", "organizations/{}/leave_user/", true, this::leaveOrganization);
        on("POST", "organizations/{}/submit_need/", true, this::submitNeed);
        on("GET", "organizations/{}/admins/", true, c -> page(c, ids(org(c.id(0)).getAsJsonArray("_admins")).stream()
                .map(a -> (JsonElement) adminProfile(a, c.user)).collect(Collectors.toList())));
        on("POST", "organizations/{}/posts/", true, this::createPost);
        // opportunities
        on("GET", "opportunities/find/", true, this::findOpportunities);
        on("GET", "opportunities/categories/list/", true, this::categories);
        on("POST", "opportunities/create/", true, this::createOpportunity);
        on("GET", "opportunities/attendance_reports/", true, this::listReports);
        on("POST", "opportunities/attendance_reports/", true, c -> saveReport(c, null));
        on("PATCH", "opportunities/attendance_reports/{}/", true, c -> saveReport(c, c.id(0)));
        on("DELETE", "opportunities/attendance_reports/{}/", true, this::deleteReport);
        on("POST", "opportunities/attendance_reports/{}/approve/", true, this::approveReport);
        on("GET", "opportunities/{}/retrieve/", true, c -> Call.ok(oppInfo(opp(c.id(0)), c.user)));
        on("GET", "opportunities/{}/settings/", true, c -> {
            JsonObject o = new JsonObject();
            o.add("free_text_required", opp(c.id(0)).getAsJsonObject("settings").get("free_text_required"));
            return Call.ok(o);
        });
        on("GET", "opportunities/{}/admins/", true, c -> page(c, ids(opp(c.id(0)).getAsJsonArray("_admins")).stream()
                .map(a -> (JsonElement) adminProfile(a, c.user)).collect(Collectors.toList())));
        on("POST", "opportunities/{}/request_user/", true, this::joinOpportunity);
        on("POST", "opportunities/{}/leave_user/", true, this::leaveOpportunity);
        on("GET", "opportunities/{}/user/status/", true, this::opportunityStatus);
        on("POST", "opportunities/{}/share_opportunity/", true, this::shareOpportunity);
        on("GET", "opportunities/{}/user/consents/", true, c -> Call.ok(consents(opp(c.id(0)), c.user)));
        on("POST", "opportunities/{}/user/consents/create/", true, this::approveConsents);
        on("POST", "contacts/", true, this::createContact);
        on("GET", "contacts/{}/", true, this::contact);
        // posts
        on("GET", "posts/", true, this::listPosts);
        on("PUT", "posts/{}/images/add/", true, c -> addMedia(c, c.id(0), 1));
        on("PUT", "posts/{}/videos/add/", true, c -> addMedia(c, c.id(0), 2));
        on("PUT", "posts/create_media/", true, c -> addMedia(c, 0, 0));
        on("DELETE", "posts/{}/attachments/{}/", true, this::deleteMedia);
        on("PATCH", "posts/{}/delete/", true, this::deletePost);
        on("POST", "posts/{}/like/", true, c -> like(c, true));
        on("POST", "posts/{}/remove_like/", true, c -> like(c, false));
        on("GET", "posts/{}/comments/", true, this::listComments);
        on("POST", "posts/{}/comments/", true, this::addComment);
        on("PATCH", "posts/{}/comments/{}/delete/", true, this::deleteComment);
        on("POST", "posts/filter_post_attachments/", true, this::postsAttachments);
        on("GET", "posts/inappropriate_reasons/", true, c -> page(c, list(seed.getAsJsonArray("inappropriate_reasons"))));
        on("PATCH", "posts/{}/", true, this::editPost);
        on("POST", "posts/{}/update_inappropriate_mark/", true, this::markInappropriate);
        // chats
        on("GET", "chats/counters", true, c -> Call.ok(counters(c.user)));
        on("GET", "chats/admins/", true, this::chatAdminsSearch);
        on("GET", "chats", true, this::listChats);
        on("POST", "chats/", true, this::createChat);
        on("GET", "chats/{}", true, c -> Call.ok(chatView(chat(c.id(0), c.user), c.user)));
        on("GET", "chats/{}/history", true, this::history);
        on("POST", "chats/{}/message/", true, this::postMessage);
        on("POST", "chats/{}/read/", true, this::markRead);
        on("GET", "chats/{}/admins/", true, c -> page(c, chatAdmins(chat(c.id(0), c.user)).stream()
                .map(a -> (JsonElement) adminProfile(a, c.user)).collect(Collectors.toList())));
        on("GET", "chats/{}/attachments/{}/download/", true, this::download);
        // devices, configuration, analytics
        on("POST", "devices/", true, c -> saveDevice(c, null));
        on("PATCH", "devices/{}/", true, c -> saveDevice(c, c.id(0)));
        on("GET", "configuration/", false, c -> Call.ok(seed.get("configuration")));
        on("GET", "configuration/aws/app/", true, c -> Call.ok(seed.get("aws")));
        on("POST", "analytics/events/", true, this::analytics);
    }

    // ---- small helpers ----

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DATE_TIME);
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }

    private static List<Integer> ids(JsonArray a) {
        List<Integer> out = new ArrayList<>();
        if (a != null) a.forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    /** A copy without the server's own "_" keys. */
    private static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue().deepCopy());
        }
        return out;
    }

    private static int getInt(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static String getStr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean getBool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String token() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Call.Fail fail(MockResponse r) {
        return new Call.Fail(r);
    }

    private static Call.Fail notFound() {
        return fail(Call.detail(404, "Not found."));
    }

    private static Call.Fail forbidden() {
        return fail(Call.detail(403, "You do not have permission to perform this action."));
    }

    private int status(String kind, int entity, int user) {
        return status.getOrDefault(kind + ":" + entity + ":" + user, REMOVED);
    }

    private void setStatus(String kind, int entity, int user, int value) {
        status.put(kind + ":" + entity + ":" + user, value);
    }

    private JsonObject org(int id) {
        JsonObject o = orgs.get(id);
        if (o == null) throw notFound();
        return o;
    }

    private JsonObject opp(int id) {
        JsonObject o = opps.get(id);
        if (o == null || getInt(o, "opportunity_status", 0) == OPP_DELETED) throw notFound();
        return o;
    }

    private JsonObject group(int org, int id) {
        JsonObject g = groups.get(id);
        if (g == null || groupOrg.get(id) != org) throw notFound();
        return g;
    }

    private boolean isOrgAdmin(int org, int user) {
        return ids(org(org).getAsJsonArray("_admins")).contains(user);
    }

    private boolean isOppAdmin(JsonObject opp, int user) {
        return ids(opp.getAsJsonArray("_admins")).contains(user) || isOrgAdmin(opp.get("_org").getAsInt(), user);
    }

    private boolean isAnyAdmin(int user) {
        return orgs.values().stream().anyMatch(o -> ids(o.getAsJsonArray("_admins")).contains(user))
                || opps.values().stream().anyMatch(o -> ids(o.getAsJsonArray("_admins")).contains(user));
    }

    /** One page of a list: {"count", "next", "previous", "results"}, by the limit/offset query. */
    private MockResponse page(Call c, List<JsonElement> all) {
        return Call.ok(pageOf(c, all));
    }

    private JsonObject pageOf(Call c, List<JsonElement> all) {
        int limit = Math.max(1, c.qi("limit", 20));
        int offset = Math.max(0, c.qi("offset", 0));
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        HttpUrl self = HttpUrl.get(server.url() + c.raw.getPath());
        page.add("next", offset + limit < all.size() ? new JsonPrimitive(self.newBuilder()
                .setQueryParameter("limit", "" + limit).setQueryParameter("offset", "" + (offset + limit)).build().toString()) : JsonNull.INSTANCE);
        page.add("previous", offset > 0 ? new JsonPrimitive(self.newBuilder()
                .setQueryParameter("limit", "" + limit).setQueryParameter("offset", "" + Math.max(0, offset - limit)).build().toString()) : JsonNull.INSTANCE);
        page.add("results", Call.array(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))));
        return page;
    }

    // ---- views (the JSON shapes of the app's models) ----

    /** Profile. */
    private JsonObject profile(int user) {
        return pub(users.get(user));
    }

    /** User: pk, names, image, organization, is_admin. */
    private JsonObject userView(int id) {
        JsonObject u = users.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("pk", id);
        o.add("first_name", u.get("first_name"));
        o.add("last_name", u.get("last_name"));
        o.add("image", u.get("image"));
        o.add("organization", u.get("last_organization"));
        o.addProperty("is_admin", isAnyAdmin(id));
        return o;
    }

    private int joinedOpps(int org, int user, boolean publicOnly) {
        return (int) opps.values().stream().filter(o -> o.get("_org").getAsInt() == org
                && (!publicOnly || getBool(o, "is_public")) && status("opp", o.get("id").getAsInt(), user) == JOINED).count();
    }

    /** SimpleOrganization: id, name, image, the user's status and joined counts. */
    private JsonObject simpleOrg(int id, int user) {
        JsonObject org = org(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("name", org.get("name"));
        o.add("image", org.get("image"));
        o.addProperty("status", status("org", id, user));
        o.addProperty("joined_public_vo_cnt", joinedOpps(id, user, true));
        o.addProperty("joined_vo_cnt", joinedOpps(id, user, false));
        return o;
    }

    /** Organization. */
    private JsonObject orgView(JsonObject org, int user) {
        int id = org.get("id").getAsInt();
        JsonObject o = pub(org);
        o.addProperty("status", status("org", id, user));
        o.addProperty("joined_public_vo_cnt", joinedOpps(id, user, true));
        o.addProperty("joined_vo_cnt", joinedOpps(id, user, false));
        return o;
    }

    /** Group (organization model): id, name, organization, parent_group, status, subgroups, user_status. */
    private JsonObject groupView(JsonObject g, int user) {
        JsonObject o = new JsonObject();
        int id = g.get("id").getAsInt();
        o.addProperty("id", id);
        o.add("name", g.get("name"));
        o.add("organization", g.get("organization"));
        o.add("parent_group", g.get("parent_group"));
        o.addProperty("status", 1);
        JsonArray subs = new JsonArray();
        for (JsonObject s : objects(g, "subgroups")) subs.add(groupView(groups.get(s.get("id").getAsInt()), user));
        o.add("subgroups", subs);
        o.addProperty("user_status", status("group", id, user));
        return o;
    }

    private int joinedCount(int opp) {
        return (int) status.entrySet().stream().filter(e -> e.getKey().startsWith("opp:" + opp + ":") && e.getValue() == JOINED).count();
    }

    /** Free places of an opportunity; -1 when it has no participant limit (max_volunteers 0). */
    private int placesLeft(JsonObject opp) {
        int max = getInt(opp, "_max_volunteers", 0);
        return max == 0 ? -1 : Math.max(0, max - joinedCount(opp.get("id").getAsInt()));
    }

    /** BaseOpportunityModel, with the user's status, free places and the distance (km) from a location. */
    private JsonObject oppBase(JsonObject opp, int user, double[] from) {
        int id = opp.get("id").getAsInt();
        JsonObject o = pub(opp);
        o.add("organization", simpleOrg(opp.get("_org").getAsInt(), user));
        int st = status("opp", id, user);
        o.addProperty("user_status", st);
        o.addProperty("user_in_pending_status", st == PENDING);
        o.addProperty("available_positions", placesLeft(opp));
        o.addProperty("distance", from == null ? -1f : (float) distance(from, opp));
        JsonArray gs = new JsonArray();
        for (int g : ids(opp.getAsJsonArray("_groups"))) {
            JsonObject v = new JsonObject();
            v.addProperty("id", g);
            v.add("name", groups.get(g).get("name"));
            v.addProperty("status", 1);
            v.addProperty("status_name", "active");
            gs.add(v);
        }
        o.add("groups", gs);
        return o;
    }

    private static double distance(double[] from, JsonObject opp) {
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(opp.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(opp.get("longitude").getAsDouble() - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** ParentOrganization: pk, name, type, image. */
    private JsonObject parentOrg(int id) {
        JsonObject org = org(id);
        JsonObject o = new JsonObject();
        o.addProperty("pk", id);
        o.add("name", org.get("name"));
        o.addProperty("type", getBool(org, "is_municipality") ? "municipality" : "organization");
        o.add("image", org.get("image"));
        return o;
    }

    /** OpportunityInfoModel: the base model with its owner and the user's consents. */
    private JsonObject oppInfo(JsonObject opp, int user) {
        JsonObject o = oppBase(opp, user, null);
        o.add("owner", parentOrg(opp.get("_org").getAsInt()));
        JsonArray consents = consents(opp, user);
        o.add("consents", consents);
        o.addProperty("have_active_consents", consents.size() > 0);
        return o;
    }

    /** SimpleOpportunity, with the user's status in "status". */
    private JsonObject simpleOpp(JsonObject opp, int user) {
        int id = opp.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("name", opp.get("name"));
        o.add("description", opp.get("description"));
        o.add("image", opp.get("image"));
        o.add("organization", simpleOrg(opp.get("_org").getAsInt(), user));
        o.addProperty("status", status("opp", id, user));
        o.add("opportunity_status", opp.get("opportunity_status"));
        o.add("free_text_required", opp.getAsJsonObject("settings").get("free_text_required"));
        o.add("is_public", opp.get("is_public"));
        o.add("timezone_offset", opp.get("timezone_offset"));
        o.add("timezone_name", opp.get("timezone_name"));
        return o;
    }

    private JsonArray consents(JsonObject opp, int user) {
        int id = opp.get("id").getAsInt();
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(opp, "_consents")) {
            JsonObject v = c.deepCopy();
            v.addProperty("opportunity", id);
            v.addProperty("is_approved", consentsApproved.contains(id + ":" + c.get("id").getAsInt() + ":" + user));
            out.add(v);
        }
        return out;
    }

    /** AdminProfileModel: who the admin is, what they manage and the viewer's personal chat with them. */
    private JsonObject adminProfile(int admin, int viewer) {
        JsonObject u = users.get(admin);
        JsonObject o = new JsonObject();
        o.addProperty("id", admin);
        o.add("first_name", u.get("first_name"));
        o.add("last_name", u.get("last_name"));
        o.add("image", u.get("image"));
        JsonObject room = personalChat(admin, viewer);
        if (room != null) o.add("chat_room", chatView(room, viewer));
        o.add("organizations", Call.array(orgs.values().stream().filter(g -> ids(g.getAsJsonArray("_admins")).contains(admin))
                .map(g -> simpleOrg(g.get("id").getAsInt(), viewer)).collect(Collectors.toList())));
        o.add("opportunities", Call.array(opps.values().stream().filter(p -> ids(p.getAsJsonArray("_admins")).contains(admin)
                && getInt(p, "opportunity_status", 0) != OPP_DELETED).map(p -> simpleOpp(p, viewer)).collect(Collectors.toList())));
        o.add("groups", new JsonArray());
        return o;
    }

    // ---- auth ----

    private static String hmacHex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device token is accepted for the current or the previous UTC minute. */
    private boolean deviceTokenValid(String token) {
        if (deviceId == null || deviceId.isEmpty() || clientSecret == null || clientSecret.isEmpty()) {
            server.log("TRIBU_DEVICE_ID / TRIBU_CLIENT_SECRET are not set: the device token is not checked");
            return true;
        }
        if (token == null) return false;
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        for (LocalDateTime t : new LocalDateTime[]{now, now.minusMinutes(1)}) {
            if (hmacHex(clientSecret, deviceId + "&" + t.format(STAMP)).equals(token.trim())) return true;
        }
        return false;
    }

    private Integer userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (phone.equals(getStr(u, "phone_number"))) return u.get("pk").getAsInt();
        }
        return null;
    }

    /** The request's phone_number in the stored form: the app sends the country code's digits without "+". */
    private static String phone(Call c) {
        String phone = c.str("phone_number");
        return phone != null && !phone.startsWith("+") ? "+" + phone : phone;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("\\+\\d{8,15}");
    }

    private MockResponse sendCode(Call c) {
        if (!deviceTokenValid(c.header("Location-ID"))) return Call.detail(403, "Invalid device token.");
        String phone = phone(c);
        if (!validPhone(phone)) return Call.error(400, "phone_number", "Enter a valid phone number.");
        long now = System.currentTimeMillis();
        List<Long> sent = codeSends.computeIfAbsent(phone, p -> new ArrayList<>());
        sent.removeIf(t -> t < now - 3_600_000L);
        if (sent.size() >= 5) return Call.detail(429, "Request was throttled. Too many codes for this number.");
        sent.add(now);
        String code = String.format("%04d", RANDOM.nextInt(10000));
        codes.put(phone, code);
        boolean whatsapp = "true".equals(c.str("use_whatsapp"));
        server.log((whatsapp ? "WhatsApp" : "SMS") + " to " + phone + ": code " + code);
        JsonObject o = new JsonObject();
        o.addProperty("phone_number", phone);
        o.addProperty("is_used", userByPhone(phone) != null);
        return Call.ok(o);
    }

    /** Checks and uses up the phone's code. */
    private boolean codeValid(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private MockResponse login(Call c) {
        String phone = phone(c);
        Integer user = phone == null ? null : userByPhone(phone);
        if (user == null) return Call.error(400, "phone_number", "No account with this phone number.");
        if (getBool(users.get(user), "_deleted")) return Call.detail(403, "This account was deleted.");
        if (!codeValid(phone, c.str("phone_code"))) return Call.detail(401, "Wrong code.");
        return Call.ok(loginResponse(user));
    }

    private JsonObject loginResponse(int user) {
        String key = token();
        tokens.put(key, user);
        JsonObject o = new JsonObject();
        o.addProperty("terms_of_use_accepted", !getBool(users.get(user), "_terms_pending"));
        o.addProperty("key", key);
        o.add("user", profile(user));
        server.log("login: user " + user + " (" + getStr(users.get(user), "phone_number") + ")");
        return o;
    }

    private MockResponse signupVerification(Call c) {
        String phone = phone(c);
        if (!validPhone(phone)) return Call.error(400, "phone_number", "Enter a valid phone number.");
        if (userByPhone(phone) != null) return Call.error(400, "phone_number", "This phone number is already registered.");
        if (!codeValid(phone, c.str("phone_code"))) return Call.error(400, "phone_code", "Wrong code.");
        String signup = token();
        signupTokens.put(signup, phone);
        JsonObject o = new JsonObject();
        o.addProperty("signup_token", signup);
        o.addProperty("phone_number", phone);
        return Call.created(o);
    }

    private MockResponse signUp(Call c) {
        String signup = c.form("signup_token");
        String phone = signup == null ? null : signupTokens.get(signup.replace("Token", "").trim());
        if (phone == null) return Call.error(400, "signup_token", "Invalid or expired signup token.");
        if (c.form("phone_number") != null && !phone.equals(c.form("phone_number"))) {
            return Call.error(400, "phone_number", "The phone number does not match the verified one.");
        }
        String first = c.form("first_name"), last = c.form("last_name");
        if (first == null || first.trim().isEmpty()) return Call.error(400, "first_name", "This field is required.");
        if (last == null || last.trim().isEmpty()) return Call.error(400, "last_name", "This field is required.");
        signupTokens.remove(signup.replace("Token", "").trim());
        int id = ++seq;
        JsonObject u = new JsonObject();
        u.addProperty("pk", id);
        u.addProperty("first_name", first.trim());
        u.addProperty("last_name", last.trim());
        u.addProperty("phone_number", phone);
        Call.Part image = c.parts().get("image");
        u.add("image", image == null ? JsonNull.INSTANCE : new JsonPrimitive(server.outside.putMedia(image.fileName, image.contentType, image.bytes)));
        u.add("email", JsonNull.INSTANCE);
        u.add("last_organization", JsonNull.INSTANCE);
        users.put(id, u);
        server.log("sign up: user " + id + " " + first + " " + last + " (" + phone + ")");
        return Call.created(loginResponse(id));
    }

    private MockResponse logout(Call c) {
        tokens.remove(c.header("Authorization").replaceFirst("^Token\\s+", "").trim());
        Integer device = c.integer("device_id");
        if (device != null && devices.containsKey(device)) devices.get(device).addProperty("is_active", false);
        return Call.empty(200);
    }

    private MockResponse wsToken(Call c) {
        String key = token();
        wsTokens.put(key, c.user);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("user", c.user);
        return Call.ok(o);
    }

    // ---- profile ----

    private void requireSelf(Call c) {
        if (c.id(0) != c.user) throw forbidden();
    }

    private MockResponse updateProfile(Call c) {
        requireSelf(c);
        JsonObject u = users.get(c.user);
        Map<String, Call.Part> parts = c.parts();
        String email = c.form("email");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Call.error(400, "email", "Enter a valid email address.");
        String birthday = c.form("birthday");
        if (birthday != null) {
            try {
                LocalDate.parse(birthday);
            } catch (RuntimeException e) {
                return Call.error(400, "birthday", "Date has wrong format. Use YYYY-MM-DD.");
            }
        }
        for (String key : new String[]{"first_name", "last_name", "email", "birthday", "address", "phone_number", "israel_id"}) {
            if (parts.containsKey(key)) u.add(key, c.form(key) == null ? JsonNull.INSTANCE : new JsonPrimitive(c.form(key)));
        }
        if (parts.containsKey("extended_gender")) {
            String g = c.form("extended_gender");
            JsonObject gender = null;
            for (JsonObject x : objects(seed, "genders")) if (x.get("id").getAsString().equals(g)) gender = x;
            if (g != null && gender == null) return Call.error(400, "extended_gender", "Invalid pk \"" + g + "\" - object does not exist.");
            u.add("extended_gender", gender == null ? JsonNull.INSTANCE : gender);
        }
        if ("true".equals(c.form("delete_image"))) u.add("image", JsonNull.INSTANCE);
        Call.Part image = parts.get("image");
        if (image != null && image.fileName != null) u.addProperty("image", server.outside.putMedia(image.fileName, image.contentType, image.bytes));
        if (c.form("timezone_name") != null) u.addProperty("_timezone_name", c.form("timezone_name"));
        return Call.ok(profile(c.user));
    }

    private JsonArray roleList(Predicate<JsonObject> admin, Collection<JsonObject> entities, int role) {
        JsonArray a = new JsonArray();
        for (JsonObject e : entities) {
            if (admin.test(e)) {
                JsonObject r = new JsonObject();
                r.addProperty("role", role);
                r.addProperty("role_id", e.get("id").getAsString());
                a.add(r);
            }
        }
        return a;
    }

    private MockResponse roles(Call c) {
        requireSelf(c);
        JsonObject u = users.get(c.user);
        JsonObject o = new JsonObject();
        // UserRoles' strings are non-null in the app: absent values are sent as ""
        for (String key : new String[]{"email", "first_name", "israel_id", "last_name"}) {
            o.addProperty(key, getStr(u, key) == null ? "" : getStr(u, key));
        }
        o.addProperty("id", c.user);
        o.addProperty("idm_id", "idm-" + c.user);
        o.addProperty("last_login", now());
        JsonObject roles = new JsonObject();
        roles.add("group_admin", new JsonArray());
        roles.add("organization_admin", roleList(g -> ids(g.getAsJsonArray("_admins")).contains(c.user) && !getBool(g, "is_municipality"), orgs.values(), 2));
        roles.add("limited_group_admin", new JsonArray());
        roles.add("limited_organization_admin", new JsonArray());
        roles.add("opportunity_admin", roleList(p -> ids(p.getAsJsonArray("_admins")).contains(c.user), opps.values(), 6));
        roles.add("municipality_admin", roleList(g -> ids(g.getAsJsonArray("_admins")).contains(c.user) && getBool(g, "is_municipality"), orgs.values(), 8));
        o.add("roles", roles);
        return Call.ok(o);
    }

    /** HomeMenuActions: the organizations where the user may report hours, submit needs, add opportunities, post. */
    private MockResponse actions(Call c) {
        JsonArray report = new JsonArray(), need = new JsonArray(), vo = new JsonArray(), post = new JsonArray();
        for (JsonObject org : orgs.values()) {
            int id = org.get("id").getAsInt();
            boolean admin = isOrgAdmin(id, c.user), joined = status("org", id, c.user) == JOINED;
            JsonObject settings = org.getAsJsonObject("settings");
            if (joined) report.add(simpleOrg(id, c.user));
            if (joined && getBool(settings, "needs_submitting_is_active")) need.add(simpleOrg(id, c.user));
            if (admin) vo.add(simpleOrg(id, c.user));
            if (admin || joined && getBool(settings, "allow_post")) post.add(simpleOrg(id, c.user));
        }
        JsonObject o = new JsonObject();
        o.add("create_report_for", report);
        o.add("submit_need_for", need);
        o.add("add_new_vo_to", vo);
        o.add("new_post_for", post);
        return Call.ok(o);
    }

    private List<JsonObject> own(Call c) {
        requireSelf(c);
        return addresses.computeIfAbsent(c.user, u -> new ArrayList<>());
    }

    private MockResponse saveAddress(Call c, Integer id) {
        List<JsonObject> list = own(c);
        JsonObject body = c.json();
        if (getStr(body, "address") == null || getStr(body, "address").trim().isEmpty()) {
            return Call.error(400, "address", "This field may not be blank.");
        }
        JsonObject a = body.deepCopy();
        if (id == null) {
            a.addProperty("id", ++seq);
            list.add(a);
            return Call.created(a);
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("id").getAsInt() == id) {
                JsonObject merged = list.get(i);
                for (Map.Entry<String, JsonElement> e : a.entrySet()) merged.add(e.getKey(), e.getValue());
                merged.addProperty("id", id);
                return Call.ok(merged);
            }
        }
        return Call.detail(404, "Not found.");
    }

    private MockResponse deleteAddress(Call c) {
        return own(c).removeIf(a -> a.get("id").getAsInt() == c.id(1)) ? Call.empty(204) : Call.detail(404, "Not found.");
    }

    private MockResponse deleteAccount(Call c) {
        users.get(c.user).addProperty("_deleted", true);
        tokens.values().removeIf(u -> u.equals(c.user));
        server.log("account deleted: user " + c.user);
        return Call.empty(204);
    }

    // ---- organizations ----

    private boolean memberOrPending(int org, int user) {
        int s = status("org", org, user);
        return s == JOINED || s == PENDING;
    }

    private MockResponse joinedOrganizations(Call c) {
        return Call.ok(Call.array(orgs.values().stream().filter(o -> memberOrPending(o.get("id").getAsInt(), c.user))
                .map(o -> orgView(o, c.user)).collect(Collectors.toList())));
    }

    private MockResponse listOrganizations(Call c) {
        String search = c.q("search");
        Boolean available = c.qb("available"), toJoin = c.qb("to_join");
        Integer st = c.qi("status");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject o : orgs.values()) {
            int id = o.get("id").getAsInt();
            int s = status("org", id, c.user);
            if (search != null && !(getStr(o, "name") + " " + getStr(o, "description")).toLowerCase(Locale.ROOT)
                    .contains(search.toLowerCase(Locale.ROOT))) continue;
            if (Boolean.TRUE.equals(available) && getBool(o, "is_hidden")) continue;
            if (Boolean.TRUE.equals(toJoin) && s == JOINED) continue;
            // status is the organization's own (0 draft, 1 published, 2 deleted): the seed's are all published.
            if (st != null && st != 1) continue;
            out.add(orgView(o, c.user));
        }
        return page(c, out);
    }

    private MockResponse listGroups(Call c) {
        JsonObject org = org(c.id(0));
        Integer opportunity = c.qi("opportunity");
        List<Integer> only = opportunity == null || !opps.containsKey(opportunity) ? null : ids(opps.get(opportunity).getAsJsonArray("_groups"));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject g : objects(org, "_groups")) {
            int id = g.get("id").getAsInt();
            if (only == null || only.isEmpty() || only.contains(id)) out.add(groupView(groups.get(id), c.user));
        }
        return page(c, out);
    }

    /** Joins the group (and so the organization); a fields form is checked against the required fields. */
    private MockResponse joinGroup(Call c, JsonElement information) {
        int orgId = c.id(0);
        JsonObject org = org(orgId);
        group(orgId, c.id(1));
        if (status("org", orgId, c.user) == JOINED && status("group", c.id(1), c.user) == JOINED) {
            return Call.detail(400, "You are already a member of this group.");
        }
        if (information != null) {
            Map<Integer, JsonElement> values = new HashMap<>();
            if (!information.isJsonArray()) return Call.error(400, "information", "Expected a list of items.");
            for (JsonElement e : information.getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                values.put(f.get("id").getAsInt(), f.get("value"));
            }
            JsonArray errors = new JsonArray();
            JsonObject fields = org.getAsJsonObject("_fields");
            for (JsonObject f : objects(fields, "custom_fields")) {
                JsonElement v = values.get(f.get("id").getAsInt());
                boolean blank = v == null || v.isJsonNull() || v.isJsonPrimitive() && v.getAsString().trim().isEmpty()
                        || v.isJsonArray() && v.getAsJsonArray().size() == 0
                        || v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean() && !v.getAsBoolean();
                if (getBool(f, "is_required") && blank) {
                    JsonObject err = new JsonObject();
                    err.add("id", f.get("id"));
                    err.addProperty("error", "This field is required.");
                    errors.add(err);
                }
            }
            if (errors.size() > 0) {
                JsonObject error = new JsonObject();
                error.add("information", errors);
                JsonObject o = new JsonObject();
                o.add("error", error);
                return Call.json(400, o);
            }
            joinForms.put(orgId + ":" + c.user, information);
        }
        int result = getBool(org, "pending_status_approval_required") && !isOrgAdmin(orgId, c.user) ? PENDING : JOINED;
        setStatus("org", orgId, c.user, result);
        setStatus("group", c.id(1), c.user, result);
        users.get(c.user).addProperty("last_organization", orgId);
        server.log("user " + c.user + " joined organization " + orgId + " group " + c.id(1) + (result == PENDING ? " (pending)" : "")
                + (information != null ? " with " + information : ""));
        JsonObject o = new JsonObject();
        o.addProperty("status", result);
        return Call.ok(o);
    }

    private MockResponse leaveOrganization(Call c) {
        org(c.id(0));
        if (!memberOrPending(c.id(0), c.user)) return Call.detail(400, "You are not a member of this organization.");
        setStatus("org", c.id(0), c.user, LEFT);
        groupOrg.forEach((g, o) -> {
            if (o == c.id(0) && status("group", g, c.user) != REMOVED) setStatus("group", g, c.user, LEFT);
        });
        return Call.empty(200);
    }

    private MockResponse submitNeed(Call c) {
        JsonObject org = org(c.id(0));
        if (!getBool(org.getAsJsonObject("settings"), "needs_submitting_is_active")) return forbiddenResponse();
        String description = c.str("description");
        if (description == null || description.trim().isEmpty()) return Call.error(400, "description", "This field may not be blank.");
        JsonObject need = c.json().deepCopy();
        need.addProperty("organization", c.id(0));
        need.addProperty("user", c.user);
        needs.add(need);
        server.log("need for organization " + c.id(0) + ": " + description);
        return Call.empty(201);
    }

    private static MockResponse forbiddenResponse() {
        return Call.detail(403, "You do not have permission to perform this action.");
    }

    private MockResponse stats(Call c) {
        List<Integer> only = c.qints("organizations");
        String start = c.q("start_date");
        List<JsonElement> out = new ArrayList<>();
        double reported = 0;
        for (JsonObject org : orgs.values()) {
            int id = org.get("id").getAsInt();
            if (!memberOrPending(id, c.user) || only != null && !only.contains(id)) continue;
            double approved = 0, pending = 0;
            int count = 0;
            for (JsonObject r : reports.values()) {
                JsonObject opp = opps.get(r.get("_opportunity").getAsInt());
                if (r.get("_user").getAsInt() != c.user || opp == null || opp.get("_org").getAsInt() != id) continue;
                if (start != null && getStr(r, "date").compareTo(start) < 0) continue;
                count++;
                double hours = hours(r);
                if (getInt(r, "status", 0) == REPORT_APPROVED) approved += hours;
                else if (getInt(r, "status", 0) == REPORT_NOT_APPROVED) pending += hours;
            }
            JsonObject o = new JsonObject();
            o.addProperty("approved_hours", approved);
            o.addProperty("goal_hours", getInt(org, "_goal_hours", 0));
            o.addProperty("opportunities_count", joinedOpps(id, c.user, false));
            o.add("organization", simpleOrg(id, c.user));
            o.addProperty("pending_hours", pending);
            o.addProperty("reports_count", count);
            o.addProperty("user_status", status("org", id, c.user));
            out.add(o);
            reported += approved + pending;
        }
        JsonObject page = pageOf(c, out);
        page.addProperty("reported_hours", reported);
        return Call.ok(page);
    }

    private static double hours(JsonObject report) {
        LocalTime start = LocalTime.parse(getStr(report, "start_time")), end = LocalTime.parse(getStr(report, "end_time"));
        return Math.round(Math.floorMod(end.toSecondOfDay() - start.toSecondOfDay(), 86400) / 36.0) / 100.0;
    }

    // ---- users: reports and blocks ----

    private MockResponse reportUser(Call c) {
        if (!users.containsKey(c.id(0))) return Call.detail(404, "Not found.");
        JsonObject r = c.json().deepCopy();
        if (r.get("reason") == null) return Call.error(400, "reason", "This field is required.");
        r.addProperty("user", c.id(0));
        r.addProperty("reporter", c.user);
        userReports.add(r);
        server.log("user " + c.user + " reported user " + c.id(0) + ": " + r.get("reason"));
        return Call.empty(200);
    }

    private MockResponse blockUser(Call c) {
        if (!users.containsKey(c.id(0)) || c.id(0) == c.user) return Call.detail(400, "This user cannot be blocked.");
        blocks.computeIfAbsent(c.user, u -> new HashSet<>()).add(c.id(0));
        return Call.empty(200);
    }

    private MockResponse unblock(Call c) {
        String list = c.str("users");
        if (list == null) return Call.error(400, "users", "This field is required.");
        Set<Integer> blocked = blocks.computeIfAbsent(c.user, u -> new HashSet<>());
        for (String s : list.replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!s.isEmpty()) blocked.remove(Integer.parseInt(s));
        }
        return Call.empty(200);
    }

    // ---- opportunities ----

    private boolean visible(JsonObject opp, int user) {
        int org = opp.get("_org").getAsInt();
        int st = getInt(opp, "opportunity_status", 0);
        if (st == OPP_DELETED) return false;
        if (isOppAdmin(opp, user)) return true;
        if (!getBool(opp, "is_published")) return false;
        return getBool(opp, "is_public") || status("org", org, user) == JOINED;
    }

    private MockResponse findOpportunities(Call c) {
        List<Integer> orgFilter = c.qints("organizations");
        if (orgFilter == null && c.qi("organization") != null) orgFilter = List.of(c.qi("organization"));
        String search = c.q("search");
        List<Integer> categories = c.qints("categories"), statuses = c.qints("opportunity_statuses");
        double[] from = null;
        String loc = c.q("user_location");
        if (loc != null && loc.matches("-?[\\d.]+,\\s*-?[\\d.]+")) {
            String[] p = loc.split(",");
            from = new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        }
        Integer radius = c.qi("radius");
        List<int[]> schedule = new ArrayList<>();
        if (c.q("schedule") != null) {
            for (String s : c.q("schedule").split(",")) {
                String[] dp = s.trim().split("_");
                if (dp.length == 2) schedule.add(new int[]{Integer.parseInt(dp[0]), Integer.parseInt(dp[1])});
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject opp : opps.values()) {
            int id = opp.get("id").getAsInt();
            if (!visible(opp, c.user)) continue;
            if (orgFilter != null && !orgFilter.isEmpty() && !orgFilter.contains(opp.get("_org").getAsInt())) continue;
            if (search != null && !(getStr(opp, "name") + " " + getStr(opp, "description")).toLowerCase(Locale.ROOT)
                    .contains(search.toLowerCase(Locale.ROOT))) continue;
            if (categories != null && ids(opp.getAsJsonArray("categories")).stream().noneMatch(categories::contains)) continue;
            if (statuses != null && !statuses.contains(getInt(opp, "opportunity_status", 0))) continue;
            if (Boolean.TRUE.equals(c.qb("hide_met_quota")) && status("opp", id, c.user) != JOINED
                    && placesLeft(opp) == 0) continue;
            if (!matches(c.qb("is_public"), getBool(opp, "is_public")) || !matches(c.qb("is_virtual"), getBool(opp, "is_virtual"))
                    || !matches(c.qb("suitable_for_groups"), getBool(opp, "_suitable_for_groups"))
                    || !matches(c.qb("long_term"), getBool(opp, "_long_term"))
                    || !matches(c.qb("count_personally"), getBool(opp, "_count_personally"))) continue;
            if (Boolean.TRUE.equals(c.qb("has_location")) && getBool(opp, "is_virtual")) continue;
            if (Boolean.TRUE.equals(c.qb("user_in_pending_status")) && status("opp", id, c.user) != PENDING) continue;
            if (from != null && radius != null && !getBool(opp, "is_virtual") && distance(from, opp) > radius) continue;
            if (!schedule.isEmpty() && !getBool(opp, "all_days") && schedule.stream().noneMatch(dp ->
                    ids(opp.getAsJsonArray("weekdays")).contains(dp[0]) && ids(opp.getAsJsonArray("times")).contains(dp[1]))) continue;
            found.add(opp);
        }
        final double[] origin = from;
        String ordering = c.q("ordering");
        Comparator<JsonObject> order = Comparator.comparing((JsonObject o) -> !getBool(o, "is_pinned"));
        for (String key : ordering == null ? new String[0] : ordering.split(",")) {
            String k = key.trim();
            boolean desc = k.startsWith("-");
            Comparator<JsonObject> by;
            switch (desc ? k.substring(1) : k) {
                case "name": by = Comparator.comparing(o -> getStr(o, "name").toLowerCase(Locale.ROOT)); break;
                case "date_created": by = Comparator.comparing(o -> String.valueOf(getStr(o, "date_created"))); break;
                case "distance": by = Comparator.comparingDouble(o -> origin == null || getBool(o, "is_virtual") ? Double.MAX_VALUE : distance(origin, o)); break;
                case "id": by = Comparator.comparingInt(o -> o.get("id").getAsInt()); break;
                default: continue;
            }
            order = order.thenComparing(desc ? by.reversed() : by);
        }
        found.sort(order);
        return page(c, found.stream().map(o -> {
            JsonObject v = oppBase(o, c.user, origin);
            v.add("owner", o.get("_org"));
            v.add("parent_organization", parentOrg(o.get("_org").getAsInt()));
            return (JsonElement) v;
        }).collect(Collectors.toList()));
    }

    private static boolean matches(Boolean filter, boolean value) {
        return filter == null || filter == value;
    }

    private MockResponse categories(Call c) {
        List<Integer> orgFilter = c.qints("organizations");
        boolean withOpps = Boolean.TRUE.equals(c.qb("with_opportunities"));
        Set<Integer> used = new HashSet<>();
        for (JsonObject opp : opps.values()) {
            if (visible(opp, c.user) && (orgFilter == null || orgFilter.contains(opp.get("_org").getAsInt()))) {
                used.addAll(ids(opp.getAsJsonArray("categories")));
            }
        }
        return page(c, objects(seed, "categories").stream().filter(cat -> !withOpps || used.contains(cat.get("id").getAsInt()))
                .collect(Collectors.toList()));
    }

    private MockResponse createOpportunity(Call c) {
        String name = c.str("name");
        Integer orgId = c.integer("organization");
        if (name == null || name.trim().isEmpty()) return Call.error(400, "name", "This field may not be blank.");
        if (orgId == null || !orgs.containsKey(orgId)) return Call.error(400, "organization", "Invalid organization.");
        if (!isOrgAdmin(orgId, c.user)) return forbiddenResponse();
        Integer max = c.integer("max_volunteers");
        if (max == null || max < 0) return Call.error(400, "max_volunteers", "Ensure this value is greater than or equal to 0.");
        Integer contact = c.integer("contact");
        if (contact != null && !contacts.containsKey(contact)) return Call.error(400, "contact", "Invalid contact.");
        JsonObject body = c.json();
        int id = ++seq;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("_org", orgId);
        o.addProperty("name", name.trim());
        o.add("description", body.get("description"));
        o.add("address", body.get("address"));
        o.add("location", body.get("address"));
        o.addProperty("latitude", 0.0);
        o.addProperty("longitude", 0.0);
        o.addProperty("image", "");
        o.add("categories", body.has("categories") ? body.get("categories") : new JsonArray());
        o.add("contact", contact == null ? JsonNull.INSTANCE : new JsonPrimitive(contact));
        o.addProperty("is_public", false);
        o.addProperty("is_virtual", false);
        o.addProperty("is_pinned", false);
        o.addProperty("schedule_type", 3);
        o.add("schedule", new JsonArray());
        o.add("weekdays", new JsonArray());
        o.add("times", new JsonArray());
        o.addProperty("all_days", true);
        o.addProperty("opportunity_status", OPP_PENDING);
        o.add("timezone_offset", body.get("timezone_offset"));
        o.add("timezone_name", body.get("timezone_name"));
        o.addProperty("is_parented_by_municipality", getBool(org(orgId), "is_municipality"));
        o.addProperty("is_published", false);
        o.addProperty("date_created", now());
        o.add("name_language", body.get("name_language"));
        o.add("description_language", body.get("description_language"));
        JsonObject settings = new JsonObject();
        settings.addProperty("allow_media", false);
        settings.addProperty("allow_post", false);
        settings.addProperty("free_text_required", false);
        settings.addProperty("notification_for_sharing", false);
        settings.add("report_settings", new JsonArray());
        o.add("settings", settings);
        JsonArray admins = new JsonArray();
        admins.add(c.user);
        o.add("_admins", admins);
        o.add("_members", new JsonArray());
        o.addProperty("_max_volunteers", max);
        o.addProperty("_suitable_for_groups", getBool(body, "suitable_for_groups"));
        o.add("_consents", new JsonArray());
        opps.put(id, o);
        server.log("opportunity " + id + " created in organization " + orgId + ": " + name);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.add("name", o.get("name"));
        r.add("description", o.get("description"));
        r.addProperty("organization", orgId);
        r.addProperty("max_volunteers", max);
        r.addProperty("min_volunteers", 1);
        r.add("categories", o.get("categories"));
        r.add("contact", o.get("contact"));
        r.addProperty("status", OPP_PENDING);
        r.add("address", o.get("address"));
        r.addProperty("public_type", false);
        return Call.created(r);
    }

    private MockResponse joinOpportunity(Call c) {
        JsonObject opp = opp(c.id(0));
        int id = c.id(0), org = opp.get("_org").getAsInt();
        if (!visible(opp, c.user)) return Call.detail(404, "Not found.");
        if (getInt(opp, "opportunity_status", 0) != OPP_ACTIVE) return Call.detail(400, "This opportunity is not active.");
        if (!getBool(opp, "is_public") && status("org", org, c.user) != JOINED) {
            return Call.detail(403, "Join the organization first.");
        }
        int current = status("opp", id, c.user);
        if (current == JOINED || current == PENDING) return Call.detail(400, "You have already joined this opportunity.");
        if (placesLeft(opp) == 0) return Call.detail(400, "No places are left.");
        int result = getBool(opp, "_approval_required") ? PENDING : JOINED;
        setStatus("opp", id, c.user, result);
        server.log("user " + c.user + " joined opportunity " + id + (result == PENDING ? " (pending)" : ""));
        JsonObject o = new JsonObject();
        o.addProperty("status", result);
        return Call.ok(o);
    }

    private MockResponse leaveOpportunity(Call c) {
        opp(c.id(0));
        int current = status("opp", c.id(0), c.user);
        if (current != JOINED && current != PENDING) return Call.detail(400, "You have not joined this opportunity.");
        setStatus("opp", c.id(0), c.user, LEFT);
        return Call.empty(200);
    }

    private MockResponse opportunityStatus(Call c) {
        JsonObject opp = opps.get(c.id(0));
        if (opp == null) return Call.detail(404, "Not found.");
        int org = c.qi("organization", opp.get("_org").getAsInt());
        List<Integer> oppGroups = ids(opp.getAsJsonArray("_groups"));
        JsonObject o = new JsonObject();
        o.addProperty("is_joined", status("opp", c.id(0), c.user) == JOINED);
        o.addProperty("is_opportunity_active", getInt(opp, "opportunity_status", 0) == OPP_ACTIVE);
        o.addProperty("is_org_user", status("org", org, c.user) == JOINED);
        o.addProperty("is_org_user_pending", status("org", org, c.user) == PENDING);
        o.addProperty("is_users_group_available", oppGroups.isEmpty() || oppGroups.stream().anyMatch(g -> status("group", g, c.user) == JOINED));
        o.add("opportunity_status", opp.get("opportunity_status"));
        return Call.ok(o);
    }

    private MockResponse shareOpportunity(Call c) {
        JsonObject opp = opp(c.id(0));
        if (!isOppAdmin(opp, c.user)) return forbiddenResponse();
        Integer st = c.integer("status");
        if (st == null) return Call.error(400, "status", "This field is required.");
        opp.addProperty("opportunity_status", st);
        opp.addProperty("is_published", st == OPP_ACTIVE);
        return Call.empty(200);
    }

    private MockResponse approveConsents(Call c) {
        JsonObject opp = opp(c.id(0));
        JsonElement list = c.json().get("consents");
        if (list == null || !list.isJsonArray()) return Call.error(400, "consents", "Expected a list of items.");
        Set<Integer> known = objects(opp, "_consents").stream().map(x -> x.get("id").getAsInt()).collect(Collectors.toSet());
        for (JsonElement e : list.getAsJsonArray()) {
            if (!known.contains(e.getAsInt())) return Call.error(400, "consents", "Invalid pk \"" + e + "\" - object does not exist.");
            consentsApproved.add(c.id(0) + ":" + e.getAsInt() + ":" + c.user);
        }
        return Call.empty(201);
    }

    private MockResponse createContact(Call c) {
        String first = c.str("first_name"), phone = c.str("phone_number");
        if (first == null || first.trim().isEmpty()) return Call.error(400, "first_name", "This field may not be blank.");
        if (phone == null || !phone.replaceAll("[\\s-]", "").matches("\\+?\\d{7,15}")) return Call.error(400, "phone_number", "Enter a valid phone number.");
        int id = ++seq;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("date_created", now());
        o.addProperty("date_updated", now());
        o.addProperty("first_name", first.trim());
        o.add("last_name", c.json().get("last_name"));
        o.addProperty("phone_number", phone);
        o.addProperty("user", c.user);
        contacts.put(id, o);
        return Call.created(o);
    }

    /** A contact by id; an opportunity id gives that opportunity's contact. */
    private MockResponse contact(Call c) {
        JsonObject contact = contacts.get(c.id(0));
        if (contact == null && opps.containsKey(c.id(0))) {
            int id = getInt(opps.get(c.id(0)), "contact", -1);
            contact = contacts.get(id);
        }
        return contact == null ? Call.detail(404, "Not found.") : Call.ok(contact);
    }

    private MockResponse ownOpportunities(Call c) {
        List<Integer> orgFilter = c.qints("organizations"), oppStatuses = c.qints("opportunity_statuses"), statuses = c.qints("statuses");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject opp : opps.values()) {
            int id = opp.get("id").getAsInt(), st = status("opp", id, c.user);
            if (st == REMOVED || getInt(opp, "opportunity_status", 0) == OPP_DELETED) continue;
            if (statuses != null ? !statuses.contains(st) : st != JOINED && st != PENDING) continue;
            if (oppStatuses != null && !oppStatuses.contains(getInt(opp, "opportunity_status", 0))) continue;
            if (orgFilter != null && !orgFilter.contains(opp.get("_org").getAsInt())) continue;
            out.add(simpleOpp(opp, c.user));
        }
        return page(c, out);
    }

    // ---- attendance reports ----

    private JsonObject reportView(JsonObject r, int user) {
        JsonObject o = pub(r);
        JsonObject opp = opps.get(r.get("_opportunity").getAsInt());
        o.add("opportunity", opp == null ? JsonNull.INSTANCE : simpleOpp(opp, user));
        return o;
    }

    private MockResponse listReports(Call c) {
        Integer opportunity = c.qi("opportunity"), organization = c.qi("organization");
        int user = c.qi("user", c.user);
        if (user != c.user) return forbiddenResponse();
        String start = c.q("start_date"), end = c.q("end_date");
        List<Integer> statuses = c.qints("status");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : reports.values()) {
            JsonObject opp = opps.get(r.get("_opportunity").getAsInt());
            if (r.get("_user").getAsInt() != user || opp == null) continue;
            if (opportunity != null && opportunity != opp.get("id").getAsInt()) continue;
            if (organization != null && organization != opp.get("_org").getAsInt()) continue;
            String date = getStr(r, "date");
            if (start != null && date.compareTo(start.substring(0, Math.min(10, start.length()))) < 0) continue;
            if (end != null && date.compareTo(end.substring(0, Math.min(10, end.length()))) > 0) continue;
            if (statuses != null && !statuses.contains(getInt(r, "status", 0))) continue;
            found.add(r);
        }
        found.sort(Comparator.comparing((JsonObject r) -> getStr(r, "date") + getStr(r, "start_time")).reversed());
        return page(c, found.stream().map(r -> (JsonElement) reportView(r, c.user)).collect(Collectors.toList()));
    }

    private MockResponse saveReport(Call c, Integer id) {
        JsonObject body = c.json();
        JsonObject r;
        if (id == null) {
            Integer oppId = c.integer("opportunity");
            if (oppId == null || !opps.containsKey(oppId)) return Call.error(400, "opportunity", "Invalid opportunity.");
            if (status("opp", oppId, c.user) != JOINED) return Call.error(400, "opportunity", "You have not joined this opportunity.");
            r = new JsonObject();
            r.addProperty("id", ++seq);
            r.addProperty("_user", c.user);
            r.addProperty("_opportunity", oppId);
            r.addProperty("status", REPORT_NOT_APPROVED);
            r.add("free_text", JsonNull.INSTANCE);
            r.add("decline_reason", JsonNull.INSTANCE);
        } else {
            r = reports.get(id);
            if (r == null || r.get("_user").getAsInt() != c.user) return Call.detail(404, "Not found.");
            if (getInt(r, "status", 0) == REPORT_APPROVED) return Call.detail(400, "An approved report cannot be changed.");
        }
        JsonObject next = r.deepCopy();
        for (String key : new String[]{"date", "start_time", "end_time", "free_text", "timezone_offset", "timezone_name"}) {
            if (body.has(key)) next.add(key, body.get(key));
        }
        for (String key : new String[]{"date", "start_time", "end_time"}) {
            if (getStr(next, key) == null) return Call.error(400, key, "This field is required.");
        }
        try {
            LocalDate.parse(getStr(next, "date"));
            // An end before the start is on the next day (an overnight report).
            if (LocalTime.parse(getStr(next, "end_time")).equals(LocalTime.parse(getStr(next, "start_time")))) {
                return Call.error(400, "end_time", "The end time must differ from the start time.");
            }
        } catch (RuntimeException e) {
            return Call.error(400, "date", "Date or time has wrong format. Use YYYY-MM-DD and hh:mm[:ss].");
        }
        JsonObject opp = opps.get(next.get("_opportunity").getAsInt());
        String text = getStr(next, "free_text");
        if (getBool(opp.getAsJsonObject("settings"), "free_text_required") && (text == null || text.trim().isEmpty())) {
            return Call.error(400, "free_text", "This field is required.");
        }
        if (id != null) next.addProperty("status", REPORT_NOT_APPROVED);
        reports.put(next.get("id").getAsInt(), next);
        return id == null ? Call.created(reportView(next, c.user)) : Call.ok(reportView(next, c.user));
    }

    private MockResponse deleteReport(Call c) {
        JsonObject r = reports.get(c.id(0));
        if (r == null || r.get("_user").getAsInt() != c.user) return Call.detail(404, "Not found.");
        if (getInt(r, "status", 0) == REPORT_APPROVED) return Call.detail(400, "An approved report cannot be deleted.");
        reports.remove(c.id(0));
        return Call.empty(204);
    }

    /** On-the-spot approval: a manager's name, the opportunity's PIN and a signature picture. */
    private MockResponse approveReport(Call c) {
        JsonObject r = reports.get(c.id(0));
        if (r == null || r.get("_user").getAsInt() != c.user) return Call.detail(404, "Not found.");
        String name = c.form("name"), pin = c.form("pin");
        Call.Part signature = c.parts().get("signature_image");
        if (name == null) return Call.error(400, "name", "This field is required.");
        if (signature == null || signature.bytes.length == 0) return Call.error(400, "signature_image", "No file was submitted.");
        JsonObject opp = opps.get(r.get("_opportunity").getAsInt());
        if (pin == null || !pin.equals(getStr(opp, "_approval_pin"))) return Call.error(400, "pin", "Wrong PIN code.");
        r.addProperty("status", REPORT_APPROVED);
        r.addProperty("_approved_by", name);
        r.addProperty("_signature", server.outside.putMedia(signature.fileName, signature.contentType, signature.bytes));
        server.log("report " + c.id(0) + " approved by " + name);
        return Call.empty(200);
    }

    // ---- posts ----

    private JsonObject post(int id) {
        JsonObject p = posts.get(id);
        if (p == null || getBool(p, "_deleted")) throw notFound();
        return p;
    }

    private boolean canPost(int org, int user) {
        return isOrgAdmin(org, user) || status("org", org, user) == JOINED && getBool(org(org).getAsJsonObject("settings"), "allow_post");
    }

    private JsonArray postAttachments(int post) {
        JsonArray a = new JsonArray();
        postMedia.values().stream().filter(m -> getInt(m, "post", 0) == post).forEach(m -> a.add(pub(m)));
        return a;
    }

    private JsonObject postView(JsonObject p, int user) {
        int id = p.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("user", userView(p.get("_user").getAsInt()));
        o.add("organization", simpleOrg(p.get("_org").getAsInt(), user));
        o.add("caption", p.get("caption"));
        JsonArray text = new JsonArray();
        JsonObject element = new JsonObject();
        element.addProperty("type", "text");
        element.add("value", p.get("caption"));
        text.add(element);
        o.add("text", text);
        o.add("published_date", p.get("published_date"));
        o.addProperty("likes_count", likes.stream().filter(l -> l.startsWith(id + ":")).count());
        o.addProperty("comments_count", comments.values().stream().filter(x -> x.get("_post").getAsInt() == id && !getBool(x, "_deleted")).count());
        o.addProperty("is_liked", likes.contains(id + ":" + user));
        o.addProperty("inappropriate_mark", inappropriate.containsKey(id + ":" + user));
        // The attachments themselves are listed by posts/filter_post_attachments/.
        o.addProperty("attachments_count", postAttachments(id).size());
        return o;
    }

    private MockResponse listPosts(Call c) {
        Set<Integer> blocked = blocks.getOrDefault(c.user, Set.of());
        List<JsonElement> out = posts.values().stream()
                .filter(p -> !getBool(p, "_deleted") && status("org", p.get("_org").getAsInt(), c.user) == JOINED
                        && !blocked.contains(p.get("_user").getAsInt()))
                .sorted(Comparator.comparing((JsonObject p) -> getStr(p, "published_date")).reversed())
                .map(p -> (JsonElement) postView(p, c.user)).collect(Collectors.toList());
        return page(c, out);
    }

    /** A picture or video upload ("file"); type 0 takes it from the "type" part or the file. */
    private MockResponse addMedia(Call c, int postId, int type) {
        if (postId != 0) {
            JsonObject p = post(postId);
            if (p.get("_user").getAsInt() != c.user && !isOrgAdmin(p.get("_org").getAsInt(), c.user)) return forbiddenResponse();
        }
        Call.Part file = c.parts().get("file");
        if (file == null || file.bytes.length == 0) return Call.error(400, "file", "No file was submitted.");
        if (type == 0) {
            String ct = String.valueOf(file.contentType) + " " + String.valueOf(file.fileName).toLowerCase(Locale.ROOT);
            String declared = c.form("type");
            type = ct.contains("video") || ct.matches(".*\\.(mp4|mov|3gp|webm|mkv)$") ? 2
                    : ct.contains("image") || ct.matches(".*\\.(png|jpe?g|gif|webp)$") ? 1
                    : declared != null && declared.matches("[123]") ? Integer.parseInt(declared) : 1;
        }
        String url = server.outside.putMedia(file.fileName, file.contentType, file.bytes);
        JsonObject m = new JsonObject();
        m.addProperty("id", ++seq);
        m.addProperty("post", postId);
        m.addProperty("type", type);
        m.addProperty("file", url);
        m.addProperty("preview", url);
        m.add("url", c.parts().containsKey("url") ? new JsonPrimitive(String.valueOf(c.form("url"))) : JsonNull.INSTANCE);
        m.add("title", c.parts().containsKey("title") ? new JsonPrimitive(String.valueOf(c.form("title"))) : JsonNull.INSTANCE);
        m.addProperty("_user", c.user);
        postMedia.put(seq, m);
        return Call.created(pub(m));
    }

    private MockResponse deleteMedia(Call c) {
        JsonObject m = postMedia.get(c.id(1));
        if (m == null || getInt(m, "post", 0) != c.id(0)) return Call.detail(404, "Not found.");
        if (m.get("_user").getAsInt() != c.user) return forbiddenResponse();
        postMedia.remove(c.id(1));
        return Call.empty(204);
    }

    private MockResponse deletePost(Call c) {
        JsonObject p = post(c.id(0));
        if (p.get("_user").getAsInt() != c.user && !isOrgAdmin(p.get("_org").getAsInt(), c.user)) return forbiddenResponse();
        p.addProperty("_deleted", true);
        return Call.empty(200);
    }

    private MockResponse like(Call c, boolean add) {
        post(c.id(0));
        boolean changed = add ? likes.add(c.id(0) + ":" + c.user) : likes.remove(c.id(0) + ":" + c.user);
        if (!changed) return Call.detail(400, add ? "You already like this post." : "You do not like this post.");
        return Call.empty(add ? 201 : 200);
    }

    private JsonObject commentView(JsonObject x, int user) {
        JsonObject o = new JsonObject();
        o.add("pk", x.get("pk"));
        o.add("created_date", x.get("created_date"));
        o.add("user", userView(x.get("_user").getAsInt()));
        o.add("text", x.get("text"));
        JsonObject p = posts.get(x.get("_post").getAsInt());
        o.addProperty("can_delete", x.get("_user").getAsInt() == user || isOrgAdmin(p.get("_org").getAsInt(), user));
        return o;
    }

    private MockResponse listComments(Call c) {
        post(c.id(0));
        return page(c, comments.values().stream().filter(x -> x.get("_post").getAsInt() == c.id(0) && !getBool(x, "_deleted"))
                .map(x -> (JsonElement) commentView(x, c.user)).collect(Collectors.toList()));
    }

    private MockResponse addComment(Call c) {
        JsonObject p = post(c.id(0));
        if (status("org", p.get("_org").getAsInt(), c.user) != JOINED) return forbiddenResponse();
        String text = c.str("text");
        if (text == null || text.trim().isEmpty()) return Call.error(400, "text", "This field may not be blank.");
        JsonObject x = new JsonObject();
        x.addProperty("pk", ++seq);
        x.addProperty("_post", c.id(0));
        x.addProperty("_user", c.user);
        x.addProperty("text", text);
        x.addProperty("created_date", now());
        comments.put(seq, x);
        return Call.created(commentView(x, c.user));
    }

    private MockResponse deleteComment(Call c) {
        JsonObject x = comments.get(c.id(1));
        if (x == null || x.get("_post").getAsInt() != c.id(0) || getBool(x, "_deleted")) return Call.detail(404, "Not found.");
        if (!commentView(x, c.user).get("can_delete").getAsBoolean()) return forbiddenResponse();
        x.addProperty("_deleted", true);
        return Call.empty(200);
    }

    private MockResponse postsAttachments(Call c) {
        String list = c.str("posts");
        JsonArray out = new JsonArray();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) out.addAll(postAttachments(Integer.parseInt(s.trim())));
            }
        }
        JsonObject o = new JsonObject();
        o.add("attachments", out);
        return Call.ok(o);
    }

    private MockResponse createPost(Call c) {
        int org = c.id(0);
        org(org);
        if (!canPost(org, c.user)) return forbiddenResponse();
        String caption = c.str("caption");
        JsonElement attachments = c.json().get("attachments");
        List<Integer> media = attachments != null && attachments.isJsonArray() ? ids(attachments.getAsJsonArray()) : List.of();
        if ((caption == null || caption.trim().isEmpty()) && media.isEmpty()) return Call.error(400, "caption", "A post needs a text or an attachment.");
        for (int m : media) {
            if (!postMedia.containsKey(m)) return Call.error(400, "attachments", "Invalid pk \"" + m + "\" - object does not exist.");
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", ++seq);
        p.addProperty("_org", org);
        p.addProperty("_user", c.user);
        p.addProperty("caption", caption == null ? "" : caption);
        p.addProperty("published_date", now());
        posts.put(seq, p);
        for (int m : media) postMedia.get(m).addProperty("post", p.get("id").getAsInt());
        return Call.created(postView(p, c.user));
    }

    private MockResponse editPost(Call c) {
        JsonObject p = post(c.id(0));
        if (p.get("_user").getAsInt() != c.user && !isOrgAdmin(p.get("_org").getAsInt(), c.user)) return forbiddenResponse();
        Integer org = c.qi("organization");
        if (org != null && org != p.get("_org").getAsInt()) return Call.error(400, "organization", "The post belongs to another organization.");
        if (c.json().has("caption")) p.addProperty("caption", c.str("caption") == null ? "" : c.str("caption"));
        return Call.ok(postView(p, c.user));
    }

    private MockResponse markInappropriate(Call c) {
        post(c.id(0));
        JsonElement reasons = c.json().get("reasons");
        if (reasons == null || !reasons.isJsonArray()) return Call.error(400, "reasons", "Expected a list of items.");
        if (reasons.getAsJsonArray().size() == 0) inappropriate.remove(c.id(0) + ":" + c.user);
        else inappropriate.put(c.id(0) + ":" + c.user, reasons.getAsJsonArray());
        server.log("post " + c.id(0) + " marked by user " + c.user + ": " + reasons);
        return Call.empty(200);
    }

    // ---- chats ----

    private boolean canSee(JsonObject chat, int user) {
        switch (getInt(chat, "type", 0)) {
            case CHAT_ORGANIZATION: return status("org", chat.get("_org").getAsInt(), user) == JOINED;
            case CHAT_OPPORTUNITY: {
                JsonObject opp = opps.get(chat.get("_opportunity").getAsInt());
                return opp != null && (status("opp", opp.get("id").getAsInt(), user) == JOINED || isOppAdmin(opp, user));
            }
            case CHAT_GROUP: return status("group", chat.get("_group").getAsInt(), user) == JOINED || isOrgAdmin(chat.get("_org").getAsInt(), user);
            case CHAT_PERSONAL: return ids(chat.getAsJsonArray("_members")).contains(user);
            default: return true;
        }
    }

    private JsonObject chat(int id, int user) {
        JsonObject chat = chats.get(id);
        if (chat == null || !canSee(chat, user)) throw notFound();
        return chat;
    }

    private JsonObject personalChat(int a, int b) {
        if (a == b) return null;
        for (JsonObject chat : chats.values()) {
            List<Integer> members = ids(chat.getAsJsonArray("_members"));
            if (getInt(chat, "type", 0) == CHAT_PERSONAL && members.contains(a) && members.contains(b)) return chat;
        }
        return null;
    }

    /** The admins of the chat's organization, opportunity or group; in a personal chat, the admins in it. */
    private List<Integer> chatAdmins(JsonObject chat) {
        Set<Integer> out = new LinkedHashSet<>();
        switch (getInt(chat, "type", 0)) {
            case CHAT_OPPORTUNITY:
                JsonObject opp = opps.get(chat.get("_opportunity").getAsInt());
                if (opp != null) out.addAll(ids(opp.getAsJsonArray("_admins")));
                out.addAll(ids(org(chat.get("_org").getAsInt()).getAsJsonArray("_admins")));
                break;
            case CHAT_ORGANIZATION:
            case CHAT_GROUP:
                out.addAll(ids(org(chat.get("_org").getAsInt()).getAsJsonArray("_admins")));
                break;
            case CHAT_PERSONAL:
                for (int m : ids(chat.getAsJsonArray("_members"))) if (isAnyAdmin(m)) out.add(m);
                break;
            default:
        }
        return new ArrayList<>(out);
    }

    private int members(JsonObject chat) {
        switch (getInt(chat, "type", 0)) {
            case CHAT_PERSONAL: return chat.getAsJsonArray("_members").size();
            default: return (int) users.keySet().stream().filter(u -> canSee(chat, u)).count();
        }
    }

    private JsonObject messageView(JsonObject m, JsonObject chat) {
        JsonObject o = pub(m);
        int sender = m.get("_user").getAsInt();
        o.add("user", userView(sender));
        o.addProperty("is_admin", chatAdmins(chat).contains(sender));
        if (!o.has("opportunity_id")) o.addProperty("opportunity_id", 0);
        return o;
    }

    private int unread(JsonObject chat, int user) {
        int id = chat.get("id").getAsInt();
        int last = lastRead.getOrDefault(id + ":" + user, 0);
        return (int) messages.getOrDefault(id, List.of()).stream()
                .filter(m -> m.get("id").getAsInt() > last && m.get("_user").getAsInt() != user && !getBool(m, "_deleted")).count();
    }

    private List<JsonObject> liveMessages(int chat) {
        return messages.getOrDefault(chat, List.of()).stream().filter(m -> !getBool(m, "_deleted")).collect(Collectors.toList());
    }

    /** ChatRoom, as the user sees it (a personal chat is named after the other person). */
    private JsonObject chatView(JsonObject chat, int user) {
        int id = chat.get("id").getAsInt();
        int type = getInt(chat, "type", 0);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.add("name", chat.get("name"));
        o.add("image", chat.get("image"));
        o.add("date_created", chat.get("date_created"));
        List<JsonObject> live = liveMessages(id);
        if (!live.isEmpty()) o.add("last_message", messageView(live.get(live.size() - 1), chat));
        o.addProperty("unread_counter", unread(chat, user));
        List<Integer> admins = chatAdmins(chat);
        JsonObject permissions = new JsonObject();
        permissions.addProperty("allow_post", type != 4 || admins.contains(user));
        permissions.addProperty("message_delete", admins.contains(user) && type != CHAT_PERSONAL ? "all" : "own");
        o.add("permissions", permissions);
        if (type == CHAT_PERSONAL) {
            int other = ids(chat.getAsJsonArray("_members")).stream().filter(m -> m != user).findFirst().orElse(user);
            JsonObject u = users.get(other);
            o.addProperty("name", getStr(u, "first_name") + " " + getStr(u, "last_name"));
            o.add("image", u.get("image"));
            o.addProperty("is_chat_with_admin", isAnyAdmin(other));
            o.addProperty("user_id", other);
            JsonObject header = new JsonObject();
            JsonArray adminFor = new JsonArray();
            orgs.values().stream().filter(g -> ids(g.getAsJsonArray("_admins")).contains(other)).forEach(g -> adminFor.add(g.get("name")));
            opps.values().stream().filter(p -> ids(p.getAsJsonArray("_admins")).contains(other)).forEach(p -> adminFor.add(p.get("name")));
            header.add("admin_for", adminFor);
            header.add("first_name", u.get("first_name"));
            header.add("image", u.get("image"));
            header.addProperty("is_admin", isAnyAdmin(other));
            header.add("last_name", u.get("last_name"));
            boolean orgAdmin = orgs.values().stream().anyMatch(g -> ids(g.getAsJsonArray("_admins")).contains(other));
            if (isAnyAdmin(other)) header.addProperty("role", orgAdmin ? 2 : 6);
            header.addProperty("user_id", other);
            o.add("header", header);
        } else {
            o.addProperty("is_chat_with_admin", false);
        }
        o.addProperty("admins_count", admins.size());
        o.addProperty("volunteers_count", members(chat));
        if (chat.has("_org")) o.add("organization", simpleOrg(chat.get("_org").getAsInt(), user));
        return o;
    }

    private String lastActivity(JsonObject chat) {
        List<JsonObject> live = liveMessages(chat.get("id").getAsInt());
        return live.isEmpty() ? getStr(chat, "date_created") : getStr(live.get(live.size() - 1), "date_created");
    }

    private MockResponse listChats(Call c) {
        List<Integer> types = c.qints("types");
        String search = c.q("search");
        Boolean withMessages = c.qb("message_exist");
        List<JsonElement> out = chats.values().stream()
                .filter(ch -> canSee(ch, c.user) && (types == null || types.contains(getInt(ch, "type", 0))))
                .filter(ch -> !Boolean.TRUE.equals(withMessages) || !liveMessages(ch.get("id").getAsInt()).isEmpty())
                .sorted(Comparator.comparing(this::lastActivity).reversed())
                .map(ch -> chatView(ch, c.user))
                .filter(v -> search == null || getStr(v, "name").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                .collect(Collectors.toList());
        return page(c, out);
    }

    /** Personal chat with a user ({"type": 3, "user": id}); an existing one is returned as it is. */
    private MockResponse createChat(Call c) {
        Integer type = c.integer("type"), other = c.integer("user");
        if (type == null || type != CHAT_PERSONAL) return Call.error(400, "type", "Only personal chats can be created.");
        if (other == null || !users.containsKey(other) || other.equals(c.user)) return Call.error(400, "user", "Invalid user.");
        JsonObject existing = personalChat(c.user, other);
        if (existing != null) return Call.ok(chatView(existing, c.user));
        JsonObject chat = new JsonObject();
        chat.addProperty("id", ++seq);
        chat.addProperty("type", CHAT_PERSONAL);
        chat.addProperty("name", "");
        chat.add("image", JsonNull.INSTANCE);
        chat.addProperty("date_created", now());
        JsonArray members = new JsonArray();
        members.add(c.user);
        members.add(other);
        chat.add("_members", members);
        chats.put(seq, chat);
        messages.put(seq, new ArrayList<>());
        return Call.created(chatView(chat, c.user));
    }

    private MockResponse history(Call c) {
        JsonObject chat = chat(c.id(0), c.user);
        Set<Integer> blocked = blocks.getOrDefault(c.user, Set.of());
        List<JsonObject> live = liveMessages(c.id(0));
        List<JsonElement> out = new ArrayList<>();
        for (int i = live.size() - 1; i >= 0; i--) {
            if (!blocked.contains(live.get(i).get("_user").getAsInt())) out.add(messageView(live.get(i), chat));
        }
        return page(c, out);
    }

    private MockResponse postMessage(Call c) {
        JsonObject chat = chat(c.id(0), c.user);
        if (!chatView(chat, c.user).getAsJsonObject("permissions").get("allow_post").getAsBoolean()) return forbiddenResponse();
        String text = c.str("text");
        JsonElement files = c.json().get("attachments");
        JsonArray attachments = new JsonArray();
        if (files != null && files.isJsonArray()) {
            for (JsonElement e : files.getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                if (getStr(f, "file") == null) return Call.error(400, "attachments", "Each attachment needs its uploaded file name.");
                f.addProperty("id", ++seq);
                attachments.add(f);
            }
        }
        if ((text == null || text.trim().isEmpty()) && attachments.size() == 0) return Call.error(400, "text", "This field may not be blank.");
        JsonObject m = new JsonObject();
        m.addProperty("id", ++seq);
        m.addProperty("room_id", c.id(0));
        m.addProperty("text", text == null ? "" : text);
        m.addProperty("date_created", now());
        m.addProperty("_user", c.user);
        m.add("attachments", attachments);
        messages.computeIfAbsent(c.id(0), k -> new ArrayList<>()).add(m);
        lastRead.put(c.id(0) + ":" + c.user, m.get("id").getAsInt());
        JsonObject view = messageView(m, chat);
        JsonObject event = view.deepCopy();
        event.addProperty("action", "msg");
        broadcast(chat, event);
        return Call.created(view);
    }

    private MockResponse markRead(Call c) {
        chat(c.id(0), c.user);
        List<JsonObject> list = messages.getOrDefault(c.id(0), List.of());
        if (!list.isEmpty()) lastRead.put(c.id(0) + ":" + c.user, list.get(list.size() - 1).get("id").getAsInt());
        JsonObject event = new JsonObject();
        event.addProperty("action", "mark_as_read");
        event.addProperty("room_id", c.id(0));
        sendTo(c.user, event);
        return Call.ok(new JsonPrimitive(true));
    }

    /** ChatCounter: unread messages in all the user's chats and per chat type. */
    private JsonObject counters(int user) {
        int[] byType = new int[5];
        for (JsonObject chat : chats.values()) {
            if (canSee(chat, user)) byType[Math.min(4, getInt(chat, "type", 0))] += unread(chat, user);
        }
        JsonObject o = new JsonObject();
        o.addProperty("unread", byType[0] + byType[1] + byType[2] + byType[3] + byType[4]);
        o.addProperty("organization_unread", byType[CHAT_ORGANIZATION]);
        o.addProperty("group_unread", byType[CHAT_GROUP]);
        o.addProperty("opportunity_unread", byType[CHAT_OPPORTUNITY]);
        o.addProperty("personal_unread", byType[CHAT_PERSONAL]);
        return o;
    }

    /** The admins the user can write to: those of the organizations and opportunities the user is in. */
    private MockResponse chatAdminsSearch(Call c) {
        String search = c.q("search");
        Set<Integer> admins = new LinkedHashSet<>();
        for (JsonObject org : orgs.values()) {
            if (memberOrPending(org.get("id").getAsInt(), c.user)) admins.addAll(ids(org.getAsJsonArray("_admins")));
        }
        for (JsonObject opp : opps.values()) {
            if (status("opp", opp.get("id").getAsInt(), c.user) == JOINED) admins.addAll(ids(opp.getAsJsonArray("_admins")));
        }
        admins.remove(c.user);
        return page(c, admins.stream().filter(a -> search == null || (getStr(users.get(a), "first_name") + " "
                        + getStr(users.get(a), "last_name")).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                .map(a -> (JsonElement) adminProfile(a, c.user)).collect(Collectors.toList()));
    }

    /** A chat file: the S3 object the app uploaded under the attachment's file name. */
    private MockResponse download(Call c) {
        for (Map.Entry<Integer, List<JsonObject>> e : messages.entrySet()) {
            JsonObject chat = chats.get(e.getKey());
            for (JsonObject m : e.getValue()) {
                for (JsonObject f : objects(m, "attachments")) {
                    if (f.get("id").getAsInt() != c.id(1)) continue;
                    if (!canSee(chat, c.user)) return forbiddenResponse();
                    Outside.Blob blob = server.outside.findObject(getStr(f, "file"));
                    if (blob == null) return Call.detail(404, "The file has not been uploaded.");
                    String title = getStr(f, "title") + (getStr(f, "type") == null ? "" : "." + getStr(f, "type"));
                    return new MockResponse().setHeader("Content-Type", getStr(f, "mime_type") == null || getStr(f, "mime_type").isEmpty()
                                    ? blob.contentType : getStr(f, "mime_type"))
                            .setHeader("Content-Disposition", "attachment; filename=\"" + title.replace("\"", "") + "\"")
                            .setBody(new Buffer().write(blob.bytes));
                }
            }
        }
        return Call.detail(404, "Not found.");
    }

    // ---- devices and analytics ----

    private MockResponse saveDevice(Call c, Integer id) {
        JsonObject body = c.json();
        JsonObject d;
        if (id == null) {
            if (getStr(body, "reg_id") == null) return Call.error(400, "reg_id", "This field is required.");
            d = devices.values().stream().filter(x -> getStr(body, "dev_id") != null && getStr(body, "dev_id").equals(getStr(x, "dev_id")))
                    .findFirst().orElse(null);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("id", ++seq);
                devices.put(seq, d);
            }
        } else {
            d = devices.get(id);
            if (d == null || getInt(d, "_user", c.user) != c.user) return Call.detail(404, "Not found.");
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) d.add(e.getKey(), e.getValue());
        d.addProperty("_user", c.user);
        JsonObject o = new JsonObject();
        o.add("id", d.get("id"));
        return id == null ? Call.created(o) : Call.ok(o);
    }

    private MockResponse analytics(Call c) {
        JsonElement list = c.json().get("events");
        if (list == null || !list.isJsonArray()) return Call.error(400, "events", "Expected a list of items.");
        for (JsonElement e : list.getAsJsonArray()) {
            events.add(e.getAsJsonObject());
            server.log("analytics: " + getStr(e.getAsJsonObject(), "event_name"));
        }
        return Call.empty(201);
    }

    // ---- the chat socket ----

    private MockResponse socket(Call c) {
        final Integer user;
        synchronized (this) {
            String token = c.q("token");
            user = token == null ? null : wsTokens.containsKey(token) ? wsTokens.get(token) : tokens.get(token);
        }
        if (user == null) return Call.detail(401, "Invalid token.");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.put(webSocket, user);
                server.log("chat socket open for user " + user);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (Backend.this) {
                    onSocketMessage(webSocket, user, text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        });
    }

    /** The app's socket requests: {"action": "sync", "room_id"}, {"action": "unread_counters"}, {"action": "delete_msg", "room_id", "msg_id"}. */
    private void onSocketMessage(WebSocket ws, int user, String text) {
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String action = String.valueOf(getStr(in, "action"));
        JsonObject chat = chats.get(getInt(in, "room_id", -1));
        switch (action) {
            case "sync": {
                if (chat == null || !canSee(chat, user)) return;
                List<JsonObject> live = liveMessages(chat.get("id").getAsInt());
                JsonObject out = new JsonObject();
                out.addProperty("action", "history");
                out.add("room_id", chat.get("id"));
                out.addProperty("count", live.size());
                out.add("id__lt", JsonNull.INSTANCE);
                JsonArray results = new JsonArray();
                for (int i = live.size() - 1; i >= Math.max(0, live.size() - 30); i--) results.add(messageView(live.get(i), chat));
                out.add("results", results);
                ws.send(StubServer.GSON.toJson(out));
                return;
            }
            case "unread_counters": {
                JsonObject out = counters(user);
                out.addProperty("action", "unread_counters");
                ws.send(StubServer.GSON.toJson(out));
                return;
            }
            case "delete_msg": {
                if (chat == null || !canSee(chat, user)) return;
                int msg = getInt(in, "msg_id", -1);
                boolean mayDeleteAll = "all".equals(getStr(chatView(chat, user).getAsJsonObject("permissions"), "message_delete"));
                for (JsonObject m : messages.getOrDefault(chat.get("id").getAsInt(), List.of())) {
                    if (m.get("id").getAsInt() == msg && !getBool(m, "_deleted") && (mayDeleteAll || m.get("_user").getAsInt() == user)) {
                        m.addProperty("_deleted", true);
                        JsonObject out = new JsonObject();
                        out.addProperty("action", "message_deleted");
                        out.add("room_id", chat.get("id"));
                        out.addProperty("msg_id", msg);
                        broadcast(chat, out);
                    }
                }
                return;
            }
            default:
        }
    }

    private void broadcast(JsonObject chat, JsonObject event) {
        String text = StubServer.GSON.toJson(event);
        for (Map.Entry<WebSocket, Integer> s : sockets.entrySet()) {
            if (canSee(chat, s.getValue())) s.getKey().send(text);
        }
    }

    private void sendTo(int user, JsonObject event) {
        String text = StubServer.GSON.toJson(event);
        sockets.forEach((ws, u) -> {
            if (u == user) ws.send(text);
        });
    }

    void closeSockets() {
        sockets.keySet().forEach(ws -> ws.close(1001, "server stopping"));
        sockets.clear();
    }
}
