/*
 * A window that shows a series' records as a table above two charts. The constructor asks the
 * subclass for the columns and rows first, then for chart series and values. The helper methods
 * let a subclass add a series at zero and later update it by name.
 */
package client;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.PieChartBuilder;
import org.knowm.xchart.XChartPanel;

/**
 * The statistics of a series: a table of its records, a pie chart of the wins and draws and a bar
 * chart of the scores.
 */
public abstract class GameRecordList extends JFrame {
	/**
	 * The single category shared by every score series, so each player's bar shares one axis
	 * position.
	 */
	private static final List<String> SCORE = Arrays.asList("Score");
	protected String recordFileName;
	protected PieChart pieChart;
	protected CategoryChart categoryChart;
	protected DefaultTableModel model;

	public GameRecordList(String recordFileName) {
		this.recordFileName = recordFileName;
		setSize(1000, 700);
		pieChart = new PieChartBuilder().width(400).height(300).title("Wins").build();
		categoryChart = new CategoryChartBuilder().width(400).height(300).title("Scores").build();
		// Starts with no rows; the rows come only from readRecordFile.
		model = new DefaultTableModel(getColumnNames(), 0);
		// The game learns the player names while it reads the file, so the series come after.
		for (String[] row : readRecordFile())
			model.addRow(row);
		// Series must exist before setChartValue updates them by name.
		setChartSeries();
		setChartValue();
		JPanel charts = new JPanel(new GridLayout(1, 2));
		charts.add(new XChartPanel<PieChart>(pieChart));
		charts.add(new XChartPanel<CategoryChart>(categoryChart));
		getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		getContentPane().add(charts, BorderLayout.SOUTH);
	}

	protected abstract String[] getColumnNames();

	protected abstract List<String[]> readRecordFile();

	protected abstract void setChartSeries();

	protected abstract void setChartValue();

	protected void addPieSeries(String name) {
		// Each series starts at 0 so it exists before updatePieValue looks it up by name.
		pieChart.addSeries(name, 0);
	}

	protected void addCategorySeries(String name) {
		categoryChart.addSeries(name, SCORE, Arrays.asList(0.0));
	}

	protected void updatePieValue(String name, int value) {
		pieChart.updatePieSeries(name, value);
	}

	protected void updateCategoryValue(String name, double value) {
		// The null leaves the bar without error bars.
		categoryChart.updateCategorySeries(name, SCORE, Arrays.asList(value), null);
	}
}
