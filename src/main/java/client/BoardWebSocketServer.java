/*
 * Links the client to a board page in the browser over a web socket on a free port. start() binds
 * the server, waits for onStart to release the listening latch, and then opens the page or prints
 * its file address with the port as a query. If a room is given, it also stores that text in the
 * room. onMessage queues incoming text for recv to drain, and send broadcasts to every connected
 * page. start_and_wait_Connect waits on this object's monitor until onOpen or stopWebServer calls
 * notifyAll. When the last page closes and no stop was asked for, the subclass's
 * boardCloseErrorListener runs on a new thread.
 */
package client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * The web socket server a board page connects to. When started it opens the page in the browser
 * (BROWSER), or prints the address for a person to open (REMOTE, and always in the console).
 */
public abstract class BoardWebSocketServer extends WebSocketServer {
	private final Room_SettingFile.BoardOpenType type;
	private final Room room;
	private final String tag;
	private final boolean isConsole;
	private final boolean needCloseWeb;
	/**
	 * Filled by onMessage on the socket thread and emptied by recv on the caller's thread, so
	 * messages wait here until they are read.
	 */
	private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	/**
	 * Released once by onStart, so start() prints the page address only after the socket listens.
	 */
	private final CountDownLatch listening = new CountDownLatch(1);
	private volatile boolean connected = false;
	private volatile boolean stopping = false;

	public BoardWebSocketServer(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode, Room room, Game game, String tag,
			boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
		// REMOTE binds every interface so another machine can reach the board; every other type
		// binds loopback only. freePort is static because it runs before the super call.
		super(new InetSocketAddress(type == Room_SettingFile.BoardOpenType.REMOTE ? "0.0.0.0" : "127.0.0.1", freePort()));
		this.type = type;
		this.room = room;
		this.tag = tag;
		this.isConsole = isCLI || isPlay;
		this.needCloseWeb = needCloseWeb;
		// Lets the port be bound again while an earlier socket on it still lingers after closing.
		setReuseAddr(true);
	}

	private static int freePort() throws Warning {
		// Port 0 makes the system pick an unused port; the socket closes at once so the server can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new Warning(Warning.Type.WEBSERVER_ERROR, "NO FREE PORT FOR THE BOARD");
		}
	}

	protected abstract String getHtmlFileName();

	protected abstract void boardCloseErrorListener();

	/**
	 * The page's address, with the port it connects back to.
	 */
	public String getPageAddress() {
		// For example, a file name board.html and port 51234 give the file URI of board.html
		// followed by ?port=51234.
		return new File(getHtmlFileName()).toURI() + "?port=" + getPort();
	}

	/**
	 * Starts the server and names the page once the server listens.
	 */
	@Override
	public void start() {
		super.start();
		try {
			// Waits at most 10 s; after a timeout or an interrupt the address is still printed.
			listening.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		String address = getPageAddress();
		Message.printInfo("[%s] Board: %s", tag, address);
		// Only a successful browse returns early; if browsing fails, the address is printed as in
		// the other cases.
		if (type == Room_SettingFile.BoardOpenType.BROWSER && !isConsole) {
			try {
				Desktop.getDesktop().browse(new URI(address));
				return;
			} catch (Exception e) {
				Message.printError("Can not open the browser: %s", e.toString());
			}
		}
		String text = String.format("Open the board: %s", address);
		if (type == Room_SettingFile.BoardOpenType.REMOTE) {
			String host = "<this machine>";
			try {
				host = InetAddress.getLocalHost().getHostAddress();
			} catch (IOException e) {
			}
			text += String.format("%n(from another machine: %s&host=%s)", address, host);
		}
		Message.printCLI(text);
		if (room != null)
			room.setConnectInfo(text);
	}

	/**
	 * Starts the server and returns once the page is connected.
	 */
	public void start_and_wait_Connect() {
		start();
		synchronized (this) {
			// The loop guards against spurious wakeups; stopWebServer's notifyAll also ends the
			// wait when no page ever connects.
			while (!connected && !stopping) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		Message.printInfo("[%s] Board connected", tag);
		synchronized (this) {
			connected = true;
			notifyAll();
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		Message.printInfo("[%s] Board recv: %s", tag, message);
		messages.offer(message);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Message.printInfo("[%s] Board closed", tag);
		// The listener runs on its own thread so it does not hold up the socket server's callback
		// thread.
		if (!stopping && getConnections().isEmpty())
			new Thread(this::boardCloseErrorListener).start();
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		Message.printError("[%s] Board error: %s", tag, ex.toString());
	}

	@Override
	public void onStart() {
		listening.countDown();
	}

	public void send(String data) {
		Message.printInfo("[%s] Board send: %s", tag, data);
		broadcast(data);
	}

	public String recv(int timeoutMillis) throws Warning {
		try {
			String message = messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
			if (message != null)
				return message;
		} catch (InterruptedException e) {
		}
		throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "NOTHING FROM THE BOARD");
	}

	public String recv() throws Warning {
		try {
			return messages.take();
		} catch (InterruptedException e) {
			throw new Warning(Warning.Type.WEBSERVER_ERROR, "BOARD RECV INTERRUPTED");
		}
	}

	/**
	 * Stops the server; the page is told to close first when the room asks for it.
	 */
	public void stopWebServer() {
		// Repeated calls return at once. stopping is set before stop(), so onClose does not report
		// the closes it causes as an error.
		if (stopping)
			return;
		stopping = true;
		if (needCloseWeb)
			send("close");
		try {
			stop(1000);
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			notifyAll();
		}
	}
}
