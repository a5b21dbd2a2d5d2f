/*
 * Stand-in for the news API server. It answers the app's form POSTs to /api/<endpoint> from the
 * JSON files in a data folder ("{server}" in them stands for this server's address) and serves
 * the other files of that folder, such as the images, by path. Every answer is the envelope
 * {"success":..,"msg":..,"data":..,"shareUrl":..}.
 * Start: NewsApiServer.start(port, dataDir), or main with the port and the data folder.
 */
package newsapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class NewsApiServer implements HttpHandler {
	static final int PAGE_SIZE = 5;

	private final HttpServer server;
	private final File dataDir;
	private final String base;
	/** The share uploads and user-log records received, oldest first. */
	public final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> userLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private NewsApiServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.base = "http://localhost:" + port;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static NewsApiServer start(int port, File dataDir) throws IOException {
		return new NewsApiServer(port, dataDir);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("news API stand-in on http://localhost:" + args[0]);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, Object> answer = answer(path.substring(5), form(body));
				send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0]
						: JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
			} else {
				File file = new File(dataDir, path).getCanonicalFile();
				boolean served = file.isFile() && file.getPath().startsWith(dataDir.getCanonicalPath());
				send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0],
						Files.probeContentType(file.toPath()));
			}
		} catch (RuntimeException e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** A data file, parsed, with "{server}" made this server's address. */
	private Object read(String name) {
		try {
			String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
			return JSON.parse(text.replace("{server}", base));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> envelope(boolean success, String msg, Object data) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", success);
		answer.put("msg", msg);
		answer.put("data", data);
		return answer;
	}

	private static Map<String, Object> answerOrFail(Object data, String failure) {
		return data == null ? envelope(false, failure, null) : envelope(true, "", data);
	}

	private static boolean missing(String value) {
		return value == null || value.isEmpty();
	}

	/** The answer for one endpoint, or null for an unknown endpoint. */
	Map<String, Object> answer(String endpoint, Map<String, String> params) {
		switch (endpoint) {
		case "areas":
			return envelope(true, "", read("areas.json"));
		case "index":
			return envelope(true, "", read("index.json"));
		case "menu":
			return answerOrFail(((JSONObject) read("menu.json")).get(params.get("key")), "没有该菜单");
		case "splash":
			return answerOrFail(((JSONObject) read("splash.json")).get(params.get("splashType")), "没有该类闪屏");
		case "newsList":
			return newsList(params);
		case "newsDetails":
			return newsDetails(params.get("newsId"));
		case "uploadShare":
			if (missing(params.get("mid")) || missing(params.get("channel"))) {
				return envelope(false, "缺少栏目或分享渠道", null);
			}
			shares.add(params);
			return envelope(true, "", null);
		case "userLog":
			userLogs.add(params);
			return envelope(true, "", null);
		default:
			return null;
		}
	}

	/** One page of a channel's news; page 1 also carries the channel's focus items as "index". */
	private Map<String, Object> newsList(Map<String, String> params) {
		JSONObject channel = ((JSONObject) read("news.json")).getJSONObject(String.valueOf(params.get("mid")));
		if (channel == null) {
			return envelope(false, "栏目不存在", null);
		}
		int pageNo = missing(params.get("pageNo")) ? 1 : Integer.parseInt(params.get("pageNo"));
		JSONArray all = channel.getJSONArray("list");
		int from = Math.min(all.size(), Math.max(0, (pageNo - 1) * PAGE_SIZE));
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("list", all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
		if (pageNo == 1) {
			page.put("index", channel.getJSONArray("index"));
		}
		Map<String, Object> answer = envelope(true, "", page);
		answer.put("shareUrl", channel.getString("shareUrl"));
		return answer;
	}

	/** The details of the news item with that id in any channel. */
	private Map<String, Object> newsDetails(String newsId) {
		JSONObject channels = (JSONObject) read("news.json");
		for (Object channel : channels.values()) {
			for (String part : new String[] { "index", "list" }) {
				for (Object item : ((JSONObject) channel).getJSONArray(part)) {
					JSONObject news = (JSONObject) item;
					if (news.getString("id").equals(newsId)) {
						Map<String, Object> details = new LinkedHashMap<String, Object>();
						for (String key : new String[] { "id", "title", "newsType", "url", "videoUrl" }) {
							details.put(key, news.get(key));
						}
						details.put("imgs", news.get("imgUrl"));
						return envelope(true, "", details);
					}
				}
			}
		}
		return envelope(false, "该新闻不存在或已删除", null);
	}
}
