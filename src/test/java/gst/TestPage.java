/*
 * A WebSocket client standing in for a board page in tests. It connects on construction, keeps
 * every incoming message, mirrors the 6x6 board from snapshot and move lines, takes its seat from
 * "genmove", and sends whatever the script returns. The cells and seat are changed and read under
 * the page's own lock, so legalMove always sees a whole update.
 */
package gst;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Stands in for a board page: it keeps every message and the board, and answers what a person
 * would through the given script (no answer when it returns null).
 */
class TestPage extends WebSocketClient {
	final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	final int[] cells = new int[36];
	int seat;
	private final Function<String, String> script;

	TestPage(int port, Function<String, String> script) throws Exception {
		super(new URI("ws://localhost:" + port));
		this.script = script;
		connectBlocking();
	}

	/**
	 * The port of the last board address in a text.
	 */
	static int lastPort(String text) {
		// Only the last match counts; a text without "?port=" gives -1.
		Matcher m = Pattern.compile("\\?port=(\\d+)").matcher(text);
		int port = -1;
		while (m.find())
			port = Integer.parseInt(m.group(1));
		return port;
	}

	static int ports(String text) {
		Matcher m = Pattern.compile("Open the board").matcher(text);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}

	@Override
	public void onMessage(String message) {
		String[] f = message.split(" ");
		synchronized (this) {
			// A line that starts with digits and a comma is a full snapshot: fields 0 to 35 are
			// the cells, field 40 is the move count, and move i sits at field 42 + i*5 as "from
			// to". So a count of 2 reads moves from fields 42 and 47.
			if (message.matches("\\d+,.*")) {
				String[] b = message.split(",");
				for (int i = 0; i < 36; i++)
					cells[i] = Integer.parseInt(b[i]);
				for (int i = 0; i < Integer.parseInt(b[40]); i++) {
					String[] m = b[42 + i * 5].split(" ");
					move(Integer.parseInt(m[0]), Integer.parseInt(m[1]));
				}
			} else if (f[0].equals("move"))
				move(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			else if (f[0].equals("genmove"))
				seat = Integer.parseInt(f[1]);
		}
		// The message is added after the board is updated, so a test that has seen the message
		// also sees its board.
		messages.add(message);
		String answer = script == null ? null : script.apply(message);
		if (answer != null)
			send(answer);
	}

	private void move(int from, int to) {
		cells[to] = cells[from];
		cells[from] = 0;
	}

	static int owner(int code) {
		return code == 1 || code == 2 ? 1 : (code == 4 || code == 5 ? 2 : 0);
	}

	/**
	 * A legal move of this page's seat.
	 */
	synchronized String legalMove() {
		for (int from = 0; from < 36; from++)
			if (owner(cells[from]) == seat)
				for (int to : new int[] { from - 6, from + 6, from - 1, from + 1 })
					if (to >= 0 && to < 36 && (to / 6 == from / 6 || to % 6 == from % 6) && owner(cells[to]) != seat)
						return "MOV:" + from + "," + to;
		return "resign";
	}

	/**
	 * The lock on the synchronized list is held because streaming over it is not atomic on its
	 * own.
	 */
	int count(String prefix) {
		synchronized (messages) {
			return (int) messages.stream().filter(m -> m.startsWith(prefix)).count();
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
	}
}
