/*
 * Tests that the console setting menus built by GST_SettingFile show only the items the stored
 * settings allow, and that choosing an item saves the config files again. Each test writes
 * Setting/Geister.config into its own TestHome and reads it back with cliSetting. It then inspects
 * the AbstractView items by the labels they carry in their parent menu. One test also runs a whole
 * client process with typed input and reads its console output. tearDown puts System.in back,
 * because TestHome.feed replaces it for the in-process menus.
 */
package gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import client.Room_SettingFile;
import client.SettingFile;

import io.bretty.console.view.AbstractView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConsoleMenuTest {
	private TestHome home;
	private Room_SettingFile room;

	@Before
	public void setUp() throws Exception {
		home = new TestHome();
		room = new Room_SettingFile();
	}

	@After
	public void tearDown() {
		System.setIn(TestHome.stdin);
		home.close();
	}

	/**
	 * Items are compared by their "Label [value]" text, so a single contains check tests both the
	 * presence and the shown value.
	 */
	private static List<String> names(List<AbstractView> items) {
		return items.stream().map(AbstractView::getNameInParentMenu).collect(Collectors.toList());
	}

	/**
	 * The first item whose label starts with the prefix; get() throws when none matches, which
	 * fails the test.
	 */
	private static AbstractView item(List<AbstractView> items, String prefix) {
		return items.stream().filter(i -> i.getNameInParentMenu().startsWith(prefix)).findFirst().get();
	}

	@Test
	public void menusListTheItemsTheirConditionsGive() throws Exception {
		home.writeSetting("TimerMode=CUSTOM", "MidBoard=CUSTOM");
		List<String> open = names(home.cliSetting().getMenuItems(room));
		assertTrue(open.contains("Time Limit [900]"));
		assertTrue(open.contains("Board Path []"));
		assertTrue(open.contains("Server IP [127.0.0.1]"));

		// writeSetting rebuilds the whole file from the defaults each time, so the CUSTOM entries
		// written above are gone here.
		home.writeSetting("StartMode=ENTER", "LocalServer=true");
		List<String> enter = names(home.cliSetting().getMenuItems(room));
		assertFalse(enter.stream().anyMatch(n -> n.startsWith("Repeat Times") || n.startsWith("MidBoard") || n.startsWith("Server IP")));
		assertTrue(enter.contains("LocalServer [Yes]"));

		home.writeSetting("RoomType=CONTEST");
		assertEquals(3, home.cliSetting().getContestMenuItems(room).size());
	}

	@Test
	public void contestRoomKeepsEverySettingAndStartShowsTheContestMenu() throws Exception {
		home.writeSetting("RoomType=CONTEST");
		// The string is the client's whole stdin, one menu choice per line; the client writes its
		// screen to client.out.
		Process p = home.startClient("4\n0\n1\n3\n1\n0\n5\n", "-cli");
		assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		String out = home.read("client.out");
		assertTrue(out.contains("*** Contest ***\n1) Connect Mode [Stdio]\n2) Search Path [" + TestHome.AI + "]\n3) Search Arg []\n4) Start\n"));
		assertTrue(out.contains("3) Room Type [Contest]"));
		assertTrue(out.contains("Server IP [127.0.0.1]"));
		// The file read back after the session holds GENERAL, not the CONTEST written before it
		// started.
		assertEquals(SettingFile.ROOMTYPE.GENERAL, home.cliSetting().roomType);
	}

	@Test
	public void choosingAnItemSavesTheFile() throws Exception {
		home.writeSetting();
		GST_SettingFile s = home.cliSetting();
		List<AbstractView> items = s.getMenuItems(room);

		// Two lines are queued: the first answer is not kept, so only the second one ends up as
		// the stored IP.
		TestHome.feed("10.0.0\n127.0.0.2\n");
		AbstractView ip = item(items, "Server IP");
		ip.display();
		ip.onBack();
		assertEquals("Server IP [127.0.0.2]", ip.getNameInParentMenu());
		// A fresh read of the file sees the new IP, so displaying the item wrote the file without
		// an explicit writeSettingFile.
		assertEquals("127.0.0.2", home.cliSetting().ip);

		TestHome.feed("3\n");
		item(items, "Timer Mode").display();
		GST_SettingFile back = home.cliSetting();
		assertEquals(GST_SettingFile.TIMERMODE.BYOYMI, back.timerMode);
		// The chosen BYOYMI mode also sets onePlyTime to 5 on the same in-memory object the menu
		// was built from.
		assertEquals(5, s.onePlyTime);

		TestHome.feed("3\n");
		item(items, "Connect Mode").display();
		assertEquals(GST_SettingFile.CONNECTMODE.HUMAN, s.connectMode);
		Room_SettingFile savedRoom = new Room_SettingFile();
		savedRoom.readSettingFile();
		// Choosing HUMAN also rewrites Room.config: it was written as CLOSE and is read back as
		// REMOTE.
		assertEquals(Room_SettingFile.BoardOpenType.REMOTE, savedRoom.boardOpenType);
	}
}
