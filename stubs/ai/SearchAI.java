/*
 * Stand-in for a search program, which cannot be had here. It plays legal random moves.
 *
 * Over stdin/stdout (STDIO), or, when its last two arguments are an address and a port, over a TCP
 * connection it opens there (TCP). A first argument "-delay <ms>" makes it think that long a move. It answers "SET?" with "SET:" and four letters, and
 * "MOV?<36 cells>" with "MOV:<from>,<to>"; it ignores OK..., WON:, LST: and other lines and ends
 * on "/exit".
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SearchAI {
	static final Random random = new Random();
	static int answers = 0;

	public static void main(String[] args) throws IOException {
		long delay = args.length >= 2 && args[0].equals("-delay") ? Long.parseLong(args[1]) : 0;
		InputStream in = System.in;
		OutputStream out = System.out;
		boolean tcp = args.length >= 2 && args[args.length - 1].matches("\\d+") && args[args.length - 2].contains(".");
		if (tcp) {
			Socket socket = new Socket(args[args.length - 2], Integer.parseInt(args[args.length - 1]));
			in = socket.getInputStream();
			out = socket.getOutputStream();
			System.out.println("SearchAI connected over TCP");
		}
		PrintStream answer = new PrintStream(out, true, "UTF-8");
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c != '\n' && c != '\r') {
				line.append((char) c);
				if (!line.toString().equals("/exit"))
					continue;
			}
			String command = line.toString().trim();
			line.setLength(0);
			if (command.equals("/exit"))
				break;
			String reply = null;
			if (command.startsWith("SET?"))
				reply = "SET:" + chooseRed();
			else if (command.startsWith("MOV?")) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
				reply = "MOV:" + chooseMove(command.substring(4));
			}
			if (reply == null)
				continue;
			answer.print(reply + "\r\n");
			answer.flush();
			if (tcp)
				System.out.println("answered " + reply);
			System.out.flush();
			if (++answers % 10 == 0)
				System.err.println("SearchAI: " + answers + " answers");
		}
		System.exit(0);
	}

	static String chooseRed() {
		List<Character> letters = new ArrayList<>();
		for (char l = 'A'; l <= 'H'; l++)
			letters.add(l);
		Collections.shuffle(letters, random);
		return "" + letters.get(0) + letters.get(1) + letters.get(2) + letters.get(3);
	}

	/**
	 * A random legal move: one of its own ghosts (R or B) one step up, down, left or right, onto an
	 * empty cell or an opponent's ghost (u).
	 */
	static String chooseMove(String cells) {
		List<String> moves = new ArrayList<>();
		for (int from = 0; from < 36 && from < cells.length(); from++) {
			char own = cells.charAt(from);
			if (own != 'R' && own != 'B')
				continue;
			int row = from / 6, col = from % 6;
			int[][] next = { { row - 1, col }, { row + 1, col }, { row, col - 1 }, { row, col + 1 } };
			for (int[] n : next) {
				if (n[0] < 0 || n[0] > 5 || n[1] < 0 || n[1] > 5)
					continue;
				char target = cells.charAt(n[0] * 6 + n[1]);
				if (target != 'R' && target != 'B')
					moves.add(from + "," + (n[0] * 6 + n[1]));
			}
		}
		return moves.isEmpty() ? "0,0" : moves.get(random.nextInt(moves.size()));
	}
}
