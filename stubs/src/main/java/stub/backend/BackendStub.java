/*
 * Stand-in for the app's backend (the real one cannot be reached here): a small HTTP server on
 * 127.0.0.1 that serves what the app's Retrofit services call. Its answers come from a JSON data
 * file, read again for each request so that a run can change them; it prints each request it gets,
 * with its body, and keeps them for a run to read.
 */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStub {
  private static final String ALERTS = "/rest/medshelf/alerts/hash/";

  private final Path dataFile;
  private final HttpServer server;
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  /** Answers from dataFile, or from the data shipped beside this class when it is null. */
  public BackendStub(Path dataFile, int port) throws IOException {
    this.dataFile = dataFile;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
  }

  private static JsonObject readData(Path file) throws IOException {
    try (InputStream in = file != null ? Files.newInputStream(file)
        : BackendStub.class.getResourceAsStream("backend-data.json");
         Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
      return JsonParser.parseReader(reader).getAsJsonObject();
    }
  }

  public BackendStub start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  /** The base URL the app is to use, e.g. http://127.0.0.1:8080 */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** Each request so far, as "METHOD path?query body". */
  public List<String> requests() {
    synchronized (requests) {
      return new ArrayList<>(requests);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String line = method + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
    requests.add(line);
    System.out.println("backend: " + line);

    JsonObject data = readData(dataFile);
    Map<String, String> params = parseQuery(query);
    int status = 200;
    String answer = "";
    if (method.equals("GET") && path.equals("/rest/system/info")) {
      JsonObject info = data.getAsJsonObject("systemInfo");
      JsonElement forLanguage = info == null ? null
          : info.get("1".equals(params.get("preferredLanguage")) ? "es" : "en");
      if (forLanguage == null) {
        status = 503;
      } else {
        answer = forLanguage.toString();
      }
    } else if (method.equals("GET") && path.startsWith(ALERTS)) {
      JsonObject alerts = data.getAsJsonObject("medicationAlerts");
      JsonElement forUser = alerts == null ? null : alerts.get(path.substring(ALERTS.length()));
      answer = forUser == null ? "[]" : forUser.toString();
    } else if (method.equals("GET") && path.equals("/rest/locations/arrived")) {
      answer = "";
    } else if (method.equals("POST") && (path.equals("/rest/logger/client/userHash")
        || path.equals("/rest/analytics/userHash") || path.equals("/rest/push/delivery-receipt"))) {
      answer = "";
    } else {
      status = 404;
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new HashMap<>();
    if (query != null) {
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
      }
    }
    return params;
  }

  /** Runs the stand-in: [port] [data file]. */
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    BackendStub stub = new BackendStub(args.length > 1 ? Path.of(args[1]) : null, port).start();
    System.out.println("backend stand-in listening on " + stub.url());
  }
}
