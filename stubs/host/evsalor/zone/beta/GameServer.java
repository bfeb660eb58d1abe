package evsalor.zone.beta;

/*
 * A stand-in for the game's server (the real one is not part of this tree). It speaks the protocol
 * as the client code uses it (TCPClient, MainActivity.messageReceived): one line per message,
 * CryptoHandlerEx-encrypted JSON both ways. Every answer is computed from the world (stubs/world.json)
 * and from what the client sent; the world is kept in memory and shared by all connections.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	public static final String KEY = "CRYPTO_KEY_PLACEHOLDER";
	public static final int PORT = 31002;
	static final double EARTH_RADIUS = 6371000;

	/** Every decrypted line received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** The live world (a copy of the one given); synchronize on it when reading it. */
	public final JSONObject world;

	private final CryptoHandlerEx crypto = new CryptoHandlerEx();
	private final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());
	private ServerSocket server;

	public GameServer(JSONObject world) {
		try {
			this.world = new JSONObject(world.toString());
			for (String name : new String[] { "users", "buildings", "objects", "units" })
				if (this.world.optJSONArray(name) == null)
					this.world.put(name, new JSONArray());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		log("listening on 127.0.0.1:" + port);
		Thread t = new Thread(this::acceptLoop, "GameServer-accept");
		t.setDaemon(true);
		t.start();
	}

	public void close() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Connection c : snapshot())
			c.close();
	}

	/** Sends a plain (not encrypted) line to every connected client. */
	public void pushRaw(String line) {
		for (Connection c : snapshot())
			c.sendRaw(line);
	}

	private List<Connection> snapshot() {
		synchronized (connections) {
			return new ArrayList<Connection>(connections);
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Connection c = new Connection(s);
				connections.add(c);
				log("client " + s.getRemoteSocketAddress() + " connected");
				Thread t = new Thread(c, "GameServer-client-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					log("accept failed: " + e);
			}
		}
	}

	static void log(String text) {
		System.out.println("[server] " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
	}

	private class Connection implements Runnable {
		final Socket socket;
		Writer out;
		long userId = 0;
		String userName = "";
		boolean buildingsSent = false;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().isEmpty())
						continue;
					String text;
					try {
						text = crypto.decrypt(line, KEY);
					} catch (Exception e) {
						log("<- undecryptable line skipped (" + e + ")");
						continue;
					}
					received.add(text);
					log("<- " + text);
					List<String> answers = new ArrayList<String>();
					try {
						answer(new JSONObject(text), answers);
					} catch (JSONException e) {
						log("bad JSON: " + e.getMessage());
						answers.add("{\"code\":\"protocol_exception\"}");
					}
					for (String a : answers)
						send(a);
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
				log("client " + socket.getRemoteSocketAddress() + " gone");
			}
		}

		void send(String json) {
			try {
				log("-> " + json);
				sendLine(crypto.encrypt(json, KEY));
			} catch (Exception e) {
				log("encrypt failed: " + e);
			}
		}

		void sendRaw(String line) {
			log("-> (raw) " + line);
			sendLine(line);
		}

		synchronized void sendLine(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				log("send failed: " + e);
			}
		}

		void close() {
			connections.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}

		/** Adds the answers to one client message (none, one, or one per target hit for fire). */
		void answer(JSONObject msg, List<String> answers) throws JSONException {
			String code = msg.optString("code");
			String a;
			synchronized (world) {
				switch (code) {
				case "auth":
					a = auth(msg.optString("account").trim());
					break;
				case "update_location":
					moveTo(msg.optLong("id"), msg.optDouble("lat", 0), msg.optDouble("lon", 0));
					a = buildingsOnce();
					break;
				case "cam_location":
					a = buildingsOnce();
					break;
				case "effect":
				case "ping":
					a = null;
					break;
				case "get_objects":
					a = new JSONObject().put("code", "object_list").put("objects", world.getJSONArray("objects")).toString();
					break;
				case "get_units":
					a = new JSONObject().put("code", "unit_list").put("units", unitsOf(true)).toString();
					break;
				case "get_players":
					a = new JSONObject().put("code", "player_list").put("players", players()).toString();
					break;
				case "set_object":
					a = setObject(msg);
					break;
				case "fire":
					fire(msg, answers);
					a = null;
					break;
				default:
					a = "{\"code\":\"unknown\"}";
				}
			}
			if (a != null)
				answers.add(a);
		}

		String auth(String account) throws JSONException {
			if (account.isEmpty())
				return message("no_account", "No account", "Should be at least one Google Account!");
			JSONObject user = find(world.getJSONArray("users"), "account", account);
			JSONObject a = new JSONObject().put("code", "auth");
			if (user == null) {
				userId = 0;
				userName = "";
				buildingsSent = false;
				return a.put("user_id", 0).put("lat", 0).put("lon", 0).put("user_name", "").put("plasma", 0)
						.put("capacity", 0).put("level", 0).put("weapons", new JSONArray()).toString();
			}
			userId = user.optLong("user_id");
			userName = user.optString("user_name");
			buildingsSent = false;
			for (String k : new String[] { "user_id", "lat", "lon", "user_name", "plasma", "capacity", "level" })
				a.put(k, user.opt(k));
			return a.put("weapons", weapons(user)).toString();
		}

		String buildingsOnce() throws JSONException {
			if (userId == 0 || buildingsSent)
				return null;
			buildingsSent = true;
			return new JSONObject().put("code", "buildings").put("buildings", world.getJSONArray("buildings")).toString();
		}

		/** Moves the logged-in user, or one of its units. */
		void moveTo(long id, double lat, double lon) throws JSONException {
			if (userId == 0)
				return;
			JSONObject thing = id == userId ? find(world.getJSONArray("users"), "user_id", id) : find(world.getJSONArray("units"), "id", id);
			if (thing == null || (id != userId && thing.optLong("parent_id") != userId)) {
				log("update_location: " + id + " is not the user's");
				return;
			}
			thing.put("lat", lat).put("lon", lon);
		}

		/** The units of the logged-in user (mine) or of everyone else (!mine). */
		JSONArray unitsOf(boolean mine) {
			JSONArray all = world.optJSONArray("units"), list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject u = all.optJSONObject(i);
				if ((u.optLong("parent_id") == userId) == mine)
					list.put(u);
			}
			return list;
		}

		JSONArray players() throws JSONException {
			JSONArray users = world.getJSONArray("users"), list = new JSONArray();
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (u.optLong("user_id") == userId || (u.optDouble("lat", 0) == 0 && u.optDouble("lon", 0) == 0))
					continue;
				list.put(new JSONObject().put("id", u.optLong("user_id")).put("parent_id", 0).put("user_name", u.optString("user_name"))
						.put("type", 1).put("unit_type", 0).put("lat", u.optDouble("lat")).put("lon", u.optDouble("lon"))
						.put("plasma", u.optInt("plasma")).put("capacity", u.optInt("capacity")).put("level", u.optInt("level"))
						.put("weapons", weapons(u)).put("title", "PLAYER"));
			}
			JSONArray others = unitsOf(false);
			for (int i = 0; i < others.length(); i++)
				list.put(others.get(i));
			return list;
		}

		String setObject(JSONObject msg) throws JSONException {
			if (userId == 0)
				return message("no_account", "No account", "Log in before building!");
			JSONObject b = find(world.getJSONArray("buildings"), "id", msg.optLong("type"));
			if (b == null)
				return message("no_space", "No space", "No building of type " + msg.optString("type") + "!");
			JSONArray objects = world.getJSONArray("objects");
			long id = 0;
			for (int i = 0; i < objects.length(); i++)
				id = Math.max(id, objects.getJSONObject(i).optLong("id"));
			do
				id++;
			while (find(world.getJSONArray("units"), "id", id) != null || find(world.getJSONArray("users"), "user_id", id) != null);
			JSONObject answer = new JSONObject().put("code", "object");
			JSONObject o = new JSONObject().put("id", id).put("creator_id", userId).put("owner_id", userId).put("user_name", userName)
					.put("type", b.optInt("id")).put("radius", b.optInt("radius")).put("title", b.optString("title"))
					.put("plasma", b.optInt("plasma")).put("max_capacity", b.optInt("capacity")).put("build_index", b.optInt("build_index"))
					.put("level", 1).put("lat", msg.optDouble("lat", 0)).put("lon", msg.optDouble("lon", 0));
			objects.put(o);
			for (java.util.Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				answer.put(key, o.get(key));
			}
			return answer.toString();
		}

		/** Damages every listed target within the radius; answers one object_plasma per target hit. */
		void fire(JSONObject msg, List<String> answers) throws JSONException {
			double lat = msg.optDouble("lat", 0), lon = msg.optDouble("lon", 0);
			double radius = msg.optDouble("radius", 0), capacity = msg.optDouble("capacity", 0);
			List<Long> ids = new ArrayList<Long>();
			for (String list : new String[] { "players", "objects" }) {
				JSONArray a = msg.optJSONArray(list);
				for (int i = 0; a != null && i < a.length(); i++) {
					JSONObject t = a.optJSONObject(i);
					if (t != null && !ids.contains(t.optLong("id")))
						ids.add(t.optLong("id"));
				}
			}
			for (long id : ids) {
				JSONObject t = find(world.getJSONArray("objects"), "id", id);
				if (t == null)
					t = find(world.getJSONArray("units"), "id", id);
				if (t == null)
					t = find(world.getJSONArray("users"), "user_id", id);
				if (t == null) {
					log("fire: no target " + id);
					continue;
				}
				double distance = distance(lat, lon, t.optDouble("lat", 0), t.optDouble("lon", 0));
				if (radius <= 0 || distance > radius)
					continue;
				int before = t.optInt("plasma");
				int after = (int) Math.max(0, before - Math.round(capacity * (radius - distance) / radius));
				t.put("plasma", after);
				answers.add(new JSONObject().put("code", "object_plasma").put("id", id).put("plasma", after).put("value", after - before).toString());
			}
		}
	}

	static String message(String msgCode, String head, String body) throws JSONException {
		return new JSONObject().put("code", "message").put("msg_type", "1").put("msg_code", msgCode)
				.put("msg_head", head).put("msg_body", body).toString();
	}

	static JSONObject find(JSONArray list, String key, java.lang.Object value) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o == null)
				continue;
			if (value instanceof Long ? o.optLong(key, Long.MIN_VALUE) == (Long) value : value.equals(o.optString(key)))
				return o;
		}
		return null;
	}

	static JSONArray weapons(JSONObject o) {
		JSONArray w = o.optJSONArray("weapons");
		return w != null ? w : new JSONArray();
	}

	/** Haversine distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** A server with the world of that file, listening on PORT. */
	static GameServer open(String path) throws Exception {
		GameServer server = new GameServer(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
		server.start(PORT);
		return server;
	}

	public static void main(String[] args) throws Exception {
		String path = args.length > 0 ? args[0] : "stubs/world.json";
		open(path);
		log("world " + path + " loaded");
		Thread.currentThread().join();
	}
}
