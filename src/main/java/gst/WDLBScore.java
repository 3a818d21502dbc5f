/*
 * A modal Swing dialog for entering scores: win, draw and lose scores, a bonus threshold with its
 * bonus score, and one score per piece code for the red and black sides. Every field is laid out
 * in one MigLayout grid built in the constructor. Closing the window, or pressing OK, runs a
 * window listener that checks each field in a fixed order and stops at the first invalid one with
 * a message. Only when all fields pass does it write the three result scores into the caller's
 * label and hide the dialog.
 */
package gst;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.math.NumberUtils;

public class WDLBScore extends JDialog {
	public JTextField Win_Field;
	public JTextField Draw_Field;
	public JTextField Lose_Field;
	/**
	 * The order of these codes fixes both the label columns (1 to 7) and the index of each piece
	 * field in Piece_Score_Fields.
	 */
	private String[] Piece_Code = new String[]{ "K", "G", "M", "R", "N", "C", "P" };
	/**
	 * Holds 14 fields after construction, the red row first and then the black row, so field j of
	 * row i is at index i * 7 + j.
	 */
	public ArrayList<JTextField> Piece_Score_Fields = new ArrayList<>();
	public JTextField Bonus_Limit_Field;
	public JTextField Bonus_Field;
	
	public WDLBScore(JLabel label) {
		setTitle("Score Setting");
		setSize(550, 350);
		setModal(true);
		// The window manager's close does nothing by itself here, so the windowClosing listener
		// alone decides whether the dialog hides; an invalid field keeps it open.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// The grid has nine columns and seven rows: scores on row 0, piece headers on row 1, red
		// and black pieces on rows 2 and 3, bonus on row 4, the explanation on row 5 and OK on row
		// 6.
		getContentPane().setLayout(new MigLayout("", "[140,grow][140][140][140,grow][140][140,grow][140][140][140]", "[35,grow][35,grow][35,grow][35,grow][35,grow][35,grow][35,grow]"));
		
		JLabel Win = new JLabel("Win: ");
		Win.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Win, "cell 0 0,alignx center");
		
		Win_Field = new JTextField();
		Win_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Win_Field.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		// "cell 1 0 2 1" places the field at column 1, row 0, spanning two columns and one row,
		// and the Draw and Lose fields follow the same pattern.
		getContentPane().add(Win_Field, "cell 1 0 2 1,grow");
		
		JLabel Draw = new JLabel("Draw: ");
		Draw.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Draw, "cell 3 0,alignx center,growy");
		
		Draw_Field = new JTextField();
		Draw_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Draw_Field.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Draw_Field, "cell 4 0 2 1,grow");
		
		JLabel Lose = new JLabel("Lose: ");
		Lose.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Lose, "cell 6 0,alignx center,growy");
		
		Lose_Field = new JTextField();
		Lose_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Lose_Field.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Lose_Field, "cell 7 0 2 1,grow");
		
		JLabel Red = new JLabel("Red: ");
		Red.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Red, "cell 0 2,alignx right,growy");
		
		JLabel Black = new JLabel("Black: ");
		Black.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Black, "cell 0 3,alignx right,growy");
		
		
		JLabel Bonus = new JLabel("棋子分數比對方多");
		Bonus.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Bonus, "cell 0 4 3 1,alignx center,growy");
		
		Bonus_Limit_Field = new JTextField();
		Bonus_Limit_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Bonus_Limit_Field.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Bonus_Limit_Field, "cell 3 4,grow");
		Bonus_Limit_Field.setColumns(10);
		
		JLabel Get = new JLabel("得");
		Get.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Get, "cell 4 4,alignx center,growy");
		
		Bonus_Field = new JTextField();
		Bonus_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Bonus_Field.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Bonus_Field, "cell 5 4,grow");
		Bonus_Field.setColumns(10);
		
		JLabel Score = new JLabel("分");
		Score.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Score, "cell 6 4,alignx center,growy");
		
		JLabel Bonus_Explain = new JLabel("(如果棋子分數比對方多，但不到設定的值，則依比例給分)");
		Bonus_Explain.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(Bonus_Explain, "cell 0 5 9 1,alignx center,growy");
		
		JButton OK_Button = new JButton("OK");
		OK_Button.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		getContentPane().add(OK_Button, "cell 8 6,grow");
		
		// OK goes through the same validation as closing the window
		OK_Button.addActionListener(e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
		
		// Column 0 is left free for the Red and Black row labels, so the piece headers start at
		// column 1.
		for(int i = 0; i < Piece_Code.length; i++) {
			JLabel tmp = new JLabel(Piece_Code[i]);
			tmp.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
			
			getContentPane().add(tmp, "cell " + String.valueOf(1 + i) + " 1,alignx center,growy");
		}
		
		// Row i = 0 fills grid row 2 (red) and i = 1 fills grid row 3 (black), appending to the
		// list in that order.
		for(int i = 0; i < 2; i++) {
			for(int j = 0; j < Piece_Code.length; j++) {
				JTextField tmp = new JTextField();
				tmp.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
				tmp.setHorizontalAlignment(SwingConstants.CENTER);
				
				getContentPane().add(tmp, "cell " + String.valueOf(1 + j) + " " + String.valueOf(2 + i) + ",grow");
				Piece_Score_Fields.add(tmp);
			}
		}
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// NumberUtils.isCreatable rejects empty or blank text, so an untouched field also
				// blocks closing. Checks run win, draw, lose, bonus, bonus limit, then pieces, and
				// only the first failure is reported.
				if(!NumberUtils.isCreatable(Win_Field.getText())) {
					JOptionPane.showMessageDialog(WDLBScore.this, "Win Score is not valid");
					return;
				}
				if(!NumberUtils.isCreatable(Draw_Field.getText())) {
					JOptionPane.showMessageDialog(WDLBScore.this, "Draw Score is not valid");
					return;
				}
				if(!NumberUtils.isCreatable(Lose_Field.getText())) {
					JOptionPane.showMessageDialog(WDLBScore.this, "Lose Score is not valid");
					return;
				}
				
				if(!NumberUtils.isCreatable(Bonus_Field.getText())) {
					JOptionPane.showMessageDialog(WDLBScore.this, "Bonus Score is not valid");
					return;
				}
				if(!NumberUtils.isCreatable(Bonus_Limit_Field.getText())) {
					JOptionPane.showMessageDialog(WDLBScore.this, "Bonus Limit Score is not valid");
					return;
				}
				
				for(int i = 0; i < Piece_Score_Fields.size(); i++) {
					if(!NumberUtils.isCreatable(Piece_Score_Fields.get(i).getText())) {
						// first row is red (upper case), second row is black (lower case)
						String piece;
						// The index maps back to a piece code, for example i = 9 gives
						// Piece_Code[2] lower-cased, which is "m", and i = 2 gives "M".
						if(i < Piece_Code.length)
							piece = Piece_Code[i];
						else
							piece = Piece_Code[i - Piece_Code.length].toLowerCase();
						JOptionPane.showMessageDialog(WDLBScore.this, String.format("Field %s Score is not valid", piece));
						return;
					}
				}
				// Each value is parsed again and shown with two decimals, so inputs 3, 1 and 0
				// give "3.00 / 1.00 / 0.00". Piece and bonus values are checked but not written to
				// the label.
				label.setText(String.format("%.2f / %.2f / %.2f", 
						NumberUtils.createNumber(Win_Field.getText()).doubleValue(),
						NumberUtils.createNumber(Draw_Field.getText()).doubleValue(),
						NumberUtils.createNumber(Lose_Field.getText()).doubleValue()));
				// The dialog is hidden rather than disposed, so its public fields keep the entered
				// text. Hiding it ends the modal wait of the caller who showed it.
				setVisible(false);
			}
		});
	}
}
