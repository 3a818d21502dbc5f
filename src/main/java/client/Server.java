/*
 * Wraps one blocking socket to the game server and frames packets in both directions. The
 * constructor connects with a time limit, and login sends the credentials and then waits through
 * request, which reads packets until the wanted action arrives. send is synchronized so packets
 * from different threads do not interleave on the stream, and recv turns every read failure into a
 * Warning.
 */
package client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * The TCP connection to the game server. A packet on the wire is a 2-byte action, a 4-byte length
 * and that many UTF-8 bytes of data.
 */
public class Server {
	public static final int PORT = 18650;
	/**
	 * How long a request waits for its answer before the server counts as not answering.
	 */
	static final int ANSWER_TIMEOUT = 10000;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public Server(String ip, int port) throws Warning {
		try {
			socket = new Socket();
			// The same 10 second limit bounds the connect; any failure is logged and rethrown as
			// SERVER_CONNECT_ERROR.
			socket.connect(new InetSocketAddress(ip, port), ANSWER_TIMEOUT);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			Message.printError("#ERROR CONNECT TO SERVER %s:%d", ip, port);
			throw new Warning(Warning.Type.SERVER_CONNECT_ERROR, String.format("CAN NOT CONNECT TO SERVER %s:%d", ip, port));
		}
		Message.printInfo("Connected to server %s:%d", ip, port);
	}

	public void login(String account, String password, String gametype) throws Warning {
		// The data is the account, password and game type joined by commas, e.g. "a,pw,g".
		send(new Packet(Action.Login, String.join(",", account, password, gametype)));
		Packet p = request(Action.Login);
		// Only the data "1" counts as success; any other answer is put into the LOGIN_ERROR
		// message.
		if (!p.getData().equals("1"))
			throw new Warning(Warning.Type.LOGIN_ERROR, "LOGIN FAILED: " + p.getData());
	}

	/**
	 * Waits, for a while only, for the answer with this action; an Error packet is thrown.
	 */
	Packet request(short action) throws Warning {
		try {
			// The limit holds for each read, so it starts again with every packet; packets with
			// other actions are dropped while waiting.
			socket.setSoTimeout(ANSWER_TIMEOUT);
			while (true) {
				Packet p = recv();
				if (p.getAction() == Action.Error)
					throw new Warning(Warning.Type.SERVER_ERROR, p.getData());
				if (p.getAction() == action)
					return p;
			}
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_RECV_ERROR, "SERVER RECV ERROR");
		} finally {
			try {
				// Reads go back to blocking with no limit, whether the wait succeeded or failed.
				socket.setSoTimeout(0);
			} catch (IOException e) {
			}
		}
	}

	public synchronized void send(Packet p) throws Warning {
		try {
			// Example: action 5 with data "ab" goes out as 00 05, then 00 00 00 02, then the two
			// bytes; the length counts UTF-8 bytes, not characters.
			byte[] data = p.getData().getBytes(StandardCharsets.UTF_8);
			out.writeShort(p.getAction());
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_SEND_ERROR, "SEND DATA TO SERVER ERROR");
		}
	}

	public Packet recv() throws Warning {
		try {
			// Reads in the same order send writes: action, length, then exactly that many bytes.
			short action = in.readShort();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new Packet(action, new String(data, StandardCharsets.UTF_8));
		} catch (SocketTimeoutException e) {
			throw new Warning(Warning.Type.SERVER_RECV_ERROR, "THE SERVER DOES NOT ANSWER");
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_RECV_ERROR, "CONNECTION TO SERVER CLOSED");
		}
	}

	public void close() {
		try {
			// Errors are ignored, so closing twice does no harm.
			socket.close();
		} catch (IOException e) {
		}
	}
}
