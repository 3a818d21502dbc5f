/*
 * A checked exception that carries a Type, naming what failed, along with the message.
 */
package client;

/**
 * A failure that ends the current game and is shown to the user.
 */
public class Warning extends Exception {
	public enum Type {
		SERVER_CONNECT_ERROR,
		SERVER_SEND_ERROR,
		SERVER_RECV_ERROR,
		SERVER_ERROR,
		LOGIN_ERROR,
		LOCAL_SERVER_ERROR,
		WEBSERVER_ERROR,
		WEBSERVER_RECV_TIMEOUT,
		BOARD_FORMAT_ERROR,
		BOARD_FILE_EMPTY,
		SEARCH_CONNECT_ERROR,
		SEARCH_SEND_ERROR,
		SEARCH_RECV_ERROR,
		SEARCH_NO_RESPONSE,
		SEARCH_NO_FOUND,
		SEARCH_FORMAT_ERROR,
		WRITE_FILE_ERROR
	}

	private final Type type;

	public Warning(Type type, String message) {
		super(message);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		// Example: LOGIN_ERROR with the message "LOGIN FAILED: 0" prints as "LOGIN_ERROR: LOGIN
		// FAILED: 0".
		return String.format("%s: %s", type.name(), getMessage());
	}
}
