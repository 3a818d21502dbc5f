/*
 * End-to-end tests of the board pages. Each test runs real clients, either as console processes or
 * as Swing rooms in this JVM, against a game server, and plays the browser page through TestPage,
 * which records the messages it receives and can answer them through a script. Board addresses are
 * found by watching a client's text for newly named ports through nextPage. Two tests instead run
 * the board script under Node.js against a fake page. Every page, window and home is closed after
 * each test.
 */
package gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import client.Room_SettingFile;
import client.Server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The board pages' side of the client, with a web socket client standing in for the page.
 */
public class BoardPageTest {
	/**
	 * Two program folders: home runs the host, and guest, made from it by other(), enters the
	 * host's room.
	 */
	private TestHome home;
	private TestHome guest;
	/**
	 * Every page a test connects to, so that tearDown can close it.
	 */
	private final List<TestPage> pages = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		home = new TestHome();
		guest = home.other();
	}

	@After
	public void tearDown() throws Exception {
		// Pages are closed first, then the windows, then the guest, and the home last.
		for (TestPage page : pages)
			page.close();
		Gui.closeAll();
		guest.close();
		home.close();
	}

	/**
	 * The scripts below return null for messages they leave unanswered.
	 */
	private TestPage page(int port, java.util.function.Function<String, String> script) throws Exception {
		TestPage page = new TestPage(port, script);
		pages.add(page);
		return page;
	}

	/**
	 * The page that the client names next in the text, once it is named.
	 */
	private TestPage nextPage(java.util.concurrent.Callable<String> text, int seen, java.util.function.Function<String, String> script) throws Exception {
		// seen is how many board ports the text already names; this polls, with a limit of 60,
		// until one more is named and then connects to the last one. With seen 1 it waits for a
		// second port and takes that one.
		assertTrue("no board address", TestHome.waitUntil(60, () -> TestPage.ports(text.call()) > seen));
		return page(TestPage.lastPort(text.call()), script);
	}

	@Test
	public void aiGameOnBrowserAndRemoteBoards() throws Exception {
		home.startServer();
		// RepeatTime=2 accounts for the two results and two player lines that each page must see
		// below.
		home.writeSetting("RepeatTime=2", "MaxPly=30");
		// The host shows its board in the browser and closes the page when the series ends; the
		// guest's board is REMOTE.
		Files.write(home.home.resolve("Setting/Room.config"), Arrays.asList("BoardOpenType=BROWSER", "FinishGameCloseHTML=YES"));
		guest.writeSetting("Account=guest", "StartMode=ENTER", "MaxPly=30");
		Files.write(guest.home.resolve("Setting/Room.config"), Arrays.asList("BoardOpenType=REMOTE"));
		// Console clients read their menu choices from the given input, and the host's page is
		// taken from its console output before the guest starts.
		Process h = home.startClient("4\n", "-cli");
		TestPage hostPage = nextPage(() -> home.read("client.out"), 0, null);
		// The guest starts only after the server has logged the room, so there is a room to enter.
		home.waitServerLog("opened room");
		Process g = guest.startClient("4\n1\n", "-cli");
		TestPage guestPage = nextPage(() -> guest.read("client.out"), 0, null);
		assertTrue(h.waitFor(120, TimeUnit.SECONDS));
		assertTrue(g.waitFor(120, TimeUnit.SECONDS));
		assertTrue(guest.read("client.out").contains("from another machine"));
		// The first message the host page gets is 44 comma-separated numbers, of which the 41st
		// and 42nd are 0.
		assertTrue(hostPage.messages.get(0).matches("(\\d+,){40}0,0,\\d+,\\d+"));
		for (TestPage page : new TestPage[] { hostPage, guestPage }) {
			assertEquals(2, page.count("players host guest") + page.count("players guest host"));
			assertTrue(page.count("move ") >= 2);
			assertEquals(2, page.count("result "));
			assertEquals(1, page.count("reset_board"));
		}
		// Only the host set FinishGameCloseHTML=YES, so only its page ends with close.
		assertEquals("close", hostPage.messages.get(hostPage.messages.size() - 1));
		assertEquals(0, guestPage.count("close"));
	}

	private static String area(GST_Room room) throws Exception {
		// Reads the room's private Connect_Area on the event thread; this is the text in which the
		// board ports are named.
		return Gui.onEdt(() -> ((JTextArea) TestHome.field(room, "Connect_Area")).getText());
	}

	@Test
	public void openBoardAndAutoRestartBringThePosition() throws Exception {
		home.startServer();
		home.writeSetting("Arg=-delay 100", "RepeatTime=1");
		// BoardDisconnectAutoRestart=YES is what brings a board back after its page closes, which
		// is checked after opened.close().
		Files.write(home.home.resolve("Setting/Room.config"), Arrays.asList("BoardOpenType=BROWSER", "BoardDisconnectAutoRestart=YES"));
		guest.writeSetting("Account=guest", "StartMode=ENTER", "Arg=-delay 100");
		GST_Room room = Gui.connect(Gui.login());
		TestPage first = nextPage(() -> area(room), 0, null);
		home.waitServerLog("opened room");
		guest.startClient("4\n1\n", "-cli");
		// The first page must have seen four moves before a second board is opened mid-game.
		assertTrue(TestHome.waitUntil(60, () -> first.count("move ") >= 4));

		Gui.click(Gui.button(room, "Open Board"));
		// With seen 1, the second port named belongs to the board opened by the button.
		TestPage opened = nextPage(() -> area(room), 1, null);
		// The new page gets the players and a position whose 41st field is 4 or more, matched as
		// one digit from 4 to 9 or as two or more digits.
		assertTrue(TestHome.waitUntil(10, () -> opened.count("players host guest") == 1 && opened.messages.stream().anyMatch(m -> m.matches("(\\d+,){40}([4-9]|\\d\\d+),.*"))));
		// Opening a board closes the page that was showing it before.
		assertTrue(TestHome.waitUntil(10, first::isClosed));

		opened.close();
		// With auto-restart on, closing the page makes the client name a third port by itself.
		TestPage restarted = nextPage(() -> area(room), 2, null);
		assertTrue(TestHome.waitUntil(10, () -> restarted.count("players") == 1));

		((Room_SettingFile) TestHome.field(room, "roomSetting")).boardDisconnectAutoRestart = Room_SettingFile.BoardDisconnectAutoRestart.NO;
		Gui.click(Gui.button(room, "Open Board"));
		TestPage noRestart = nextPage(() -> area(room), 3, null);
		noRestart.closeBlocking();
		Thread.sleep(3000);
		// After three seconds the area still names exactly four ports, so no fifth board was
		// started.
		assertEquals(4, TestPage.ports(area(room)));
	}

	@Test
	public void humanAgainstTheAiOnALocalServer() throws Exception {
		// There is no startServer here: LocalServer=true makes the client run the server itself,
		// and the human-mode host plays three games through its REMOTE page.
		home.writeSetting("ConnectMode=HUMAN", "LocalServer=true", "RepeatTime=3", "MaxPly=16", "FirstMove=YES", "ChangeFirstMove=NO");
		Files.write(home.home.resolve("Setting/Room.config"), Arrays.asList("BoardOpenType=REMOTE"));
		guest.writeSetting("Account=guest", "StartMode=ENTER");
		GST_Room room = Gui.connect(Gui.login());
		AtomicInteger genmoves = new AtomicInteger();
		// A one-slot array lets the script refer to its own page before nextPage has returned it.
		TestPage[] person = new TestPage[1];
		person[0] = nextPage(() -> area(room), 0, message -> {
			TestPage p = person[0];
			// Games are numbered from 1 by the results already seen, so game 2 begins once the
			// first result has arrived.
			int game = p.count("result ") + 1;
			if (message.equals("set"))
				return "SET:ABCD";
			// The first abort 1 is answered with undo 2 and any later one with no.
			if (message.equals("abort 1"))
				return p.count("abort 1") == 1 ? "undo 2" : "no";
			if (!message.startsWith("genmove"))
				return null;
			int n = genmoves.incrementAndGet();
			// Game 1 offers a draw at its first move request, game 2 resigns, and game 3 aborts
			// after four moves of its own and aborts again once one undo 1 and one abort 1 have
			// been seen.
			if (game == 1 && p.count("genmove") == 1)
				return "drawOffer";
			if (game == 2)
				return "resign";
			if (game == 3 && p.count("undo 1") == 0 && p.count("move ") - countBefore(p, 3) >= 4)
				return "abort";
			if (game == 3 && p.count("undo 1") == 1 && p.count("abort 1") == 1)
				return "abort";
			// Every other move request gets a legal move.
			return p.legalMove();
		});
		guest.startClient("4\n1\n", "-cli");
		// The test is done when the room still exists and the .info record has four lines: games 1
		// and 2, the aborted first try of game 3, and game 3 itself.
		assertTrue("series not finished", TestHome.waitUntil(240, () -> room.isDisplayable() && home.record(".info") != null
				&& Files.readAllLines(home.record(".info")).size() == 4));
		TestPage p = person[0];
		assertTrue(p.messages.contains("drawOffer 0"));
		assertTrue(p.count("move ") > 4);
		assertTrue(p.messages.contains("undo 1"));
		List<String> info = Files.readAllLines(home.record(".info"));
		assertTrue(info.get(0).startsWith("1 host vs guest"));
		assertTrue(info.get(1).contains("guest_wins Resign"));
		// The aborted try of game 3 is saved as 3_1 with Abort twice, and the replayed game as 3.
		assertTrue(info.get(2).startsWith("3_1 ") && info.get(2).contains("Abort Abort"));
		assertTrue(info.get(3).startsWith("3 "));
		assertTrue(genmoves.get() > 4);
	}

	/**
	 * Counts move messages seen while fewer than game - 1 results had arrived, that is, the moves
	 * before that game began; for game 3 these are the moves of games 1 and 2. The list is locked
	 * because the page may add to it meanwhile.
	 */
	private static int countBefore(TestPage p, int game) {
		int results = 0, moves = 0;
		synchronized (p.messages) {
			for (String m : p.messages) {
				if (m.startsWith("result "))
					results++;
				if (m.startsWith("move ") && results < game - 1)
					moves++;
			}
		}
		return moves;
	}

	@Test
	public void twoPeopleOfferDraws() throws Exception {
		home.startServer();
		// Both sides are people playing through REMOTE pages, with no board files written.
		home.writeSetting("ConnectMode=HUMAN");
		guest.writeSetting("Account=guest", "StartMode=ENTER", "ConnectMode=HUMAN");
		for (TestHome h : new TestHome[] { home, guest })
			Files.write(h.home.resolve("Setting/Room.config"), Arrays.asList("BoardOpenType=REMOTE", "BoardFileOutput=NO"));
		// Both rooms run in this JVM, each with its own settings folder, through openRoom.
		GST_Room host = openRoom(home);
		TestPage[] pages = new TestPage[2];
		pages[0] = nextPage(() -> area(host), 0, message -> answer(pages[0], message));
		home.waitServerLog("opened room");
		GST_Room entering = openRoom(guest);
		// The guest's room-list dialog must show the single room; the row is selected on the event
		// thread before Enter is clicked.
		JTable rooms = Gui.find(Gui.window(client.RoomList.class, 20), JTable.class, t -> true);
		assertTrue(TestHome.waitUntil(10, () -> rooms.getRowCount() == 1));
		SwingUtilities.invokeAndWait(() -> rooms.setRowSelectionInterval(0, 0));
		Gui.click(Gui.button(SwingUtilities.getWindowAncestor(rooms), "Enter"));
		pages[1] = nextPage(() -> area(entering), 0, message -> answer(pages[1], message));
		// Each page must see exactly one result, a draw by offer, and drawOffer 0 must appear only
		// once across the two pages.
		assertTrue(TestHome.waitUntil(60, () -> pages[0].count("result ") == 1 && pages[1].count("result ") == 1));
		assertTrue(pages[0].messages.contains("result Draw DrawOffer"));
		assertEquals(1, pages[0].count("drawOffer 0") + pages[1].count("drawOffer 0"));
	}

	/**
	 * The first mover offers a draw at once and is refused; the second offers at its first move
	 * and is accepted.
	 */
	private static String answer(TestPage p, String message) {
		if (message.equals("set"))
			return "SET:EFGH";
		// Seat 0 answers its first draw question with drawOffer 0; every other answer is drawOffer
		// 1.
		if (message.equals("drawOffer"))
			return p.count("drawOffer") == 1 && p.seat == 0 ? "drawOffer 0" : "drawOffer 1";
		// Each page's first move request becomes a draw offer and later ones get legal moves; any
		// other message gets no reply.
		if (message.startsWith("genmove") && p.count("genmove") == 1)
			return "drawOffer";
		return message.startsWith("genmove") ? p.legalMove() : null;
	}

	/**
	 * A room of the program in the given folder, as the login window opens it.
	 */
	private GST_Room openRoom(TestHome h) throws Exception {
		// user.dir points at h's folder while the form and the room settings are read, so both
		// load h's Setting files; Room_SettingFile fixes its path at construction.
		System.setProperty("user.dir", h.home.toString());
		GST_UI ui = Gui.onEdt(GST_UI::new);
		ui.getSetting().getInitSetting();
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.readSettingFile();
		// Set back to home's folder before the room is built.
		System.setProperty("user.dir", home.home.toString());
		Server server = new Server("127.0.0.1", Server.PORT);
		// The login is checked here, before the room exists, and a refusal ends the test with a
		// Warning.
		server.login(ui.getSetting().account, "pw", "Geister");
		// With no login window and no local server given, closeRoom skips both of them.
		GST_Room room = Gui.onEdt(() -> new GST_Room(server, ui.getSetting(), roomSetting, null, null));
		// Shown later on the event thread, where windowOpened then builds and starts the game.
		SwingUtilities.invokeLater(() -> room.setVisible(true));
		return room;
	}

	@Test
	public void historyPageStepsThroughARecord() throws Exception {
		// The record is written as a Board file and read back by the script through Node's fs
		// module.
		Path record = home.boardFile("1 host_wins Resign.txt", "* - b r b b -", "* 2. 21,15", "* host_wins Resign", "* Comment 0 0");
		// Expected: the move count, the result text, and one cell from each of the positions at
		// steps 0, 1, 3 and 2, joined by |.
		assertEquals("3|host_wins Resign|2|2|2|0", node(
				"const r = b.parseRecord(require('fs').readFileSync('" + record + "', 'utf8'));",
				"console.log([r.moves.length, r.result, b.positionAt(r, 0)[27], b.positionAt(r, 1)[21], b.positionAt(r, 3)[15], b.positionAt(r, 2)[15]].join('|'));"));
	}

	/**
	 * The live page in a bare document: a page opened mid-game lists the captures, a refused
	 * take-back is asked again, and a refusal stays readable with the request to move.
	 */
	@Test
	public void boardPageKeepsCapturesAndAsksAgain() throws Exception {
		// The fake document keeps every element by id, prompt answers 50 and then 1, and the fake
		// WebSocket records what the page sends; the expected text is the move list with the
		// capture, both take-back answers, and the status line.
		assertEquals("1. 27,21|2. 22,21 takes red\nundo 50|undo 1\nDraw offer refused. Your move", node(
				"const els = {}, sent = [], answers = ['50', '1'];",
				"function el() { return { children: [], style: {}, textContent: '', set innerHTML(v) { this.children = []; }, appendChild(c) { this.children.push(c); } }; }",
				"global.document = { getElementById: id => els[id] || (els[id] = el()), createElement: el, querySelectorAll: () => [] };",
				"global.location = { search: '?port=1' };",
				"global.prompt = () => answers.shift();",
				"let ws;",
				"global.WebSocket = function () { ws = this; this.send = t => sent.push(t); };",
				"b.startBoardPage();",
				"const cells = new Array(36).fill(0); cells[27] = 1; cells[22] = 5;",
				"['' + cells.concat([1, 0, 0, 1, 2, 0, '27 21', 0, 1, 100, 100, '22 21', 1, 2, 200, 200, 899900, 899800]), 'abort 1', 'undo 0', 'undo 1',",
				"	'drawOffer 0', 'genmove 1'].forEach(t => ws.onmessage({ data: t }));",
				"console.log(els.moves.children.map(c => c.textContent).join('|'));",
				"console.log(sent.join('|'));",
				"console.log(els.status.textContent);"));
	}

	/**
	 * Runs a script under Node.js with the board script as b, and returns what it printed.
	 */
	private String node(String... lines) throws Exception {
		// The board script is loaded by its absolute path under the source root, so node must be
		// on PATH, and no browser is involved.
		List<String> script = new ArrayList<>(Arrays.asList("const b = require('" + new File(TestHome.ROOT, "WebServer/Geister/board.js") + "');"));
		script.addAll(Arrays.asList(lines));
		Path file = Files.write(home.home.resolve("page.js"), script);
		// stderr is merged in, so a script error shows up in the returned text and fails the
		// comparison; the output is read until node closes it.
		Process node = new ProcessBuilder("node", file.toString()).redirectErrorStream(true).start();
		return new String(node.getInputStream().readAllBytes()).trim();
	}
}
