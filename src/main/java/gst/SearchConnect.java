/*
 * Base for search connections: holds the piece-letter table, the stdout and stderr text logs that
 * subclass reader threads fill, per-request stamps of those logs' line counts, and read delays and
 * thread priorities. Subclasses implement the protocol methods, call addStamps before each
 * request, and getStdoutStamps and getStderrStamps render the stamps as text.
 */
package gst;

import client.Packet;
import client.SettingFile;
import client.Warning;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class SearchConnect {
	
	/**
	 * Cell codes map here by index: 0 is '-', 1–8 'A'–'H', 9 'X', 10–17 'a'–'h'; a code outside
	 * 0–17 throws.
	 */
	final char pieceKind[] = {'-', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'X', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h'};
	
	protected long STDOUT_READ_DELAY = 0;
	protected long STDERR_READ_DELAY = 0;
	protected long STDOUT_READ_DELAY_INC = 50;
	protected ArrayList<Integer> stdout_stamp = new ArrayList<Integer>();
	protected ArrayList<Integer> stderr_stamp = new ArrayList<Integer>();
	
	/**
	 * Each lock guards its stamp list: addStamps takes both write locks, and each getter takes one
	 * read lock and also synchronizes on the list.
	 */
	protected ReadWriteLock stdout_lock = new ReentrantReadWriteLock();
	protected ReadWriteLock stderr_lock = new ReentrantReadWriteLock();
	protected StringBuilder connect_Info = new StringBuilder();
	protected StringBuilder error_Info = new StringBuilder();
	protected boolean finish = false;
	
	/**
	 * Reader threads run two steps above normal priority, i.e. 7.
	 */
	protected static int stdThreadPriority = Thread.NORM_PRIORITY+2;
	protected static int errThreadPriority = Thread.NORM_PRIORITY+2;

	protected abstract Packet askMove(String ghostCodeInfo) throws Warning;
	protected abstract Packet askSetRed() throws Warning;
	protected abstract void sendMove(String data, int capturePieceColor, int noEatFlip, int step_time, int total_spent_time, int time, int oppoTime, boolean isLast) throws Warning;
	protected abstract void sendMessage(String data, int capturePieceColor, boolean isMoveAck) throws Warning;
	protected abstract void setGameInfo(SettingFile setting, String midboard, int myTime, int[] player_times, Integer step_time[], Integer total_spent_time[]) throws Warning;
	protected abstract void gameStart(int playerNum, boolean firstMove) throws Warning;
	protected abstract void stopSearch();
	protected abstract String getInteractiveLog();
	
	String getConnectInfo(){
		return connect_Info.toString();
	}
	
	String getErrorInfo(){
		return error_Info.toString();
	}
	
	/**
	 * Marks where a request starts: each stamp list takes the current line count of its own log,
	 * stdout or stderr, before the request is sent. "a\nb\r\nc" counts 3, a trailing line break
	 * adds nothing, and an empty log counts 1, since splitting "" yields one element.
	 */
	protected void addStamps(){
		stdout_lock.writeLock().lock();
		stderr_lock.writeLock().lock();
		stdout_stamp.add(getConnectInfo().split("\r\n|\r|\n").length);
		stderr_stamp.add(getErrorInfo().split("\r\n|\r|\n").length);
		stdout_lock.writeLock().unlock();
		stderr_lock.writeLock().unlock();
	}
	
	/**
	 * Renders "# ", each stamp followed by a space, then "#"; stamps 1 and 4 give "# 1 4 #", and
	 * no stamps give "# #".
	 */
	protected String getStdoutStamps(){
		stdout_lock.readLock().lock();
		StringBuilder sb = new StringBuilder();
		sb.append("# ");
		synchronized(stdout_stamp){
			for(int index : stdout_stamp){
				sb.append(index);
				sb.append(' ');
			}
		}
		sb.append("#");
		stdout_lock.readLock().unlock();
		return sb.toString();
	}
	
	protected String getStderrStamps(){
		stderr_lock.readLock().lock();
		StringBuilder sb = new StringBuilder();
		sb.append("# ");
		synchronized(stderr_stamp){
			for(int index : stderr_stamp){
				sb.append(index);
				sb.append(' ');
			}
		}
		sb.append("#");
		stderr_lock.readLock().unlock();
		return sb.toString();
	}
}
