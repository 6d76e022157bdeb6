/*
 * Stand-in for Facebook's Graph API, which can't be had here: a small HTTP server on 127.0.0.1
 * and a free port that serves the friends of a JSON file (a JSON array of Graph's friend objects,
 * read again on each request). GET /me/friends answers {"data": [...]} and refuses a request
 * without oauth_token; GET /{id}/picture answers a PNG made for that friend, "picture_size"
 * pixels square (50 when the entry gives none), and 404 for an id the file doesn't hold.
 */
package graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphServer {

  final HttpServer server;

  final File friendsFile;

  public GraphServer(File friendsFile) throws IOException {
    this.friendsFile = friendsFile;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The address to put in the app's "GraphUrl" setting. */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String query = exchange.getRequestURI().getRawQuery();
      JSONArray friends = new JSONArray(new String(Files.readAllBytes(friendsFile.toPath()), StandardCharsets.UTF_8));

      if (path.equals("/me/friends")) {
        // Any non-empty oauth_token passes here, while Graph checks that the token itself is
        // valid.
        if (query == null || !query.matches("(.*&)?oauth_token=[^&]+.*")) {
          answer(exchange, 400, "application/json", "{\"error\":{\"message\":\"An active access token must be used\",\"type\":\"OAuthException\"}}".getBytes(StandardCharsets.UTF_8));
        }
        else {
          answer(exchange, 200, "application/json", new JSONObject().put("data", friends).toString().getBytes(StandardCharsets.UTF_8));
        }
        return;
      }
      for (int i = 0; i < friends.length(); i++) {
        JSONObject friend = friends.getJSONObject(i);
        if (path.equals("/" + friend.getString("id") + "/picture")) {
          // The picture comes back directly with 200, sized from the file and ignoring the query.
          // Graph's picture address redirects to the image and reads size options such as type or
          // width from the query.
          answer(exchange, 200, "image/png", picture(friend));
          return;
        }
      }
      answer(exchange, 404, "application/json", "{\"error\":{\"message\":\"Unknown path\"}}".getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e) {
      answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  // A square in a colour of its own for each friend
  static byte[] picture(JSONObject friend) throws Exception {
    int size = friend.optInt("picture_size", 50);
    BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics graphics = image.getGraphics();
    graphics.setColor(new Color(friend.getString("id").hashCode() & 0xffffff));
    graphics.fillRect(0, 0, size, size);
    graphics.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
