/*
 * Drives the GST_UI form without showing it, reaching its private widgets by field name through
 * TestHome.field. getSetting().getInitSetting() loads Geister.config into the widgets, and
 * setInitSetting() writes them back. Clicks then check which widgets each choice enables or fills.
 * checkAllDone returns the first problem as text, or an empty string when the form is complete.
 */
package gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import client.Room_SettingFile;

import java.io.File;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GST_UITest {
	private TestHome home;
	private GST_UI ui;
	private Room_SettingFile room;

	@Before
	public void setUp() throws Exception {
		home = new TestHome();
		ui = new GST_UI();
		room = new Room_SettingFile();
	}

	@After
	public void tearDown() {
		home.close();
	}

	/**
	 * The cast fails with ClassCastException if the named field is not a text field.
	 */
	private JTextField text(String name) throws Exception {
		return (JTextField) TestHome.field(ui, name);
	}

	private JRadioButton radio(String name) throws Exception {
		return (JRadioButton) TestHome.field(ui, name);
	}

	@Test
	public void initSettingFillsTheFormAndSetInitSettingSavesIt() throws Exception {
		home.writeSetting("Account=alice", "StartMode=ENTER", "ConnectMode=HUMAN", "RepeatTime=5");
		ui.getSetting().getInitSetting();
		assertEquals("alice", text("Account_TextField").getText());
		assertEquals("5", text("RepeatTime_TextField").getText());
		// With StartMode ENTER loaded, MidBoard_1 and MaxPly are disabled; HUMAN disables the
		// search path.
		assertTrue(radio("StartMode_2").isSelected());
		assertFalse(radio("MidBoard_1").isEnabled());
		assertFalse(text("MaxPly_TextField").isEnabled());
		assertTrue(radio("ConnectMode_3").isSelected());
		assertFalse(text("AIPath_TextField").isEnabled());

		text("Account_TextField").setText("carol");
		radio("ConnectMode_1").setSelected(true);
		ui.getSetting().setInitSetting();
		GST_SettingFile back = home.cliSetting();
		assertEquals("carol", back.account);
		// The radio selected in code is what setInitSetting saves, here TCP.
		assertEquals(GST_SettingFile.CONNECTMODE.TCP, back.connectMode);
	}

	@Test
	public void radioAndComboRulesEnableTheRightWidgets() throws Exception {
		home.writeSetting();
		ui.getSetting().getInitSetting();
		// RoomType_2 is the contest choice: it disables StartMode_1 and the local server box but
		// keeps the IP field open.
		radio("RoomType_2").doClick();
		assertFalse(radio("StartMode_1").isEnabled());
		assertFalse(((JCheckBox) TestHome.field(ui, "LocalServer_CheckBox")).isEnabled());
		assertTrue(text("IP_TextField").isEnabled());
		radio("RoomType_1").doClick();
		assertTrue(radio("StartMode_1").isEnabled());

		// Choosing MidBoard_1 first shows that turning on the local server moves the choice to
		// MidBoard_2 and disables it.
		radio("MidBoard_1").doClick();
		((JCheckBox) TestHome.field(ui, "LocalServer_CheckBox")).doClick();
		assertTrue(radio("MidBoard_2").isSelected());
		assertFalse(radio("MidBoard_1").isEnabled());
		assertFalse(text("IP_TextField").isEnabled());
		radio("StartMode_2").doClick();
		assertFalse(radio("MidBoard_3").isEnabled());
		radio("ConnectMode_3").doClick();
		assertFalse(text("AIPath_TextField").isEnabled());

		@SuppressWarnings("unchecked")
		JComboBox<String> timer = (JComboBox<String>) TestHome.field(ui, "TimerMode_ComboBox");
		// "Candian" is the item text exactly as the combo holds it; it fills 30 into the one-ply
		// field and locks the time limit.
		timer.setSelectedItem("Candian");
		assertEquals("30", text("OnePlyTime_TextField").getText());
		assertFalse(text("TimeLimit_TextField").isEnabled());
		timer.setSelectedItem("Custom");
		assertTrue(text("TimeLimit_TextField").isEnabled());
	}

	@Test
	public void checkAllDoneNamesTheFirstProblem() throws Exception {
		// Account= follows the default Account=host, and the form loads an empty account.
		home.writeSetting("Account=");
		ui.getSetting().getInitSetting();
		// Each step fixes the reported problem, so the next check names the following one in the
		// order checkAllDone tests them.
		assertEquals("Account Field is Empty", ui.checkAllDone(room));
		text("Account_TextField").setText("alice");
		text("RepeatTime_TextField").setText("x1");
		assertEquals("The Input of RepeatTime Field is not a number", ui.checkAllDone(room));
		text("RepeatTime_TextField").setText("2");
		text("MaxPly_TextField").setText("0");
		assertEquals("MaxPly must larger than zero", ui.checkAllDone(room));
		text("MaxPly_TextField").setText("200");
		radio("MidBoard_3").doClick();
		text("BoardPath_TextField").setText("Setting");
		assertEquals("The Input of BoardPath Field is not a Path", ui.checkAllDone(room));
		radio("MidBoard_2").doClick();
		// Room.config is a plain file written by writeSetting, so it is refused as a search
		// program.
		File notExecutable = home.home.resolve("Setting/Room.config").toFile();
		text("AIPath_TextField").setText(notExecutable.getPath());
		assertEquals("Search Permission denied", ui.checkAllDone(room));
		text("AIPath_TextField").setText(TestHome.AI);
		assertEquals("", ui.checkAllDone(room));
		radio("ConnectMode_3").doClick();
		room.boardOpenType = Room_SettingFile.BoardOpenType.CLOSE;
		// HUMAN mode is refused only together with a CLOSE board open type.
		assertEquals("In order to use HUMAN mode, Please change the browser mode.", ui.checkAllDone(room));
	}

	@Test
	public void switchLanguageRelabelsTheForm() throws Exception {
		JLabel account = (JLabel) TestHome.field(ui, "Account");
		assertEquals("Account", account.getText());
		// Switching back to English restores the labels, so the relabeling runs both ways.
		ui.switchLanguage(Locale.TRADITIONAL_CHINESE);
		assertEquals("帳號", account.getText());
		assertEquals("比賽", radio("RoomType_2").getText());
		ui.switchLanguage(Locale.ENGLISH);
		assertEquals("Account", account.getText());
	}
}
