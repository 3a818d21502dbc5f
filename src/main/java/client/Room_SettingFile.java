/*
 * Holds seven room options as enum fields with defaults, and moves them to and from
 * Setting/Room.config as java.util.Properties. Each key is the enum type's name and each value a
 * constant's name, e.g. BoardOpenType=REMOTE. The file path is fixed when the object is built,
 * from the program folder at that moment. Calling readSettingFile before writeSettingFile lets a
 * missing file or key keep the defaults below.
 */
package client;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * The room's own settings, saved as properties in Setting/Room.config.
 */
public class Room_SettingFile {
	public enum BoardOpenType {
		CLOSE, BROWSER, REMOTE
	}

	public enum BoardDisconnectAutoRestart {
		YES, NO
	}

	public enum BoardFileOutput {
		YES, NO
	}

	public enum CommandLogOutput {
		YES, NO
	}

	public enum RoomStatisticOutput {
		YES, NO
	}

	public enum CleanLastDebug {
		YES, NO
	}

	public enum FinishGameCloseHTML {
		YES, NO
	}

	/**
	 * Defaults when the file or a key is missing: boards open in the browser; board file output,
	 * the command log and room statistics are on; auto-restart, clearing the last debug text and
	 * closing the page at the end are off.
	 */
	public BoardOpenType boardOpenType = BoardOpenType.BROWSER;
	public BoardDisconnectAutoRestart boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
	public BoardFileOutput boardFileOutput = BoardFileOutput.YES;
	public CommandLogOutput commandLogOutput = CommandLogOutput.YES;
	public RoomStatisticOutput roomStatisticOutput = RoomStatisticOutput.YES;
	public CleanLastDebug cleanLastDebug = CleanLastDebug.NO;
	public FinishGameCloseHTML finishGameCloseHTML = FinishGameCloseHTML.NO;

	private final File file;

	public Room_SettingFile() {
		// Creates Setting/ if needed so a later write has a folder; the path is taken from the
		// program folder as it is at construction.
		File dir = new File(ProgramPath.getProgramPath(), "Setting");
		dir.mkdirs();
		file = new File(dir, "Room.config");
	}

	/**
	 * A missing file or key keeps the default.
	 */
	public void readSettingFile() throws IOException {
		if (!file.exists())
			return;
		Properties p = new Properties();
		try (Reader r = new FileReader(file)) {
			p.load(r);
		}
		// Each value must match a constant name exactly, case included; an unknown value makes
		// valueOf throw IllegalArgumentException rather than IOException.
		boardOpenType = BoardOpenType.valueOf(p.getProperty("BoardOpenType", boardOpenType.name()));
		boardDisconnectAutoRestart = BoardDisconnectAutoRestart.valueOf(p.getProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name()));
		boardFileOutput = BoardFileOutput.valueOf(p.getProperty("BoardFileOutput", boardFileOutput.name()));
		commandLogOutput = CommandLogOutput.valueOf(p.getProperty("CommandLogOutput", commandLogOutput.name()));
		roomStatisticOutput = RoomStatisticOutput.valueOf(p.getProperty("RoomStatisticOutput", roomStatisticOutput.name()));
		cleanLastDebug = CleanLastDebug.valueOf(p.getProperty("CleanLastDebug", cleanLastDebug.name()));
		finishGameCloseHTML = FinishGameCloseHTML.valueOf(p.getProperty("FinishGameCloseHTML", finishGameCloseHTML.name()));
	}

	public void writeSettingFile() throws IOException {
		Properties p = new Properties();
		// All seven keys are always written, so the file becomes complete even if it was read with
		// some keys missing; FileWriter replaces the old contents.
		p.setProperty("BoardOpenType", boardOpenType.name());
		p.setProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name());
		p.setProperty("BoardFileOutput", boardFileOutput.name());
		p.setProperty("CommandLogOutput", commandLogOutput.name());
		p.setProperty("RoomStatisticOutput", roomStatisticOutput.name());
		p.setProperty("CleanLastDebug", cleanLastDebug.name());
		p.setProperty("FinishGameCloseHTML", finishGameCloseHTML.name());
		try (Writer w = new FileWriter(file)) {
			p.store(w, "ROOM SETTING");
		}
	}
}
