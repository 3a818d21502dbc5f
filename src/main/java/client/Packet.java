/*
 * A mutable message of a short action code and a text body; data is never null, because both the
 * constructor and setData turn null into an empty string.
 */
package client;

/**
 * One message between the client and the game server: an action code and its text data.
 * Action 0 means "nothing"; the server ignores it.
 */
public class Packet {
	private short action;
	private String data;

	public Packet() {
		this((short) 0, "");
	}

	public Packet(short action, String data) {
		this.action = action;
		this.data = data == null ? "" : data;
	}

	public short getAction() {
		return action;
	}

	public String getData() {
		return data;
	}

	public void setAction(short action) {
		this.action = action;
	}

	public void setData(String data) {
		this.data = data == null ? "" : data;
	}

	@Override
	public String toString() {
		// Example: action 3 with data "a,b" gives "3 a,b".
		return String.format("%d %s", action, data);
	}
}
