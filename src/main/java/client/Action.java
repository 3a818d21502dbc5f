/*
 * Fixed short codes that tag every Packet sent to or received from the server. A request and its
 * answer carry the same code. ActionName gives the printed name that Game.logPacket falls back on
 * when the game's own name table has none for a code.
 */
package client;

/**
 * The framework's action codes, 0 to 21; a game numbers its own from 22 up. A request and its
 * answer carry the same code.
 */
public class Action {
	// Nothing: the server ignores it
	public static final short Nothing = 0;
	// account,password,gametype -> "1" or an Error
	public static final short Login = 1;
	public static final short Logout = 2;
	// room info \n player kind \n initial board -> room ID
	public static final short OpenRoom = 3;
	// room ID \n player kind \n parameter -> "1"
	public static final short EnterRoom = 4;
	// gametype,account -> one row a line
	public static final short RoomList = 5;
	// gametype \n player kind -> "1"
	public static final short JoinContest = 6;
	/**
	 * Game.leaveContest sends it with empty data; the contest window's Stop button calls that
	 * method.
	 */
	public static final short LeaveContest = 7;
	// the server assigns a contest room: its raw row
	public static final short ContestRoom = 8;
	/**
	 * Game.close sends it with empty data as its last message to the server, and ignores a failed
	 * send.
	 */
	public static final short LeaveRoom = 9;
	// the server refuses a request: its reason
	public static final short Error = 10;

	/**
	 * Index is the code; codes 11 to 21 are not used.
	 */
	public static final String[] ActionName = new String[] {
			"Nothing", "Login", "Logout", "OpenRoom", "EnterRoom", "RoomList", "JoinContest",
			"LeaveContest", "ContestRoom", "LeaveRoom", "Error", "", "", "", "", "", "", "", "", "", "", ""
	};
}
