package com.ixvanex.orcas.zwave.remote.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two web services the app calls and that cannot be had here: the event server
 * (GET /service/getEventList.php, the events a home station has logged) and the push registry
 * (POST /app/AppDeviceHandler.php, the push tokens of the phones that follow a station). A small
 * working replacement on the JDK's HTTP server: it answers the events that a run or a test gives
 * it with addEvent, for the station a request names and later than the time it gives, and it keeps
 * the registrations that Add calls bring and answers Get with those kept for the request's Token.
 * The names events.example and push-registry.example point at it through stubs/hosts
 * (-Djdk.net.hosts.file); the app's URLs carry no port, so it is started on 127.0.0.1:80.
 */
public class WebServices implements Closeable {
	private final HttpServer server;
	/** Events as the event server lists them: deviceId, homeId, extraData, eventTypeId, eventTypeName, time, nodeId, nodeName, zone. */
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	/** One registration for each Add call, as it was sent. */
	private final List<JSONObject> devices = new ArrayList<JSONObject>();

	public WebServices(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/service/getEventList.php", exchange -> {
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			reply(exchange, eventList(query.get("DeviceId"), query.get("CurrentDateTime")));
		});
		server.createContext("/app/AppDeviceHandler.php", exchange -> {
			String json = form(read(exchange.getRequestBody())).get("json");
			reply(exchange, appDevice(json));
		});
		server.start();
	}

	/** An event the station logged; "time" is "yyyy-MM-dd HH:mm:ss", so times compare as text. */
	public synchronized void addEvent(JSONObject event) {
		events.add(event);
	}

	/** The tokens registered for a station code. */
	public synchronized List<String> tokens(String code) {
		List<String> list = new ArrayList<String>();
		for (JSONObject device : devices)
			if (device.optString("Code").equals(code))
				list.add(device.optString("Token"));
		return list;
	}

	private synchronized JSONObject eventList(String deviceId, String after) {
		JSONArray data = new JSONArray();
		for (JSONObject event : events) {
			if (event.optString("deviceId").equals(deviceId)
					&& (after == null || event.optString("time").compareTo(after) > 0))
				data.put(event);
		}
		return rows(data);
	}

	private synchronized JSONObject appDevice(String json) {
		try {
			JSONObject request = new JSONObject(json == null ? "" : json);
			String function = request.optString("Function");
			String token = request.optString("Token");
			String code = request.optString("Code");
			if (function.equals("Get")) {
				JSONArray data = new JSONArray();
				for (JSONObject device : devices)
					if (device.optString("Token").equals(token))
						data.put(new JSONObject().put("token", token));
				return rows(data);
			}
			if (!function.equals("Add"))
				return error("Unknown Function");
			if (token.length() == 0 || code.length() == 0)
				return error("Token and Code are required");
			devices.add(request);
			return new JSONObject().put("error", "false").put("errorDesc", "");
		} catch (JSONException e) {
			return error("Invalid json");
		}
	}

	private static JSONObject rows(JSONArray data) {
		try {
			return new JSONObject().put("totalRowsAvailable", data.length()).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject error(String desc) {
		try {
			return new JSONObject().put("error", "true").put("errorDesc", desc);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<String, String>();
		if (encoded == null)
			return map;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
