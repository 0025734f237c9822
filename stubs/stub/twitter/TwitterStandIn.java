/*
 * One handler routes each request by the end of its path. The callback, verifier and access-token
 * stores chain the three OAuth steps, so a client must call request_token, then authorize, then
 * access_token, before it can post. One counter numbers every request and supplies the token,
 * verifier and status ids.
 */
package stub.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.internal.org.json.JSONObject;

/**
 * Stand-in for Twitter's API server (a sign-in service, not rebuilt), on the loopback, answering
 * what twitter4j 3.0.6 asks in the share flow: the OAuth 1.0a request token, the authorization page
 * (it approves at once and redirects to the callback with a new verifier), the access token made
 * from that verifier (any other verifier is refused), and statuses/update.json and
 * statuses/update_with_media.json for an access token it issued. Signatures are not checked.
 * It keeps and prints what was posted.
 */
public class TwitterStandIn {

	/** Posted statuses: the text, then " [media N bytes]" when an image came along. */
	public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();

	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();

	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	private final AtomicLong ids = new AtomicLong();

	private final HttpServer server;

	public TwitterStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// OAuth parameters come in the Authorization header or, like the others, in a form body.
		Map<String, String> params = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean multipart = type != null && type.startsWith("multipart/form-data");
		if (!multipart) {
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		long id = ids.incrementAndGet();

		if (path.endsWith("/oauth/request_token")) {
			String token = "request" + id;
			callbacks.put(token, params.get("oauth_callback"));
			reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret" + id
					+ "&oauth_callback_confirmed=true");
		} else if (path.endsWith("/oauth/authorize")) {
			String token = form(exchange.getRequestURI().getRawQuery()).get("oauth_token");
			String callback = token == null ? null : callbacks.get(token);
			if (callback == null) {
				reply(exchange, 404, "unknown request token");
				return;
			}
			String verifier = "verifier" + id;
			verifiers.put(token, verifier);
			exchange.getResponseHeaders().set("Location",
					callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(exchange, 302, "");
		} else if (path.endsWith("/oauth/access_token")) {
			String token = params.get("oauth_token");
			String verifier = params.get("oauth_verifier");
			if (token == null || verifier == null || !verifier.equals(verifiers.get(token))) {
				System.out.println("TwitterStandIn: refused verifier " + verifier);
				reply(exchange, 401, "Invalid oauth_verifier");
				return;
			}
			verifiers.remove(token);
			// Unlike Twitter, which returns the account's fixed user_id, this user_id is the
			// request counter, so each sign-in looks like a new user.
			String access = id + "-" + verifier;
			accessTokens.add(access);
			reply(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=secret" + verifier
					+ "&user_id=" + id + "&screen_name=user" + id);
		} else if (path.endsWith("/statuses/update.json") || path.endsWith("/statuses/update_with_media.json")) {
			if (!accessTokens.contains(params.get("oauth_token"))) {
				System.out.println("TwitterStandIn: refused token " + params.get("oauth_token"));
				reply(exchange, 401, "{\"errors\":[{\"message\":\"Invalid or expired token\",\"code\":89}]}");
				return;
			}
			String text = params.get("status");
			byte[] media = null;
			if (multipart) {
				String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
				for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
					int split = part.indexOf("\r\n\r\n");
					if (split < 0 || part.startsWith("--")) {
						continue;
					}
					String head = part.substring(0, split);
					byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
					if (head.contains("name=\"status\"")) {
						text = new String(value, StandardCharsets.UTF_8);
					} else if (head.contains("name=\"media[]\"")) {
						media = value;
					}
				}
			}
			String post = media == null ? text : text + " [media " + media.length + " bytes]";
			posts.add(post);
			System.out.println("TwitterStandIn: posted " + post);
			String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
			// A real Twitter status also carries the posting user and many more fields; this one
			// has only created_at, id and text.
			reply(exchange, 200, "{\"created_at\":\"" + createdAt + "\",\"id\":" + id + ",\"text\":"
					+ JSONObject.quote(text) + "}");
		} else {
			reply(exchange, 404, "not found");
		}
	}

	private static Map<String, String> oauthParams(String header) {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
