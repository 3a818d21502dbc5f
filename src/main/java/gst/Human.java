/*
 * Acts as the human side of a game by driving a GST_Board that relays text commands to and from a
 * board front end. The constructor starts the board and blocks until the board notifies its own
 * monitor. askMove, askSetRed, askDrawOffer and listenDrawOfferStep send a command
 * (listenDrawOfferStep only listens), then poll board.recv with a short timeout. Each turns the
 * first meaningful reply into a Packet, or returns null when waiting should stop. gameStart must
 * run before askMove or sendMove, which read playerNum. setisFinish must run before askMove or
 * askSetRed, whose timeout path reads isFinish.
 */
package gst;

import client.Message;
import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import org.apache.commons.lang3.exception.ExceptionUtils;

class Human extends SearchConnect {
  private GST_Board board;
  private String color;
  private int playerNum;
  private boolean oppoIsHuman; // 是否對手是human
  private boolean isLocal;
  private BooleanHolder isFinish = null;
  /**
   * This is the timeout for each polling recv. A WEBSERVER_RECV_TIMEOUT Warning only triggers a
   * check of the stop flag and another wait.
   */
  private final int TIMEOUT = 50;

  Human(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode, Room_SettingFile.BoardDisconnectAutoRestart restart,
   GST_Room room, GST_Game game, boolean isLocal, boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
    board = new GST_Board(type, startMode, restart, room, game, isCLI, isPlay, needCloseWeb);
    board.start();
    Message.printInfo(">> Wait for Board connecting");
    // Blocks until the board calls notify on itself. An interrupt or other exception is swallowed,
    // so construction then goes on as if connected.
    synchronized (board) { try { board.wait(); } catch (Exception e) {} }
    Message.printInfo(">> Board connected");
    this.isLocal = isLocal;
    color = "unknown";
  }

  @Override
  protected Packet askMove(String ghostCodeInfo) throws Warning {
    // The outer loop re-sends genmove each time the inner loop breaks. So a declined draw offer, a
    // refused abort or an unrecognised reply makes the board be asked again.
    while (true) {
      board.send(String.format("genmove %d", playerNum));
      String result = "";
      while (true) {
        try {
          result = board.recv(TIMEOUT);
        } catch (Warning w) {
          switch (w.getType()) {
            case WEBSERVER_RECV_TIMEOUT:
              // Timeouts keep waiting until the shared isFinish flag turns true. Any other Warning
              // ends the request with null.
              if (isFinish.getValue()) return null;
              break;
            default:
              Message.printError(ExceptionUtils.getStackTrace(w));
              return null;
          }
        }
        // result is still "" after a timeout, because every non-empty reply returns or breaks, so
        // this sends the loop back to recv.
        if (result.equals("")) continue;
        
        Packet p = new Packet();

        if (result.contains("MOV:")) { // 下一步
          p.setAction(GST_Action.Move);
          // Only the text between the first and second colon is kept, e.g. "MOV:a,b" gives "a,b".
          p.setData(result.split(":")[1]);
          return p;
        } else if (result.contains("resign")) {	// 認輸
          p.setAction(GST_Action.Resign);
          return p;
        } else if (result.contains("drawOffer")) {	// 和棋
          // 對手是人類且非本機棋手，轉送和棋請求
          if (oppoIsHuman && !isLocal) {
            p.setAction(GST_Action.DrawOffer);
            return p;
          } else {
            sendCommandResult("drawOffer", 0);
            break;
          }
        } else if (result.contains("abort")) {	// 中止對戰
          // Only a local player may abort. A remote one is answered with "abort 0" and asked for a
          // move again.
          if (isLocal) {
            p.setAction(GST_Action.Abort);
            return p;
          } else {
            sendCommandResult("abort", 0);
            break;
          }
        } 
        // 其他回應：重新要求下一步
        break;
      }
    }
  }
  
    // 傳送 "set" 並等待棋盤回傳 SET 結果
    @Override
	protected Packet askSetRed() throws Warning {
      board.send("set");
      String result = "";
      while (true) {
        try {
          result = board.recv(TIMEOUT);
        } catch (Warning w) {
          switch (w.getType()) {
            case WEBSERVER_RECV_TIMEOUT:
              if (isFinish.getValue()) return null;
              break;
            default:
              Message.printError(ExceptionUtils.getStackTrace(w));
              return null;
          }
        }
        // Replies whose text before the first colon is not SET are ignored, and "set" is not sent
        // again. The trailing CRLF is stripped so it does not end up in the packet data.
        if (result.split(":")[0].equals("SET")) {
          if (result.endsWith("\r\n")) result = result.substring(0, result.length() - 2);
          break;
        }
      }
      Packet p = new Packet();
      p.setAction(GST_Action.SetRed);
      p.setData(result.split(":")[1]);
      return p;
    }

  @Override
  protected void sendMove(String data, int capturePieceColor, int noEatFlip, int step_time,
    int total_spent_time, int time, int oppoTime, boolean isLast) throws Warning {
    // The first two comma fields travel as one space-separated move. Field 5 is compared with
    // playerNum: when they differ, time is passed, otherwise oppoTime.
    String[] split_data = data.split(",");
    board.sendMove(split_data[0] + " " + split_data[1], capturePieceColor, noEatFlip, step_time,
     total_spent_time, playerNum != Integer.parseInt(split_data[5]) ? time : oppoTime);
  }

  @Override
  protected void sendMessage(String data, int capturePieceColor, boolean isMoveAck) throws Warning {
    // Only data is forwarded. The capture color and the ack flag are not sent to the board.
    board.send(data);
  }
  /**
   * @brief
   *   傳遞遊戲結果給網路伺服器。
   * @param result
   *   遊戲結果。
   */
  void sendGameResult(String result) throws Warning {
    this.board.sendResult(result);
  }

  /**
   * @brief
   *   傳遞雙方棋手名稱。
   * @param first_move_name
   *   原本先攻方名稱。
   * @param second_move_name
   *   原本後攻方名稱。
   */
  void setPlayerName(String first_move_name, String second_move_name) {
    board.sendPlayerName(first_move_name, second_move_name);
  }

  Packet askDrawOffer(BooleanHolder semaphore) throws Warning {
    board.send("drawOffer");
    String result = "";
    while (true) {
      try {
        result = board.recv(TIMEOUT);
      } catch (Warning w) {
        switch (w.getType()) {
          case WEBSERVER_RECV_TIMEOUT:
            // The semaphore works the opposite way to isFinish: waiting continues while it is true
            // and ends with null once it turns false.
            if (!semaphore.getValue()) return null;
            break;
          default:
            Message.printError(ExceptionUtils.getStackTrace(w));
            return null;
        }
      }
      if (!result.equals("")) break;
    }
    Message.printInfo("Action: %d", GST_Action.DrawOffer);
    // The data is the second space-separated token, e.g. "drawOffer 1" gives "1".
    return new Packet(GST_Action.DrawOffer, result.split(" ")[1]);
  }

  Packet askUndo() throws Warning {
    Packet p = new Packet();
    // Unlike the other requests, this recv has no timeout and nothing is sent first, so it blocks
    // until the board replies.
    String result = board.recv();

    if (result.contains("undo")) {
      if (isLocal) { // 本機棋手，詢問局端
        p.setAction(GST_Action.Undo);
        // Drops the first five characters and turns spaces into commas, e.g. "undo 3 4" becomes
        // "3,4".
        p.setData(String.join(",", result.substring(5).split(" ")));
        return p;
      } else {  // 遠端棋手，拒絕
        sendCommandResult("undo", 0);
      }
    }
    // A refused undo, or any reply without "undo", returns a packet with no action set.
    return p;
  }
  
  // 和棋提議期間等待棋盤回傳
  Packet listenDrawOfferStep(BooleanHolder semaphore) throws Warning {
    String result = "";
    while (true) {      
      try {
        result = board.recv(TIMEOUT);
      } catch (Warning w) {
        switch (w.getType()) {
          case WEBSERVER_RECV_TIMEOUT:
            if (!semaphore.getValue()) return null;
            break;
          default:
            Message.printError(ExceptionUtils.getStackTrace(w));
            return null;
        }
      }
      if (!result.equals(""))
        break;
    }
    Packet p = new Packet();
    // Any other reply, such as a draw answer, returns a packet with no action and no data.
    if (result.contains("MOV")) { // 下一步
      p.setAction(GST_Action.Move);
      p.setData(result.split(":")[1]);
    }
    // Any other reply, such as a draw answer, returns a packet with no action and no data.
    return p;
  }



  /**
   * @brief
   *   傳遞回復命令執行結果的結果。
   * @param type
   *   String，欲回復的命令名字。
   * @param result
   *   int，欲回復的命令執行結果。
   */
  void sendCommandResult(String type, int result) throws Warning {
    board.send(String.format("%s %d", type, result));
  }

  @Override
  protected void setGameInfo(SettingFile setting, String midboard, int myTime, int[] player_times, Integer[] step_time,
      Integer[] total_spent_time) throws Warning {
        // Only the snapshot and the time arrays are forwarded, with 0 as the last argument.
        // setting and myTime are not passed on.
        board.sendInitBoard(midboard, step_time, total_spent_time, player_times, 0);
	}

	@Override
  protected void gameStart(int playerNum, boolean firstMove) throws Warning {
    this.playerNum = playerNum;
  }
  
  @Override
  protected void stopSearch() {
    finish = true;
    board.stopWebServer();
  }

  @Override
  protected String getInteractiveLog() {
    return "";
  }

  void restartBoard() throws Warning {
    board.restartBoard();
  }

  void setColor(int color) {
    // Any code other than 0, 1 or 2 leaves the previous color unchanged.
    switch (color) {
     case 0:
       this.color = "0";
       break;
     case 1:
       this.color = "1";
       break;
     case 2:
       this.color = "unknown";
       break;     
    }
  }

  void setOppoisHuman(boolean isHuman) {
    oppoIsHuman = isHuman;
  }

  void setisFinish(BooleanHolder isFinish) {
    this.isFinish = isFinish;
  }

  /**
   * Later commands go to the new board. The old one is not stopped here.
   */
  void resetBoard(GST_Board new_board) {
    board = new_board;
  }
}
