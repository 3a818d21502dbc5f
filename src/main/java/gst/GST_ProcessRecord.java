/*
 * Keeps the running record of one game round and writes it as a plain-text temp file in a folder
 * shared by every instance. The constructor rebuilds the state from a comma-separated snapshot: 36
 * board cells, four remaining-piece counts, a start flag, then length-prefixed lists of moves,
 * eats and timestamps. addData, setColor and the two timestamp methods then extend or adjust that
 * state. Each writeTempFile call rewrites the whole file from it, and deleteTempFile removes it.
 * setDir must run before either file method, since both build the path from the static dir.
 */
package gst;

import client.Message;
import client.ProcessRecord;
import client.SettingFile;
import client.Warning;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

class GST_ProcessRecord extends ProcessRecord {
  private String fileName;
  /**
   * Static, so setDir on any instance changes the folder that every record writes to and deletes
   * from.
   */
  private static String dir;
  private String playerName;
  private String oppoPlayerName;
  private String[] board;
  private int[] remain_chess;
  private int timeLimit; // 思考時間
  private int gameStarted;
  private String start_time;
  private ArrayList<String> moves = new ArrayList<String>();
  private ArrayList<Long> times = new ArrayList<Long>();
  private ArrayList<Integer> eats = new ArrayList<Integer>();
  private String searchInfo;		// 搜尋及評估資訊

  GST_ProcessRecord(int round, String midBoard, String searchInfo, SettingFile setting) {
    // Each round gets its own file name, e.g. round 3 gives "3 temp.txt".
    fileName = String.format("%d temp.txt", round);
    timeLimit = ((GST_SettingFile) setting).timeLimit;
    this.searchInfo = searchInfo;

    String[] temp = midBoard.split(",");
    board = new String[36];
    // Cell codes 0 to 5 index this table, so code 4 becomes "r". A code outside 0..5 throws
    // ArrayIndexOutOfBoundsException.
    char[] kind = new char[] {'-', 'R', 'B', 'X', 'r', 'b'};
    for (int i = 0; i < 36; i++) {
      board[i] = String.valueOf(kind[Integer.parseInt(temp[i])]);
    }

    remain_chess = new int[4];
    for (int i = 0; i < 4; i++) {
      remain_chess[i] = Integer.parseInt(temp[36 + i]);
    }

    gameStarted = Integer.parseInt(temp[40]);

    // Each list is prefixed by its length, so later offsets shift. With 2 moves, the eats count
    // sits at index 44 and the first eat at 45. With 1 eat, the times count is then at 46.
    int step_size = Integer.parseInt(temp[41]);
    for (int i = 0; i < step_size; i++) moves.add(temp[42 + i]);

    int eats_size = Integer.parseInt(temp[42 + step_size]);
    for (int i = 0; i < eats_size; i++)
      eats.add(Integer.parseInt(temp[43 + step_size + i]));

    int time_size = Integer.parseInt(temp[43 + step_size + eats_size]);
    for (int i = 0; i < time_size; i++)
      times.add(Long.parseLong(temp[44 + step_size + eats_size + i]));

		final Date now = new Date();
		// K gives hours 0-11, so noon prints as 0, and minutes take two digits; the am/pm strings
		// are forced to lowercase.
		final SimpleDateFormat format = new SimpleDateFormat("K:mma MMM d, y",  Locale.ENGLISH);
		final DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
		symbols.setAmPmStrings(new String[]{"am", "pm"});
		format.setDateFormatSymbols(symbols);
		start_time = format.format(now);
  }

  @Override
  public synchronized void deleteTempFile() {
    new File(String.format("%s%s%s", dir, File.separator, fileName)).delete();
  }

  void setPlayerName(String playerName, String oppoPlayerName) {
    this.playerName = playerName;
    this.oppoPlayerName = oppoPlayerName;
  }
  
  /**
   * Stores the first two comma fields as one move that still contains the comma. Field 7 is always
   * appended as a timestamp. When isFirst is true, field 6 goes in before it, so the times list
   * grows by two instead of one.
   */
  void addData(String data, boolean isFirst) throws Warning {
    String[] move = data.split(",");
    moves.add(move[0] + "," + move[1]);
    if (isFirst) {
      times.add(Long.parseLong(move[6]));
      times.add(Long.parseLong(move[7]));
    } else {
      times.add(Long.parseLong(move[7]));
    }
  }

  void setColor(int color) {
    gameStarted = color;
  }

  synchronized void writeTempFile(String stdout_stamp, String stderr_stamp, String stdout, String stderr) 
  throws Warning {
    // FileWriter truncates, so each call replaces the whole file. The writer is closed on a
    // failure too.
    try (BufferedWriter BW = new BufferedWriter(new FileWriter(String.format("%s%s%s", dir, File.separator, fileName)))) {
      StringBuilder sb = new StringBuilder();
      
      sb.append("This is TEMPORARILY file. You can use it for DEBUG.");
      sb.append(System.getProperty("line.separator"));
      sb.append(String.format("* %s", start_time));
      sb.append(System.getProperty("line.separator"));
      sb.append(String.format("* %s vs %s", playerName, oppoPlayerName));
      sb.append(System.getProperty("line.separator"));
      sb.append('*');
      for (int i = 0; i < 4; i++) {
        sb.append(' ');
        sb.append(remain_chess[i]);
      }
      sb.append(System.getProperty("line.separator"));
      for (int i = 0; i < 6; i++) {
        sb.append('*');
        for (int j = 0; j < 6; j++) {
          sb.append(' ');
          sb.append(board[i * 6 + j]);
        }
        sb.append(System.getProperty("line.separator"));
      }
      sb.append(String.format("* time %d", timeLimit));
      sb.append(System.getProperty("line.separator"));
      // Moves are paired two per line under a round number. For example, i=0 writes "* 1. m0 " and
      // i=1 adds "m1" and a line break. An odd last move ends its line right after the trailing
      // space.
      for (int i = 0; i < moves.size(); i++) {
        if (i % 2 == 0) 
          sb.append(String.format("* %d. ", i / 2 + 1));
        sb.append(moves.get(i));
        if (i % 2 == 0) 
          sb.append(' ');
        if (i % 2 == 1 || i == moves.size() - 1)
          sb.append(System.getProperty("line.separator"));
      }
      if (moves.size() > 0) {
        sb.append("* Comment 0 0");
        sb.append(System.getProperty("line.separator"));
      }
      // Timestamps are numbered from 0 and carry no leading asterisk, unlike the header lines
      // above.
      for (int i = 0; i < times.size(); i++) {
        sb.append(String.format("%d. ", i));
        sb.append(times.get(i));
        sb.append(System.getProperty("line.separator"));
      }
      sb.append(System.getProperty("line.separator"));
      
      BW.write(sb.toString());
      BW.write(stdout_stamp);
      BW.write(System.getProperty("line.separator"));
      BW.write(stdout);
      BW.write(System.getProperty("line.separator"));
      BW.write(stderr_stamp);
      BW.write(System.getProperty("line.separator"));
      BW.write(stderr);
      BW.write(System.getProperty("line.separator"));
      BW.write("###");
      BW.write(System.getProperty("line.separator"));
      // searchInfo sits between two ### markers. No line break is added after it, so the closing
      // ### shares its last line unless searchInfo ends with one.
      BW.write(searchInfo);
      BW.write("###");
      BW.write(System.getProperty("line.separator"));
      
      BW.flush();
    } catch (IOException e) {
      Message.printError("ERROR: WRITE TEMP BOARD TXT");
      Message.printError("BOARDNAME: %s\n", fileName);
      Message.printError(ExceptionUtils.getStackTrace(e));
      throw new Warning(Warning.Type.WRITE_FILE_ERROR, "WRITE TEMP BOARD TXT ERROR");
    }
  }

  void setDir(String dir) {
    GST_ProcessRecord.dir = dir;
  }

  /**
   * Drops the last timestamp and moves every earlier one by the gap between firstTime and that
   * dropped value. For example, times [100,150,200] with firstTime 500 gives diff 300 and the list
   * [400,450]. An empty list throws IndexOutOfBoundsException.
   */
  void modifyTimeStamp(long firstTime) {
    long diff_time = firstTime - times.get(times.size() - 1);
    times.remove(times.size() - 1);
    // 修改timeStamp
    for (int i = 0; i < times.size(); i++) times.set(i, times.get(i) + diff_time); 
  }

  /**
   * Shifts timestamps forward only, so that the last one matches lastTimeStamp when it was behind.
   * For example, a last value of 200 with lastTimeStamp 250 adds 50 to each entry. If the last
   * value is already 250 or later, nothing changes.
   */
  void shiftTimeStamp(long lastTimeStamp) {
    long diff_time = lastTimeStamp - times.get(times.size() - 1);
    if (diff_time > 0) {
      for (int i = 0; i < times.size(); i++) {
        times.set(i, times.get(i) + diff_time); 
      }
      
    }
  }
}
