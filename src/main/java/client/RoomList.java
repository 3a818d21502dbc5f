/*
 * A dialog that lists rooms fetched through GetRoomList and hands back the row the user picks. The
 * table is filled in the constructor and again on each Refresh, and getRoomList turns each
 * comma-separated server row into the shown cells. Enter copies the selected row's cells and asks
 * getRoomList whether that room may be entered; the row is stored in chosen only when it may, and
 * getChooseRowInfo shows the dialog and returns chosen.
 */
package client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The rooms that can be entered, in a table: Refresh asks the server again, Enter takes the chosen
 * row when the game allows it, Cancel takes none.
 */
public class RoomList extends JDialog {
	private final GetRoomList getRoomList;
	private final String gametype;
	private final String account;
	private final DefaultTableModel model;
	private final JTable table;
	/**
	 * Stays null unless Enter accepted a row, so Cancel or closing the dialog yields null.
	 */
	private List<String> chosen = null;

	public RoomList(Room owner, String gametype, GetRoomList getRoomList) {
		super(owner, "Room List");
		this.getRoomList = getRoomList;
		this.gametype = gametype;
		// The account comes from the owner room's settings and is sent with every room-list
		// request.
		this.account = owner.setting.account;
		// Column names come from getRoomList, and no cell can be edited.
		model = new DefaultTableModel(getRoomList.getColumnNames(), 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(e -> refresh());
		JButton enter = new JButton("Enter");
		enter.addActionListener(e -> enter());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(refresh);
		buttons.add(enter);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(900, 320);
		// Filled once here, so the rows are present when the dialog is first shown.
		refresh();
	}

	private void refresh() {
		// Old rows are dropped first, so on a Warning the table stays empty and only the message
		// is shown.
		model.setRowCount(0);
		try {
			// Each row string is split at commas, so "a,b,c" becomes three raw fields, before
			// changeShowType maps them to the shown values.
			for (String row : getRoomList.get(gametype, account))
				model.addRow(getRoomList.changeShowType(row.split(",")));
		} catch (Warning w) {
			JOptionPane.showMessageDialog(this, w.getMessage());
		}
	}

	private void enter() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		List<String> info = new ArrayList<String>();
		// Every column is read as text; a null cell becomes the string "null".
		for (int i = 0; i < model.getColumnCount(); i++)
			info.add(String.valueOf(model.getValueAt(row, i)));
		// In the answer, a says whether the room may be entered and b holds the message shown when
		// it may not.
		Pair<Boolean, String> legal = getRoomList.checkLegel(info);
		if (!legal.a) {
			JOptionPane.showMessageDialog(this, legal.b);
			return;
		}
		// A fixed-size copy of the row; the dialog closes only after a row passes the check.
		chosen = Arrays.asList(info.toArray(new String[0]));
		dispose();
	}

	/**
	 * Shows the dialog and returns the chosen row's shown values, or null.
	 */
	public List<String> getChooseRowInfo() {
		setVisible(true);
		return chosen;
	}
}
