package stub.nordelin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the NordeLin ad server (apvdr.com, port 80), which is not rebuilt: an HTTP server on
 * 127.0.0.1:80. GET /v5/vdr.php?s=slot&... answers the slot's ads from ads.json beside this class
 * as a JSON array (an unknown slot gets an empty one), each ad's endUrl pointing back at this
 * server; every other path (the tracking requests) gets 200. Keeps and prints each request.
 */
public class AdServerStandIn {

	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	public static void start() throws IOException {
		requests.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String request = exchange.getRequestURI().toString();
				requests.add(request);
				System.out.println("AdServerStandIn: GET " + request);
				byte[] body = new byte[0];
				if (exchange.getRequestURI().getPath().equals("/v5/vdr.php")) {
					String endUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v5/";
					body = ads(exchange.getRequestURI().getRawQuery(), endUrl).getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json");
				}
				exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	// The ads of the slot named by the query's s, as a JSON array.
	private static String ads(String query, String endUrl) throws IOException {
		String slot = null;
		for (String pair : String.valueOf(query).split("&")) {
			if (pair.startsWith("s=")) slot = URLDecoder.decode(pair.substring(2), "UTF-8");
		}
		InputStream in = AdServerStandIn.class.getResourceAsStream("ads.json");
		try {
			JSONArray ads = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optJSONArray(String.valueOf(slot));
			if (ads == null) return "[]";
			for (int i = 0; i < ads.length(); i++) {
				ads.getJSONObject(i).put("endUrl", URLEncoder.encode(endUrl, "UTF-8"));
			}
			return ads.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
