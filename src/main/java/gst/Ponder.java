package gst;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.exception.ExceptionUtils;

class Ponder extends SearchConnect {
	private Socket socket;
	private Process search; //負責與搜尋程式連接的程序
	private Thread readStdin=null, readStderr=null;
	private BufferedReader stdinIS, stderrIS; //讀取搜尋程式STDOUT/STDERR的緩衝區
	private StringBuilder commandLogSB;
	private int playerNum;
	private int color = 2; //Player己方執的顏色;
	private GST_Room room;
	
	/**
	 * The server socket is bound before the child starts so that its port can go on the command
	 * line, and the reader threads start before accept so the child's output is consumed while the
	 * connection is still pending.
	 */
	Ponder(String filePath, String arg, GST_Room room) throws Warning{
		commandLogSB = new StringBuilder();
		this.room = room;
		
		ServerSocket serverSocket = null;
		try {
			// Port 0 lets the system pick a free port, and that number is what the child is given
			// below.
			serverSocket = new ServerSocket(0);
			Message.printInfo("Ponder IP: %s Port: %d", "127.0.0.1", serverSocket.getLocalPort());
			if(room!=null){
				room.changeTitle(String.format("Ponder IP: 127.0.0.1 Port: %d", serverSocket.getLocalPort()));
			}else{
				Message.printCLI(String.format("Ponder IP: 127.0.0.1 Port: %d", serverSocket.getLocalPort()));
			}
		} catch (IOException e) {
			Message.printError("#ERROR CREATE SOCKET");
			Message.printError("Ponder IP: %s", "127.0.0.1");
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, "SOCKET CREATE ERROR");
		}
		
		try {
			List<String> commands = new ArrayList<String>();
			commands.add(filePath);
			Message.printInfo(">> arg: %s", arg);
			// An empty or all-space argument string adds nothing; otherwise runs of spaces
			// collapse first so split yields no empty tokens, e.g. "  -d  3 " becomes "-d 3" and
			// then the two arguments -d and 3.
			if(!arg.matches(" *")){
				String arg_modify = arg.trim().replaceAll(" +", " ");
				commands.addAll(Arrays.asList(arg_modify.split(" ")));
			}
			commands.add("127.0.0.1");
			commands.add(Integer.toString(serverSocket.getLocalPort()));
			
			ProcessBuilder p = new ProcessBuilder(commands);
			// The child runs in its executable's own folder; resolving the path to absolute first
			// means a bare file name still has a parent, the current directory.
			p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());
			Message.printInfo(">> Call Command: %s", String.join(" ", p.command()));
	
			search = p.start();
		} catch (IOException e) {
			Message.printError("#ERROR CALL SEARCH EXE");
			Message.printError("#FilePath: %s", filePath);
			Message.printError("Ponder IP: %s, Port: %d", "127.0.0.1", serverSocket.getLocalPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			// The listener is closed here because the constructor fails and nothing else holds a
			// reference to it.
			try {
				serverSocket.close();
			} catch (IOException e1) {}
			throw new Warning(Warning.Type.SEARCH_NO_FOUND, String.format("CAN NOT FOUND SEARCH%s>>%s", System.getProperty("line.separator"), filePath));
		}
		
		// Each stdout line goes to the room or console and into connect_Info while holding this
		// Ponder's monitor; the loop ends when readLine returns null, as when the child exits or
		// stopSearch closes stdinIS.
		readStdin = new Thread(()-> {
			stdinIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
			String temp = null;
			try {
				while ((temp = stdinIS.readLine()) != null) {
					synchronized (this) {
						if(room!=null){
							room.setConnectInfo(temp); //updata to room~~~
						}else{
							Message.printErrCLI(temp);
						}
						connect_Info.append(String.format("%s%s", temp, System.lineSeparator()));
					}
					
					try{
						// STDOUT_READ_DELAY starts at 0 in SearchConnect, so by default there is
						// no pause between lines.
						Thread.sleep(STDOUT_READ_DELAY);
					} catch (InterruptedException e2) {
						Message.printError(ExceptionUtils.getStackTrace(e2));
					}
				}
				Message.printInfo("Close Search STDOUT Stream");
			} catch (IOException e2) {
				Message.printError("#ERROR PONDER READ STDIN STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e2));
			}
		
		});
		readStdin.setPriority(stdThreadPriority);
		readStdin.start();
		
		readStderr = new Thread(()-> {
			stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
			String temp = null;
			try {
				while ((temp = stderrIS.readLine()) != null) {
					synchronized (this) {
						if(room!=null){
							room.setErrorInfo(temp); //updata to room~~~
						}else{
							Message.printErrCLI(temp);
						}
						error_Info.append(String.format("%s%s", temp, System.lineSeparator()));
					}
					
					try{
						Thread.sleep(STDERR_READ_DELAY);
					} catch (InterruptedException e2) {
						Message.printError(ExceptionUtils.getStackTrace(e2));
					}
				}
				Message.printInfo("Close Search STDERR Stream");
			} catch (IOException e2) {
				Message.printError("#ERROR PONDER READ ERROR STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e2));
			}
		
		});
		readStderr.setPriority(errThreadPriority);
		readStderr.start();
		
		try {
			// No accept timeout is set, so the constructor returns only once the child connects or
			// accept fails; a single connection is taken and the listener is then closed.
			socket = serverSocket.accept();
			serverSocket.close();
			
		} catch (IOException e) {
			Message.printError("#ERROR ACCEPT SOCKET CONNECT");
			Message.printError("#FilePath: %s", filePath);
			Message.printError("Ponder IP: %s, Port: %d", "127.0.0.1", serverSocket.getLocalPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			try {
				serverSocket.close();
			} catch (IOException e1) {}
			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, String.format("CLIENT ACCEPT SEARCH ERROR%s>>IP: 127.0.0.1 Port: %d", System.getProperty("line.separator"), serverSocket.getLocalPort()));
		}
	}
	
	@Override
	protected Packet askMove(String ghostCodeInfo) throws Warning {
		String data;
		
		// Stamping before the send marks which log lines belong to this request; a reply such as
		// "MOV:abc" yields a Move packet with data "abc", while a reply whose first part lacks MOV
		// returns a Packet with nothing set.
		addStamps();
		
		send("MOV?" + ghostCodeInfo + "\r\n");
		
		data = recv();
		String data_split[] = data.split(":");
		Packet p = new Packet();
		// indexOf accepts MOV anywhere in the text before the first colon, not only at its start.
		if(data_split[0].indexOf("MOV") != -1){//is move
			p.setAction(GST_Action.Move);
			p.setData(data_split[1]);
		}
		return p;
	}

	@Override
	protected Packet askSetRed() throws Warning {
		String data;
		
		// Same request/parse pattern as askMove, with SET mapped to SetRed.
		addStamps();
		
		send("SET?" + "\r\n");
		
		data = recv();
		String data_split[] = data.split(":");
		Packet p = new Packet();
		if(data_split[0].indexOf("SET") != -1){//is set
			p.setAction(GST_Action.SetRed);
			p.setData(data_split[1]);
		}
		return p;
	}
	
	@Override
	protected void sendMove(String data, int capturePieceColor, int noEatFlip, int step_time, int total_spent_time, int time, int oppoTime, boolean isLast) throws Warning {
		//Dont need to send for Ponder
	}
	
	@Override
	protected void sendMessage(String data, int capturePieceColor, boolean isMoveAck) throws Warning {
		// Move acknowledgements get one suffix character for the captured piece, 0 a space, 1 R
		// and 2 B; any other color value sends nothing at all.
		if(isMoveAck){
			if(capturePieceColor == 0){
				send(data + " " + "\r\n");
			}else if(capturePieceColor == 1){
				send(data + "R" + "\r\n");
			}else if(capturePieceColor == 2){
				send(data + "B" + "\r\n");
			}
		}else{
			send(data + "\r\n");
		}
	}

	@Override
	protected void setGameInfo(SettingFile setting, String midboard,
			int myTime, int player_times[], Integer step_time[], Integer total_spent_time[]) throws Warning {
		// midboard is comma-separated: temp[41] holds the step count n, the n moves follow from
		// temp[42], temp[42+n] holds the time count m, and the 32 board cells start at 49+n+m.
		// With n=2 and m=3, the board spans 54–85 and the 14 trailing entries span 86–99.
		String temp[] = midboard.split(",");
		StringBuilder sb = new StringBuilder();
		sb.append("/start" + " ");
		
		//upside-down mirror reversion
		int step_size = Integer.parseInt(temp[41]);
		int time_size = Integer.parseInt(temp[42 + step_size]);
		// Rows are written last first, so the board is flipped top to bottom. Each cell code must
		// be 0–17 to index pieceKind.
		for(int i=0; i<8; i++){
			for(int j=0; j<4; j++){
				// For i=0 the row offset is (7-0)*4=28, so the first four letters come from cells
				// 28–31, and the last output row reads cells 0–3.
				sb.append(pieceKind[Integer.parseInt(temp[49 + step_size + time_size + j + (7-i)*4])]);
				sb.append(',');
			}
		}
		
		//append the 14 entries following the board
		for(int i=0; i<14; i++){
			sb.append(temp[49 + step_size + time_size + 32 + i]);
			sb.append(',');
		}
		
		//append history move
		sb.append(step_size);
		sb.append(',');
		// History moves are read from temp[42] onward, one per step, right after their count.
		for(int i=42; i<42+step_size; i++){
			sb.append(temp[i]);
			sb.append(',');
		}
		sb.append(myTime);
		
		// The start line is sent with no "\r\n"; recv still waits for "\r\n" in the reply, which
		// must then equal "/start" exactly once the terminator is stripped.
		send(sb.toString());
		String recv_data = recv();
		if(!recv_data.equals("/start")){
			Message.printError("#ERROR SEARCH START NOT YET");
			Message.printError("#%s", sb.toString());
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR, "RECV DATA NEED REQUIRE \"/start\"");
		}
	}
	
	@Override
	protected void gameStart(int playerNum, boolean firstMove) throws Warning{
		this.playerNum = playerNum;
	}

	/**
	 * Reads 1024-byte chunks, decoded with the platform charset, until the accumulated text has
	 * "\r\n" at an index above 0, so a reply of only "\r\n" keeps reading. Only a trailing "\r\n"
	 * is stripped, and end of stream raises a RuntimeException instead of a Warning, so stopSearch
	 * is not called on that path.
	 */
	private String recv() throws Warning{
		String result = "";
		try {
			InputStream inputStream = socket.getInputStream();
			
			final StringBuilder resultBuilder = new StringBuilder();
		    byte[] buffer = new byte[1024];
		    while(result.indexOf("\r\n") <= 0) {
		        final int len = inputStream.read(buffer);
		        if (len == -1) {
		        	Message.printError("#ERROR SOCKET RECV DATA FROM SEARCH");
		            throw new RuntimeException("channel is not opend.");
		        }
		        resultBuilder.append(new String(buffer, 0, len));

		        result = resultBuilder.toString();       
		    }
		    
		    if(result.endsWith("\r\n")){
		    	result = result.substring(0, result.length()-2);
		    }
		} catch (IOException e) {
			Message.printError("#ERROR SOCKET RECV DATA FROM SEARCH");
			Message.printError("#IP: %s, Port: %d", "127.0.0.1", socket.getPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_RECV_ERROR, "SEARCH RECV DATA ERROR");
		}
		
		Message.printInfo("Ponder Recv: %s", result);
		// Replies go into the transcript with a ">>" prefix, while send logs requests without one,
		// so getInteractiveLog can tell the two directions apart.
		commandLogSB.append(String.format(">>%s%n", result));
		if(room!=null){
			room.setConnectInfo(String.format("[Client Recv: %s]", result));
			room.setInteractiveLog(String.format(">>%s%n", result));
		}else{
			Message.printCLI(String.format("[Client Recv: %s]", result));
		}
		return result;
	}
	
	/**
	 * Callers supply any "\r\n" terminator; the text is written with the platform charset through
	 * a new DataOutputStream each call and flushed at once.
	 */
	private void send(String data) throws Warning{
		Message.printInfo("Ponder Send: %s", data);
		commandLogSB.append(String.format("%s%n", data));
		if(room!=null){
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		}else{
			Message.printCLI(String.format("[Client Send: %s]", data));
		}
		DataOutputStream DOS;
		try {
			DOS = new DataOutputStream(socket.getOutputStream());
			DOS.write(data.getBytes());
			DOS.flush();
		} catch (IOException e) {
			Message.printError("#ERROR SOCKET SEND DATA TO SEARCH");
			Message.printError("#IP: %s, Port: %d", "127.0.0.1", socket.getPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch();
			throw new Warning(Warning.Type.SEARCH_SEND_ERROR, "SEARCH SEND DATA ERROR");
		}
	}
	
	void setColor(int color){
		this.color = color;
	}
	
	@Override
	protected void stopSearch() {
		// Sets finish, then sends "/exit" if the child is alive, ignoring a failed send.
		finish = true;
		
		if(search != null && search.isAlive()){
			try {
				send("/exit");
			} catch (Warning e) {}
		}
		
		// The timer is a daemon, so it never keeps the JVM alive; if the child is still running
		// 500 ms later it is force-killed, which also ends the waitFor below.
		Timer wait_for_close = new Timer(true);
		wait_for_close.schedule( new TimerTask() {
		@Override
		public void run() {
			if(search != null && search.isAlive()){
				try {
					search.destroyForcibly().waitFor();
				} catch (InterruptedException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
			}
		}
		} , 500L);
		
		if(search != null && search.isAlive()){
			try {
				search.waitFor();
			} catch (InterruptedException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		
		// Closing the socket and then the readers makes the reader threads' readLine calls end,
		// which stops their loops.
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		
		// stdinIS is created inside the reader thread, so it may still be null if that thread has
		// not run yet even though readStdin exists.
		if(readStdin != null && stdinIS != null){
			try {
				stdinIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
		
		if(readStderr != null && stderrIS != null){
			try {
				stderrIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	@Override
	protected String getInteractiveLog() {
		return commandLogSB.toString();
	}
}
