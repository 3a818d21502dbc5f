/*
 * Runs one seat of a two-player ghost board game on the client side, driven by the packets the
 * server sends to analysisAction, which switches on the packet's action and splits its data on
 * commas. The seat's moves come from a connector built in startSearch: a TCP engine, a stdio
 * engine or a human page. Each request to it runs on a worker thread that sends the answer back,
 * so the packet loop is never blocked while a move is chosen. The move history lists, both clocks
 * and the turn counter are shared between the packet loop, those workers and startBoard, which
 * rebuilds the board view mid-game; the lists are guarded by one lock. At the end of each game the
 * record, per-room statistics and command log are written under Board/<game
 * name>/<account>_vs_<opponent>_<time>.
 */
package gst;

import client.BoardWebSocketServer;
import client.Contest;
import client.Game;
import client.GetRoomList;
import client.Message;
import client.Packet;
import client.Pair;
import client.ProgramPath;
import client.Room;
import client.RoomList;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.Warning;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Game subclass that fills in the board setup, record writing and room-selection hooks, and turns
 * server packets into calls on the board view and the connector.
 */
public class GST_Game extends Game {
	/**
	 * Engine or human connector; null until startSearch runs, which is why stopSearch checks it.
	 */
	private SearchConnect connect = null;
	/**
	 * Ply number from the latest Move packet, counted from 1, since it indexes step_time and
	 * total_spent_time as Turn - 1; startBoard also reads its parity.
	 */
	private int Turn;

	/**
	 * Nonzero when the InitialBoard packet carries moves that were already played, so history and
	 * clocks are rebuilt from it.
	 */
	private int gameStarted;
	/**
	 * 0 while the red set is still pending, 1 once done; startBoard resends "set" to a human
	 * connector while it is not 1.
	 */
	private int setRedSuccess = 0;
	/**
	 * Remaining milliseconds per seat: index 0 for player 1 and index 1 for player 2, as GameStart
	 * reads them.
	 */
	private int[] TakeTime = new int[2];
	/**
	 * 1 or 2 once GameStart arrives; -1 tells startBoard that no player names are known yet.
	 */
	private int PlayerNum = -1;
	private String opponentName;
	private boolean opponentisHuman;
	/**
	 * Remaining milliseconds for this seat and the opponent, charged from server timestamps in
	 * each Move packet and clamped at zero.
	 */
	private int Time, OppoTime;
	/**
	 * Milliseconds the latest ask took locally; written by worker threads and read when the
	 * matching Move packet arrives.
	 */
	private long searchTime = 0;
	/**
	 * Half of the gap between the server-measured step time and searchTime, shown in the room.
	 */
	private int errorTime = 0;
	/**
	 * Series counters; Abort counts aborts in a row and is reset by any other result, so aborted
	 * rounds get distinct file names.
	 */
	private int Win = 0, Draw = 0, Lose = 0, Abort = 0;
	/**
	 * Win, draw and lose totals saved at GameFinish, before the counters are reset, for
	 * getFinishInfo.
	 */
	private int[] LastResult;
	/**
	 * Set at the first GameStart of a series and cleared at GameFinish, so every series gets one
	 * new record directory.
	 */
	private String BoardRecordDirName = null;
	private String GameResult;
	private double FirstScore, SecondScore;
	private String InitialBoard;
	/**
	 * True until the first Move packet of a game that started from a mid-game board, which changes
	 * how that move's timestamp is recorded.
	 */
	private boolean MidBoardFirstStep = false;
	/**
	 * Set by GameResult so that the next InitialSetting clears the debug text, resets the board
	 * and starts a new search process.
	 */
	private boolean needToCleanDebugInfo = false;

	/**
	 * Draw-offer listener threads; each checks its flag before sending, so clearing a flag makes a
	 * late result get dropped.
	 */
	private Thread DOReadStepThread;
	private BooleanHolder DOReadStepRunning = new BooleanHolder();
	private Thread DOReadResponseThread;
	private BooleanHolder DOReadResponseRunning = new BooleanHolder();
	
	/**
	 * Last move request built; kept so startBoard can run it again for a human after the board
	 * page is reopened.
	 */
	private Runnable AskMoveRunnable;

	/**
	 * Connector stamps captured at GameResult, because the record is written later, on
	 * GetBoardEndingRecord.
	 */
	private String stdout_stamp = null;
	private String stderr_stamp = null;
	
	/**
	 * Move history: the steps with commas, the capture colour per step, the milliseconds per step
	 * and the cumulative time spent by the mover. They are replaced, not cleared, and only under
	 * the lock, since startBoard reads them from another thread.
	 */
	private ArrayList<String> steps;
	private ArrayList<String> eats;
	private ArrayList<Integer> step_time;
	private ArrayList<Integer> total_spent_time;
	private String Search_Name = "";
	private String Search_Version = "";
	/**
	 * Raw InitialBoard data, replayed to a board view that is reopened mid-game.
	 */
	private String initBoardData = "";
	private Lock lock = new ReentrantLock();
	/**
	 * Time limits are given in seconds; every clock in this class is in milliseconds.
	 */
	private static final long SECTOMILLISEC = 1000;

	
	/**
	 * Passes everything to Game; the connector and board view are created later, through
	 * startSearch and startBoard.
	 */
	public GST_Game(Server server, GST_SettingFile setting, GST_Room room, Room_SettingFile roomSetting, boolean isCLI,
			boolean isPlay, Integer specific_roomID) {
		super(server, setting, room, roomSetting, isCLI, isPlay, specific_roomID);
	}

	/**
	 * Handles one server packet. Most cases end by sending an acknowledgement packet with "1" or
	 * by starting a worker that sends the seat's answer later.
	 */
	@Override
	protected void analysisAction(Packet p) throws Warning {
		String[] temp;
		temp = p.getData().split(",");
		// Any incoming packet ends a pending draw-offer response: the listener sees the cleared
		// flag and does not send its result.
		DOReadResponseRunning.setFalse();
		switch (p.getAction()) {
		case GST_Action.InitialSetting: // restart
			// Only after a finished game: the debug text is cleared, the board is reset, and a
			// fresh engine is started, because GameResult stopped the old one. startSearch
			// replaces connect.
			if (needToCleanDebugInfo) {
				if (!isCLI) room.cleanDebugText();
				if (((GST_SettingFile) Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN)
					((Human) connect).restartBoard();
				else if (board != null) {
					((GST_Board) board).restartBoard();
				}
				if (!(connect instanceof Human)) {
					startSearch();
				}
			}
			this.isFinishAGame = false;
			if (connect instanceof Human)
				((Human) connect).setisFinish(new BooleanHolder(false));
			// Acknowledges the setting so the server can go on to the next step.
			SendData(new Packet(GST_Action.InitialSetting, "1"));
			break;
		case GST_Action.SetRed: // set red ghosts
			// A second field of "0" asks for the red set. History is reset here, under the lock,
			// because a new game starts from this point.
			if (temp[1].equals("0")) {
				Message.printInfo("Waiting for set red ghost");
				lock.lock();
				steps = new ArrayList<>();
				eats = new ArrayList<>();
				step_time = new ArrayList<>();
				total_spent_time = new ArrayList<>();
				lock.unlock();
				this.setRedSuccess = 0;
				if (connect instanceof Human)
					((Human) connect).setisFinish(new BooleanHolder(false));
				// Taken before the thread starts, so searchTime covers the whole wait for the
				// answer.
				final long startSetTime = System.currentTimeMillis();
				AskMoveRunnable = new Runnable(){
					public void run(){
						try{
							Message.printInfo("Ask for set red ghost");
							Packet tmp = connect.askSetRed();
							searchTime = System.currentTimeMillis() - startSetTime;
							// The game can end while the connector is still thinking; an answer
							// that arrives after that is dropped instead of sent.
							if(!isFinishAGame)
								SendData(tmp);
						}
						catch (Warning w){
							Message.printError(w.toString());
							if(!isFinishAGame) 
								ErrorOccur(w);
						}
					}
				};
				if(!isFinishAGame) new Thread(AskMoveRunnable).start();
			} else {
				// Any other value means the set is done; an engine gets the first field, while a
				// human already sees it on the page.
				this.setRedSuccess = 1;
				if (!(connect instanceof Human))
					connect.sendMessage(temp[0], 0, true);
			}
			break;
		case GST_Action.InitialBoard: // initial board
			// Fields 0 to 39 are stored whole in InitialBoard; field 40 says whether play is
			// already under way, and the history follows from field 41.
			InitialBoard = p.getData();
			gameStarted = Integer.parseInt(temp[40]);
			if (!isCLI) ((GST_Room)this.room).clearInteractiveLog();
			processRecord = new GST_ProcessRecord(Rounds + 1, InitialBoard, getSearchInfo(), Setting);
			MidBoardFirstStep = (((GST_SettingFile) Setting).midBoard == GST_SettingFile.MIDBOARD.YES);
			TakeTime = new int[2];
			if (gameStarted != 0) {
				lock.lock();
				steps = new ArrayList<>();
				eats = new ArrayList<>();
				step_time = new ArrayList<>();
				total_spent_time = new ArrayList<>();
				// Layout after field 40: step count, steps, eat count, eats, timestamp count,
				// timestamps. Example with 2 steps and 2 eats: steps at 42 and 43, eat count at
				// 44, eats at 45 and 46, timestamp count at 47, timestamps from 48.
				int init_step_len = Integer.parseInt(temp[41]);
				for (int i = 0; i < init_step_len; i++)
					steps.add(temp[42 + i].replace(' ', ','));
				int init_eat_len = Integer.parseInt(temp[42 + init_step_len]);
				for (int i = 0; i < init_eat_len; i++)
					eats.add(temp[43 + init_step_len + i]);
				int init_time_len = Integer.parseInt(temp[43 + init_step_len + init_eat_len]);
				TakeTime[0] = (int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC);
				TakeTime[1] = (int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC);
				Long pre_time = Long.parseLong(temp[44 + init_step_len + init_eat_len]);
				// Each gap between timestamps is charged to the seats in turn, starting with
				// player 1. Example with a 300 s limit and stamps 1000, 4000, 9000: player 1 goes
				// to 297000 and player 2 to 295000, step_time is [3000, 5000] and total_spent_time
				// is [3000, 5000].
				for (int i = 1; i < init_time_len; i++) {
					Long now_time = Long.parseLong(temp[44 + init_step_len + init_eat_len + i]);
					TakeTime[(i - 1) % 2] -= (int) (now_time - pre_time);
					step_time.add((int) (now_time - pre_time));
					total_spent_time
							.add((int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC) - TakeTime[(i - 1) % 2]);
					pre_time = now_time;
				}
				// A game already under way has passed the red set, so startBoard must not ask for
				// it again.
				this.setRedSuccess = 1;
				lock.unlock();
			} else {
				TakeTime[0] = (int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC);
				TakeTime[1] = (int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC);
			}
			if (board != null){
				lock.lock();
				((GST_Board) board).sendInitBoard(p.getData(), step_time.toArray(new Integer[0]),
						total_spent_time.toArray(new Integer[0]), TakeTime, 0);
				lock.unlock();
			}
			initBoardData = p.getData();
			// Acknowledges the board; GameStart is expected next.
			SendData(new Packet(GST_Action.InitialBoard, "1"));
			break;
		case GST_Action.GameStart: // game start
			isFinishAGame = false;
			// Fields 0 and 2 are player 1's and player 2's names, fields 1 and 3 their human
			// flags, field 4 this seat's number, and field 5 is passed to askMove.
			PlayerNum = Integer.parseInt(temp[4]);
			opponentName = PlayerNum == 1 ? temp[2] : temp[0];
			opponentisHuman = PlayerNum == 1 ? temp[3].equals("1") : temp[1].equals("1");
			if (((GST_SettingFile) Setting).connectMode != GST_SettingFile.CONNECTMODE.HUMAN && board != null)
				((GST_Board) board).sendPlayerName(temp[0], temp[2]);
			if (connect instanceof Human) {
				((Human) connect).setOppoisHuman(opponentisHuman);
				((Human) connect).setisFinish(new BooleanHolder(false));
				((Human) connect).setPlayerName(temp[0], temp[2]);
			}
			if (connect instanceof Human){
				lock.lock();
				// With a time limit, ply time and ply share all zero, the human page gets zero
				// clocks instead of the counted ones.
				if (((GST_SettingFile) Setting).timeLimit == 0 && ((GST_SettingFile) Setting).onePlyTime == 0
						&& ((GST_SettingFile) Setting).plyShare == 0) {
					int[] all_zero = new int[2];
					connect.setGameInfo(Setting, InitialBoard, 0, all_zero, step_time.toArray(new Integer[0]),
							total_spent_time.toArray(new Integer[0]));
				} else {
					connect.setGameInfo(Setting, InitialBoard, PlayerNum == 1 ? TakeTime[0] : TakeTime[1], TakeTime,
							step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]));
				}
				lock.unlock();
			}
			// Built once per series as Board/<game>/<account>_vs_<opponent>_<time>; parent
			// directories are created as needed.
			if (this.BoardRecordDirName == null) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				Date date = new Date();
				File directory_board = new File(String.format("%s%sBoard", ProgramPath.getProgramPath(), File.separator));
				if (!directory_board.exists())
					directory_board.mkdir();
				File directory_gst = new File(
						String.format("%s%s%s", directory_board.getAbsolutePath(), File.separator, GameInfo.getGameName()));
				if (!directory_gst.exists())
					directory_gst.mkdir();
				String recordDirName = String.format("%s%sBoard%s%s%s%s_vs_%s_%s", ProgramPath.getProgramPath(),
						File.separator, File.separator, GameInfo.getGameName(), File.separator, Setting.account, opponentName,
						dateFormat.format(date));
				File BoardRecordDir = new File(recordDirName);
				// Account and opponent names go into the path, so the resolved directory must lie
				// strictly inside Board/<game>, or the game stops with a Warning.
				if (!isInsideDir(directory_gst, BoardRecordDir))
					throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD DIRECTORY ERROR");
				BoardRecordDirName = recordDirName;
				// The directory is only created when at least one kind of output is switched on.
				if ((roomSetting.boardFileOutput == Room_SettingFile.BoardFileOutput.YES
						|| roomSetting.commandLogOutput == Room_SettingFile.CommandLogOutput.YES
						|| roomSetting.roomStatisticOutput == Room_SettingFile.RoomStatisticOutput.YES) && !BoardRecordDir.exists())
					BoardRecordDir.mkdir();
				((GST_ProcessRecord) processRecord).setDir(BoardRecordDirName);
			}
			((GST_ProcessRecord) processRecord).setPlayerName(temp[0], temp[2]);
			// The temporary record is refreshed at the start of every game, so a partial record
			// exists from the start.
			if (roomSetting.boardFileOutput == Room_SettingFile.BoardFileOutput.YES)
				((GST_ProcessRecord) processRecord).writeTempFile(connect.getStdoutStamps(),
					connect.getStderrStamps(), connect.getConnectInfo(), connect.getErrorInfo());
			Message.printInfo("PlayerNum: %d", PlayerNum);
			final int initial_board_color;
			// Player 1 plays colour 0 and player 2 colour 1; the same value goes to the room, the
			// record and whichever connector is in use.
			if (PlayerNum == 1)
				initial_board_color = 0;
			else
				initial_board_color = 1;
			Message.printInfo("initial_board_color: %d", initial_board_color);
			if (!isCLI) ((GST_Room) room).setPlayerColor(initial_board_color);
			((GST_ProcessRecord) processRecord).setColor(initial_board_color);
			if (connect instanceof Ponder)
				((Ponder) connect).setColor(initial_board_color);
			else if (connect instanceof MGTP)
				((MGTP) connect).setColor(initial_board_color);
			else if (connect instanceof Human)
				((Human) connect).setColor(initial_board_color);
			// In the first round of an open-start game that uses a mid-game board, the first-move
			// setting is made to follow the seat this client was given.
			if (((GST_SettingFile) Setting).midBoard == GST_SettingFile.MIDBOARD.YES
					&& this.Rounds + 1 == 1
					&& Setting.startMode == SettingFile.STARTMODE.OPEN) {
				if (PlayerNum == 1)
					((GST_SettingFile) Setting).firstMove = GST_SettingFile.FIRSTMOVE.YES;
				else
					((GST_SettingFile) Setting).firstMove = GST_SettingFile.FIRSTMOVE.NO;
			}
			if(!isCLI){
				((GST_Room) room).setRoomInfo(Setting, opponentName, opponentisHuman);
				if(((GST_SettingFile) Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN)
					((GST_Room) room).changeTitle("Human");
				else
					((GST_Room) room).changeTitle(((GST_SettingFile) Setting).searchPath);
			}
			// Picks this seat's clock and the opponent's from TakeTime by seat number.
			if (PlayerNum == 1) {
				Time = TakeTime[0];
				OppoTime = TakeTime[1];
			} else {
				Time = TakeTime[1];
				OppoTime = TakeTime[0];
			}
			if(!isCLI) ((GST_Room) room).setGameInfo(Time, OppoTime, 0, Win, Draw, Lose);
			// Player 1 moves when an even number of steps has been played, player 2 when it is
			// odd; with 3 steps already played, player 2 moves next.
			boolean first_move = (PlayerNum == 1 && steps.size() % 2 == 0)
					|| (PlayerNum == 2 && steps.size() % 2 == 1);
			connect.gameStart(PlayerNum, first_move);
			// askMove blocks until the connector answers, so it runs on a worker and
			// analysisAction returns at once.
			if (first_move) {
				Message.printInfo("Waiting for Player %d", PlayerNum);
				final long startSearchTime = System.currentTimeMillis();
				AskMoveRunnable = new Runnable(){
					public void run(){
						try{
							Packet tmp = connect.askMove(temp[5]);
							searchTime = System.currentTimeMillis() - startSearchTime;
							if(!isFinishAGame)
								SendData(tmp);
							// While a human's draw offer is pending, a second listener waits for a
							// step the human may make instead, and sends it only if its flag is
							// still set.
							if(connect instanceof Human && tmp.getAction() == GST_Action.DrawOffer){
								DOReadStepRunning.setTrue();
								DOReadStepThread = new Thread(new Runnable(){
									public void run(){
										try{
											Packet p = ((Human) connect).listenDrawOfferStep(DOReadStepRunning);
											if(p != null && DOReadStepRunning.getValue()) 
												SendData(p);
										}
										catch (Warning e) {
											Message.printError(ExceptionUtils.getStackTrace(e));
											if(!isFinishAGame) 
												ErrorOccur(e);
										}	
									}
								});
								DOReadStepThread.start();
							}
						}
						catch (Warning w){
							Message.printError(w.toString());
							if(!isFinishAGame) 
								ErrorOccur(w);
						}
					}
				};
				if(!isFinishAGame) new Thread(AskMoveRunnable).start();
			}
			break;
		case GST_Action.Move: // step update
			// Fields 0 and 1 are the move, 2 the captured colour, 3 the maximum ply, 4 the ply
			// number, 5 the next player, 6 and 7 the previous and current timestamps, 8 the
			// last-move flag, and 9 is passed to askMove.
			int capturePieceColor = Integer.parseInt(temp[2]);
			int MaxPlyNum = Integer.parseInt(temp[3]);
			Turn = Integer.parseInt(temp[4]);
			int nextPlayer = Integer.parseInt(temp[5]);
			long lastTimeStamp = Long.parseLong(temp[6]);
			long thisTimeStamp = Long.parseLong(temp[7]);
			boolean isLast = Integer.parseInt(temp[8]) == 1;
			lock.lock();
			steps.add(temp[0] + "," + temp[1]);
			eats.add(capturePieceColor + "");
			step_time.add((int) (thisTimeStamp - lastTimeStamp));
			// When the next player is not this seat, this seat made the move, so the elapsed time
			// is charged to Time. Example: Time 300000 with stamps 10000 and 14500 leaves 295500
			// and records 4500 spent under a 300 s limit.
			if (nextPlayer != PlayerNum) {
				Time = (int) (Time - (thisTimeStamp - lastTimeStamp));
				if(!isLast && !isCLI) ((GST_Room) room).setWhichTurn(1);
				total_spent_time.add((int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC) - Time);
				// Example: the server measured 4500 ms and the local search took 4100 ms, so (4500
				// - 4100) / 2 = 200.
				errorTime = (int) (thisTimeStamp - lastTimeStamp - searchTime) / 2;
				if(!isCLI) ((GST_Room) room).setGameInfo(Time, OppoTime, errorTime, Win, Draw, Lose);
				// The clamp comes after the room update, so only later steps see the zero.
				if (Time < 0)
					Time = 0;
			} else {
				OppoTime = (int) (OppoTime - (thisTimeStamp - lastTimeStamp));
				total_spent_time.add((int) (((GST_SettingFile) Setting).timeLimit * SECTOMILLISEC) - OppoTime);
				if(!isLast && !isCLI) ((GST_Room) room).setWhichTurn(0);
				if(!isCLI)((GST_Room) room).setGameInfo(Time, OppoTime, errorTime, Win, Draw, Lose);
				if (OppoTime < 0)
					OppoTime = 0;
			}
			lock.unlock();
			// With a board view the move goes to the board, and an engine gets "OK" with the
			// captured colour only after its own move. Without one, as in human mode, where
			// startBoard leaves board null, the connector gets the full packet and the clocks.
			if (board != null){
				lock.lock();
				Message.printInfo("PlayerNum: %d, NextPlayer: %d", PlayerNum, nextPlayer);
				((GST_Board) board).sendMove(temp[0] + " " + temp[1], capturePieceColor, MaxPlyNum,
					step_time.get(Turn - 1), total_spent_time.get(Turn - 1), (nextPlayer != PlayerNum) ? Time : OppoTime);
				lock.unlock();
				if(PlayerNum != nextPlayer) connect.sendMessage("OK", capturePieceColor, true);
			}
			else{
				lock.lock();
				// As at GameStart, a game with no time settings sends zero clocks.
				if (((GST_SettingFile) Setting).timeLimit == 0 && ((GST_SettingFile) Setting).onePlyTime == 0
						&& ((GST_SettingFile) Setting).plyShare == 0) {
					connect.sendMove(p.getData(), capturePieceColor, MaxPlyNum,
						step_time.get(Turn - 1), total_spent_time.get(Turn - 1), 0, 0, isLast);
				} else {
					connect.sendMove(p.getData(), capturePieceColor, MaxPlyNum,
							step_time.get(Turn - 1), total_spent_time.get(Turn - 1), Time, OppoTime, isLast);
				}
				lock.unlock();
			}
			// The first move after a mid-game board changes the stored start timestamp; the other
			// moves after the first shift it.
			if (MidBoardFirstStep)
				((GST_ProcessRecord) processRecord).modifyTimeStamp(lastTimeStamp);
			else if (Turn != 1)
				((GST_ProcessRecord) processRecord).shiftTimeStamp(lastTimeStamp);
			((GST_ProcessRecord) processRecord).addData(p.getData(), Turn == 1 || MidBoardFirstStep);
			if (roomSetting.boardFileOutput == Room_SettingFile.BoardFileOutput.YES)
				((GST_ProcessRecord) processRecord).writeTempFile(connect.getStdoutStamps(),
					connect.getStderrStamps(), connect.getConnectInfo(), connect.getErrorInfo());
			// Cleared after the first Move of the game, so only that move gets the mid-game
			// treatment.
			MidBoardFirstStep = false;
			Message.printInfo("My: %d Oppo: %d\n", Time, OppoTime);
			// Asks for the next move only when it is this seat's turn and the game has not ended
			// with this move.
			if (nextPlayer == PlayerNum && !isLast) {
				Message.printInfo("Waiting for Player %d", PlayerNum);
				final long startSearchTime = System.currentTimeMillis();
				AskMoveRunnable = new Runnable(){
					public void run(){
						try{
							Packet tmp = connect.askMove(temp[9]);
							searchTime = System.currentTimeMillis() - startSearchTime;
							if(!isFinishAGame)
								SendData(tmp);
							if(connect instanceof Human && tmp.getAction() == GST_Action.DrawOffer){
								DOReadStepRunning.setTrue();
								DOReadStepThread = new Thread(new Runnable(){
									public void run(){
										try{
											Packet p = ((Human) connect).listenDrawOfferStep(DOReadStepRunning);
											if(p != null && DOReadStepRunning.getValue()) 
												SendData(p);
										}
										catch (Warning e) {
											Message.printError(ExceptionUtils.getStackTrace(e));
											if(!isFinishAGame) 
												ErrorOccur(e);
										}	
									}
								});
								DOReadStepThread.start();
							}
						}
						catch (Warning w){
							Message.printError(w.toString());
							if(!isFinishAGame) 
								ErrorOccur(w);
						}
					}
				};
				if(!isFinishAGame) new Thread(AskMoveRunnable).start();
			}
			break;
		case GST_Action.GameResult: // game end
			// Fields differ by reason. Field 0 is the round count and field 1 the reason; where a
			// seat number is given, it is the losing seat and is compared with PlayerNum. The
			// scores and the text for the engine follow it.
			this.needToCleanDebugInfo = true;
			if(!isCLI) ((GST_Room) this.room).stopTimer();
			Message.printInfo("Close Search.exe");
			// Set before anything else, so that workers still running drop their answers.
			this.isFinishAGame = true;
			this.stdout_stamp = connect.getStdoutStamps();
			this.stderr_stamp = connect.getStderrStamps();
			Rounds = Integer.parseInt(temp[0]);
			switch (temp[1]) {
			case "DrawOffer":
				GameResult = String.format("%s %s", "Draw", temp[1]);
				Draw++;
				FirstScore = Double.parseDouble(temp[3]);
				SecondScore = Double.parseDouble(temp[4]);
				break;
			// For these reasons field 2 is the losing seat, fields 3 and 4 the scores, and field 5
			// the text an engine gets as LST: or WON:.
			case "TimeOut":
			case "Resign":
			case "ChessEscape":
			case "NoRedGhost":
			case "NoBlueGhost":
			case "NoMove":
				GameResult = String.format("%s_wins %s",
						Integer.parseInt(temp[2]) == PlayerNum ? opponentName : Setting.account, temp[1]);
				if (Integer.parseInt(temp[2]) == PlayerNum) {
					Lose++;
					if (!(connect instanceof Human))
						connect.sendMessage(String.format("LST:%s", temp[5]), 0, false);
				} else {
					Win++;
					if (!(connect instanceof Human))
						connect.sendMessage(String.format("WON:%s", temp[5]), 0, false);
				}
				FirstScore = Double.parseDouble(temp[3]);
				SecondScore = Double.parseDouble(temp[4]);
				break;
			case "GamePlyLimitDraw":
				GameResult = String.format("%s %s", "Draw", temp[1]);
				Draw++;
				FirstScore = Double.parseDouble(temp[3]);
				SecondScore = Double.parseDouble(temp[4]);
				break;
			case "PositionRepetitionDraw":
				// Here fields 2 and 3 go into the result text and the scores move to fields 5 and
				// 6.
				GameResult = String.format("%s %s(%s-%s)", "Draw", temp[1], temp[2], temp[3]);
				Draw++;
				FirstScore = Double.parseDouble(temp[5]);
				SecondScore = Double.parseDouble(temp[6]);
				break;
			case "Abort":
				GameResult = String.format("%s %s", "Abort", temp[1]);
				Abort++;
				FirstScore = Double.parseDouble(temp[3]);
				SecondScore = Double.parseDouble(temp[4]);
				break;
			case "IllegalAction":
				// Field 4 holds the losing seat, fields 5 and 6 the scores and field 7 the engine
				// text; an engine gets "NG" before the result.
				GameResult = String.format("%s_wins %s(%s_%s)",
						Integer.parseInt(temp[4]) == PlayerNum ? opponentName : Setting.account, temp[1], temp[2], temp[3]);
				if (Integer.parseInt(temp[4]) == PlayerNum) {
					Lose++;
					if (!(connect instanceof Human))
						connect.sendMessage("NG", 0, false);
					if (!(connect instanceof Human))
						connect.sendMessage(String.format("LST:%s", temp[7]), 0, false);
				} else {
					Win++;
					if (!(connect instanceof Human))
						connect.sendMessage("NG", 0, false);
					if (!(connect instanceof Human))
						connect.sendMessage(String.format("WON:%s", temp[7]), 0, false);
				}
				FirstScore = Double.parseDouble(temp[5]);
				SecondScore = Double.parseDouble(temp[6]);
				break;
			case "SocketBroken":
				GameResult = String.format("%s_wins %s",
						Integer.parseInt(temp[2]) == PlayerNum ? opponentName : Setting.account, temp[1]);
				if (Integer.parseInt(temp[2]) == PlayerNum) {
					Lose++;
					if (!(connect instanceof Human))
						connect.sendMessage(String.format("LST:%s", temp[5]), 0, false);
				} else {
					Win++;
					if (!(connect instanceof Human))
						connect.sendMessage(String.format("WON:%s", temp[5]), 0, false);
				}
				FirstScore = Double.parseDouble(temp[3]);
				SecondScore = Double.parseDouble(temp[4]);
				break;
			}
			// An engine process is stopped, to be started again at the next InitialSetting; for a
			// human, both draw-offer listeners are cancelled and the page is marked finished.
			if (!(connect instanceof Human)) {
				connect.stopSearch();
				System.gc();
			} else {
				this.DOReadStepRunning.setFalse();
				this.DOReadResponseRunning.setFalse();
				((Human) connect).setisFinish(new BooleanHolder(true));
			}
			// An abort keeps the run counting upward; any other result resets it, so the next
			// abort file has suffix _1 again.
			if (!temp[1].equals("Abort"))
				Abort = 0;
			if(!isCLI)((GST_Room) room).setGameResult(Win, Draw, Lose);
			// The result text goes to the human page or the board view, whichever exists.
			if (((GST_SettingFile) Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN)
				((Human) connect).sendGameResult(GameResult);
			else if (board != null)
				((GST_Board) board).sendResult(GameResult);
			break;
		case GST_Action.GetBoardEndingRecord: // write board record
			// writeBoard returns without writing when the server sends empty data, so the
			// temporary record is only deleted when a real record was written.
			showCountDownDialog();
			writeBoard(GameResult, FirstScore, SecondScore, p.getData(), stdout_stamp, stderr_stamp,
					connect.getConnectInfo(), connect.getErrorInfo());
			if (p.getData().length() > 0)
				processRecord.deleteTempFile();
			waitTimer();
			Message.printInfo("Restart Game");
			// The acknowledgement is sent after the wait, which lets the server start the next
			// game.
			SendData(new Packet(GST_Action.GetBoardEndingRecord, "1"));
			break;
		case GST_Action.GameFinish: // all rounds finished
			// End of the series: the totals are saved for getFinishInfo, the counters are reset,
			// and the directory name is cleared so the next series gets a new one.
			this.isFinishRounds = true;
			this.BoardRecordDirName = null;
			LastResult = new int[]{Win, Draw, Lose};
			Win = 0;
			Draw = 0;
			Lose = 0;
			Abort = 0;
			Rounds = 0;
			if(roomSetting.cleanLastDebug == Room_SettingFile.CleanLastDebug.YES){
				// Clears at once instead of at the next InitialSetting, which skips that case's
				// reset block.
				needToCleanDebugInfo = false;
				if (!isCLI) room.cleanDebugText();
				if (((GST_SettingFile) Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN)
					((Human) connect).restartBoard();
				else if (board != null) {
					((GST_Board) board).restartBoard();
				}
			}
			break;
		case GST_Action.DrawOffer: // draw offer
			// Draw offers are only handled for a human connector; an engine ignores them.
			if (connect instanceof Human) {
				// Empty data starts a listener that asks the human to answer the offer; the answer
				// is only sent while its flag is still set.
				if (p.getData().equals("")) {
					DOReadResponseRunning.setTrue();
					DOReadResponseThread = new Thread(new Runnable(){
						public void run(){
							try{
								Packet p = ((Human) connect).askDrawOffer(DOReadResponseRunning);
								if(p != null && DOReadResponseRunning.getValue()) 
									SendData(p);
							}
							catch (Warning e){
								Message.printError(ExceptionUtils.getStackTrace(e));
								if(!isFinishAGame) 
									ErrorOccur(e);
							}		
						}
					});
					DOReadResponseThread.start();
				} else if (p.getData().equals("0")) {
					// The step listener from the earlier draw offer is stopped, its flag before the
					// interrupt, so two listeners never compete for the human's input.
					if(DOReadStepThread != null && DOReadStepThread.isAlive()){
						DOReadStepRunning.setFalse();
						DOReadStepThread.interrupt();
					}
					((Human) connect).sendCommandResult("drawOffer", 0);
					AskMoveRunnable = new Runnable(){
						public void run(){
							try{
								Packet tmp = connect.askMove("drawOffer");
								if(!isFinishAGame)
									SendData(tmp);
								if(connect instanceof Human && tmp.getAction() == GST_Action.DrawOffer){
									DOReadStepRunning.setTrue();
									DOReadStepThread = new Thread(new Runnable(){
										public void run(){
											try{
												Packet p = ((Human) connect).listenDrawOfferStep(DOReadStepRunning);
												if(p != null && DOReadStepRunning.getValue()) 
													SendData(p);
											}
											catch (Warning e){
												Message.printError(ExceptionUtils.getStackTrace(e));
												if(!isFinishAGame) 
													ErrorOccur(e);
											}	
										}
									});
									DOReadStepThread.start();
								}
							}
							catch (Warning w){
								Message.printError(w.toString());
								if(!isFinishAGame) 
									ErrorOccur(w);
							}
						}
					};
					if(!isFinishAGame) new Thread(AskMoveRunnable).start();
				} else if (p.getData().equals("1")) {
					;
				}
			}
			break;
		case GST_Action.Abort: // abort
			// The server's result, 0 or 1, is shown to the human; on 1 the room clock stops. The
			// human is then asked for the next command, and it is sent.
			if (connect instanceof Human) {
				int result = Integer.parseInt(p.getData());
				if(result == 1 && !isCLI)
					((GST_Room) this.room).stopTimer();
				((Human) connect).sendCommandResult("abort", result);
				this.SendData(((Human) connect).askUndo());
			}
			break;
		case GST_Action.Undo: // undo
			if (connect instanceof Human) {
				int result = Integer.parseInt(p.getData());
				((Human) connect).sendCommandResult("undo", result);
				// Only a result of 0 asks the human for another command.
				if (result == 0)
					this.SendData(((Human) connect).askUndo());
			}
			break;
		default:
			// Unknown actions are logged and otherwise ignored.
			Message.printError("#ERROR: ANALYSIS ACTION");
			Message.printError("#%s", p.toString());
			break;
		}
	}

	/**
	 * Builds the connector for the configured mode: Ponder for TCP, MGTP for STDIO, Human for
	 * HUMAN. The search path is made absolute first, and only the engine modes use it.
	 */
	@Override
	protected void startSearch() throws Warning {
		Message.printInfo(">> start calling Search EXE");
		String AI_Path = ProgramPath.changePathToAbsolute(Setting.searchPath);
		Message.printInfo(">> Search EXE Path: %s", AI_Path);
		Message.printCLI("Path: %s", AI_Path);
		switch (((GST_SettingFile) Setting).connectMode) {
		case TCP:
			this.connect = new Ponder(AI_Path, Setting.arg, (GST_Room) this.room);
			break;
		case STDIO:
			this.connect = new MGTP(AI_Path, Setting.arg, (GST_Room) this.room);
			break;
		case HUMAN:
			this.connect = new Human(roomSetting.boardOpenType, Setting.startMode,
					roomSetting.boardDisconnectAutoRestart, (GST_Room) room, this,
					(((GST_SettingFile) Setting).localServer), isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
			break;
		}
		Message.printInfo(">> finish opening Search EXE");
	}
	
	/**
	 * Opens or reopens the board view. At game setup no separate view is made when the board is
	 * closed or in human mode, because the human connector runs its own page. A reopen during play
	 * (GUI only) builds a new view and replays the names, history and result into it.
	 */
	@Override
	protected void startBoard(boolean isMid, boolean auto) throws Warning {
		GST_SettingFile s = (GST_SettingFile) this.Setting;
		if (!isMid) {
			if (roomSetting.boardOpenType == Room_SettingFile.BoardOpenType.CLOSE || s.connectMode == GST_SettingFile.CONNECTMODE.HUMAN)
				board = null;
			else {
				board = new GST_Board(roomSetting.boardOpenType, Setting.startMode,
						roomSetting.boardDisconnectAutoRestart, (GST_Room) room, this, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
				board.start_and_wait_Connect();
			}
		} else if (isMid && !isCLI) {
			if (this.board != null) {
				this.board.stopWebServer();
			}
			Room_SettingFile.BoardOpenType type;
			// An automatic reopen keeps the configured type; a manual one always uses the browser.
			if (auto) {
				type = roomSetting.boardOpenType;
			} else {
				type = Room_SettingFile.BoardOpenType.BROWSER;
			}
			BoardWebSocketServer board_tmp = new GST_Board(type,
					Setting.startMode, roomSetting.boardDisconnectAutoRestart, (GST_Room) room, this, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
			board_tmp.start_and_wait_Connect();
			if (isMid) {
				// The lock keeps the history from changing while it is replayed.
				lock.lock();
				if (PlayerNum != -1){
					if (PlayerNum == 1) {
						((GST_Board) board_tmp).sendPlayerName(Setting.account, opponentName);
					} else {
						((GST_Board) board_tmp).sendPlayerName(opponentName, Setting.account);
					}
				}
				if (steps != null && step_time != null && total_spent_time != null) {
					((GST_Board) board_tmp).sendInitBoard(this.initBoardData, steps.toArray(new String[0]),
							eats.toArray(new String[0]), step_time.toArray(new Integer[0]),
							total_spent_time.toArray(new Integer[0]), TakeTime, PlayerNum);
				}
				if (isFinishAGame)
					((GST_Board) board_tmp).sendResult(this.GameResult);
				if (((GST_SettingFile) Setting).connectMode != GST_SettingFile.CONNECTMODE.HUMAN) {
					this.board = board_tmp;
				} else {
					// In human mode the new view is handed to the connector instead of being kept
					// here.
					this.board = null;
					((Human) connect).resetBoard((GST_Board) board_tmp);
				}
				if (((GST_SettingFile) Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN && this.setRedSuccess != 1){
					Message.printInfo("Continue Set Red");
					((Human) connect).sendMessage("set", 0, false);
				}
				else if (!isFinishAGame && ((GST_SettingFile) Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN){
					Message.printInfo("Continue game");
					// Turn holds the last ply played, so (Turn + PlayerNum) being odd means it is
					// this seat's turn: Turn 3 with player 2 gives 5, and the saved request is run
					// again.
					if((Turn + PlayerNum) % 2 == 1){
						new Thread(AskMoveRunnable).start();
					}
				}
				lock.unlock();
			}
		}
	}

	/**
	 * Eleven comma-separated fields. Codes: human mode 1 or 0; mid-board NO 0, CUSTOM 1, otherwise
	 * 2; first move YES 1, otherwise 2; change first move 1 or 0. setEnterRoomInfo reads the same
	 * codes back.
	 */
	@Override
	protected String genOpenRoomInfo() {
		String roomParam = String.format("%s,%s,%d,%d,%d,%d,%d,%d,%d,%d,%d", this.Setting.gametype,
								this.Setting.account,
								((GST_SettingFile) this.Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN ? 1 : 0,
								((GST_SettingFile) this.Setting).midBoard == GST_SettingFile.MIDBOARD.NO ? 0
										: (((GST_SettingFile) this.Setting).midBoard == GST_SettingFile.MIDBOARD.CUSTOM ? 1 : 2),
								this.Setting.repeatTime,
								((GST_SettingFile) this.Setting).firstMove == GST_SettingFile.FIRSTMOVE.YES ? 1 : 2,
								((GST_SettingFile) this.Setting).changeFirstMove == GST_SettingFile.CHANGEFIRSTMOVE.YES ? 1 : 0,
								((GST_SettingFile) this.Setting).timeLimit, ((GST_SettingFile) this.Setting).onePlyTime,
								((GST_SettingFile) this.Setting).plyShare, ((GST_SettingFile) this.Setting).MaxPly);
		return roomParam;
	}
	
	/**
	 * Writes the record file, updates the room statistics file and saves the command log, each
	 * only when its output setting is on. Empty board data writes nothing.
	 */
	private void writeBoard(String result, double firstscore, double secondscore, String board, String stdout_stamp,
			String stderr_stamp, String stdout, String stderr) throws Warning {
		if (board.length() <= 0)
			return;
		// Newlines become the platform separator first, so the later splits on that separator find
		// the record's lines.
		board = board.replace("\n", System.getProperty("line.separator"));
		String AllRecord = "";
		try {
			AllRecord = String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
					board, System.getProperty("line.separator"),
					stdout_stamp, System.getProperty("line.separator"),
					stdout, System.getProperty("line.separator"),
					stderr_stamp, System.getProperty("line.separator"),
					stderr, System.getProperty("line.separator"),
					"###", System.getProperty("line.separator"),
					getSearchInfo(), "###", System.getProperty("line.separator"));
			String boardFilePath_Name = null;
			String info = null;
			// File name is the round, then _ and the abort count if any aborts are in a row, then
			// the result; for example round 3 after two aborts gives "3_2 <result>".
			if (Abort > 0) {
				boardFilePath_Name = String.format("%s%s%d_%d %s", BoardRecordDirName, File.separator,
						this.Rounds, Abort, result);
				// The statistics line takes the third and second record lines without their first
				// two characters, and the first line whole.
				info = String.format("%d_%d %s %s %f / %f %s %s%s", this.Rounds, Abort,
						board.split(System.getProperty("line.separator"))[2].substring(2), result, firstscore,
						secondscore, board.split(System.getProperty("line.separator"))[1].substring(2),
						board.split(System.getProperty("line.separator"))[0], System.getProperty("line.separator"));
			} else {
				boardFilePath_Name = String.format("%s%s%d %s", BoardRecordDirName, File.separator,
						this.Rounds, result);
				info = String.format("%d %s %s %f / %f %s %s%s", this.Rounds,
						board.split(System.getProperty("line.separator"))[2].substring(2), result, firstscore,
						secondscore, board.split(System.getProperty("line.separator"))[1].substring(2),
						board.split(System.getProperty("line.separator"))[0], System.getProperty("line.separator"));
			}
			// The result text is part of the file name, so the file must resolve inside the record
			// directory.
			if (!isInsideDir(new File(BoardRecordDirName), new File(boardFilePath_Name + ".txt")))
				throw new IOException("Board file path is outside the record directory");
			Message.printInfo("BoardFilePath: %s", boardFilePath_Name + ".txt");
			Message.printInfo("info: %s", info);
			Message.printInfo("BoardFileOutput: %s", roomSetting.boardFileOutput.name());
			if (roomSetting.boardFileOutput == Room_SettingFile.BoardFileOutput.YES)
				Files.write(Paths.get(boardFilePath_Name + ".txt"), AllRecord.getBytes(), StandardOpenOption.CREATE);
			Message.printInfo("RoomStatisticOutput: %s", roomSetting.roomStatisticOutput.name());
			// At most one Game*.info file is kept: the line is appended to the first one found,
			// and the file is renamed to the new totals. For example 2 wins, 1 draw and 0 losses
			// gives Game_2W1D0L.info; with none found, that file is created.
			if (roomSetting.roomStatisticOutput == Room_SettingFile.RoomStatisticOutput.YES){
				File dir = new File(BoardRecordDirName);
				String[] dir_children = dir.list();
				boolean isFound = false;
				if(dir_children != null){
					for(int i=0; i<dir_children.length; i++){
						if(dir_children[i].startsWith("Game") && dir_children[i].endsWith(".info")){
							isFound = true;
							File gameInfoFile = new File(String.format("%s%s%s",
									BoardRecordDirName, File.separator, dir_children[i]));
							Files.write(gameInfoFile.toPath(), info.getBytes(), StandardOpenOption.APPEND);
							File newGameInfoFile = new File(String.format("%s%sGame_%dW%dD%dL.info",
									BoardRecordDirName, File.separator, this.Win, this.Draw, this.Lose));
							if(!newGameInfoFile.equals(gameInfoFile))
								Files.move(gameInfoFile.toPath(), newGameInfoFile.toPath());
							Message.printInfo("GameInfoFile: %s", gameInfoFile.getAbsolutePath());
							Message.printInfo("New_GameInfoFile: %s",
									new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator,
											this.Win, this.Draw, this.Lose)).toPath().toString());
							break;
						}
					}
					if(!isFound)
						Files.write(Paths.get(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator,
								this.Win, this.Draw, this.Lose)), info.getBytes(), StandardOpenOption.CREATE);
				}
			}
			Message.printInfo("CommandLogOutput: %s", roomSetting.commandLogOutput.name());
			if (roomSetting.commandLogOutput == Room_SettingFile.CommandLogOutput.YES) {
				String search_command = connect.getInteractiveLog();
				// An empty log writes no .command file.
				if (!"".equals(search_command))
					Files.write(Paths.get(boardFilePath_Name + ".command"), search_command.getBytes(),
							StandardOpenOption.CREATE);
			}
		} catch (IOException e) {
			Message.printError("#ERROR: RECORD GAME BOARD RESULT");
			Message.printError("#BoardDirName:%s", this.BoardRecordDirName);
			Message.printError("#Board:%s", AllRecord);
			Message.printError(ExceptionUtils.getStackTrace(e));
			// Every write failure is logged with the record text and becomes a BOARD_FORMAT_ERROR
			// Warning.
			throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD GAME BOARD RESULT ERROR");
		}
	}
	/**
	 * Canonical paths resolve ".." and links before comparing. The directory itself does not count
	 * as inside, and any failure to resolve gives false.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			Path basePath = base.getCanonicalFile().toPath();
			Path targetPath = target.getCanonicalFile().toPath();
			return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Reads a saved record into board data: 36 cell codes, 4 counts, a 1, then the steps, eats and
	 * timestamps, each list preceded by its size, every field followed by a comma. Reading starts
	 * after the first line beginning with "* ".
	 */
	private String readMidBoard(String filename) throws Exception {
		StringBuilder board = new StringBuilder();
		BufferedReader BR = new BufferedReader(new FileReader(Paths.get(filename).toFile()));
		while (!BR.readLine().startsWith("* "));
		String trash = BR.readLine();
		String remain_chess = BR.readLine();
		// A cell's first character is replaced by its index here, so '-' gives 0 and 'b' gives 5;
		// any other character ends the read.
		char[] kind = { '-', 'R', 'B', 'X', 'r', 'b' };
		for (int i = 0; i < 6; i++) {
			String[] remain = BR.readLine().split(" ");
			// Field 0 of each row is skipped, since split on spaces leaves a leading field; six
			// cells are read from each of the six rows.
			for (int j = 1; j < 7; j++) {
				boolean found = false;
				for (int k = 0; k < kind.length; k++) {
					if (kind[k] == remain[j].charAt(0)) {
						board.append(k);
						found = true;
						break;
					}
				}
				if (!found) {
					BR.close();
					throw new Exception("BOARD CHESS CODE ERROR");
				}
				board.append(',');
			}
		}
		String[] remain = remain_chess.split(" ");
		for (int i = 1; i < 5; i++) {
			board.append(Integer.parseInt(remain[i]));
			board.append(',');
		}
		board.append("1");
		board.append(',');
		trash = BR.readLine();
		ArrayList<String> steps = new ArrayList<>();
		while (true) {
			remain = BR.readLine().split(" ");
			// Numbered lines such as " 1. a,b c,d" give one step per field after the number;
			// commas become spaces so that each step stays one field in the comma-separated
			// output.
			if (remain[1].matches("\\d+\\.")) {
				for (int i = 2; i < remain.length; i++) {
					steps.add(remain[i].replace(',', ' '));
				}
			} else
				break;
		}
		// The step list must end at a Comment line; a Comment one line later means the game was
		// finished, and anything else is a format error.
		if (!remain[1].equals("Comment")) {
			trash = BR.readLine();
			remain = trash.split(" ");
			if (remain[1].equals("Comment")) {
				BR.close();
				throw new Exception("THIS GAME HAD BEEN FINISHED");
			} else {
				BR.close();
				throw new Exception("FORMAT ERROR");
			}
		}
		board.append(steps.size());
		board.append(',');
		for (String s : steps) {
			board.append(s);
			board.append(',');
		}
		ArrayList<Long> times = new ArrayList<>();
		String tmp;
		while ((tmp = BR.readLine()) != null) {
			remain = tmp.split(" ");
			if (remain[0].matches("\\d+\\.")) {
				times.add(Long.parseLong(remain[1]));
				// Exactly one timestamp more than the steps is needed: 2 steps need 3.
				if (times.size() == steps.size() + 1)
					break;
			} else
				break;
		}
		Message.printInfo("times:%d steps:%d", times.size(), steps.size());
		if (times.size() == steps.size() + 1) {
			ArrayList<Integer> eats = new ArrayList<>();
			while ((tmp = BR.readLine()) != null) {
				remain = tmp.split(" ");
				if (remain[0].matches("\\d+\\.")) {
					eats.add(Integer.parseInt(remain[1]));
				} else {
					break;
				}
			}
			// Every step needs one eat entry; 2 steps need exactly 2.
			if (eats.size() != steps.size()) {
				BR.close();
				throw new Exception("NUMBER OF STEPS AND EATS ARE ILLEGAL");
			}
			board.append(eats.size());
			board.append(',');
			for (Integer e : eats) {
				board.append(e);
				board.append(',');
			}
			board.append(times.size());
			board.append(',');
			for (Long t : times) {
				board.append(t);
				board.append(',');
			}
		} else {
			BR.close();
			throw new Exception("NUMBER OF STEPS AND TIMES ARE ILLEGAL");
		}
		BR.close();
		return board.toString();
	}
	/**
	 * Builds the board the room starts with. Opening rooms add nothing and so fail the empty
	 * check; MIDBOARD.YES returns "" before that check.
	 */
	@Override
	protected String getInitBoard() throws Warning {
		StringBuilder board = new StringBuilder();
		try {
			if (Setting.roomType != SettingFile.ROOMTYPE.OPENING) {
				if (((GST_SettingFile) Setting).midBoard == GST_SettingFile.MIDBOARD.NO) {
					board.append("INITIAL,");
					// A 6-wide grid of 36 cells: indices 1-4 and 7-10 are columns 1 to 4 of the
					// first two rows, and 25-28 and 31-34 the same columns of the last two rows.
					for (int i = 0; i < 36; i++) {
						if ((i >= 1 && i <= 4) || (i >= 7 && i <= 10) || (i >= 31 && i <= 34) || (i >= 25 && i <= 28)) {
							board.append('3');
						} else {
							board.append('0');
						}
						board.append(',');
					}
					int[] Ghosts = { 4, 4, 4, 4 };
					for (int i = 0; i < 4; i++) {
						board.append(Ghosts[i]);
						board.append(',');
					}
					board.append(0);
					board.append(',');
					board.append(0);
					board.append(',');
					board.append(0);
					board.append(',');
					board.append(0);
					board.append(',');
				} else if (((GST_SettingFile) Setting).midBoard == GST_SettingFile.MIDBOARD.CUSTOM) {
					String board_path = ((GST_SettingFile) Setting).boardPath;
					// A custom board is prefixed with its file name as the first field.
					board.append(Paths.get(board_path).getFileName().toString());
					board.append(",");
					board.append(readMidBoard(board_path));
				} else if (((GST_SettingFile) Setting).midBoard == GST_SettingFile.MIDBOARD.YES) {
					return "";
				}
			}
		} catch (Exception e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
			Message.printError(e.getMessage());
			Message.printError("#CUSTOM BOARD PATH: %s", ((GST_SettingFile) Setting).boardPath);
			throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, e.getMessage());
		}
		if(board.toString().length() <= 0)
			throw new Warning(Warning.Type.BOARD_FILE_EMPTY, "The board file is empty");
		// Drops the comma that every appended field leaves at the end.
		return board.substring(0, board.length() - 1);
	}
	/**
	 * No extra parameters are sent when entering a room.
	 */
	@Override
	protected String getEnterRoomParameter() {
		return "";
	}
	/**
	 * With isTransform, fields 4, 6 and 7 hold enum names; otherwise they hold the numeric codes
	 * from genOpenRoomInfo, and an unknown code leaves the setting unchanged. Fields 5 and 8 to 10
	 * are plain numbers.
	 */
	@Override
	protected void setEnterRoomInfo(List<String> roomInfo, boolean isTransform){
		if(isTransform)
			((GST_SettingFile) this.Setting).midBoard = GST_SettingFile.MIDBOARD.valueOf(roomInfo.get(4));
		else 
			switch(Integer.parseInt(roomInfo.get(4))){
			case 0:
				((GST_SettingFile) this.Setting).midBoard = GST_SettingFile.MIDBOARD.NO;
				break;
			case 1:
				((GST_SettingFile) this.Setting).midBoard = GST_SettingFile.MIDBOARD.CUSTOM;
				break;
			case 2:
				((GST_SettingFile) this.Setting).midBoard = GST_SettingFile.MIDBOARD.YES;
				break;
			}
		this.Setting.repeatTime = Integer.parseInt(roomInfo.get(5));
		if(isTransform)
			((GST_SettingFile) this.Setting).firstMove = GST_SettingFile.FIRSTMOVE.valueOf(roomInfo.get(6));
		else
			switch(Integer.parseInt(roomInfo.get(6))){
			case 1:
				((GST_SettingFile) this.Setting).firstMove = GST_SettingFile.FIRSTMOVE.YES;
				break;
			case 2:
				((GST_SettingFile) this.Setting).firstMove = GST_SettingFile.FIRSTMOVE.NO;
				break;
			}
		if(isTransform)
			((GST_SettingFile) this.Setting).changeFirstMove = GST_SettingFile.CHANGEFIRSTMOVE.valueOf(roomInfo.get(7));
		else
			switch(Integer.parseInt(roomInfo.get(7))){
			case 0:
				((GST_SettingFile) this.Setting).changeFirstMove = GST_SettingFile.CHANGEFIRSTMOVE.NO;
				break;
			case 1:
				((GST_SettingFile) this.Setting).changeFirstMove = GST_SettingFile.CHANGEFIRSTMOVE.YES;
				break;
			}
		((GST_SettingFile) this.Setting).timeLimit = Integer.parseInt(roomInfo.get(8));
		((GST_SettingFile) this.Setting).onePlyTime = Integer.parseInt(roomInfo.get(9));
		((GST_SettingFile) this.Setting).plyShare = Integer.parseInt(roomInfo.get(10));
	}
	/**
	 * 1 for a human seat, 0 for an engine.
	 */
	@Override
	protected int getPlayerKind() {
		return (((GST_SettingFile) this.Setting).connectMode == GST_SettingFile.CONNECTMODE.HUMAN ? 1 : 0);
	}

	/**
	 * Clearing the flags makes any draw-offer listener still waiting drop its result.
	 */
	@Override
	protected void closeGame() {
		this.DOReadStepRunning.setFalse();
		this.DOReadResponseRunning.setFalse();
		if(!isCLI) ((GST_Room) this.room).stopTimer();
	}

	@Override
	protected void stopSearch() {
		if(connect != null) this.connect.stopSearch();	
	}

	@Override
	protected String[] getActionName() {
		return GST_Action.GST_ActionName;
	}
	/**
	 * Returns the chosen room row. The GUI uses a modal dialog. The CLI without play mode shows a
	 * table and reads an index. Play mode waits for the room whose first field is specific_roomID
	 * and closes when that room is not in the list.
	 */
	@Override
	protected List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID) throws Warning{
		List<String> roomInfo = null;
		if(!this.isCLI){
			RoomList roomlist = 
					new RoomList(room, Setting.gametype, new GST_GetRoomList(server, Setting.account));
			roomlist.setLocationRelativeTo(room.getState() == JFrame.ICONIFIED ? null : room);
			roomlist.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			roomInfo = roomlist.getChooseRowInfo();
		}
		else{
			if (!this.isPlay){
				Scanner scanner = new Scanner(System.in);
				try{
					GetRoomList getRoomList = new GST_GetRoomList(server, Setting.account);
					
					while_until_choose_room: while(true){
						ArrayList<String> list = getRoomList.get(Setting.gametype, Setting.account);
						if(list == null || list.size() <= 0){
							Message.printCLI("No available Room. Retry...");
							// An empty list is fetched again after 2.5 s.
							try {TimeUnit.MILLISECONDS.sleep(2500);} catch (InterruptedException e) {}
						}
						if(list != null && list.size() > 0){
							ArrayList<String> edit_list = new ArrayList<>();
							while(list.size() > 0){
								String[] data = list.remove(0).split(",");
								data = getRoomList.changeShowType(data);
								edit_list.add(String.join(",", data));
							}
							String column_names[] = getRoomList.getColumnNames();
							int[] max_length = new int[column_names.length];
							for(int i=0; i<column_names.length; i++){
								int max = column_names[i].length();
								for(int j=0; j<edit_list.size(); j++){
									max = Math.max(edit_list.get(j).split(",")[i].length(), max);
								}
								// Column width is the longest of the header and its cells plus 2;
								// a 4-letter header with a 9-character cell gives 11.
								max_length[i] = max + 2;
							}
							Message.printCLI("");
							Message.printxCLI("| Index |");
							for(int i=0; i<column_names.length; i++){
								Message.printxCLI(StringUtils.center(column_names[i], max_length[i]));
								Message.printxCLI("|");
							}
							Message.printCLI("");
							for(int i=0; i<edit_list.size(); i++){
								Message.printxCLI("|%s|", StringUtils.center(String.valueOf(i+1), 7));
								for(int j=0; j<column_names.length; j++){
									Message.printxCLI(StringUtils.center(edit_list.get(i).split(",")[j], max_length[j]));
									Message.printxCLI("|");
								}
								Message.printCLI("");
							}
							Message.printCLI("");
							while(true){
								try{
									Message.printxCLI("Room Index (%d ~ %d) [-1: reload]: ", 1, edit_list.size());
									String input = scanner.nextLine();
									int index = Integer.parseInt(input);
									// An index in range is checked with checkLegel, and a rejected
									// room shows its reason and asks again. -1 leaves the prompt
									// to fetch the list again; other numbers and input that is not
									// a number ask again.
									if(index <= edit_list.size() && index >= 1){
										List<String> select_room = Arrays.asList(edit_list.get(index - 1).split(","));
										Pair<Boolean, String> pair = getRoomList.checkLegel(select_room);
										if(pair.a){
											roomInfo = select_room;
											break while_until_choose_room;
										}
										else{
											Message.printCLI("ERROR: %s", pair.b);
											continue;
										}
									}
									else if(index == -1)
										break;
								}
								catch(NumberFormatException e){
									continue;
								}
							}
						}
					}
				}
				catch (Warning w){
					Message.printCLI(w.getMessage());
					throw w;
				}
			}
			else{
				GetRoomList getRoomList = new GST_GetRoomList(server, Setting.account);
				ArrayList<String> list;
				// Polls every second until the list is not empty.
				do{
					list = getRoomList.get(Setting.gametype, Setting.account);
					if(list == null || list.size() <= 0) 
						try {TimeUnit.MILLISECONDS.sleep(1000);} catch (InterruptedException e) {}
				} while(list == null || list.size() <= 0);
				for(int i=0; i<list.size(); i++){
					String[] data = list.get(i).split(",");
					if(data[0].equals(String.valueOf(specific_roomID))){
						data = getRoomList.changeShowType(data);
						roomInfo = Arrays.asList(data);
						break;
					}
				}
				// No row matched the requested room, so the client closes and null is returned.
				if (roomInfo == null)
					this.close(null);
			}
		}
		return roomInfo;
	}
	@Override
	protected Contest getContestDialog(Room room, Room_SettingFile roomSetting) {
		return new GST_Contest((GST_SettingFile) Setting, room, roomSetting);
	}
	/**
	 * Reports the last finished series, such as "3W / 1D / 2L", or zeros before any series has
	 * finished.
	 */
	@Override
	protected String getFinishInfo() {
		if(this.LastResult != null)
			return String.format("%dW / %dD / %dL", LastResult[0], LastResult[1], LastResult[2]);
		else
			return "0W / 0D / 0L";
	}

	/**
	 * Six lines describing the seat; the path is empty in human mode. writeBoard places this text
	 * between ### markers.
	 */
	@Override
	protected String getSearchInfo() {
		GST_SettingFile tmp_s = (GST_SettingFile) Setting;
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("Account: %s%n", tmp_s.account));
		sb.append(String.format("Mode: %s%n", tmp_s.connectMode.toString()));
		sb.append(String.format("Path: %s%n", tmp_s.connectMode == GST_SettingFile.CONNECTMODE.HUMAN ? "" : tmp_s.searchPath));
		sb.append(String.format("Arg: %s%n", tmp_s.arg));
		sb.append(String.format("Name: %s%n", this.Search_Name));
		sb.append(String.format("Version: %s%n", this.Search_Version));
		return sb.toString();
	}

	/**
	 * Needs connect to be set, so it is only valid after startSearch.
	 */
	@Override
	protected String getSearchInteractiveLog() {
		return this.connect.getInteractiveLog();
	}

}
