/*
 * Stand-in for the app update server: GET /androidapp/<file> serves a file from the folder named by
 * the system property "standin.androidapp.dir" (appdb.json, the versions per channel, and the APKs it
 * names). 404 when the property is unset or the file is missing.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AppDbHandler implements HttpHandler {
    public static final String PATH = "/androidapp/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String dir = System.getProperty("standin.androidapp.dir");
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = dir == null ? null : new File(dir, name);
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || name.isEmpty()
                || name.contains("/") || name.contains("..") || !file.isFile()) {
            StandInServer.send(exchange, 404, new byte[0]);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type",
                name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream");
        StandInServer.send(exchange, 200, body);
    }
}
