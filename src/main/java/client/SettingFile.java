/*
 * Base class for a game's settings: public fields that subclasses read from and write to a file in
 * the Setting folder, and use to fill the login form and the console menus. The constructor only
 * makes sure Setting/ exists and points fileDir at it; fileName and every other field are left for
 * the subclass to set.
 */
package client;

import io.bretty.console.view.AbstractView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A game's settings: the fields every game shares, kept in a file under Setting/.
 */
public abstract class SettingFile {
	public enum ROOMTYPE {
		GENERAL, CONTEST, OPENING
	}

	public enum STARTMODE {
		OPEN, ENTER
	}

	public String fileDir;
	public String fileName;
	public String gametype;
	public String account;
	public String password;
	public ROOMTYPE roomType;
	public STARTMODE startMode;
	public boolean localServer;
	public int repeatTime;
	public String ip;
	public String searchPath;
	public String arg;

	protected SettingFile() {
		File dir = new File(ProgramPath.getProgramPath(), "Setting");
		dir.mkdirs();
		fileDir = dir.getPath();
	}

	public abstract void readSettingFile() throws IOException;

	public abstract void writeSettingFile() throws IOException;

	/**
	 * Reads the file and fills the login form with it.
	 */
	public abstract void getInitSetting() throws IOException;

	/**
	 * Takes the login form's values and saves them.
	 */
	public abstract void setInitSetting() throws IOException;

	public abstract void show();

	public abstract List<AbstractView> getMenuItems(Room_SettingFile roomSetting);

	public abstract List<AbstractView> getContestMenuItems(Room_SettingFile roomSetting);
}
