/*
 * Stand-in for the app's API server (http://203.0.113.10:7070/stormcancer/...). The app reaches it only as an HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT): it routes on the path of the absolute request URI,
 * whatever the host. POST /stormcancer/api/NAME (form or multipart) goes to Store; GET serves the article pages,
 * the seed images and the uploads. Run from the repo root: it reads stubs/server/data.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a JDK HttpServer on loopback whose single root context sends every request to handle(), on
 * daemon threads from a cached pool. handle() reads the whole body, decodes API requests into a
 * param map through form() or multipart() and passes them to Store.call, and hands any other path
 * to Store.get. Both Store calls hold this object's monitor, the same lock state() takes, so Store
 * sees one request at a time. Every reply goes out through send(). start() builds and starts the
 * server in one step, and stop() ends the listener at once and interrupts the pool.
 */
public class StubServer {
    static final String API = "/stormcancer/api/";

    private final HttpServer server;
    /**
     * Daemon threads do not by themselves keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Store store;

    private StubServer(int port) throws IOException {
        store = new Store(Paths.get("stubs/server/data"));
        // A backlog of 0 lets the system pick its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The root context matches every path, so all routing happens in handle().
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on PORT (0 = a free port) with the seed state. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            // A missing or unreadable seed.json surfaces here as an unchecked exception.
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        // The port actually bound, which is the useful one after start(0).
        return server.getAddress().getPort();
    }

    public void stop() {
        // stop(0) does not wait for exchanges in progress; shutdownNow interrupts the pool
        // threads.
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live state: the seed as changed by the calls so far. */
    public synchronized JsonObject state() {
        // The lock covers only fetching the reference; the caller reads the live object after
        // releasing it.
        return store.state;
    }

    public static void main(String[] args) {
        // Without an argument it listens on 7070, the port of the app's server.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
        System.out.println("Stub API server listening on 127.0.0.1:" + s.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // getPath returns the path with percent escapes decoded.
            String path = ex.getRequestURI().getPath().trim();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API)) {
                Map<String, String> params = new HashMap<>();
                // One-element arrays let multipart() hand back the file name and bytes as
                // out-parameters.
                String[] file = new String[1];
                byte[][] bytes = new byte[1][];
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // A request without Content-Type is parsed as a URL-encoded form.
                if (type != null && type.startsWith("multipart/")) {
                    multipart(body, type, params, file, bytes);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), params);
                }
                JsonObject reply;
                synchronized (this) {
                    // The endpoint name is the rest of the path: /stormcancer/api/getArticle gives
                    // getArticle, while /stormcancer/api/a/b gives "a/b", which has no handler.
                    reply = store.call(path.substring(API.length()), params, file[0], bytes[0]);
                }
                // Only unknown endpoints give 404. Known ones always answer 200, failures
                // included, with state "0" in the body.
                send(ex, reply == null ? 404 : 200, "application/json;charset=utf-8",
                        (reply == null ? Store.fail("没有这个接口") : reply).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data;
                synchronized (this) {
                    data = store.get(path);
                }
                send(ex, data == null ? 404 : 200, type(path), data == null ? new byte[0] : data);
            }
        } catch (RuntimeException e) {
            // Runtime errors, such as a missing seed array or a bad pageNo, become a 500 whose
            // body is the exception text. IOExceptions pass up to HttpServer.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void form(String body, Map<String, String> params) throws IOException {
        // "a=1&b=&c" gives a=1, b="" and c="". A repeated key keeps its last value, and URLDecoder
        // turns + into a space.
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // multipart/form-data: text parts go to PARAMS, the file part's name and bytes to FILE[0] and BYTES[0]
    static void multipart(byte[] body, String type, Map<String, String> params, String[] file, byte[][] bytes) {
        // Everything after boundary= in the header, without quotes, forms the boundary; parts are
        // split on "--" plus that boundary. ISO-8859-1 maps chars to bytes one to one, so the
        // match is exact on any body.
        byte[] sep = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            // The +2 skips the CRLF that follows each separator.
            int start = at + sep.length + 2;
            int next = indexOf(body, sep, start);
            // The closing separator has none after it, which ends the loop.
            if (next < 0) {
                break;
            }
            // A part with no blank line makes head -1, so the String constructor throws and the
            // request gets a 500.
            int head = indexOf(body, blank, start);
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            // next - 2 drops the CRLF that comes before the next separator.
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            // A part with a filename is the file. If there are several file parts, the last one
            // wins.
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                file[0] = fileName;
                bytes[0] = content;
            }
            at = next;
        }
    }

    static String attr(String headers, String key) {
        // The [; ] before the key keeps "name" from matching inside filename="…", since there the
        // key is preceded by e. Only quoted values are found.
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        // A plain scan for the first match at or after from; -1 when b does not occur.
        for (int i = from; i <= a.length - b.length; i++) {
            int j = 0;
            while (j < b.length && a[i + j] == b[j]) {
                j++;
            }
            if (j == b.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chosen by suffix only; any other extension is served as octet-stream.
     */
    static String type(String path) {
        if (path.endsWith(".html")) {
            return "text/html;charset=utf-8";
        }
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read gives -1 at end of stream, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // no kept-alive connection outlives its server: the next server may listen on another port
        ex.getResponseHeaders().set("Connection", "close");
        // For an empty body, -1 tells HttpServer that no body follows; 0 would mean a chunked body
        // of any length.
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
