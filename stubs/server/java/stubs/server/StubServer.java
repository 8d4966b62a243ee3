// Stand-in for the app's backend and the outside services it calls, on one local port
// (127.0.0.1, MockWebServer with a Dispatcher that does the work, all state in memory):
//   /2.0/...                      the backend (Backend.java), token checked as "Authorization: Token <key>"
//   /chat/ws/?token=              the chat socket (WebSocket upgrade on the same port)
//   /2.0/chats/{c}/attachments/{id}/download/  a chat file, served from the stored S3 object
//   /language/translate/v2[/detect]  Google Translate v2 over data/words.tsv (Outside.java)
//   /v1/url, /l/{id}              Branch short links
//   /s3/<bucket>/<key>            S3, path-style (PUT/GET/HEAD/DELETE, multipart upload)
//   /places/autocomplete, /places/details  Places over data/places.json
//   /geo/json/                    the IP country lookup
//   /media/{name}                 files uploaded to the backend (post media, avatars, signatures)
// The app is pointed here with the system property "tribu.server" = url().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer implements Closeable {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final MockWebServer server = new MockWebServer();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final Outside outside;
    private final Backend backend;

    private StubServer() {
        outside = new Outside(this);
        backend = new Backend(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /** Starts a server on the given port of 127.0.0.1 (0: any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer();
        stub.server.start(InetAddress.getByName("127.0.0.1"), port);
        stub.log("listening on " + stub.url());
        return stub;
    }

    /** The base URL, e.g. "http://127.0.0.1:41234", with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** What the server logged so far, in order (each line is also printed to stdout). */
    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    @Override
    public void close() throws IOException {
        backend.closeSockets();
        server.shutdown();
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    private MockResponse handle(RecordedRequest request) {
        Call call = new Call(request, url());
        MockResponse response;
        try {
            response = call.path.startsWith("/2.0/") || call.path.startsWith("/chat/ws")
                    ? backend.handle(call) : outside.handle(call);
            if (response == null) response = Call.detail(404, "Not found.");
        } catch (Call.Fail fail) {
            response = fail.response;
        } catch (RuntimeException e) {
            log("error in " + call.method + " " + call.path + ": " + e);
            response = Call.detail(500, "Server error: " + e.getMessage());
        }
        String status = response.getStatus();
        log(call.method + " " + call.raw.getPath() + " -> " + status.substring(status.indexOf(' ') + 1));
        return response;
    }

    /**
     * The start command: runs the server on the port given as the first argument (default: any
     * free port) until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("tribu.server=" + stub.url());
        Thread.currentThread().join();
    }
}
