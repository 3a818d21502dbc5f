/*
 * Runs one player's session on its own thread. run() opens or enters a room, or for a CONTEST room
 * waits for the rooms the server assigns. playSeries then starts the search program and the board
 * and hands every packet coded 20 or higher to the subclass's analysisAction until the subclass
 * sets isFinishRounds. Outgoing packets pass through SendData and incoming ones through receive;
 * both log the packet, and receive turns an Error packet into a Warning. A Warning ends the
 * session through ErrorOccur and close, which the volatile closed flag lets run only once, after
 * which the loops exit.
 */
package client;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One player's part in a room: it opens, enters or is assigned a room, starts the search program
 * and the board, and hands every packet of the server to the game until the series is over.
 */
public abstract class Game implements Runnable {
	/**
	 * Number of one-second steps that showCountDownDialog shows.
	 */
	private static final int COUNT_DOWN_SECONDS = 3;

	protected Server server;
	protected SettingFile Setting;
	protected Room room;
	protected Room_SettingFile roomSetting;
	protected BoardWebSocketServer board;
	protected boolean isCLI;
	protected boolean isPlay;
	protected volatile boolean isFinishAGame = false;
	/**
	 * Reset by playSeries at the start of every series; the subclass sets it from analysisAction
	 * to end the series loop.
	 */
	protected volatile boolean isFinishRounds = false;
	protected int Rounds = 0;
	protected ProcessRecord processRecord;

	/**
	 * The room ID from -play, passed on to chooseRoomList; it is null for the other starts.
	 */
	private Integer specific_roomID;
	private volatile boolean closed = false;
	private Contest contest;
	private Thread countDown;
	/**
	 * Set by start(); close() interrupts this thread unless close runs on it.
	 */
	private Thread thread;

	public Game(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting, boolean isCLI, boolean isPlay,
			Integer specific_roomID) {
		this.server = server;
		this.Setting = setting;
		this.room = room;
		this.roomSetting = roomSetting;
		this.isCLI = isCLI;
		this.isPlay = isPlay;
		this.specific_roomID = specific_roomID;
	}

	protected abstract void analysisAction(Packet p) throws Warning;

	protected abstract String genOpenRoomInfo();

	protected abstract String getInitBoard() throws Warning;

	protected abstract String getEnterRoomParameter();

	protected abstract void setEnterRoomInfo(List<String> roomInfo, boolean isTransform);

	protected abstract int getPlayerKind();

	protected abstract List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID) throws Warning;

	protected abstract Contest getContestDialog(Room room, Room_SettingFile roomSetting);

	protected abstract void startSearch() throws Warning;

	protected abstract void stopSearch();

	protected abstract void startBoard(boolean isMid, boolean auto) throws Warning;

	protected abstract void closeGame();

	protected abstract String getFinishInfo();

	protected abstract String getSearchInfo();

	protected abstract String getSearchInteractiveLog();

	/**
	 * Names of the game's own action codes, from 20 up (index = code - 20).
	 */
	protected abstract String[] getActionName();

	public Thread start() {
		thread = new Thread(this, "Game");
		thread.start();
		return thread;
	}

	@Override
	public void run() {
		try {
			if (Setting.roomType == SettingFile.ROOMTYPE.CONTEST)
				playContest();
			else {
				// Only an ENTER start in a GENERAL room lists rooms; every other non-contest case
				// opens a new room.
				if (Setting.startMode == SettingFile.STARTMODE.ENTER && Setting.roomType == SettingFile.ROOMTYPE.GENERAL) {
					List<String> roomInfo = chooseRoomList(isCLI, isPlay, specific_roomID);
					if (roomInfo == null || closed) {
						// Cancel in the room list closes the room as its window would.
						if (room != null && !closed)
							SwingUtilities.invokeLater(() -> room.closeRoom());
						else
							close(null);
						return;
					}
					setEnterRoomInfo(roomInfo, true);
					// roomInfo.get(0) is the room ID, so room 12, player kind 1 and parameter p
					// give the data "12\n1\np".
					SendData(new Packet(Action.EnterRoom, String.join("\n", roomInfo.get(0), Integer.toString(getPlayerKind()), getEnterRoomParameter())));
					server.request(Action.EnterRoom);
				} else {
					// Only GENERAL rooms send a starting board; other room types send an empty
					// third line.
					String initBoard = Setting.roomType == SettingFile.ROOMTYPE.GENERAL ? getInitBoard() : "";
					SendData(new Packet(Action.OpenRoom, String.join("\n", genOpenRoomInfo(), Integer.toString(getPlayerKind()), initBoard)));
					// The data of the server's OpenRoom answer is used as the new room's ID.
					String roomID = server.request(Action.OpenRoom).getData();
					Message.printInfo("Room %s opened", roomID);
					if (isCLI)
						Message.printCLI("Room %s opened, waiting for an opponent", roomID);
				}
				playSeries();
			}
		} catch (Warning w) {
			if (!closed)
				ErrorOccur(w);
		}
	}

	/**
	 * Waits for the rooms the contest assigns, one series after another.
	 */
	private void playContest() throws Warning {
		if (isCLI)
			joinContest();
		else {
			contest = getContestDialog(room, roomSetting);
			contest.game = this;
			SwingUtilities.invokeLater(() -> contest.setVisible(true));
		}
		// Runs until close(); ContestRoom is the only code handled here, and other codes are
		// dropped.
		while (!closed) {
			Packet p = receive();
			if (p.getAction() == Action.ContestRoom) {
				setContestStatus("Playing a contest series");
				// The assigned room arrives as one comma-separated row and is passed with
				// isTransform false, while a room chosen from the list passes true.
				setEnterRoomInfo(Arrays.asList(p.getData().split(",")), false);
				playSeries();
				setContestStatus("Waiting for the next contest series");
			}
		}
	}

	void joinContest() throws Warning {
		SendData(new Packet(Action.JoinContest, String.join("\n", Setting.gametype, Integer.toString(getPlayerKind()))));
		setContestStatus("Waiting for a contest series");
		if (isCLI)
			Message.printCLI("Joined the contest, waiting for an opponent");
	}

	void leaveContest() throws Warning {
		SendData(new Packet(Action.LeaveContest, ""));
		setContestStatus("Left the contest");
	}

	private void setContestStatus(String text) {
		if (contest != null)
			contest.setStatus(text);
	}

	private Packet receive() throws Warning {
		Packet p = server.recv();
		logPacket("Recv", p);
		if (p.getAction() == Action.Error)
			throw new Warning(Warning.Type.SERVER_ERROR, p.getData());
		return p;
	}

	/**
	 * One series: every packet of the server goes to the game until the last round is over.
	 */
	private void playSeries() throws Warning {
		isFinishRounds = false;
		startSearch();
		startBoard(false, false);
		while (!isFinishRounds && !closed) {
			Packet p = receive();
			// Framework codes below 20 are skipped; an Error packet has already thrown in receive.
			if (p.getAction() >= 20)
				analysisAction(p);
		}
		// A close during the series has already stopped the search program and the board, so
		// nothing more is done.
		if (closed)
			return;
		stopSearch();
		if (board != null)
			board.stopWebServer();
		// Cleared so a later close() finds no board to stop.
		board = null;
		String info = getFinishInfo();
		Message.printInfo("Finish: %s", info);
		if (isCLI)
			Message.printCLI("Finish: %s", info);
		else
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(room, info, "Finish", JOptionPane.INFORMATION_MESSAGE));
	}

	private void logPacket(String way, Packet p) {
		String[] names = getActionName();
		int code = p.getAction();
		// For example, with four game names, code 23 gives names[3]; code 10 falls back to
		// "Error"; code 15 with no game name gives the empty entry of Action.ActionName.
		String name = code >= 20 && code - 20 < names.length && !names[code - 20].isEmpty() ? names[code - 20]
				: (code >= 0 && code < Action.ActionName.length ? Action.ActionName[code] : "");
		Message.printInfo("%s %s(%d): %s", way, name, code, p.getData());
	}

	public void SendData(Packet p) throws Warning {
		if (p == null)
			return;
		logPacket("Send", p);
		server.send(p);
	}

	/**
	 * Shows the warning to the user, then closes the game. Once the game is closed, what its
	 * threads still report is only logged.
	 */
	public void ErrorOccur(Warning w) {
		Message.printError(w.toString());
		if (closed)
			return;
		if (isCLI)
			Message.printCLI("ERROR: %s", w.getMessage());
		else
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(room, w.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
		close(w);
	}

	public void openBoard(boolean auto) throws Warning {
		startBoard(true, auto);
	}

	/**
	 * Counts down before the next game: a small dialog, or lines in the console.
	 */
	protected void showCountDownDialog() {
		countDown = new Thread(() -> {
			JDialog dialog = null;
			JLabel label = new JLabel("", SwingConstants.CENTER);
			if (!isCLI) {
				dialog = new JDialog(room, "Next Game", false);
				dialog.getContentPane().add(label, BorderLayout.CENTER);
				dialog.setSize(260, 100);
				dialog.setLocationRelativeTo(room);
				final JDialog shown = dialog;
				SwingUtilities.invokeLater(() -> shown.setVisible(true));
			}
			// Ends early once the game closes or the thread is interrupted; each label change is
			// queued onto the event thread.
			for (int i = COUNT_DOWN_SECONDS; i > 0 && !closed; i--) {
				String text = String.format("Next game in %d s", i);
				if (isCLI)
					Message.printCLI(text);
				else
					SwingUtilities.invokeLater(() -> label.setText(text));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (dialog != null) {
				final JDialog shown = dialog;
				SwingUtilities.invokeLater(() -> shown.dispose());
			}
		}, "CountDown");
		countDown.start();
	}

	protected void waitTimer() {
		try {
			// Blocks for the rest of the count-down, at most COUNT_DOWN_SECONDS seconds; it
			// returns at once when no count-down has started.
			if (countDown != null)
				countDown.join();
		} catch (InterruptedException e) {
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Stops the search program and the board and leaves the room.
	 */
	public synchronized void close(Warning reason) {
		// Only the first call does any work; later calls, such as an ErrorOccur from another
		// thread, return here.
		if (closed)
			return;
		closed = true;
		Message.printInfo("Close game%s", reason == null ? "" : ": " + reason.getMessage());
		stopSearch();
		closeGame();
		if (board != null)
			board.stopWebServer();
		if (contest != null)
			SwingUtilities.invokeLater(() -> contest.dispose());
		try {
			// A failed send is ignored, because the connection may already be gone.
			server.send(new Packet(Action.LeaveRoom, ""));
		} catch (Warning e) {
		}
		if (thread != null && thread != Thread.currentThread())
			thread.interrupt();
	}
}
