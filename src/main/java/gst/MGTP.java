/*
 * Runs an external search program as a child process and talks to it in text lines: commands go to
 * its standard input, while two background threads read its standard output and standard error,
 * echo each line to the room or console, and append it to shared logs. Output lines containing MOV
 * or SET are handed to callers through the reply field, using the stdout thread object as the
 * monitor that recv waits on. The constructor must run first; askMove and askSetRed then pair a
 * send with a blocking recv, and stopSearch ends the process and both readers.
 */
package gst;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

class MGTP extends SearchConnect{
	private Process Search;
	private String filePath;
	private Thread readStdin = null;
	private Thread readStderr = null;
	private BufferedReader stdinIS;
	private BufferedReader stderrIS;
	private StringBuilder commandLogSB;
	private int color;
	private String reply = "";
	private boolean replyResult;
	private boolean isAlive = true;
	private int playerNum;
	private GST_Room room;

	MGTP(String filePath, String arg, GST_Room room) throws Warning{
		this.filePath = filePath;
		this.color = 2;
		commandLogSB = new StringBuilder();
		this.room = room;
		try {
			List<String> commands = new ArrayList<>();
			commands.add(this.filePath);
			// An empty or all-space argument adds nothing; otherwise runs of spaces collapse, so "
			// -d   3 " becomes "-d 3" and then the two arguments "-d" and "3".
			if(!arg.matches(" *")) {
				String arg_modify = arg.trim().replaceAll(" +", " ");
				commands.addAll(Arrays.asList(arg_modify.split(" ")));
			}
			ProcessBuilder p = new ProcessBuilder(commands);
			// The working directory is the folder holding the executable, so relative paths the
			// program opens resolve beside it.
			p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());
			Message.printInfo(">> Call Command: %s", String.join(" ", p.command()));
			Search = p.start();
		} catch(IOException e) {
			Message.printError("ERROR: START SEARCH IN MGTP");
			Message.printError("FilePath: %s\n",filePath);
			Message.printError(ExceptionUtils.getStackTrace(e));
			// Each step of stopSearch checks for null, so calling it here, before the process and
			// threads exist, is tolerated.
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, "CONNECT TO SEARCH ERROR" + System.getProperty("line.separator") + ">>" + filePath);
		}
		
		readStdin = new Thread(() -> {
			stdinIS = new BufferedReader(new InputStreamReader(Search.getInputStream()));
			String temp = null;
			try {
				while (!finish && Search.isAlive()) {
					// ready() is polled instead of blocking in readLine, so finish can be noticed
					// while the program is silent; the first idle pass after a line only sets the
					// delay, and later passes sleep for it.
					while (!finish && !stdinIS.ready()) {
						if (Search.isAlive()) {
							if (STDOUT_READ_DELAY != 0) {
								try {
									Thread.sleep(STDOUT_READ_DELAY);
								} catch (InterruptedException e1) {
									Message.printError(ExceptionUtils.getStackTrace(e1));
								}
							} else {
								STDOUT_READ_DELAY = STDOUT_READ_DELAY_INC;
							}
						} else {
							// If the process dies while idle, recv is woken with isAlive false so
							// it throws instead of waiting forever.
							synchronized (readStdin) {
								isAlive = false; // 讓等待stdin的程式可以繼續執行
								readStdin.notify();
							}
							break;
						}
					}
					if(!isAlive || finish) {
						break;
					}else {
						temp = stdinIS.readLine();
						if (temp == null || finish) {
							break;
						}
						STDOUT_READ_DELAY = 0;
						// Inside the lambda this is the MGTP instance, the same lock the stderr
						// thread takes, so the two streams never append to the logs at the same
						// moment.
						synchronized (this) {
							// A match anywhere in the line counts, and a newer matching line
							// replaces a reply recv has not yet taken.
							if(temp.indexOf("MOV") != -1 || temp.indexOf("SET") != -1) {
								synchronized (readStdin) {
									reply = temp;
									replyResult = true;
									readStdin.notify();
								}
							}
							if(room != null)
								room.setConnectInfo(temp);
							else
								Message.printCLI(temp);
							connect_Info.append(String.format("%s%s", temp, System.lineSeparator()));
						}
					}
				}
				// 用同步的原因，以防此執行緒完成而stdin仍再等候
				synchronized(readStdin) {
					isAlive = false; 
					readStdin.notify();
				}
				Message.printInfo("Close Search STDOUT Stream");
			} catch (IOException e1) {
				Message.printError("#ERROR MGTP READ STDIN STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e1));
			}
		});
		readStdin.start();
		
		readStderr = new Thread(() -> {
			stderrIS = new BufferedReader(new InputStreamReader(Search.getErrorStream()));
			String temp = null;
			try {
				// readLine blocks here, so finish is only checked between error lines.
				while (!finish && (temp = stderrIS.readLine()) != null) {
					synchronized (this) {
						if(room != null)
							room.setErrorInfo(temp);
						else
							Message.printErrCLI(temp);
						error_Info.append(String.format("%s%s", temp, System.lineSeparator()));
					}
					if (STDERR_READ_DELAY != 0) {
						try {
							Thread.sleep(STDERR_READ_DELAY);
						} catch (InterruptedException e1) {
							Message.printError(ExceptionUtils.getStackTrace(e1));
						}
					}
				}
				Message.printInfo("Close Search STDERR Stream");
			} catch (IOException e1) {
				Message.printError("#ERROR MGTP READ ERROR STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e1));
			}
		});
		readStderr.start();
	}
	
	@Override
	protected Packet askMove(String ghostCodeInfo) throws Warning {
		addStamps();
		send("MOV?" + ghostCodeInfo + "\r\n");
		String data = recv();
		// A reply such as "MOV:abc" splits into "MOV" and "abc", and "abc" becomes the packet
		// data; without MOV in the first part the packet is returned with no action set.
		String[] data_split = data.split(":");
		Packet p = new Packet();
		if(data_split[0].indexOf("MOV") != -1) {
			p.setAction(GST_Action.Move);
			p.setData(data_split[1]);
		}
		return p;
	}
	
	@Override
	protected void sendMove(String data, int capturePieceColor, int noEatFlip, int step_time, int total_spent_time, int time, int oppoTime, boolean isLast) throws Warning {
		// Color 0, 1 and 2 map to "OK " (trailing space), "OKR" and "OKB", keeping each
		// acknowledgement three characters; any other value sends nothing.
		if(capturePieceColor == 0) 
			send("OK \r\n");
		else if(capturePieceColor == 1) 
			send("OKR\r\n");
		else if(capturePieceColor == 2) 
			send("OKB\r\n");
	}
	
	@Override
	protected void sendMessage(String data, int capturePieceColor, boolean isMoveAck) throws Warning {
		// Move acknowledgements get the same one-character suffix as sendMove; other messages go
		// out unchanged.
		if(isMoveAck) {
			if(capturePieceColor == 0) 
				send(data + " \r\n");
			else if(capturePieceColor == 1) 
				send(data + "R\r\n");
			else if(capturePieceColor == 2) 
				send(data + "B\r\n");
		}
		else {
			send(data + "\r\n");
		}
	}
	
	@Override
	protected Packet askSetRed() throws Warning {
		addStamps();
		send("SET?\r\n");
		String data = recv();
		String[] data_split = data.split(":");
		Packet p = new Packet();
		if(data_split[0].indexOf("SET") != -1) {
			p.setAction(GST_Action.SetRed);
			p.setData(data_split[1]);
		}
		return p;
	}
	
	@Override
	protected void setGameInfo(SettingFile setting, String midboard, int myTime, int[] player_times, Integer[] step_time, Integer[] total_spent_time) throws Warning {
	}
	
	@Override
	protected void gameStart(int playerNum, boolean firstMove) throws Warning {
		this.playerNum = playerNum;
	}
	

	@Override
	protected void stopSearch() {
		finish = true;
		// The program is asked to quit with /exit first and only killed, with a wait for it to
		// end, if it is still running.
		if(Search != null && Search.isAlive()) {
			try {
				send("/exit");
			} catch (Warning e) {}
		}
		if(Search != null && Search.isAlive()) {
			try {
				Search.destroyForcibly().waitFor();
			} catch (InterruptedException e) {}
		}
		// Interrupting and closing the reader unblocks a thread waiting on the stream so it can
		// finish.
		if(readStdin != null && readStdin.isAlive()) {
			readStdin.interrupt();
			try {
				stdinIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		if(readStderr != null && readStderr.isAlive()) {
			readStderr.interrupt();
			try {
				stderrIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	private void send(String data) throws Warning {
		Message.printInfo("MGTP Send: %s", data);
		commandLogSB.append(String.format("%s%n", data));
		if(room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		}
		else
			Message.printCLI(String.format("[Client Send: %s]", data));
		// Clearing reply before writing makes recv wait for a fresh answer instead of returning
		// the previous one.
		reply = "";
		try {
			// A new writer wraps the same stream on each call and is flushed rather than closed,
			// since closing it would also close the program's standard input.
			BufferedWriter BW = new BufferedWriter(
					new OutputStreamWriter(Search.getOutputStream()));
			BW.write(data);
			// Callers already end data with "\r\n", so the program also receives the platform line
			// separator after it.
			BW.write(System.getProperty("line.separator"));
			BW.flush();
		} catch (IOException e){
			Message.printError("#ERROR STDOUT SEND DATA TO SEARCH");
			Message.printError("FilePath: %s\n",filePath);
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_SEND_ERROR, "STDOUT SEND DATA TO SEARCH ERROR");
		}
	}

	private String recv() throws Warning {
		Message.printInfo("Entering recv method");
		try {
			synchronized (readStdin) {
				// The loop re-checks after each wake-up and ends once a reply has arrived or the
				// stdout reader has marked the process dead.
				while (reply.length() <= 0 && isAlive) {
					readStdin.wait();
				}
			}
		}catch (InterruptedException e) {
			Message.printError("#ERROR STDIN RECV DATA FROM SEARCH");
			Message.printError("FilePath: %s\n",filePath);
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_RECV_ERROR, "STDIN RECV DATA FROM SEARCH ERROR");
		}
		Message.printInfo("MGTP Recv: %s", reply);
		commandLogSB.append(String.format(">>%s%n", reply));
		if(room != null) {
			room.setConnectInfo(String.format("[Client Recv: %s]", reply));
			room.setInteractiveLog(String.format(">>%s%n", reply));
		}
		else
			Message.printCLI(String.format("[Client Recv: %s]", reply));
		// The reply is logged first, so the transcript shows what was pending when the program
		// closed, and then the failure is raised.
		if (!isAlive) {
			Message.printError("#ERROR SEARCH CLOSE");
			Message.printError("FilePath: %s\n",filePath);
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_NO_RESPONSE, "SEARCH CLOSE ERROR");
		}
		if(reply.endsWith("\r\n")) {
			reply = reply.substring(0, reply.length() - 2);
		}
		return reply;
	}
	
	void setColor(int color) {
		this.color = color;
	}
	
	@Override
	protected String getInteractiveLog() {
		return commandLogSB.toString();
	}

}
