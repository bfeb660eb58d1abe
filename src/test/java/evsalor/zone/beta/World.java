package evsalor.zone.beta;

import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The stand-in server on the client's port with stubs/world.json, and the app started on the phone host. */
class World {

	static GameServer startServer() throws Exception {
		GameServer server = new GameServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/world.json")), "UTF-8")));
		server.start(GameServer.PORT);
		return server;
	}

	static MainActivity startApp(String account) {
		Phone.prepareDevice(account);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs in as the world's pilot with a device fix and waits until the world is loaded. */
	static MainActivity startLoaded() throws Exception {
		Phone.giveFix(55.7505, 37.6105);
		MainActivity app = startApp(Phone.ACCOUNT);
		await(app, "GAME PLAYERS DONE");
		return app;
	}

	static Player unit(MainActivity app, long id) {
		for (Player player : app.getPlayersList()) {
			if (player.id == id) {
				return player;
			}
		}
		return null;
	}

	static String console(MainActivity app) {
		return app.out.getText().toString();
	}

	static void await(MainActivity app, String text) throws InterruptedException {
		await(app, text, 0);
	}

	/** Waits until the console shows the text at or after the index. */
	static void await(MainActivity app, String text, int from) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (console(app).indexOf(text, from) < 0) {
			if (System.currentTimeMillis() > end) {
				fail("No " + text + " in the console:" + console(app));
			}
			Phone.run(100);
		}
		Phone.run(300);
	}

	static void stop(MainActivity app, GameServer server) {
		app.tcpClientThread.interrupt();
		if (app.tcpClient != null) {
			app.tcpClient.stopClient();
		}
		server.close();
	}
}
