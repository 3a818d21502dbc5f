/*
 * Resolves file locations against the working directory, which is read anew on each call, so a
 * change to user.dir takes effect at once.
 */
package client;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The folder the program was started in; Setting/, Board/, Log/, WebServer/ and Server/ lie under it.
 */
public class ProgramPath {
	public static String getProgramPath() {
		return System.getProperty("user.dir");
	}

	/**
	 * A relative path is taken from the program folder; an absolute one is kept.
	 */
	public static String changePathToAbsolute(String path) {
		Path p = Paths.get(path);
		if (p.isAbsolute())
			return path;
		// Example: with user.dir /home/u, "Board/x.info" becomes /home/u/Board/x.info.
		return Paths.get(getProgramPath()).resolve(p).toString();
	}
}
