// Stand-in for the MiYu SDK server, which can't be had here (see README); JDK only.
// Run: java stubs/MiYuServer.java [port] [appkey]   (defaults: 8765 miyu-demo-key)
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiYuServer {
	public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

	public static HttpServer start(int port, String appKey) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			boolean keyOk = appKey.equals(form.get("appkey"));
			String path = exchange.getRequestURI().getPath(), answer;
			if (path.equals("/checkLogin")) {
				String user = form.getOrDefault("username", "");
				answer = keyOk && md5(user + form.get("logintime")).equals(form.get("sign"))
						? "{\"result\":1,\"username\":\"" + user.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}"
						: "{\"result\":0,\"msg\":\"wrong appkey or sign\"}";
			} else if (path.equals("/getPayInfo")) {
				answer = keyOk && form.getOrDefault("amount", "").matches("0*[1-9][0-9]{0,8}")
						? "{\"result\":1,\"orderid\":\"MY" + System.nanoTime()
								+ "\",\"callback\":\"http://localhost:" + port + "/payCallback\"}"
						: "{\"result\":0,\"msg\":\"wrong appkey or amount\"}";
			} else if (path.equals("/repUserInfo")) {
				reports.add(form);
				System.out.println("repUserInfo " + form);
				answer = "{\"result\":1}";
			} else {
				answer = "{\"result\":0,\"msg\":\"unknown request\"}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port, args.length > 1 ? args[1] : "miyu-demo-key");
		System.out.println("MiYu server stand-in on http://localhost:" + port + "/");
	}
}
