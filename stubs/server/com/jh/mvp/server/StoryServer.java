/*
 * Stand-in for the story server: keeps playlists in memory and answers the app's three calls
 * (createExtPlaylist, getCustomPlayList, deleteCustomListStory), form posts answered in JSON.
 * Run alone: java stubs/server/com/jh/mvp/server/StoryServer.java [port]   (8080 by default)
 */
package com.jh.mvp.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request gets HTTP 200 with a JSON body, and failures are marked by status false with a
 * message. Each call locks the single StoryServer instance, whose playlists live only in memory,
 * keyed by play ids that count up from 1. Each playlist holds one row per story: its id, name,
 * media type and URL.
 */
public class StoryServer {
	private final Map<String, List<String[]>> playlists = new HashMap<>();
	private int nextPlayId = 1;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public static HttpServer start(int port) throws IOException {
		StoryServer stories = new StoryServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String answer;
			synchronized (stories) {
				answer = stories.answer(exchange.getRequestURI().getPath(), form(exchange.getRequestBody()));
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static Map<String, List<String>> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		Map<String, List<String>> form = new HashMap<>();
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>()).add(URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return form;
	}

	private String answer(String path, Map<String, List<String>> form) {
		List<String> storyIds = form.getOrDefault("storyId", Collections.emptyList());
		if (path.equals("/createExtPlaylist")) {
			List<String[]> stories = new ArrayList<>();
			for (int i = 0; i < storyIds.size(); i++) {
				stories.add(new String[] { storyIds.get(i), form.get("storyName").get(i), form.get("mediaType").get(i), form.get("mediaUrl").get(i) });
			}
			String playId = String.valueOf(nextPlayId++);
			playlists.put(playId, stories);
			return "{\"status\":true,\"playId\":\"" + playId + "\"}";
		}
		String playId = form.getOrDefault("playId", Collections.singletonList("")).get(0);
		List<String[]> stories = playlists.get(playId);
		if (stories == null) {
			return refuse("There is no playlist " + playId);
		}
		if (path.equals("/getCustomPlayList")) {
			StringBuilder json = new StringBuilder("{\"status\":true,\"stories\":[");
			for (String[] s : stories) {
				json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(quote(s[0])).append(",\"name\":").append(quote(s[1]))
						.append(",\"mediaType\":").append(Integer.parseInt(s[2])).append(",\"mediaUrl\":").append(quote(s[3])).append('}');
			}
			return json.append("]}").toString();
		}
		if (path.equals("/deleteCustomListStory")) {
			for (String id : storyIds) {
				if (stories.stream().noneMatch(s -> s[0].equals(id))) {
					return refuse("The playlist does not hold the story " + id);
				}
			}
			stories.removeIf(s -> storyIds.contains(s[0]));
			return "{\"status\":true}";
		}
		return refuse("Unknown call " + path);
	}

	private static String refuse(String message) {
		return "{\"status\":false,\"message\":" + quote(message) + "}";
	}

	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}
}
