/*
 * Stand-in for the school's server (NetApiConstant's API) and for the object store that its STS
 * answer names, on loopback. GET get-all-data answers the students, cards and config of the data
 * file that it is given; POST up-student-att stores the records it receives; GET get-oss-sts issues
 * a token whose endpoint is this server; PUT /bucket/path stores the file under the store folder.
 * Each request is logged with its deviceid and appVersion headers.
 * Run: java server.SchoolServer PORT DATA_FILE STORE_FOLDER
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the handset's API calls and takes in its uploads on one loopback server, and writes each
 * failure back as a 500 reply. Uploads are let in on the x-oss-security-token header alone,
 * matched against tokens issued in this run. The signature, the key id and the expiration are
 * never checked, whereas the object store whose STS answer this imitates verifies each request's
 * signature and refuses expired tokens.
 */
public final class SchoolServer {
    private static final String API = "/tmn/handset/";
    private static final String BUCKET = "handset";

    private final Path dataFile;
    private final Path store;
    private final String endpoint;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private SchoolServer(Path dataFile, Path store, int port) {
        this.dataFile = dataFile;
        this.store = store;
        this.endpoint = "http://127.0.0.1:" + port;
    }

    public static HttpServer start(int port, Path dataFile, Path store) throws IOException {
        SchoolServer school = new SchoolServer(dataFile, store, port);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                school.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                school.answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("[server] listening on 127.0.0.1:" + args[0]);
    }

    /** The records that up-student-att has stored, one JSON object a line. */
    public static Path records(Path store) {
        return store.resolve("records.jsonl");
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println("[server] " + method + " " + path + " deviceid=" + exchange.getRequestHeaders().getFirst("deviceid")
                + " appVersion=" + exchange.getRequestHeaders().getFirst("appVersion"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (method.equals("GET") && path.equals(API + "get-all-data")) {
            JsonElement data = JsonParser.parseString(Files.readString(dataFile));
            answer(exchange, 200, result(true, "", data));
        } else if (method.equals("POST") && path.equals(API + "up-student-att")) {
            answer(exchange, 200, storeRecords(new String(body, StandardCharsets.UTF_8)));
        } else if (method.equals("GET") && path.equals(API + "get-oss-sts")) {
            answer(exchange, 200, result(true, "", sts()));
        } else if (method.equals("PUT") && path.startsWith("/" + BUCKET + "/")) {
            putObject(exchange, path.substring(BUCKET.length() + 2), body);
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private byte[] storeRecords(String body) throws IOException {
        JsonArray records;
        try {
            records = JsonParser.parseString(body).getAsJsonArray();
            for (JsonElement record : records) {
                record.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            return result(false, "not a list of records", null);
        }
        StringBuilder lines = new StringBuilder();
        records.forEach(record -> lines.append(record).append('\n'));
        Files.createDirectories(store);
        Files.writeString(records(store), lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return result(true, "stored " + records.size(), null);
    }

    private JsonObject sts() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject sts = new JsonObject();
        sts.addProperty("accessKeyId", "STS." + UUID.randomUUID());
        sts.addProperty("accessKeySecret", UUID.randomUUID().toString());
        sts.addProperty("securityToken", token);
        sts.addProperty("bucketName", BUCKET);
        sts.addProperty("endpoint", endpoint);
        sts.addProperty("expiration", Instant.now().plusSeconds(3600).toString());
        sts.addProperty("requestId", UUID.randomUUID().toString());
        return sts;
    }

    private void putObject(HttpExchange exchange, String key, byte[] body) throws Exception {
        if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
            answer(exchange, 403, new byte[0]);
            return;
        }
        Path file = store.resolve(BUCKET).resolve(key).normalize();
        if (!file.startsWith(store.resolve(BUCKET))) {
            answer(exchange, 400, new byte[0]);
            return;
        }
        Files.createDirectories(file.getParent());
        Files.write(file, body);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02X", b));
        }
        exchange.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        answer(exchange, 200, new byte[0]);
    }

    private static byte[] result(boolean flag, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("flag", flag);
        result.addProperty("msg", msg);
        result.addProperty("code", flag ? 200 : 500);
        result.add("data", data);
        return new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
    }

    private void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
