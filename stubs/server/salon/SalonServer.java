package salon;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the salon's backend, which can't be had: users and photos in memory, and the
 * service types of services.json. Run from the project's root, on the port of api_url.
 */
public class SalonServer {
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<byte[]> photos = new ArrayList<>();

    public SalonServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new SalonServer(8080);
    }

    public synchronized JsonObject user(String email) {
        return users.get(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject user = null;
        for (JsonObject stored : users.values())
            if (stored.get("token").getAsString().equals(exchange.getRequestHeaders().getFirst("token")))
                user = stored;
        if (path.startsWith("/photos/")) {
            reply(exchange, 200, photos.get(Integer.parseInt(path.replaceAll("\\D", ""))));
        } else if (path.equals("/services")) {
            reply(exchange, 200, Files.readAllBytes(Paths.get("stubs/server/services.json")));
        } else if (path.equals("/sign_up") && users.containsKey(text(body, "email"))) {
            reply(exchange, 409, "Этот e-mail уже занят");
        } else if (path.equals("/sign_up")) {
            passwords.put(text(body, "email"), text(body, "password"));
            body.remove("password");
            body.addProperty("id", users.size() + 1);
            body.addProperty("token", UUID.randomUUID().toString());
            users.put(text(body, "email"), body);
            reply(exchange, 200, body.toString());
        } else if (path.equals("/sign_in")) {
            if (text(body, "password").equals(passwords.get(text(body, "email"))))
                reply(exchange, 200, users.get(text(body, "email")).toString());
            else
                reply(exchange, 401, "Неверный e-mail или пароль");
        } else if (user == null) {
            reply(exchange, 401, "Войдите заново");
        } else if (path.equals("/user")) {
            user.addProperty("name", text(body, "name"));
            user.addProperty("phone", text(body, "phone"));
            reply(exchange, 200, user.toString());
        } else if (path.equals("/photo")) {
            photos.add(Base64.getMimeDecoder().decode(text(body, "photo")));
            user.addProperty("photo", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/photos/" + (photos.size() - 1) + ".jpg");
            reply(exchange, 200, "{\"photo\": " + user.get("photo") + "}");
        } else {
            reply(exchange, 404, path);
        }
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) ? object.get(key).getAsString() : "";
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
