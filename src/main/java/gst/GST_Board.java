/*
 * Builds the text messages that drive the browser board for this game and sends them through the
 * inherited WebSocket server. The two sendInitBoard overloads replay a whole game state, while
 * sendMove, sendPlayerName, sendResult and restartBoard push single events. The page served
 * depends on the start mode, and an unexpected board disconnect can reopen the board through the
 * owning game.
 */
package gst;

import client.BoardWebSocketServer;
import client.Message;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import java.io.File;

class GST_Board extends BoardWebSocketServer {
	private SettingFile.STARTMODE startMode;
	private Room_SettingFile.BoardDisconnectAutoRestart restart;
	private GST_Room room;
	private GST_Game game;

	GST_Board(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode, Room_SettingFile.BoardDisconnectAutoRestart restart, GST_Room room, GST_Game game, boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
		super(type, startMode, room, game, "GST", isCLI, isPlay, needCloseWeb);
		this.startMode = startMode;
		this.restart = restart;
		this.room = room;
		this.game = game;
	}

	/**
	 * Copies the first 40 comma fields unchanged, reads the step count from field 41, and reads
	 * moves from field 42 onward and eats from field 43 + n onward. For n = 2, moves are fields 42
	 * and 43, eats are fields 45 and 46, and field 44 is never emitted. Each step is sent as move,
	 * eat, 1-based step number, spent time and total time, then times[0] and times[1] close the
	 * message. Both time arrays must hold at least n entries.
	 */
	void sendInitBoard(String data, Integer[] step_time, Integer[] total_spent_time, int[] times, int playerNum) throws Warning
	{
		String[] temp = data.split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			sb.append(temp[i]);
			sb.append(',');
		}
		int step_num = Integer.parseInt(temp[41]);
		sb.append(step_num);
		sb.append(',');
		sb.append(playerNum); // Turn

		for (int i = 0; i < step_num; i++) {
			sb.append(',');
			sb.append(temp[42 + i]); // Move
			sb.append(',');
			sb.append(temp[43 + step_num + i]); // Eat
			sb.append(',');
			sb.append(i + 1); // Step
			sb.append(',');
			sb.append(step_time[i]); // Spent Time
			sb.append(',');
			sb.append(total_spent_time[i]); // Total Spent Time
		}
		sb.append(',');
		sb.append(times[0]);
		sb.append(',');
		sb.append(times[1]);
		send(sb.toString());
	}

	/**
	 * Same output layout as the other overload, but the step count is steps.length. Each step
	 * string is expected as "x,y" and is sent as "x y", with eats read in parallel by index.
	 */
	void sendInitBoard(String data, String[] steps, String[] eats, Integer[] step_time, Integer[] total_spent_time, int[] times, int playerNum) throws Warning
	{
		String[] temp = data.split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			sb.append(temp[i]);
			sb.append(',');
		}
		int step_num = steps.length;
		sb.append(step_num);
		sb.append(',');
		sb.append(playerNum); // Turn

		for (int i = 0; i < step_num; i++) {
			sb.append(',');
			sb.append(steps[i].split(",")[0] + " " + steps[i].split(",")[1]); // Move
			sb.append(',');
			sb.append(eats[i]); // Eat
			sb.append(',');
			sb.append(i + 1); // Step
			sb.append(',');
			sb.append(step_time[i]); // Spent Time
			sb.append(',');
			sb.append(total_spent_time[i]); // Total Spent Time
		}
		sb.append(',');
		sb.append(times[0]);
		sb.append(',');
		sb.append(times[1]);
		send(sb.toString());
	}

	void sendPlayerName(String first_move_name, String second_move_name) {
		send(String.format("players %s %s", first_move_name, second_move_name));
	}

	/**
	 * Produces one space-separated line: the "move" keyword, the step, the captured piece colour,
	 * the no-eat-flip value, the step time, the total time and the final time value, in that
	 * order.
	 */
	void sendMove(String step, int capturePieceColor, int noEatFlip, int step_time, int total_spent_time, int time) throws Warning {
		StringBuilder sb = new StringBuilder();
		sb.append("move ");
		sb.append(step);
		sb.append(' ');
		sb.append(capturePieceColor);
		sb.append(' ');
		sb.append(noEatFlip);
		sb.append(' ');
		sb.append(step_time);
		sb.append(' ');
		sb.append(total_spent_time);
		sb.append(' ');
		sb.append(time);
		send(sb.toString());
	}

	void restartBoard() throws Warning {
		send("reset_board");
	}

	void sendResult(String result) throws Warning {
		send(String.format("result %s", result));
	}

	/**
	 * Both pages live under the program path in WebServer/<game name>/. The OPEN start mode serves
	 * open.html and every other mode serves enter.html.
	 */
	protected String getHtmlFileName() {
		if(startMode == SettingFile.STARTMODE.OPEN)
			return String.format("%s%sWebServer%s%s%sopen.html", ProgramPath.getProgramPath(), File.separator, File.separator, GameInfo.getGameName(), File.separator);
		else
			return String.format("%s%sWebServer%s%s%senter.html", ProgramPath.getProgramPath(), File.separator, File.separator, GameInfo.getGameName(), File.separator);
	}

	/**
	 * Reopening only happens when auto-restart is YES. A failure is logged to the error stream and
	 * not rethrown, so the close handler itself never fails.
	 */
	protected void boardCloseErrorListener() {
		if (restart == Room_SettingFile.BoardDisconnectAutoRestart.YES) {
			try {
				game.openBoard(true);
			} catch (Warning e) {
				Message.printError("Auto Restart ERROR");
				e.printStackTrace(Message.errorStream);
			}
		}
	}
}
