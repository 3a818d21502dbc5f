/*
 * Prints text to the console streams, or writes it with a time stamp and level to an append-mode
 * log file opened once when the class loads. Every method formats through format, so a message
 * without arguments is never read as a format string.
 */
package client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Console output and the log file Log/client.log. Text with no arguments is printed as is, so a
 * stack trace holding '%' is safe.
 */
public class Message {
	public static PrintStream errorStream = openLog();

	private static PrintStream openLog() {
		try {
			File dir = new File(ProgramPath.getProgramPath(), "Log");
			dir.mkdirs();
			// Appends to the file, flushes on every line and writes UTF-8; if the folder or file
			// cannot be opened, output goes to a stream that discards it.
			return new PrintStream(new FileOutputStream(new File(dir, "client.log"), true), true, "UTF-8");
		} catch (IOException e) {
			return new PrintStream(OutputStream.nullOutputStream());
		}
	}

	private static String format(String format, Object... args) {
		return args == null || args.length == 0 ? format : String.format(format, args);
	}

	private static void log(String level, String text) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe; a
		// line is the time, the level in brackets, then the text.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		// Locking the shared stream keeps lines written from different threads whole.
		synchronized (errorStream) {
			errorStream.println(String.format("%s [%s] %s", time, level, text));
		}
	}

	public static void printInfo(String format, Object... args) {
		log("INFO", format(format, args));
	}

	public static void printError(String format, Object... args) {
		log("ERROR", format(format, args));
	}

	public static void printCLI(String format, Object... args) {
		System.out.println(format(format, args));
	}

	public static void printxCLI(String format, Object... args) {
		System.out.print(format(format, args));
		// No line break is printed, so the flush is what makes a prompt appear at once.
		System.out.flush();
	}

	public static void printErrCLI(String format, Object... args) {
		System.err.println(format(format, args));
	}

}
