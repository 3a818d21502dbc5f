/*
 * Plays whole games through client processes started with -cli or -play, each in its own TestHome
 * folder, against the server program under stubs/server. The tests check the console output and
 * the records that clients write under Board/Geister. All clients and the server share Server.PORT
 * on this machine, so a test waits for the server log or the port before it starts a client that
 * must find a room. Some tests run GST_Game inside this JVM instead, to check board-file
 * validation or the seat order directly. tearDown closes guest before host, which kills every
 * process each folder started.
 */
package gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import client.Room_SettingFile;
import client.Server;
import client.Warning;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Games played from the console against the stand-in server, two clients on this machine.
 */
public class ConsolePlayTest {
	/**
	 * host is created first; other() sets user.dir back to host's folder, so settings read in this
	 * JVM come from host.
	 */
	private TestHome host;
	private TestHome guest;

	@Before
	public void setUp() throws Exception {
		host = new TestHome();
		guest = host.other();
	}

	@After
	public void tearDown() {
		guest.close();
		host.close();
	}

	/**
	 * Fails the test unless the process exits within 120 seconds.
	 */
	private static void finish(Process p) throws Exception {
		assertTrue("client did not finish", p.waitFor(120, TimeUnit.SECONDS));
	}

	private static List<String> lines(Path p) throws Exception {
		return Files.readAllLines(p);
	}

	@Test
	public void hostOpensWithStdioAndGuestEntersWithTcp() throws Exception {
		host.startServer();
		host.writeSetting("RepeatTime=2");
		guest.writeSetting("Account=guest", "StartMode=ENTER", "ConnectMode=TCP");
		Process h = host.startClient("4\n", "-cli");
		// The guest starts in ENTER mode, so it must wait until the host's room is open on the
		// server.
		host.waitServerLog("opened room");
		Process g = guest.startClient("4\n1\n", "-cli");
		finish(h);
		finish(g);
		assertTrue(guest.read("client.out").contains("| Index |"));
		for (TestHome home : new TestHome[] { host, guest }) {
			String out = home.read("client.out");
			// Takes the rest of the line after "Finish: " and splits it on " / ". The digits of
			// each part are added, so parts carrying 1, 0 and 1 sum to 2, which must equal
			// RepeatTime=2.
			String result = out.substring(out.indexOf("Finish: ") + 8).split("\n")[0];
			int sum = 0;
			for (String part : result.split(" / "))
				sum += Integer.parseInt(part.replaceAll("\\D", ""));
			assertEquals(2, sum);
			Path info = home.record(".info");
			assertEquals(2, lines(info).size());
			// The .info name carries the win, draw and loss counts of the series.
			assertTrue(info.getFileName().toString().matches("Game_\\d+W\\d+D\\d+L\\.info"));
			assertEquals(2, home.records().stream().filter(p -> p.toString().endsWith(".txt")).count());
			assertEquals(2, home.records().stream().filter(p -> p.toString().endsWith(".command")).count());
			// No temp.txt may remain once the series is over; only the finished .txt and .command
			// files stay.
			assertFalse(home.records().stream().anyMatch(p -> p.toString().contains("temp.txt")));
			// The search writes a stderr line every ten answers, so request k marks at most line
			// k / 10 of stderr (an empty log counts 1), while stdout grows a line an answer.
			String stderrStamps = lines(home.record(".txt")).stream().filter(l -> l.matches("# [\\d ]*#")).skip(1).findFirst().get();
			// Turns the marked line into one number per request. For k below 20 each number may be
			// at most 1, and for k = 25 at most 2.
			String[] stamp = stderrStamps.replaceAll("[# ]+", " ").trim().split(" ");
			for (int k = 0; k < stamp.length; k++)
				assertTrue(stderrStamps, Integer.parseInt(stamp[k]) <= Math.max(1, k / 10));
		}
		// The series folder is named after the local account first, then the opponent.
		assertTrue(host.record(".info").getParent().getFileName().toString().startsWith("host_vs_guest_"));
		List<String> info = lines(host.record(".info"));
		assertTrue(info.get(0).startsWith("1 host vs guest"));
		// The two games swap seats: host moves first in game 1 and guest in game 2.
		assertTrue(info.get(1).startsWith("2 guest vs host"));
	}

	@Test
	public void customBoardFileStartsFromItsPosition() throws Exception {
		host.startServer();
		Path board = host.boardFile("cut.txt", "* - b r b b -");
		host.writeSetting("MidBoard=CUSTOM", "BoardPath=" + board);
		guest.writeSetting("Account=guest", "StartMode=ENTER");
		Process h = host.startClient("4\n", "-cli");
		host.waitServerLog("opened room");
		Process g = guest.startClient("4\n1\n", "-cli");
		finish(h);
		finish(g);
		List<String> record = lines(host.record(".txt"));
		assertEquals("cut.txt", record.get(0));
		assertEquals("* - b r b b -", record.get(4));
		assertTrue(record.get(11).startsWith("* 1. 27,21 4,5"));
	}

	@Test
	public void badBoardFilesAreRefused() throws Exception {
		GST_SettingFile s = host.cliSetting();
		s.midBoard = GST_SettingFile.MIDBOARD.CUSTOM;
		// Built without a server only to call getInitBoard; s stays shared, so each new boardPath
		// is seen by the same game.
		GST_Game game = new GST_Game(null, s, null, new Room_SettingFile(), true, false, null);
		s.boardPath = host.boardFile("code.txt", "* - b Q b b -").toString();
		// The row differs from the accepted one in a single code, and that alone is refused.
		assertEquals("BOARD CHESS CODE ERROR", message(game));
		// A record carrying a result line counts as a finished game.
		s.boardPath = host.boardFile("done.txt", "* - b r b b -", "* a_wins Resign", "* Comment 0 0", "0. 1").toString();
		assertEquals("THIS GAME HAD BEEN FINISHED", message(game));
		s.boardPath = host.boardFile("times.txt", "* - b r b b -", "* Comment 0 0", "0. 1000", "1. 2000").toString();
		assertEquals("NUMBER OF STEPS AND TIMES ARE ILLEGAL", message(game));

		// The same refusal reaches a real client, which prints it after "ERROR: ".
		host.startServer();
		host.writeSetting("MidBoard=CUSTOM", "BoardPath=" + s.boardPath);
		finish(host.startClient("4\n", "-cli"));
		assertTrue(host.read("client.out").contains("ERROR: NUMBER OF STEPS AND TIMES ARE ILLEGAL"));
	}

	/**
	 * null means the board file was accepted.
	 */
	private static String message(GST_Game game) {
		try {
			game.getInitBoard();
			return null;
		} catch (Warning w) {
			return w.getMessage();
		}
	}

	@Test
	public void serverPositionAndFirstMoveFollowingTheSeat() throws Exception {
		host.startServer();
		host.writeSetting("MidBoard=YES", "FirstMove=NO");
		guest.writeSetting("Account=guest", "StartMode=ENTER");
		GST_SettingFile s = host.cliSetting();
		// The host side runs in this JVM: the test logs in itself and starts GST_Game as a thread,
		// so s is the live setting object the game changes.
		Server server = new Server("127.0.0.1", Server.PORT);
		server.login(s.account, s.password, s.gametype);
		Room_SettingFile room = new Room_SettingFile();
		room.boardOpenType = Room_SettingFile.BoardOpenType.CLOSE;
		Thread game = new GST_Game(server, s, null, room, true, false, null).start();
		host.waitServerLog("opened room");
		Process g = guest.startClient("4\n1\n", "-cli");
		// Waits at most 120 seconds for the game thread.
		game.join(120000);
		finish(g);
		server.close();
		List<String> record = lines(host.record(".txt"));
		// MidBoard=YES records RANDOM as the board name.
		assertEquals("RANDOM", record.get(0));
		assertTrue(record.get(11).matches("\\* 1\\. \\d+,\\d+ \\d+,\\d+"));
		boolean hostFirst = record.get(2).equals("* host vs guest");
		// FirstMove is written as NO, yet after the game it must match the seat the record shows
		// for host.
		assertEquals(hostFirst ? GST_SettingFile.FIRSTMOVE.YES : GST_SettingFile.FIRSTMOVE.NO, s.firstMove);
	}

	@Test
	public void openingRoomOnTheLocalServer() throws Exception {
		Path board = host.boardFile("opening.txt", "* - b r b b -");
		host.writeSetting("RoomType=OPENING", "BoardPath=" + board);
		guest.writeSetting("Account=guest", "StartMode=ENTER");
		Process h = host.startClient("4\n", "-cli");
		// An OPENING room runs its own local server, so the test waits for the port, not the
		// server log.
		TestHome.waitForPort();
		Process g = guest.startClient("4\n1\n", "-cli");
		finish(g);
		finish(h);
		assertEquals("opening.txt", lines(host.record(".txt")).get(0));
		// Gives the host's local server a moment to stop, then a connection to the port must be
		// refused.
		Thread.sleep(1000);
		try (Socket s = new Socket("127.0.0.1", Server.PORT)) {
			throw new AssertionError("the local server still runs");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void contestClientsArePairedAndPlayTheSeries() throws Exception {
		// CONTEST_ROUNDS=2 goes into the server's environment.
		host.startServer("CONTEST_ROUNDS=2");
		host.writeSetting("RoomType=CONTEST");
		guest.writeSetting("Account=guest", "RoomType=CONTEST", "ConnectMode=TCP");
		// Contest clients are never awaited; the test polls until each .info has two lines, and
		// tearDown kills the rest.
		host.startClient("4\n4\n", "-cli");
		guest.startClient("4\n4\n", "-cli");
		for (TestHome home : new TestHome[] { host, guest })
			assertTrue(TestHome.waitUntil(120, () -> {
				Path info = home.record(".info");
				return info != null && lines(info).size() == 2;
			}));
	}

	@Test
	public void playEntersTheWantedRoom() throws Exception {
		TestHome second = host.other();
		try {
			host.startServer();
			host.writeSetting();
			second.writeSetting("Account=second");
			guest.writeSetting("Account=guest");
			host.startClient("4\n", "-cli");
			// Rooms are numbered in the order they open, so second's room is room 2.
			host.waitServerLog("opened room 1");
			Process s = second.startClient("4\n", "-cli");
			host.waitServerLog("opened room 2");
			// -play 2 enters room 2 directly with no typed input.
			Process g = guest.startClient("", "-play", "2");
			finish(g);
			finish(s);
			assertNotNull(second.record(".info"));
			assertTrue(guest.record(".info").getParent().getFileName().toString().startsWith("guest_vs_second_"));
			// Nobody joined host's room 1, so host writes no record.
			assertNull(host.record(".info"));
		} finally {
			second.close();
		}
	}

	@Test
	public void errorsEndWithAReadableMessage() throws Exception {
		host.startServer();
		host.writeSetting("SearchPath=/nonexistent/search");
		finish(host.startClient("4\n", "-cli"));
		assertTrue(host.read("client.out").contains("ERROR: CONNECT TO SEARCH ERROR"));
		// Stopping the host's server frees the port for the socket below.
		host.close();

		guest.writeSetting("Account=guest");
		// This socket accepts the client but never sends anything, so the client gives up with a
		// message.
		try (ServerSocket silent = new ServerSocket(Server.PORT)) {
			Process g = guest.startClient("4\n", "-cli");
			try (Socket accepted = silent.accept()) {
				finish(g);
			}
		}
		assertTrue(guest.read("client.out").contains("ERROR: THE SERVER DOES NOT ANSWER"));
	}
}
