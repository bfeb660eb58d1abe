/*
 * Feeds server messages straight into MainActivity.messageReceived and checks the console lines
 * and world changes they cause. The first test sends routine pushes that change objects and
 * players but must not end the game. The second sends pushes that each end the game and checks
 * that none of them leads to a reconnection.
 */
package evsalor.zone.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

	private GameServer server;
	private MainActivity app;

	@Before
	public void startLoaded() throws Exception {
		server = World.startServer();
		app = World.startLoaded();
	}

	@After
	public void stop() {
		World.stop(app, server);
	}

	@Test
	public void pushesChangeTheWorld() throws Exception {
		// A negative object_plasma value logs DAMAGE and a positive one logs MINED, each with the
		// change and a percentage; the object's plasma takes the pushed value.
		app.messageReceived("{'code':'object_plasma','id':101,'plasma':450,'value':-50}");
		app.messageReceived("{'code':'object_plasma','id':102,'plasma':350,'value':50}");
		app.messageReceived("{'code':'object_plasma','id':203,'plasma':100,'value':-50}");
		// An effect of type 1 from player 8 logs FIRE with its weapon, radius and power; type 2 on
		// object 104 logs DIE.
		app.messageReceived("{'code':'effect','id':8,'type':1,'lat':55.751,'lon':37.611,'weapon_id':1,'radius':60,'capacity':500}");
		app.messageReceived("{'code':'effect','id':104,'type':2,'lat':55.761,'lon':37.632,'weapon_id':1,'radius':60,'capacity':500}");
		// hide_player removes unit 203, so getPlayer returns null for it.
		app.messageReceived("{'code':'hide_player','id':203}");
		// The new object 110 becomes the fifth entry in objects and gets a marker.
		app.messageReceived("{'code':'object','id':110,'creator_id':8,'owner_id':8,'user_name':'rival@example.com','type':6,"
				+ "'radius':30,'title':'TURRET','plasma':500,'level':1,'max_capacity':500,'build_index':3,'lat':55.762,'lon':37.634}");
		// object_location moves both player 8's stored place and its marker.
		app.messageReceived("{'code':'object_location','id':8,'lat':55.77,'lon':37.64}");
		app.messageReceived("{'code':'dynamic_object','id':204,'parent_id':8,'user_name':'rival@example.com','type':2,'unit_type':5,"
				+ "'lat':55.763,'lon':37.635,'plasma':400,'capacity':400,'level':1,'weapons':null,'title':'TANK'}");
		// A ping is answered with a ping, which is the last message the server received.
		app.messageReceived("{'code':'ping'}");
		// The no_space message code shows as a console line about building too close to another
		// construction.
		app.messageReceived("{'code':'message','msg_type':'1','msg_code':'no_space','msg_head':'','msg_body':''}");
		Phone.run(1000);

		String console = World.console(app);
		assertTrue(console, console.contains("DAMAGE> #101 L1 MINER (55.75,37.62) -50 50% PILOT"));
		assertEquals(450, app.objects.get(0).plasma);
		assertTrue(console, console.contains("MINED> #102 L1 STATION (55.75,37.62) +50 60% PILOT"));
		assertTrue(console, console.contains("DAMAGE> #203 L1 SOLDIER"));
		assertTrue(console, console.contains("FIRE> #8 L2 PLAYER(55.75,37.61) WPN1 RAD60 PWR500"));
		assertTrue(console, console.contains("DIE> #104 STORAGE"));
		assertNull(app.getPlayer(203));
		assertNotNull(app.objects.get(4).marker);
		assertEquals(110, app.objects.get(4).id);
		assertEquals(55.77, app.getPlayer(8).lat, 1e-9);
		assertEquals(37.64, app.getPlayer(8).marker.getPosition().longitude, 1e-9);
		assertNotNull(app.getPlayer(204).marker);
		assertEquals("{'code': 'ping'}", server.received.get(server.received.size() - 1));
		assertTrue(console, console.contains("SYS> TOO CLOSE TO ANOTHER CONSTRUCTION!"));
		// None of these routine pushes writes the game-ending DIE line.
		assertFalse(console, console.contains("DIE> GENERAL"));
	}

	@Test
	public void stoppingPushesEndTheGame() throws Exception {
		// The raw line -1 ends the game with a wrong client version message.
		server.pushRaw("-1");
		World.await(app, "DIE> WRONG GAME CLIENT VERSION - \"1.0\"");

		// Each pair holds a push and the DIE line it must produce: no account, unknown code,
		// server protocol exception, and an unrecognised code.
		String[][] pushes = { { "{'code':'message','msg_type':'1','msg_code':'no_account','msg_head':'','msg_body':''}",
				"DIE> SHOULD BE AT LEAST ONE GOOGLE ACCOUNT!" }, { "{'code':'unknown'}", "DIE> UNKNOWN CODE ON SERVER!" },
				{ "{'code':'protocol_exception'}", "DIE> SERVER PROTOCOL EXCEPTION! - CODE: PROTOCOL_EXCEPTION" },
				{ "{'code':'bogus'}", "DIE> CLIENT PROTOCOL EXCEPTION! - CODE: BOGUS" } };
		for (String[] push : pushes) {
			app.messageReceived(push[0]);
			Phone.run(100);
			assertTrue(World.console(app), World.console(app).contains(push[1]));
		}
		// A further 1000 ms passes with no reconnection attempt after the game has ended.
		Phone.run(1000);
		assertFalse(World.console(app).contains("RECONNECTION"));
	}
}
