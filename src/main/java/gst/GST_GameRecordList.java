/*
 * Reads a room's game record file, where each line holds space-separated fields for one game, and
 * turns it into table rows and chart values. readRecordFile builds the rows and, from the first
 * row, captures the two player names that the pie and category series are keyed by. setChartValue
 * reads the file again to count wins and draws per name and to total each player's score. The
 * names stay null until readRecordFile has handled at least one row.
 */
package gst;

import client.GameRecordList;
import client.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class GST_GameRecordList extends GameRecordList {
	private String player1Name = null;
	private String player2Name = null;

	public GST_GameRecordList(String recordFileName) {
		super(recordFileName);
		setTitle("Room Statistics");
	}

	/**
	 * One parsed line, with multi-token fields already joined back together with spaces for
	 * display.
	 */
	public class Round {
		String index;
		String player;
		String result;
		String type;
		String score;
		String time;
		String init_board;
	}

	protected String[] getColumnNames() {
		return new String[] { "Game", "Players", "Result", "Result Type", "Score", "Time", "Init Board" };
	}

	protected void setChartSeries() {
		addPieSeries(player1Name);
		addPieSeries(player2Name);
		addPieSeries("Draw");
		addCategorySeries(player1Name);
		addCategorySeries(player2Name);
	}

	protected List<String[]> readRecordFile() {
		List<Round> Records = new ArrayList<Round>();

		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(recordFileName));

			String line = null;
			while ((line = br.readLine()) != null) {
				// Field layout: 0 is the game index, 1 to 3 the players, 4 the result, 5 the
				// result type, 6 to 8 the score, 9 to 12 the time, and an optional 13 the initial
				// board. Underscores in the index are shown as hyphens.
				String[] data = line.split(" ");
				Round round = new Round();
				round.index = data[0].replace("_", "-");
				round.player = String.format("%s %s %s", data[1], data[2], data[3]);
				round.result = data[4];
				round.type = data[5];
				round.score = String.format("%s %s %s", data[6], data[7], data[8]);
				round.time = String.format("%s %s %s %s", data[9], data[10], data[11], data[12]);
				if (data.length > 13)
					round.init_board = data[13];
				else
					round.init_board = "";
				Records.add(round);
			}
		} catch (IOException e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}

		List<String[]> lists = new ArrayList<>();

		for (int i = 0; i < Records.size(); i++) {
			try {
				Round r = Records.get(i);
				String[] row_record = new String[7];
				row_record[0] = r.index;
				row_record[1] = r.player;
				row_record[2] = r.result;
				row_record[3] = r.type;
				row_record[4] = r.score;
				row_record[5] = r.time;
				row_record[6] = r.init_board;
				lists.add(row_record);

				// Only the first row sets the names: tokens 0 and 2 of the player string, which
				// are line fields 1 and 3.
				if (player1Name == null && player2Name == null) {
					player1Name = r.player.split(" ")[0];
					player2Name = r.player.split(" ")[2];
				}
			} catch (Exception e) {
				Message.printInfo("%s %s %s %s %s %s %s%s", Records.get(i).index, Records.get(i).player, Records.get(i).result, Records.get(i).type, Records.get(i).score, Records.get(i).time, Records.get(i).init_board, System.getProperty("line.separator"));
			}
		}

		return lists;
	}

	protected void setChartValue() {
		int player1Win = 0;
		int player2Win = 0;
		int draw = 0;
		double player1Score = 0.0;
		double player2Score = 0.0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(recordFileName));

			String line = null;
			while ((line = br.readLine()) != null) {
				String[] data = line.split(" ");
				// A result such as "X_wins" is reduced to "X" and compared with the captured
				// names. A result matching neither name and not equal to "Draw" is not counted
				// anywhere.
				String result = data[4].replace("_wins", "");

				if (result.equals("Draw"))
					draw++;
				else if (result.equals(player1Name))
					player1Win++;
				else if (result.equals(player2Name))
					player2Win++;

				Message.printInfo("1: %s", data[6]);
				Message.printInfo("2: %s", data[8]);
				// Fields 6 and 8 are the scores of the first-listed and second-listed player. When
				// the line lists player2 first, they are swapped, so a line "B ... A" credits
				// field 8 to player1 (A) and field 6 to player2 (B). BigDecimal parses the text
				// before it is converted to double.
				if (data[1].equals(player1Name)) {
					player1Score += new BigDecimal(data[6]).doubleValue();
					player2Score += new BigDecimal(data[8]).doubleValue();
				} else {
					player1Score += new BigDecimal(data[8]).doubleValue();
					player2Score += new BigDecimal(data[6]).doubleValue();
				}
			}
		} catch (IOException e) {
			Message.printError(ExceptionUtils.getStackTrace(e));
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}

		updatePieValue(player1Name, player1Win);
		updatePieValue(player2Name, player2Win);
		updatePieValue("Draw", draw);

		Message.printInfo("Player1Score: %.10f", player1Score);
		Message.printInfo("Player2Score: %.10f", player2Score);
		updateCategoryValue(player1Name, player1Score);
		updateCategoryValue(player2Name, player2Score);
	}
}
