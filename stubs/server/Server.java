/*
 * Stand-in for the app's web servers https://ads.example, https://listings.example and
 * https://estates.example, which can't be had here. One HTTPS server on 127.0.0.1:443 answers all
 * three names under /apc/ and keeps what it receives in memory while it runs. A GET on a storing
 * endpoint lists what it stored, so that a test can see what arrived.
 *
 * Run: java -cp gson.jar stubs/server/Server.java KEYSTORE PASSWORD  (stubs/server/start.sh does it)
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    static final Gson GSON = new Gson();
    static final String[] MESSAGE_KEYS = {"date", "message", "tox", "fromx", "toname", "fromname", "image"};

    static final List<Map<String, String>> ads = new ArrayList<>();
    static final List<Map<String, String>> messages = new ArrayList<>();
    static final List<Map<String, String>> reports = new ArrayList<>();
    static final List<Map<String, String>> statuses = new ArrayList<>();
    static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    static byte[] icon;

    /** A request that lacks what its endpoint reads. */
    static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        icon = placeholderIcon();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Server::handle);
        server.start();
        System.out.println("stand-in server listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                get(exchange, path);
            } else {
                post(exchange, path, exchange.getRequestBody().readAllBytes());
            }
        } catch (BadRequest e) {
            reply(exchange, 500, "text/plain", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", "server error: " + e);
        }
    }

    static void get(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/apc/images/iconhouse.png")) {
            reply(exchange, 200, "image/png", icon);
        } else if (path.startsWith("/apc/imagesclients/") && uploads.containsKey(path.substring(19))) {
            reply(exchange, 200, "image/png", uploads.get(path.substring(19)));
        } else if (stored(path) != null) {
            synchronized (Server.class) {
                reply(exchange, 200, "application/json", GSON.toJson(stored(path)));
            }
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    static List<Map<String, String>> stored(String path) {
        switch (path) {
            case "/apc/postad.php": return ads;
            case "/apc/sendchatb.php": return messages;
            case "/apc/report.php": return reports;
            case "/apc/updatesyncsts.php": return statuses;
            default: return null;
        }
    }

    static void post(HttpExchange exchange, String path, byte[] body) throws IOException, BadRequest {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (path.equals("/apc/getvolley.php") && type != null && type.startsWith("multipart/form-data")) {
            reply(exchange, 200, "application/json", upload(type, body));
            return;
        }
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        String answer;
        synchronized (Server.class) {
            switch (path) {
                case "/apc/postad.php":
                    answer = store(ads, form, "renJSON", "content", "telephone", "email", "country") + " ad(s) posted";
                    break;
                case "/apc/sendchatb.php":
                    answer = saveMessages(form) + " message(s) saved";
                    break;
                case "/apc/getregistry.php":
                    reply(exchange, 200, "application/json", search(form));
                    return;
                case "/apc/report.php":
                    answer = store(reports, form, "renJSON", "myvote", "myvoter") + " report(s) saved";
                    break;
                case "/apc/updatesyncsts.php":
                    answer = store(statuses, form, "syncsts", "message", "status") + " status(es) updated";
                    break;
                case "/apc/getvolley.php":
                    answer = checkImage(field(form, "doc1"));
                    reply(exchange, 200, "application/json", answer);
                    return;
                default:
                    reply(exchange, 404, "text/plain", "not found");
                    return;
            }
        }
        reply(exchange, 200, "text/plain", answer);
    }

    /** Parses an application/x-www-form-urlencoded body; empty pairs (Volley ends with '&') are skipped. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            fields.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String field(Map<String, String> form, String name) throws BadRequest {
        String value = form.get(name);
        if (value == null) {
            throw new BadRequest("missing field " + name);
        }
        return value;
    }

    /** Reads a form field that holds a JSON array. */
    static JsonArray array(Map<String, String> form, String name) throws BadRequest {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(field(form, name));
        } catch (RuntimeException e) {
            throw new BadRequest(name + " is not JSON");
        }
        if (!parsed.isJsonArray()) {
            throw new BadRequest(name + " is not a JSON array");
        }
        return parsed.getAsJsonArray();
    }

    /** The objects of the form field's JSON array (see array), each with the given keys. */
    static List<Map<String, String>> records(JsonArray array, String name, String... keys) throws BadRequest {
        List<Map<String, String>> records = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                throw new BadRequest(name + " holds a non-object");
            }
            JsonObject object = element.getAsJsonObject();
            Map<String, String> record = new LinkedHashMap<>();
            for (String key : keys) {
                if (!object.has(key) || object.get(key).isJsonNull()) {
                    throw new BadRequest(name + " lacks " + key);
                }
                record.put(key, object.get(key).getAsString());
            }
            records.add(record);
        }
        return records;
    }

    static int store(List<Map<String, String>> into, Map<String, String> form, String name, String... keys) throws BadRequest {
        List<Map<String, String>> records = records(array(form, name), name, keys);
        into.addAll(records);
        return records.size();
    }

    /** Keeps each message with its table (mytable) and the date it arrived. */
    static int saveMessages(Map<String, String> form) throws BadRequest {
        JsonArray raw = array(form, "renJSON");
        List<Map<String, String>> records = records(raw, "renJSON", "message", "tox", "fromx", "toname", "fromname", "mytable");
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        for (int i = 0; i < records.size(); i++) {
            JsonObject object = raw.get(i).getAsJsonObject();
            records.get(i).put("image", object.has("image") ? object.get("image").getAsString() : "");
            records.get(i).put("date", date);
        }
        messages.addAll(records);
        return records.size();
    }

    /** The stored apc_x_registry messages that contain the property, in the country when one is given. */
    static String search(Map<String, String> form) throws BadRequest {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> query : records(array(form, "renJSON"), "renJSON", "property", "country")) {
            String property = query.get("property").toLowerCase(Locale.ROOT);
            String country = query.get("country");
            for (Map<String, String> message : messages) {
                if (message.get("mytable").equals("apc_x_registry")
                        && message.get("message").toLowerCase(Locale.ROOT).contains(property)
                        && (country.isEmpty() || country.equalsIgnoreCase(message.get("tox")))) {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (String key : MESSAGE_KEYS) {
                        row.put(key, message.get(key));
                    }
                    found.add(row);
                }
            }
        }
        return GSON.toJson(found);
    }

    /** Answers a vendor's Base64 image (doc1): error "true" with the reason, or "false". */
    static String checkImage(String doc1) {
        Map<String, String> answer = new LinkedHashMap<>();
        String reason = null;
        if (doc1.isBlank()) {
            reason = "No image was sent";
        } else {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(doc1)));
                if (image == null) {
                    reason = "The file sent is not an image";
                } else {
                    answer.put("error", "false");
                    answer.put("msg", "Image of " + image.getWidth() + "x" + image.getHeight() + " received");
                }
            } catch (IllegalArgumentException | IOException e) {
                reason = "The file sent is not an image";
            }
        }
        if (reason != null) {
            answer.put("error", "true");
            answer.put("msg", reason);
        }
        return GSON.toJson(answer);
    }

    /** Stores the multipart part "image" under its file name. */
    static String upload(String type, byte[] body) throws BadRequest, IOException {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new BadRequest("multipart without boundary");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "").trim();
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.contains("name=\"image\"")) {
                continue;
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (!name.find() || name.group(1).isEmpty()) {
                throw new BadRequest("image part without a file name");
            }
            String fileName = name.group(1).replaceAll(".*[/\\\\]", "");
            String data = part.substring(headEnd + 4, part.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                throw new BadRequest("the image part is not an image");
            }
            uploads.put(fileName, bytes);
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("message", "Image uploaded");
            answer.put("file_name", fileName);
            return GSON.toJson(answer);
        }
        throw new BadRequest("no image part");
    }

    /** A small plain green square: the drawer header's picture. */
    static byte[] placeholderIcon() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
