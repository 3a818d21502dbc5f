/*
 * Checks how GST_SettingFile reads Setting/Geister.config from the TestHome folder. It fills
 * defaults when the file is absent, writes changes back, and corrects combinations of settings
 * that cannot go together. Each test writes the file with writeSetting and reads it through
 * cliSetting, which makes a new object each time.
 */
package gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import client.SettingFile;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GST_SettingFileTest {
	private TestHome home;

	@Before
	public void setUp() throws Exception {
		home = new TestHome();
	}

	@After
	public void tearDown() {
		home.close();
	}

	@Test
	public void missingFileGivesTheDefaults() throws Exception {
		GST_SettingFile s = home.cliSetting();
		assertEquals("", s.account);
		assertEquals(SettingFile.ROOMTYPE.GENERAL, s.roomType);
		assertEquals(SettingFile.STARTMODE.OPEN, s.startMode);
		assertEquals(GST_SettingFile.CONNECTMODE.STDIO, s.connectMode);
		assertEquals(100, s.repeatTime);
		assertEquals(900, s.timeLimit);
		assertEquals(200, s.MaxPly);
		// Reading a missing file leaves it missing: the defaults live only in memory.
		assertFalse(Files.exists(home.home.resolve("Setting/Geister.config")));
	}

	@Test
	public void storedFileIsReadBackAndWrittenAgain() throws Exception {
		home.writeSetting("Account=alice", "RepeatTime=7", "TimerMode=CUSTOM", "TimeLimit=60", "OnePlyTime=2", "PlyShare=3", "MidBoard=CUSTOM");
		GST_SettingFile s = home.cliSetting();
		assertEquals("alice", s.account);
		assertEquals(7, s.repeatTime);
		assertEquals(60, s.timeLimit);
		assertEquals(GST_SettingFile.MIDBOARD.CUSTOM, s.midBoard);
		s.account = "bob";
		s.plyShare = 9;
		s.writeSettingFile();
		GST_SettingFile back = home.cliSetting();
		assertEquals("bob", back.account);
		assertEquals(9, back.plyShare);
		// onePlyTime was not touched, yet it survives the write, so every field is written back.
		assertEquals(2, back.onePlyTime);
	}

	@Test
	public void readingCorrectsForbiddenCombinations() throws Exception {
		// LocalServer=true forces MidBoard to NO and HUMAN to STDIO. BYOYMI replaces the written
		// TimeLimit=60 with 900, 5 and 1.
		home.writeSetting("LocalServer=true", "MidBoard=YES", "ConnectMode=HUMAN", "TimerMode=BYOYMI", "TimeLimit=60");
		GST_SettingFile s = home.cliSetting();
		assertEquals(GST_SettingFile.MIDBOARD.NO, s.midBoard);
		assertEquals(GST_SettingFile.CONNECTMODE.STDIO, s.connectMode);
		assertEquals(900, s.timeLimit);
		assertEquals(5, s.onePlyTime);
		assertEquals(1, s.plyShare);

		// OPENING turns on the local server even though the defaults write LocalServer=false, and
		// it turns ENTER back into OPEN; TimerMode NONE gives a limit of 0.
		home.writeSetting("RoomType=OPENING", "StartMode=ENTER", "TimerMode=NONE");
		s = home.cliSetting();
		assertTrue(s.localServer);
		assertEquals(SettingFile.STARTMODE.OPEN, s.startMode);
		assertEquals(0, s.timeLimit);
	}
}
