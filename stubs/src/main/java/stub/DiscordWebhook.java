// Stand-in for Discord's webhook endpoint: listens on 127.0.0.1, prints each message that is
// POSTed to /api/webhooks/... and answers as Discord does (204, 400 for a bad body, 404).
// Start: java -cp <paper-stub jar-with-dependencies> stub.DiscordWebhook 8080
package stub;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public final class DiscordWebhook {
    private DiscordWebhook() {
    }

    public static HttpServer start(int port, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int status = 404;
            // Any method, id and token pass here; Discord answers an unknown webhook with 404.
            if (exchange.getRequestURI().getPath().startsWith("/api/webhooks/")) {
                status = print(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out) ? 204 : 400;
            }
            // No body here; Discord's 400 and 404 replies carry a JSON error.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Prints a message's content and embeds; false when the body is no such message. */
    private static boolean print(String body, PrintStream out) {
        try {
            JsonObject message = JsonParser.parseString(body).getAsJsonObject();
            // An empty content passes here; Discord rejects a message with nothing to show.
            if (!message.has("content") && !message.has("embeds")) {
                return false;
            }
            if (message.has("content")) {
                out.println("content: " + message.get("content").getAsString());
            }
            for (JsonElement element : message.has("embeds") ? message.getAsJsonArray("embeds") : new JsonArray()) {
                JsonObject embed = element.getAsJsonObject();
                out.println("embed:");
                for (String key : new String[] {"title", "description", "color"}) {
                    if (embed.has(key)) {
                        out.println("  " + key + ": " + embed.get(key).getAsString());
                    }
                }
                for (JsonElement field : embed.has("fields") ? embed.getAsJsonArray("fields") : new JsonArray()) {
                    out.println("  " + field.getAsJsonObject().get("name").getAsString() + ": " + field.getAsJsonObject().get("value").getAsString());
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), System.out);
        System.out.println("Discord webhook stand-in listening on http://127.0.0.1:" + args[0] + "/api/webhooks/...");
    }
}
