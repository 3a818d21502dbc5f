/*
 * Fetches the open rooms of a game from the server as plain rows. Subclasses decide how a row is
 * shown and whether it may be entered.
 */
package client;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the open rooms of a game; the game says how a row is shown and which rows
 * may be entered.
 */
public abstract class GetRoomList {
	protected Server server;

	public GetRoomList(Server server) {
		this.server = server;
	}

	/**
	 * One comma-separated row a room, in the columns of getColumnNames.
	 */
	public ArrayList<String> get(String gametype, String account) throws Warning {
		// The question is sent first; request then takes the server's RoomList answer.
		server.send(new Packet(Action.RoomList, String.join(",", gametype, account)));
		ArrayList<String> rows = new ArrayList<String>();
		for (String row : server.request(Action.RoomList).getData().split("\n"))
			if (!row.isEmpty())
				rows.add(row);
		return rows;
	}

	public abstract String[] changeShowType(String[] array);

	public abstract String[] getColumnNames();

	public abstract Pair<Boolean, String> checkLegel(List<String> roominfo);
}
