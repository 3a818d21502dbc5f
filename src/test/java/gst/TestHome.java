/*
 * Gives each test its own temporary program folder and points user.dir at it. Server, stubs and
 * WebServer are linked in and a Setting folder is created. Helpers write the config files, start
 * server and client processes with their output in files in that folder, and read back that output
 * and the game records. Every started process is tracked and killed by close, which also puts
 * user.dir back. Static helpers cover polling, reflective field access and replacing System.in.
 */
package gst;

import client.Server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A program folder of its own for a test (user.dir), with the repository's Server, stubs and
 * WebServer folders linked in, and helpers to run the stand-in server and client processes.
 */
class TestHome {
	/**
	 * Taken when the class loads, before any constructor changes user.dir, so it stays the
	 * repository folder.
	 */
	static final String ROOT = new File("").getAbsolutePath();
	static final String AI = ROOT + "/stubs/ai/search";
	final Path home;
	private final List<Process> processes = new ArrayList<>();

	TestHome() throws IOException {
		home = Files.createTempDirectory("gst-home");
		for (String link : new String[] { "Server", "stubs", "WebServer" })
			Files.createSymbolicLink(home.resolve(link), Paths.get(ROOT, link));
		Files.createDirectories(home.resolve("Setting"));
		// In-process settings read by these tests come from this folder after this line.
		System.setProperty("user.dir", home.toString());
	}

	/**
	 * A second program folder, for a client run as its own process.
	 */
	TestHome other() throws IOException {
		TestHome o = new TestHome();
		// Creating o moved user.dir to o's folder; this puts it back to this one.
		System.setProperty("user.dir", home.toString());
		return o;
	}

	void writeSetting(String... lines) throws IOException {
		// Defaults come first and the given lines are appended after them; Room.config is
		// rewritten with CLOSE on every call.
		List<String> all = new ArrayList<>(Arrays.asList("Account=host", "Password=pw", "RoomType=GENERAL", "StartMode=OPEN",
				"LocalServer=false", "MidBoard=NO", "ConnectMode=STDIO", "RepeatTime=1", "FirstMove=YES", "ChangeFirstMove=YES",
				"TimerMode=ABSOLUTE", "MaxPly=200", "IP=127.0.0.1", "BoardPath=", "SearchPath=" + AI, "Arg="));
		all.addAll(Arrays.asList(lines));
		Files.write(home.resolve("Setting/Geister.config"), all);
		Files.write(home.resolve("Setting/Room.config"), Arrays.asList("BoardOpenType=CLOSE"));
	}

	GST_SettingFile cliSetting() throws IOException {
		GST_SettingFile s = new GST_SettingFile();
		s.readSettingFile();
		return s;
	}

	/**
	 * Every process goes through here so that close can stop it.
	 */
	Process start(Process p) {
		processes.add(p);
		return p;
	}

	/**
	 * The stand-in game server on the client's port; returns once it accepts connections.
	 */
	Process startServer(String... env) throws Exception {
		// Runs the single-file source program with the java launcher, passing the client's port.
		ProcessBuilder pb = new ProcessBuilder("java", ROOT + "/stubs/server/GeisterServer.java", Integer.toString(Server.PORT));
		for (String e : env)
			pb.environment().put(e.split("=")[0], e.split("=")[1]);
		// stdout and stderr both go to server.log, which waitServerLog polls.
		Process p = start(pb.redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile()).start());
		waitForPort();
		return p;
	}

	static void waitForPort() throws InterruptedException {
		// 150 tries 100 ms apart, about 15 seconds, before giving up.
		for (int i = 0; i < 150; i++) {
			try (Socket s = new Socket("127.0.0.1", Server.PORT)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("no server");
	}

	/**
	 * The client program in this folder, as a user starts it, with the typed input.
	 */
	Process startClient(String input, String... args) throws IOException {
		// Same class path as this JVM; the working directory is this folder, and client.out is
		// overwritten on each start.
		List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), "client.Main"));
		command.addAll(Arrays.asList(args));
		Process p = start(new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(home.resolve("client.out").toFile()).start());
		p.getOutputStream().write(input.getBytes());
		// Closing stdin after the input means the client reaches end of input once the given lines
		// are read.
		p.getOutputStream().close();
		return p;
	}

	String read(String file) throws IOException {
		return new String(Files.readAllBytes(home.resolve(file)));
	}

	/**
	 * The files of the series folders under Board/Geister, by name.
	 */
	List<Path> records() throws IOException {
		Path board = home.resolve("Board/Geister");
		// Empty list before any game has written a record.
		if (!Files.exists(board))
			return new ArrayList<>();
		try (Stream<Path> s = Files.walk(board)) {
			// Sorted by path, so record(suffix) always picks the same file.
			return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
	}

	Path record(String suffix) throws IOException {
		// null when no file has that suffix.
		return records().stream().filter(p -> p.getFileName().toString().endsWith(suffix)).findFirst().orElse(null);
	}

	void close() {
		for (Process p : processes) {
			// Descendants go first, such as search programs started by a client, so they do not
			// outlive their parent.
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
		}
		for (Process p : processes)
			try {
				// An interrupted wait is ignored and the loop moves on to the next process.
				p.waitFor();
			} catch (InterruptedException e) {
			}
		// The temporary folder is left in place; only user.dir is restored.
		System.setProperty("user.dir", ROOT);
	}

	void waitServerLog(String text) throws Exception {
		if (!waitUntil(60, () -> read("server.log").contains(text)))
			throw new AssertionError("server log lacks " + text);
	}

	/**
	 * Waits until the condition holds, at most the given seconds.
	 */
	static boolean waitUntil(int seconds, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls every 200 ms; an exception from the condition ends the wait and propagates.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (condition.call())
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	/**
	 * A record cut before its result line, with the given board row 0 and closing lines.
	 */
	Path boardFile(String name, String row0, String... tail) throws IOException {
		// Row 0 goes to index 4 and the first move sits at index 11, the lines the play tests
		// check.
		List<String> lines = new ArrayList<>(Arrays.asList("INITIAL", "* 4:29am Dec 15, 2026", "* a vs b", "* 4 4 4 4", row0,
				"* - r r b r -", "* - - - - - -", "* - - - - - -", "* - R R B B -", "* - B R B R -", "* time 900", "* 1. 27,21 4,5"));
		// A given tail replaces the default closing lines entirely.
		lines.addAll(Arrays.asList(tail.length > 0 ? tail : new String[] { "* Comment 0 0", "0. 1000", "1. 2000", "2. 3000", "1. 0", "2. 0" }));
		return Files.write(home.resolve(name), lines);
	}

	/**
	 * Searches the class and its superclasses and opens private fields; NoSuchFieldException when
	 * no class declares the name.
	 */
	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	static void feed(String input) {
		System.setIn(new java.io.ByteArrayInputStream(input.getBytes()));
	}

	/**
	 * Captured when the class loads, so tests can restore the real stdin after feed.
	 */
	static InputStream stdin = System.in;
}
