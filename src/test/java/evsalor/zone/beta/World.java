package evsalor.zone.beta;

import static org.junit.Assert.fail;

/** The stand-in server on the client's port with stubs/world.json, and the app started on the phone host. */
class World {

	static GameServer startServer() throws Exception {
		return GameServer.open("stubs/world.json");
	}

	/** Logs in as the world's pilot with a device fix and waits until the world is loaded. */
	static MainActivity startLoaded() throws Exception {
		Phone.giveFix(55.7505, 37.6105);
		MainActivity app = Phone.startApp(Phone.ACCOUNT);
		await(app, "GAME PLAYERS DONE");
		return app;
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
		Phone.stop(app);
		server.close();
	}
}
