/*
 * A stand-in replacement for the shop's web service, written for this project (the real service
 * can't be had). It loads a small shop from stubs/shop/shop.json, keeps what the app changes in
 * memory and answers the app's form POSTs with JSON computed from the request and that state.
 * Tests start it in the same JVM (ShopServer.start / stop); main starts it alone.
 */
package shopservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The HTTP side: form parsing (url-encoded or multipart), key check, action dispatch, context
 * fields, JSON or zip replies, placeholder images and uploaded files. Actions are functions from a
 * request to the reply's data.
 */
public class ShopServer {
    public static final int DEFAULT_PORT = 8642;

    /** Action name to handler; each handler returns the reply's "data" or throws Fail. */
    static final Map<String, Function<Req, Object>> ACTIONS = new HashMap<>();

    static {
        StartActions.register(ACTIONS);
        HomeActions.register(ACTIONS);
        ProductActions.register(ACTIONS);
        AccountActions.register(ACTIONS);
        CatalogueActions.register(ACTIONS);
        CustomerActions.register(ACTIONS);
        CartActions.register(ACTIONS);
        ModuleActions.register(ACTIONS);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final Pattern PDF = Pattern.compile("/keyuppsavedcarts/(\\d+)\\.pdf");
    private static final Pattern UPLOAD = Pattern.compile("/upload/(\\d+)");
    private static final Pattern IMAGE = Pattern.compile(".*-(\\d+)x(\\d+)-([0-9A-Fa-f]{6})\\.png");

    private static HttpServer server;
    private static Shop shop;
    private static final List<Map<String, String>> requests = new ArrayList<>();

    /** Starts the service on the port with a fresh shop loaded from the data file. */
    public static synchronized void start(int port) throws IOException {
        stop();
        shop = Shop.load(dataFile());
        requests.clear();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ShopServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Fields of the latest request for the action, or null. */
    public static synchronized Map<String, String> lastRequest(String action) {
        for (int i = requests.size() - 1; i >= 0; i--)
            if (action.equals(requests.get(i).get("action")))
                return requests.get(i);
        return null;
    }

    public static synchronized void setChooseLocale(boolean on) {
        shop.settings.choose_locale = on;
    }

    /** Makes get_shop_info offer an update to apps older than the version; null offers none. */
    public static synchronized void setLatestVersion(String version) {
        shop.settings.latest_version = version;
    }

    public static synchronized void setWelcome(boolean on) {
        shop.settings.welcome = on;
    }

    public static synchronized void setForceLogin(boolean on) {
        shop.settings.force_login = on;
    }

    public static synchronized void setReviewModeration(boolean on) {
        shop.settings.reviews_moderate = on;
    }

    /** Sets one number of the app's configuration, e.g. subscribe_on_first_use or custom_app. */
    public static synchronized void setConfiguration(String key, int value) {
        shop.configuration.addProperty(key, value);
    }

    public static synchronized void setSkipVerification(boolean on) {
        shop.settings.skip_verification = on;
    }

    /** Whether sign-up asks for an address and a sponsor code, and the link it opens after (or null). */
    public static synchronized void setRegistration(boolean address, boolean sponsor, String link) {
        shop.settings.register_address = address;
        shop.settings.referralbyphone = sponsor;
        shop.settings.after_registration_link = link;
    }

    /** Takes the product out of the shop, so it is no longer sold. */
    public static synchronized void removeProduct(int id) {
        shop.products.removeIf(p -> p.id_product == id);
    }

    /** The latest text in the shop's SMS / mail outbox to the email or mobile, or null. */
    public static synchronized String lastMessageTo(String to) {
        for (int i = shop.outbox.size() - 1; i >= 0; i--)
            if (shop.outbox.get(i)[0].equals(to))
                return shop.outbox.get(i)[1];
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Shop web service stand-in on http://localhost:" + port + "/ (key " + shop.ws_key + ")");
    }

    /** stubs/shop/shop.json, found from the working directory or one of its parents. */
    static Path dataFile() {
        String prop = System.getProperty("shop.data");
        if (prop != null)
            return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/shop/shop.json");
            if (Files.exists(p))
                return p;
        }
        throw new IllegalStateException("stubs/shop/shop.json not found");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path);
                return;
            }
            Matcher pdf = PDF.matcher(path);
            if (pdf.matches()) {
                byte[] body;
                synchronized (ShopServer.class) {
                    body = ModuleActions.savedCartPdf(new Req(shop, new HashMap<>(), ""), Integer.parseInt(pdf.group(1)));
                }
                sendFound(ex, "application/pdf", body, "no such saved cart");
                return;
            }
            Matcher upload = UPLOAD.matcher(path);
            if (upload.matches()) {
                byte[] body;
                synchronized (ShopServer.class) {
                    int n = Integer.parseInt(upload.group(1));
                    body = n >= 1 && n <= shop.uploads.size() ? shop.uploads.get(n - 1) : null;
                }
                sendFound(ex, "application/octet-stream", body, "no such upload");
                return;
            }
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> reply;
            synchronized (ShopServer.class) {
                if (type != null && type.startsWith("multipart/form-data"))
                    form.putAll(parseMultipart(body, type.substring(type.indexOf("boundary=") + 9)));
                else
                    form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                requests.add(form);
                reply = answer(form, "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()));
            }
            String json = ("1".equals(form.get("json_pretty_print")) ? PRETTY : GSON).toJson(reply);
            if ("1".equals(form.get("zip")))
                send(ex, 200, "application/zip", zip(json));
            else
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The whole reply: error fields, context fields from the state after the action, and data. */
    static Map<String, Object> answer(Map<String, String> form, String baseUrl) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!shop.ws_key.equals(form.get("key"))) {
            reply.put("hasError", true);
            reply.put("errors", List.of("Invalid web service key."));
            return reply;
        }
        Req r = new Req(shop, form, baseUrl);
        Function<Req, Object> action = ACTIONS.get(form.getOrDefault("action", ""));
        Object data = null;
        try {
            if (action == null)
                throw new Fail(r.t("Unknown action.") + " " + form.get("action"));
            data = action.apply(r);
            reply.put("hasError", false);
        } catch (Fail f) {
            reply.put("hasError", true);
            reply.put("errors", f.errors);
        }
        r.putContext(reply);
        if (data != null)
            reply.put("data", data);
        return reply;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty())
            return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /**
     * A multipart/form-data body: each text part is a form field; each file part is kept in the
     * shop's uploads, and its field's value is the upload's number.
     */
    static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> m = new LinkedHashMap<>();
        // Latin-1 maps each byte to one char, so a file part's bytes come back unchanged.
        String s = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("\r\n--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            String headers = start < 0 ? "" : part.substring(0, start);
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
            if (!name.find())
                continue;
            byte[] value = part.substring(start + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("; filename=")) {
                shop.uploads.add(value);
                m.put(name.group(1), String.valueOf(shop.uploads.size()));
            } else
                m.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The JSON as the single entry of a zip archive. */
    static byte[] zip(String json) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("response.json"));
            zos.write(json.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return bos.toByteArray();
    }

    /** Image paths end in -WIDTHxHEIGHT-RRGGBB.png; the reply is a solid PNG of that size and colour. */
    private static void serveImage(HttpExchange ex, String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        if (!m.matches()) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int w = Math.min(Integer.parseInt(m.group(1)), 2000), h = Math.min(Integer.parseInt(m.group(2)), 2000);
        send(ex, 200, "image/png", png(Math.max(w, 1), Math.max(h, 1), Integer.parseInt(m.group(3), 16)));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++)
                z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    /** The body as a 200 reply of the type, or a 404 with the text if there is none. */
    private static void sendFound(HttpExchange ex, String type, byte[] body, String missing) throws IOException {
        if (body == null)
            send(ex, 404, "text/plain", missing.getBytes(StandardCharsets.UTF_8));
        else
            send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Thrown by an action to answer with the error fields. */
    static class Fail extends RuntimeException {
        final List<String> errors;

        Fail(String... errors) {
            super(String.join(" ", errors));
            this.errors = List.of(errors);
        }
    }
}
