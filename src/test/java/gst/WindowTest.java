/*
 * Swing tests that work the login, room, statistics, contest and score windows through the
 * TestHome and Gui helpers. Each test starts from a fresh home and a guest made from it, writes
 * settings, acts on the windows, and waits with timeouts for the outcome. In the game tests the
 * guest runs as a console client and plays the host's window.
 */
package gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.PieChart;

/**
 * The windows, worked as a person would under Xvfb.
 */
public class WindowTest {
	private TestHome home;
	private TestHome guest;

	@Before
	public void setUp() throws Exception {
		home = new TestHome();
		guest = home.other();
	}

	@After
	public void tearDown() throws Exception {
		Gui.closeAll();
		guest.close();
		home.close();
	}

	/**
	 * Walks the frame's focus order from its first component and always takes exactly nine steps;
	 * the login test relies on positions 1, 5 and 8.
	 */
	private static List<Component> tabOrder(JFrame frame) {
		FocusTraversalPolicy policy = frame.getFocusTraversalPolicy();
		List<Component> order = new ArrayList<>();
		for (Component c = policy.getFirstComponent(frame); order.size() < 9; c = policy.getComponentAfter(frame, c))
			order.add(c);
		return order;
	}

	@Test
	public void loginChecksTheFormSavesItAndOpensTheRoom() throws Exception {
		home.startServer();
		// With an empty password, the first Connect is refused with the empty-password message.
		home.writeSetting("Password=");
		JFrame frame = Gui.login();
		assertEquals("Geister 1.0.1", frame.getTitle());
		List<Component> order = tabOrder(frame);
		assertEquals("Connect", ((javax.swing.JButton) order.get(8)).getText());
		Gui.click(Gui.button(frame, "Connect"));
		assertEquals("Password Field is Empty", Gui.message(10));
		((JTextField) order.get(1)).setText("secret");
		((JTextField) order.get(5)).setText("0");
		Gui.click(Gui.button(frame, "Connect"));
		assertEquals("MaxPly must larger than zero", Gui.message(10));
		((JTextField) order.get(5)).setText("150");

		for (Component item : frame.getJMenuBar().getMenu(0).getMenuComponents())
			if ("中文".equals(((javax.swing.JMenuItem) item).getText()))
				Gui.click((javax.swing.JMenuItem) item);
		// The language change is checked by waiting up to 5 s for a label with the Chinese text.
		assertTrue(TestHome.waitUntil(5, () -> Gui.find(frame, JLabel.class, l -> "帳號".equals(l.getText())) != null));

		// Connecting hides the login frame and writes the form to Setting/Geister.config; closing
		// the room on the event thread brings the frame back.
		GST_Room room = Gui.connect(frame);
		assertFalse(frame.isVisible());
		String saved = home.read("Setting/Geister.config");
		assertTrue(saved.contains("Password=secret"));
		assertTrue(saved.contains("MaxPly=150"));
		SwingUtilities.invokeAndWait(room::closeRoom);
		assertTrue(TestHome.waitUntil(5, frame::isVisible));
	}

	@Test
	public void hostAndGuestWindowsPlayASeries() throws Exception {
		home.startServer();
		// RepeatTime=2 makes a two-game series, so the finish message and the statistics label
		// both add up to 2.
		home.writeSetting("RepeatTime=2", "MaxPly=80");
		guest.writeSetting("Account=guest", "StartMode=ENTER", "ConnectMode=TCP", "MaxPly=80");
		GST_Room room = Gui.connect(Gui.login());
		home.waitServerLog("opened room");
		// The text is the guest's typed menu answers.
		guest.startClient("4\n1\n", "-cli");

		assertTrue(TestHome.waitUntil(60, () -> "guest".equals(((JLabel) TestHome.field(room, "Opponent_Field")).getText())));
		assertEquals("host", ((JLabel) TestHome.field(room, "Host_Field")).getText());
		assertEquals("AI vs AI", ((JLabel) TestHome.field(room, "PlayerType_Field")).getText());
		// An empty label is skipped first because parseDouble would throw on it.
		assertTrue(TestHome.waitUntil(60, () -> {
			String time = ((JLabel) TestHome.field(room, "MyTime_Field")).getText();
			return !time.isEmpty() && Double.parseDouble(time) < 900;
		}));
		assertTrue(TestHome.waitUntil(60, () -> ((JLabel) TestHome.field(room, "Name_Turn")).getText().equals("<===")
				|| ((JLabel) TestHome.field(room, "Opponent_Turn")).getText().equals("<===")));
		JDialog countDown = Gui.window(JDialog.class, 120);
		assertEquals("Next Game", countDown.getTitle());

		// All digits in each " / " part are read as one number and summed: parts holding 1 and 1,
		// or 2 and 0, give 2.
		String finish = (String) Gui.message(180);
		int sum = 0;
		for (String part : finish.split(" / "))
			sum += Integer.parseInt(part.replaceAll("\\D", ""));
		assertEquals(2, sum);
		// The connection area holds the search program's MOV: answers, and the log holds its MOV?
		// queries.
		assertTrue(((JTextArea) TestHome.field(room, "Connect_Area")).getText().contains("MOV:"));
		assertTrue(((JTextArea) TestHome.field(room, "Log_Area")).getText().contains("MOV?"));
		String[] tally = ((JLabel) TestHome.field(room, "Statistics_Field")).getText().split("/");
		assertEquals(2, Arrays.stream(tally).mapToInt(Integer::parseInt).sum());

		Gui.click(Gui.button(room, "Search Info"));
		// The info message is a scroll pane whose text area carries the account and the search
		// queries.
		JScrollPane info = (JScrollPane) Gui.message(10);
		String text = ((JTextArea) info.getViewport().getView()).getText();
		assertTrue(text.contains("Account: host"));
		assertTrue(text.contains("MOV?"));
	}

	@Test
	public void closingTheRoomWhileTheSearchThinksShowsNoError() throws Exception {
		home.startServer();
		// The search program receives -delay 5000 and sleeps 5 s before each MOV: answer, so the
		// room is closed while a search is still pending.
		home.writeSetting("Arg=-delay 5000");
		guest.writeSetting("Account=guest", "StartMode=ENTER");
		JFrame frame = Gui.login();
		GST_Room room = Gui.connect(frame);
		home.waitServerLog("opened room");
		guest.startClient("4\n1\n", "-cli");
		assertTrue(TestHome.waitUntil(60, () -> ((JTextArea) TestHome.field(room, "Log_Area")).getText().contains("MOV?")));
		SwingUtilities.invokeAndWait(room::closeRoom);
		assertTrue(TestHome.waitUntil(5, frame::isVisible));
		// No JDialog may show within 5 s; the window list is read on the event thread through
		// Gui.onEdt.
		assertFalse(TestHome.waitUntil(5, () -> Gui.onEdt(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()))));
	}

	@Test
	public void cancelInTheRoomListClosesTheRoom() throws Exception {
		home.startServer();
		// StartMode=ENTER opens the room list after connecting; its Cancel must bring back the
		// login frame and dispose of the room.
		home.writeSetting("StartMode=ENTER");
		JFrame frame = Gui.login();
		GST_Room room = Gui.connect(frame);
		Gui.click(Gui.button(Gui.window(client.RoomList.class, 20), "Cancel"));
		assertTrue(TestHome.waitUntil(10, frame::isVisible));
		assertFalse(room.isDisplayable());
	}

	@Test
	public void statisticsShowTheSeriesFile() throws Exception {
		Path file = Files.write(home.home.resolve("Game_2W1D0L.info"), Arrays.asList(
				"1 alice vs bob alice_wins Resign 1.000000 / 0.000000 4:45am Dec 15, 2026 INITIAL",
				"2 bob vs alice alice_wins NoMove 0.000000 / 1.000000 4:46am Dec 15, 2026 cut.txt",
				"3 alice vs bob Draw GamePlyLimitDraw 0.500000 / 0.500000 4:47am Dec 15, 2026 INITIAL"));
		GST_GameRecordList list = Gui.onEdt(() -> new GST_GameRecordList(file.toString()));
		javax.swing.table.DefaultTableModel model = (javax.swing.table.DefaultTableModel) TestHome.field(list, "model");
		assertEquals(3, model.getRowCount());
		// Row 1, column 6 holds the last word of the second record.
		assertEquals("cut.txt", model.getValueAt(1, 6));
		PieChart pie = (PieChart) TestHome.field(list, "pieChart");
		// Wins are counted by name, whichever seat the winner had: in the second record alice sits
		// second.
		assertEquals(2, pie.getSeriesMap().get("alice").getValue().intValue());
		assertEquals(0, pie.getSeriesMap().get("bob").getValue().intValue());
		assertEquals(1, pie.getSeriesMap().get("Draw").getValue().intValue());
		CategoryChart scores = (CategoryChart) TestHome.field(list, "categoryChart");
		// Scores add up per player: alice 1 + 1 + 0.5 = 2.5 and bob 0 + 0 + 0.5 = 0.5, with the
		// second record's 0 / 1 read by seat.
		assertEquals(2.5, scores.getSeriesMap().get("alice").getYData().iterator().next().doubleValue(), 1e-9);
		assertEquals(0.5, scores.getSeriesMap().get("bob").getYData().iterator().next().doubleValue(), 1e-9);
	}

	@Test
	public void contestWindowJoinsLocksAndUnlocks() throws Exception {
		// CONTEST_ROUNDS=1 makes each contest series one game long, so a single .info line shows
		// that the game ended.
		home.startServer("CONTEST_ROUNDS=1");
		home.writeSetting("RoomType=CONTEST");
		guest.writeSetting("Account=guest", "RoomType=CONTEST");
		Gui.connect(Gui.login());
		GST_Contest contest = Gui.window(GST_Contest.class, 20);
		JTextField path = (JTextField) TestHome.field(contest, "Search_Field");
		assertTrue(path.isEnabled());
		Gui.click(Gui.button(contest, "Start"));
		assertTrue(TestHome.waitUntil(10, () -> !path.isEnabled()));
		// The guest joins only after Start, so the host is already waiting when the guest arrives.
		guest.startClient("4\n4\n", "-cli");
		assertTrue(TestHome.waitUntil(120, () -> {
			Path info = home.record(".info");
			return info != null && Files.readAllLines(info).size() == 1;
		}));
		Gui.click(Gui.button(contest, "Stop"));
		assertTrue(TestHome.waitUntil(10, path::isEnabled));
	}

	@Test
	public void scoreDialogKeepsInvalidFieldsOpen() throws Exception {
		JLabel label = new JLabel();
		WDLBScore dialog = Gui.onEdt(() -> new WDLBScore(label));
		// The dialog is shown and closed through invokeLater so that the test thread stays free to
		// read the error message while the closing handler runs.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		assertNotNull(Gui.window(WDLBScore.class, 10));
		dialog.Win_Field.setText("x");
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertEquals("Win Score is not valid", Gui.message(10));
		// Closing is refused while a field is invalid, so the dialog stays visible.
		assertTrue(dialog.isVisible());
		for (JTextField f : new JTextField[] { dialog.Win_Field, dialog.Draw_Field, dialog.Lose_Field, dialog.Bonus_Field, dialog.Bonus_Limit_Field })
			f.setText("1");
		dialog.Win_Field.setText("3");
		dialog.Lose_Field.setText("0");
		for (JTextField f : dialog.Piece_Score_Fields)
			f.setText("2");
		dialog.Piece_Score_Fields.get(9).setText("m");
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		// The error for piece field 9 names it "m".
		assertEquals("Field m Score is not valid", Gui.message(10));
		dialog.Piece_Score_Fields.get(9).setText("2");
		SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertTrue(TestHome.waitUntil(10, () -> !dialog.isVisible()));
		// With every field valid, the dialog hides and writes win, draw and lose to the label with
		// two decimals: 3, 1 and 0 give "3.00 / 1.00 / 0.00".
		assertEquals("3.00 / 1.00 / 0.00", label.getText());
	}
}
