/*
 * Stand-in for the game server, which cannot be had here. It is a plain working server for the
 * client's protocol: login, rooms (open, list, enter), contest pairing, and a referee that runs each
 * series of games. It is not the real server.
 *
 * Run: java stubs/server/GeisterServer.java [port] [opening board file]
 * The environment variable CONTEST_ROUNDS sets the length of a contest series (default 100).
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GeisterServer {
	static final int DEFAULT_PORT = 18650;
	static final Object lock = new Object();
	static final Map<String, Conn> accounts = new HashMap<>();
	static final Map<Integer, RoomInfo> rooms = new LinkedHashMap<>();
	static final List<Conn> contestQueue = new ArrayList<>();
	static int nextRoomID = 1;
	static String openingBoard = null;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		if (args.length > 1)
			openingBoard = args[1];
		try (ServerSocket ss = new ServerSocket(port)) {
			System.out.println("GeisterServer listening on port " + port);
			while (true)
				new Conn(ss.accept()).start();
		}
	}

	static void log(String format, Object... args) {
		System.out.println(String.format(format, args));
	}

	/**
	 * Two players waiting in the contest get a room with the client's default settings.
	 */
	static void pairContest() {
		synchronized (lock) {
			while (contestQueue.size() >= 2) {
				Conn a = contestQueue.remove(0), b = contestQueue.remove(0);
				RoomInfo room = new RoomInfo();
				room.id = nextRoomID++;
				room.host = a;
				room.hostKind = a.kind;
				String rounds = System.getenv().getOrDefault("CONTEST_ROUNDS", "100");
				room.fields = ("Geister," + a.account + "," + a.kind + ",0," + rounds + ",1,1,900,0,0,200").split(",");
				room.initBoard = "";
				room.contest = true;
				String row = room.row("Playing");
				a.send(8, row);
				b.send(8, row);
				new Referee(room, a, b).start();
			}
		}
	}
}

class RoomInfo {
	int id;
	Conn host;
	int hostKind;
	// gametype, account, isHuman, midboard, repeat, firstMove, changeFirstMove, time, plyTime, plyShare, maxPly
	String[] fields;
	String initBoard;
	boolean contest;

	String row(String state) {
		return String.join(",", Integer.toString(id), state, fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9], fields[10]);
	}

	int field(int i) {
		return Integer.parseInt(fields[i]);
	}
}

/**
 * One client connection. Lobby packets are answered here; game packets go to the referee.
 */
class Conn extends Thread {
	final Socket socket;
	DataOutputStream out;
	String account;
	int kind;
	volatile Referee referee;
	volatile boolean inContest;

	Conn(Socket socket) {
		this.socket = socket;
	}

	synchronized void send(int action, String data) {
		try {
			byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
			out.writeShort(action);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			// the reader sees the closed connection
		}
	}

	@Override
	public void run() {
		try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
			out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				short action = in.readShort();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				handle(action, new String(data, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// closed
		}
		leave();
		synchronized (GeisterServer.lock) {
			if (account != null && GeisterServer.accounts.get(account) == this)
				GeisterServer.accounts.remove(account);
		}
		GeisterServer.log("%s disconnected", account);
	}

	/**
	 * Leaves the waiting room, the contest queue and the game this connection is in.
	 */
	void leave() {
		synchronized (GeisterServer.lock) {
			GeisterServer.rooms.values().removeIf(r -> r.host == this);
			GeisterServer.contestQueue.remove(this);
			inContest = false;
		}
		Referee r = referee;
		if (r != null)
			r.queue.offer(new Msg(this, -1, null));
	}

	private void handle(short action, String data) {
		String[] lines = data.split("\n", -1);
		switch (action) {
		case 1: { // Login
			String[] f = data.split(",", -1);
			synchronized (GeisterServer.lock) {
				if (f.length < 3 || f[0].isEmpty() || GeisterServer.accounts.containsKey(f[0])) {
					send(10, "ACCOUNT ALREADY LOGGED IN OR EMPTY");
					return;
				}
				account = f[0];
				GeisterServer.accounts.put(account, this);
			}
			GeisterServer.log("%s logged in", account);
			send(1, "1");
			break;
		}
		case 3: { // OpenRoom
			RoomInfo room = new RoomInfo();
			room.fields = lines[0].split(",");
			room.host = this;
			kind = room.hostKind = Integer.parseInt(lines[1]);
			room.initBoard = lines.length > 2 ? lines[2] : "";
			if (room.initBoard.isEmpty() && GeisterServer.openingBoard != null) {
				try {
					room.initBoard = Board.readRecord(GeisterServer.openingBoard);
				} catch (Exception e) {
					send(10, "OPENING BOARD ERROR: " + e.getMessage());
					return;
				}
			}
			synchronized (GeisterServer.lock) {
				room.id = GeisterServer.nextRoomID++;
				GeisterServer.rooms.put(room.id, room);
			}
			GeisterServer.log("%s opened room %d", account, room.id);
			send(3, Integer.toString(room.id));
			break;
		}
		case 4: { // EnterRoom
			RoomInfo room;
			synchronized (GeisterServer.lock) {
				room = GeisterServer.rooms.remove(Integer.parseInt(lines[0]));
			}
			if (room == null || room.host == this) {
				send(10, "ROOM NOT FOUND");
				return;
			}
			kind = Integer.parseInt(lines[1]);
			send(4, "1");
			GeisterServer.log("%s entered room %d", account, room.id);
			new Referee(room, room.host, this).start();
			break;
		}
		case 5: { // RoomList
			StringBuilder sb = new StringBuilder();
			synchronized (GeisterServer.lock) {
				for (RoomInfo r : GeisterServer.rooms.values())
					if (r.host != this)
						sb.append(r.row("Waiting")).append('\n');
			}
			send(5, sb.toString());
			break;
		}
		case 6: // JoinContest
			kind = lines.length > 1 ? Integer.parseInt(lines[1]) : 0;
			synchronized (GeisterServer.lock) {
				inContest = true;
				if (referee == null && !GeisterServer.contestQueue.contains(this))
					GeisterServer.contestQueue.add(this);
			}
			GeisterServer.pairContest();
			break;
		case 7: // LeaveContest
			synchronized (GeisterServer.lock) {
				GeisterServer.contestQueue.remove(this);
				inContest = false;
			}
			break;
		case 9: // LeaveRoom
			leave();
			send(9, "");
			break;
		default:
			Referee r = referee;
			if (r != null && (action == 0 || action >= 22))
				r.queue.offer(new Msg(this, action, data));
			break;
		}
	}
}

class Msg {
	final Conn from;
	final int action;
	final String data;

	/**
	 * Action -1 with no data: the player left.
	 */
	Msg(Conn from, int action, String data) {
		this.from = from;
		this.action = action;
		this.data = data;
	}
}

/**
 * The position: cell codes 0 '-', 1 R, 2 B (seat 1), 4 r, 5 b (seat 2); cell = row * 6 + column.
 */
class Board {
	static final char[] SYMBOL = { '-', 'R', 'B', 'X', 'r', 'b' };
	int[] cell = new int[36];

	Board copy() {
		Board b = new Board();
		b.cell = cell.clone();
		return b;
	}

	static int owner(int code) {
		return code == 1 || code == 2 ? 1 : (code == 4 || code == 5 ? 2 : 0);
	}

	static boolean isBlue(int code) {
		return code == 2 || code == 5;
	}

	int count(int code) {
		int n = 0;
		for (int c : cell)
			if (c == code)
				n++;
		return n;
	}

	boolean legal(int seat, int from, int to) {
		if (from < 0 || from > 35 || to < 0 || to > 35 || owner(cell[from]) != seat || owner(cell[to]) == seat)
			return false;
		return Math.abs(from / 6 - to / 6) + Math.abs(from % 6 - to % 6) == 1;
	}

	List<int[]> moves(int seat) {
		List<int[]> list = new ArrayList<>();
		for (int f = 0; f < 36; f++)
			for (int t : new int[] { f - 6, f + 6, f - 1, f + 1 })
				if (legal(seat, f, t))
					list.add(new int[] { f, t });
		return list;
	}

	/**
	 * Moves a ghost and returns the colour taken: 0 none, 1 red, 2 blue.
	 */
	int apply(int from, int to) {
		int taken = cell[to] == 0 ? 0 : (isBlue(cell[to]) ? 2 : 1);
		cell[to] = cell[from];
		cell[from] = 0;
		return taken;
	}

	boolean escaped(int seat, int to) {
		int[] corners = seat == 1 ? new int[] { 0, 5 } : new int[] { 30, 35 };
		return isBlue(cell[to]) && (to == corners[0] || to == corners[1]);
	}

	/**
	 * The board as a seat sees it: the opponent's colours hidden as X.
	 */
	String view(int seat) {
		StringBuilder sb = new StringBuilder();
		for (int c : cell)
			sb.append(owner(c) != 0 && owner(c) != seat ? 3 : c).append(',');
		return sb.toString();
	}

	/**
	 * What the search program is told: R or B for its own ghosts, u for the opponent's.
	 */
	String ghostInfo(int seat) {
		StringBuilder sb = new StringBuilder();
		for (int c : cell)
			sb.append(owner(c) == 0 ? '-' : (owner(c) == seat ? (isBlue(c) ? 'B' : 'R') : 'u'));
		return sb.toString();
	}

	/**
	 * Reads a record cut before its result line into the open-room board layout: name, 36 cells,
	 * 4 counts, 1, the moves, the captures and the timestamps, each list after its count.
	 */
	static String readRecord(String path) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(path));
		int i = 0;
		while (!lines.get(i).startsWith("* "))
			i++;
		StringBuilder sb = new StringBuilder(Paths.get(path).getFileName().toString()).append(',');
		String[] counts = lines.get(i + 2).split(" ");
		for (int r = 0; r < 6; r++) {
			String[] row = lines.get(i + 3 + r).split(" ");
			for (int c = 1; c < 7; c++) {
				int code = new String(SYMBOL).indexOf(row[c].charAt(0));
				if (code < 0 || code == 3)
					throw new Exception("BOARD CHESS CODE ERROR");
				sb.append(code).append(',');
			}
		}
		for (int c = 1; c < 5; c++)
			sb.append(Integer.parseInt(counts[c])).append(',');
		sb.append("1,");
		i += 10;
		List<String> steps = new ArrayList<>();
		while (lines.get(i).split(" ")[1].matches("\\d+\\.")) {
			String[] f = lines.get(i).split(" ");
			for (int k = 2; k < f.length; k++)
				steps.add(f[k].replace(',', ' '));
			i++;
		}
		if (!lines.get(i).split(" ")[1].equals("Comment"))
			throw new Exception("THIS GAME HAD BEEN FINISHED");
		List<String> times = new ArrayList<>(), eats = new ArrayList<>();
		for (i++; i < lines.size() && lines.get(i).matches("\\d+\\. .*"); i++)
			(times.size() <= steps.size() ? times : eats).add(lines.get(i).split(" ")[1]);
		if (times.size() != steps.size() + 1)
			throw new Exception("NUMBER OF STEPS AND TIMES ARE ILLEGAL");
		sb.append(steps.size()).append(',');
		for (String s : steps)
			sb.append(s).append(',');
		sb.append(eats.size()).append(',');
		for (String e : eats)
			sb.append(e).append(',');
		sb.append(times.size());
		for (String t : times)
			sb.append(',').append(t);
		return sb.toString();
	}
}

/**
 * Runs one series between the host and the guest.
 */
class Referee extends Thread {
	final LinkedBlockingQueue<Msg> queue = new LinkedBlockingQueue<>();
	final RoomInfo room;
	final Conn host, guest;
	final Conn[] seat = new Conn[3];
	// the players who left; a series also stops when one leaves while a record is acknowledged
	final java.util.Set<Conn> left = new java.util.HashSet<>();
	boolean stopped;
	// the seats as the clients last learned them (25)
	final Conn[] told = new Conn[3];
	final Random random = new Random();
	// the position the game starts from, and the moves, captures and timestamps since
	Board start;
	List<int[]> steps;
	List<Integer> eats;
	List<Long> times;
	int initialSteps;
	String startName;
	long[] used = new long[3];

	Referee(RoomInfo room, Conn host, Conn guest) {
		this.room = room;
		this.host = host;
		this.guest = guest;
		host.referee = this;
		guest.referee = this;
	}

	static class End extends Exception {
		final String type;
		final int loser;
		final String extra;

		End(String type, int loser, String extra) {
			this.type = type;
			this.loser = loser;
			this.extra = extra;
		}
	}

	void sendBoth(int action, String data) {
		for (int s = 1; s <= 2; s++)
			if (!gone(s))
				seat[s].send(action, data);
	}

	int seatOf(Conn c) {
		return seat[1] == c ? 1 : 2;
	}

	Msg take(long timeoutMillis) throws InterruptedException {
		return timeoutMillis < 0 ? queue.take() : queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Waits for this action from both seats; a player who leaves ends the game.
	 */
	String[] waitBoth(int action) throws End, InterruptedException {
		String[] data = new String[3];
		while ((data[1] == null && !gone(1)) || (data[2] == null && !gone(2))) {
			Msg m = queue.take();
			int s = seatOf(m.from);
			if (m.action == -1) {
				left.add(m.from);
				throw new End("SocketBroken", s, "SocketBroken");
			}
			if (m.action == action)
				data[s] = m.data;
		}
		return data;
	}

	@Override
	public void run() {
		int repeat = room.field(4);
		boolean midboardYes = room.field(3) == 2 && room.initBoard.isEmpty();
		int hostSeat = midboardYes ? 1 + random.nextInt(2) : (room.field(5) == 1 ? 1 : 2);
		int round = 1;
		while (round <= repeat && left.isEmpty() && !stopped) {
			seat[hostSeat] = host;
			seat[3 - hostSeat] = guest;
			String type = playGame(round, midboardYes);
			if (!type.equals("Abort")) {
				round++;
				if (room.field(6) == 1)
					hostSeat = 3 - hostSeat;
			}
		}
		sendBoth(29, "");
		for (Conn c : new Conn[] { host, guest }) {
			c.referee = null;
			if (room.contest && c.inContest && !left.contains(c) && !stopped)
				synchronized (GeisterServer.lock) {
					GeisterServer.contestQueue.add(c);
				}
		}
		GeisterServer.log("room %d finished", room.id);
		GeisterServer.pairContest();
	}

	boolean gone(int s) {
		return left.contains(seat[s]);
	}

	/**
	 * Plays one game and returns its result type.
	 */
	String playGame(int round, boolean midboardYes) {
		End end;
		start = null;
		steps = null;
		eats = null;
		times = null;
		try {
			sendBoth(22, Integer.toString(round));
			waitBoth(22);
			setUp(midboardYes);
			end = play(round);
		} catch (End e) {
			end = e;
		} catch (InterruptedException e) {
			end = new End("Abort", 0, "");
		}
		// A game that ends before its 25 names the seats the clients still know; before any 25
		// the clients have no record folder, and the record is left empty.
		if (told[1] != null && told[1] != seat[1]) {
			Conn loser = end.loser == 0 ? null : seat[end.loser];
			System.arraycopy(told, 0, seat, 0, 3);
			if (loser != null)
				end = new End(end.type, seatOf(loser), end.extra);
		}
		double[] score = { 0, 0, 0 };
		String result;
		String data;
		if (end.loser == 0) {
			if (!end.type.equals("Abort"))
				score[1] = score[2] = 0.5;
			result = (end.type.equals("Abort") ? "Abort " : "Draw ") + end.type;
			data = String.format("%d,%s,0,%s,%s", round, end.type, score[1], score[2]);
		} else {
			score[3 - end.loser] = 1;
			result = seat[3 - end.loser].account + "_wins " + end.type;
			if (end.type.equals("IllegalAction"))
				data = String.format("%d,%s,%s,%d,%s,%s,%s", round, end.type, end.extra, end.loser, score[1], score[2], end.type);
			else
				data = String.format("%d,%s,%d,%s,%s,%s", round, end.type, end.loser, score[1], score[2], end.extra);
		}
		GeisterServer.log("room %d round %d: %s", room.id, round, result);
		sendBoth(27, data);
		sendBoth(28, told[1] == null ? "" : record(result));
		try {
			waitBoth(28);
		} catch (End | InterruptedException e) {
			stopped = true;
		}
		return end.type;
	}

	/**
	 * The start position: a fresh board with the players' red ghosts, the host's board, the opening
	 * board, or a position reached by a few random moves.
	 */
	void setUp(boolean midboardYes) throws End, InterruptedException {
		start = new Board();
		steps = new ArrayList<>();
		eats = new ArrayList<>();
		times = new ArrayList<>();
		used = new long[3];
		String[] f = room.initBoard.split(",");
		if (midboardYes) {
			startName = "RANDOM";
			setRed(start, 1, randomRed());
			setRed(start, 2, randomRed());
			Board b = start.copy();
			long now = System.currentTimeMillis();
			times.add(now);
			for (int i = 0, n = 4 + random.nextInt(6); i < n; i++) {
				List<int[]> moves = b.moves(1 + steps.size() % 2);
				int[] m = moves.get(random.nextInt(moves.size()));
				Board next = b.copy();
				int taken = next.apply(m[0], m[1]);
				if (taken != 0 || next.escaped(1 + steps.size() % 2, m[1]))
					continue;
				b = next;
				steps.add(m);
				eats.add(0);
				times.add(now);
			}
		} else if (f.length > 41 && f[41].equals("1")) {
			startName = f[0];
			for (int i = 0; i < 36; i++)
				start.cell[i] = Integer.parseInt(f[1 + i]);
			int n = Integer.parseInt(f[42]);
			for (int i = 0; i < n; i++) {
				String[] m = f[43 + i].split(" ");
				steps.add(new int[] { Integer.parseInt(m[0]), Integer.parseInt(m[1]) });
			}
			Board b = start.copy();
			for (int[] m : steps)
				eats.add(b.apply(m[0], m[1]));
			int e = Integer.parseInt(f[43 + n]);
			int t = Integer.parseInt(f[44 + n + e]);
			for (int i = 0; i < t; i++)
				times.add(Long.parseLong(f[45 + n + e + i]));
			for (int i = 1; i < times.size(); i++)
				used[1 + (i - 1) % 2] += times.get(i) - times.get(i - 1);
		} else {
			startName = f.length > 0 && !f[0].isEmpty() ? f[0] : "INITIAL";
			sendBoth(23, "SET,0");
			String[] red = waitBoth(23);
			for (int s = 1; s <= 2; s++) {
				if (!red[s].matches("[A-H]{4}") || red[s].chars().distinct().count() != 4)
					throw new End("IllegalAction", s, "SET," + red[s]);
				setRed(start, s, red[s]);
			}
			sendBoth(23, "OK,1");
			times.add(System.currentTimeMillis());
		}
		initialSteps = steps.size();
	}

	String randomRed() {
		List<Character> letters = new ArrayList<>(Arrays.asList('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H'));
		java.util.Collections.shuffle(letters, random);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++)
			sb.append(letters.get(i));
		return sb.toString();
	}

	/**
	 * Letters A to H name a seat's ghosts in cell order; the named ones are red.
	 */
	static void setRed(Board b, int s, String red) {
		int[] cells = s == 1 ? new int[] { 25, 26, 27, 28, 31, 32, 33, 34 } : new int[] { 1, 2, 3, 4, 7, 8, 9, 10 };
		for (int i = 0; i < 8; i++) {
			boolean isRed = red.indexOf('A' + i) >= 0;
			b.cell[cells[i]] = s == 1 ? (isRed ? 1 : 2) : (isRed ? 4 : 5);
		}
	}

	Board current() {
		Board b = start.copy();
		for (int[] m : steps)
			b.apply(m[0], m[1]);
		return b;
	}

	/**
	 * Sends the start position and the moves so far (24; a position resumed after a take-back is
	 * flagged as started), then starts the game (25).
	 */
	void sendStart(boolean resumed) throws End, InterruptedException {
		for (int s = 1; s <= 2; s++) {
			if (gone(s))
				continue;
			StringBuilder sb = new StringBuilder(start.view(s));
			sb.append(start.count(1)).append(',').append(start.count(2)).append(',').append(start.count(4)).append(',').append(start.count(5)).append(',');
			sb.append(!resumed && steps.isEmpty() && startName.equals("INITIAL") ? 0 : 1).append(',').append(steps.size());
			for (int[] m : steps)
				sb.append(',').append(m[0]).append(' ').append(m[1]);
			sb.append(',').append(eats.size());
			for (int e : eats)
				sb.append(',').append(e);
			sb.append(',').append(times.size());
			for (long t : times)
				sb.append(',').append(t);
			seat[s].send(24, sb.toString());
		}
		waitBoth(24);
		Board b = current();
		for (int s = 1; s <= 2; s++)
			if (!gone(s))
				seat[s].send(25, String.join(",", seat[1].account, Integer.toString(seat[1].kind), seat[2].account, Integer.toString(seat[2].kind), Integer.toString(s), b.ghostInfo(s)));
		System.arraycopy(seat, 0, told, 0, 3);
	}

	End play(int round) throws End, InterruptedException {
		sendStart(false);
		long limit = room.field(7) * 1000L;
		int maxPly = room.field(10);
		long lastTS = System.currentTimeMillis();
		int drawOffer = 0, abort = 0;
		while (true) {
			int toMove = 1 + steps.size() % 2;
			long remaining = limit > 0 ? limit - used[toMove] - (System.currentTimeMillis() - lastTS) : -1;
			Msg m = take(limit > 0 ? Math.max(remaining, 0) : -1);
			if (m == null)
				return new End("TimeOut", toMove, "TimeOut");
			int s = seatOf(m.from);
			if (m.action == -1) {
				left.add(m.from);
				return new End("SocketBroken", s, "SocketBroken");
			}
			if (abort != 0 && s == abort) {
				if (m.action != 33)
					return new End("Abort", 0, "");
				int n = m.data.matches("\\d+") ? Integer.parseInt(m.data) : 0;
				if (n < 1 || n > steps.size() - initialSteps) {
					seat[s].send(33, "0");
					continue;
				}
				for (int i = 0; i < n; i++) {
					steps.remove(steps.size() - 1);
					eats.remove(eats.size() - 1);
					long spent = times.remove(times.size() - 1) - times.get(times.size() - 1);
					used[1 + steps.size() % 2] -= spent;
				}
				seat[s].send(33, "1");
				abort = 0;
				sendStart(true);
				lastTS = System.currentTimeMillis();
				continue;
			}
			switch (m.action) {
			case 26: {
				if (s != toMove)
					break;
				String[] f = m.data.split(",");
				int from = -1, to = -1;
				try {
					from = Integer.parseInt(f[0].trim());
					to = Integer.parseInt(f[1].trim());
				} catch (Exception e) {
				}
				Board b = current();
				if (!b.legal(s, from, to))
					return new End("IllegalAction", s, from + "," + to);
				long now = System.currentTimeMillis();
				used[s] += now - lastTS;
				if (limit > 0 && used[s] > limit)
					return new End("TimeOut", s, "TimeOut");
				int taken = b.apply(from, to);
				steps.add(new int[] { from, to });
				eats.add(taken);
				times.add(now);
				drawOffer = 0;
				int other = 3 - s;
				End end = null;
				if (b.escaped(s, to))
					end = new End("ChessEscape", other, "ChessEscape");
				else if (b.count(other == 1 ? 2 : 5) == 0)
					end = new End("NoBlueGhost", other, "NoBlueGhost");
				else if (b.count(other == 1 ? 1 : 4) == 0)
					end = new End("NoRedGhost", s, "NoRedGhost");
				else if (maxPly > 0 && steps.size() >= maxPly)
					end = new End("GamePlyLimitDraw", 0, "");
				else if (b.moves(other).isEmpty())
					end = new End("NoMove", other, "NoMove");
				for (int r = 1; r <= 2; r++)
					if (!gone(r))
						seat[r].send(26, String.join(",", Integer.toString(from), Integer.toString(to), Integer.toString(taken), Integer.toString(maxPly),
								Integer.toString(steps.size()), Integer.toString(other), Long.toString(lastTS), Long.toString(now), end == null ? "0" : "1", b.ghostInfo(r)));
				lastTS = now;
				if (end != null)
					return end;
				break;
			}
			case 30:
				return new End("Resign", s, "Resign");
			case 31:
				if (m.data.isEmpty()) {
					if (seat[3 - s].kind == 1) {
						drawOffer = s;
						seat[3 - s].send(31, "");
					} else
						seat[s].send(31, "0");
				} else if (drawOffer == 3 - s) {
					if (m.data.equals("1"))
						return new End("DrawOffer", 0, "");
					drawOffer = 0;
					seat[3 - s].send(31, "0");
				}
				break;
			case 32:
				abort = s;
				seat[s].send(32, "1");
				break;
			case 33:
				seat[s].send(33, "0");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The record of the game: the start board, the moves, the result, the timestamps and the
	 * captures, in the layout that the client reads back.
	 */
	String record(String result) {
		SimpleDateFormat format = new SimpleDateFormat("K:mma MMM d, y", Locale.ENGLISH);
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
		symbols.setAmPmStrings(new String[] { "am", "pm" });
		format.setDateFormatSymbols(symbols);
		StringBuilder sb = new StringBuilder();
		sb.append(startName).append('\n');
		sb.append("* ").append(format.format(new Date())).append('\n');
		sb.append("* ").append(seat[1].account).append(" vs ").append(seat[2].account).append('\n');
		Board b = start == null ? new Board() : start;
		sb.append(String.format("* %d %d %d %d%n", b.count(1), b.count(2), b.count(4), b.count(5)).replace(System.lineSeparator(), "\n"));
		for (int r = 0; r < 6; r++) {
			sb.append('*');
			for (int c = 0; c < 6; c++)
				sb.append(' ').append(Board.SYMBOL[b.cell[r * 6 + c]]);
			sb.append('\n');
		}
		sb.append("* time ").append(room.field(7)).append('\n');
		List<int[]> moves = steps == null ? new ArrayList<>() : steps;
		for (int i = 0; i < moves.size(); i += 2) {
			sb.append("* ").append(i / 2 + 1).append(". ").append(moves.get(i)[0]).append(',').append(moves.get(i)[1]);
			if (i + 1 < moves.size())
				sb.append(' ').append(moves.get(i + 1)[0]).append(',').append(moves.get(i + 1)[1]);
			sb.append('\n');
		}
		sb.append("* ").append(result).append('\n');
		sb.append("* Comment 0 0\n");
		List<Long> ts = times == null ? new ArrayList<>() : times;
		for (int i = 0; i < ts.size(); i++)
			sb.append(i).append(". ").append(ts.get(i)).append('\n');
		List<Integer> es = eats == null ? new ArrayList<>() : eats;
		for (int i = 0; i < es.size(); i++)
			sb.append(i + 1).append(". ").append(es.get(i)).append('\n');
		return sb.toString();
	}
}
