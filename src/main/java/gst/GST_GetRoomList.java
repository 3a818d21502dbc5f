/*
 * Adapts the generic room list to this game by naming the twelve columns, turning the numeric
 * setting codes in a row into readable enum names, and trimming raw room strings down to four
 * fields. The legality check accepts every room.
 */
package gst;

import client.GetRoomList;
import client.Pair;
import client.Server;

import java.util.ArrayList;
import java.util.List;

public class GST_GetRoomList extends GetRoomList {
	private String MyName;

	public GST_GetRoomList(Server server, String account) {
		super(server);
		MyName = account;
	}

	/**
	 * Works on a copy so the caller's array is unchanged. Column 3 maps "0" to NO and anything
	 * else to YES. Column 4 maps "0" to NO, "2" to YES and any other value to CUSTOM. Column 6 is
	 * YES only for "1", and column 7 is NO only for "0".
	 */
	@Override
	public String[] changeShowType(String[] array) {
		String[] array_clone = new String[array.length];
		for (int i = 0; i < array.length; i++)
			array_clone[i] = array[i];
		array_clone[3] = array[3].equals("0") ? "NO" : "YES";
		if (array[4].equals("0"))
			array_clone[4] = GST_SettingFile.MIDBOARD.NO.name();
		else if (array[4].equals("2"))
			array_clone[4] = GST_SettingFile.MIDBOARD.YES.name();
		else
			array_clone[4] = GST_SettingFile.MIDBOARD.CUSTOM.name();
		array_clone[6] = array[6].equals("1") ? GST_SettingFile.FIRSTMOVE.YES.name() : GST_SettingFile.FIRSTMOVE.NO.name();
		array_clone[7] = array[7].equals("0") ? GST_SettingFile.CHANGEFIRSTMOVE.NO.name() : GST_SettingFile.CHANGEFIRSTMOVE.YES.name();
		return array_clone;
	}

	@Override
	public String[] getColumnNames() {
		String[] columnNames = new String[] { "Room ID", "Room State", "Host", "isHuman", "MidBoard", "Round", "FirstMove", "ChangeFirst", "Time", "PlyTimeLimit", "GroupPly", "MaxPly" };
		return columnNames;
	}

	@Override
	public Pair<Boolean, String> checkLegel(List<String> roominfo) {
		return Pair.makePair(true, "");
	}

	/**
	 * Keeps comma fields 0, 1, 2 and 5 of each entry, so "a,b,c,d,e,f" becomes "a,b,c,f". Each
	 * entry needs at least six fields.
	 */
	public ArrayList<String> chooseMainData(ArrayList<String> roomData) {
		ArrayList<String> main_roomData = new ArrayList<String>();

		for (String info : roomData) {
			String[] split_info = info.split(",");
			StringBuilder result = new StringBuilder();
			result.append(split_info[0]);
			result.append(",");
			result.append(split_info[1]);
			result.append(",");
			result.append(split_info[2]);
			result.append(",");
			result.append(split_info[5]);
			main_roomData.add(result.toString());
		}

		return main_roomData;
	}
}
