/*
 * Numeric action codes for this game's workspace and board messages, added to those inherited from
 * Action, plus a printable name table for them.
 */
package gst;

import client.Action;

public class GST_Action extends Action {
	// Workspace
	static final short InitialSetting = 22;
	static final short SetRed = 23;
	
	// Board
	static final short InitialBoard = 24;
	static final short GameStart = 25;
	static final short Move = 26;
	static final short GameResult = 27;
	static final short GetBoardEndingRecord = 28;
	static final short GameFinish = 29;
	static final short Resign = 30;
	static final short DrawOffer = 31;
	static final short Abort = 32;
	static final short Undo = 33;
	
	/**
	 * Indexed by code minus 20, so InitialSetting (22) sits at index 2 and Undo (33) at index 13;
	 * the two leading blanks keep that offset aligned.
	 */
	public static final String[] GST_ActionName = new String[] {
			"",
			"",
			"InitialSetting",
			"SetRed",
			"InitialBoard",
			"GameStart",
			"Move",
			"GameResult",
			"GetBoardEndingRecord",
			"GameFinish",
			"Resign",
			"DrawOffer",
			"Abort",
			"Undo"
	};
}
