/*
 * Starts the game's server program as a child process and waits until its port accepts
 * connections. The constructor first checks that Server.PORT is free, then launches the program
 * with its output in Log/server.log. It polls the port and kills the process if the process dies
 * or the time runs out. stop() ends the process and its children.
 */
package client;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The game server run on this machine: Server/<game>/server under the program folder, started with
 * the server port (and, for an OPENING room, the Board Path file) and stopped when the room closes.
 * Other clients on this machine reach it at 127.0.0.1.
 */
public class LocalServer {
	/**
	 * Milliseconds allowed for the program to start accepting connections.
	 */
	private static final long START_TIMEOUT = 30000;
	private final Process process;
	private final int port;

	public LocalServer(String gametype, String boardPath) throws Warning {
		Message.printInfo("Starting the local server for %s", gametype);
		File program = new File(ProgramPath.getProgramPath(), String.format("Server%s%s%sserver", File.separator, gametype, File.separator));
		port = Server.PORT;
		// Binding and at once releasing the port shows that no other server holds it.
		try (ServerSocket s = new ServerSocket(port)) {
		} catch (IOException e) {
			throw new Warning(Warning.Type.LOCAL_SERVER_ERROR, String.format("PORT %d IS IN USE: IS ANOTHER SERVER RUNNING?", port));
		}
		List<String> command = new ArrayList<String>();
		command.add(program.getPath());
		command.add(Integer.toString(port));
		if (boardPath != null && !boardPath.isEmpty())
			command.add(ProgramPath.changePathToAbsolute(boardPath));
		File log = new File(ProgramPath.getProgramPath(), "Log");
		log.mkdirs();
		try {
			// Runs in the program folder, with stderr merged into stdout; redirecting to a file
			// replaces server.log on every start.
			process = new ProcessBuilder(command).directory(new File(ProgramPath.getProgramPath()))
					.redirectErrorStream(true)
					.redirectOutput(new File(log, "server.log"))
					.start();
		} catch (IOException e) {
			throw new Warning(Warning.Type.LOCAL_SERVER_ERROR, "CAN NOT START THE LOCAL SERVER" + System.lineSeparator() + ">>" + program.getPath());
		}
		long end = System.currentTimeMillis() + START_TIMEOUT;
		while (true) {
			// Polls every 200 ms; a dead process or a passed deadline stops it and throws.
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					stop();
					throw new Warning(Warning.Type.LOCAL_SERVER_ERROR, "THE LOCAL SERVER DID NOT START");
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
			}
		}
		Message.printInfo("Local server on port %d", port);
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		// Children are destroyed first, since destroying the parent alone may leave them running.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}
}
