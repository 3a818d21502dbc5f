/*
 * A Swing window that joins or leaves the server's contest queue and shows the status lines the
 * game thread reports. Start calls game.joinContest. Only if that call throws no Warning does it
 * lock the game's own fields through enableComponent and swap which button is enabled. Stop does
 * the reverse through leaveContest. The game field must be set before either button is pressed.
 */
package client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The contest window of a CONTEST room: a status area in row 0 and Start and Stop in row 4; the
 * game adds its own rows between them.
 */
public abstract class Contest extends JFrame {
	/**
	 * Set by Game.playContest right after getContestDialog returns; it is null until then.
	 */
	Game game;
	private final JTextArea Status_Area = new JTextArea();
	private final JButton Start_Button = new JButton("Start");
	private final JButton Stop_Button = new JButton("Stop");

	public Contest(Room room, Room_SettingFile roomSetting) {
		setTitle("Contest");
		setSize(560, 360);
		setLocationRelativeTo(room);
		// Closing the window only hides it; Game.close disposes it.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());
		Status_Area.setEditable(false);
		GridBagConstraints gbc_status = new GridBagConstraints();
		gbc_status.fill = GridBagConstraints.BOTH;
		gbc_status.insets = new Insets(5, 5, 5, 5);
		gbc_status.gridx = 0;
		gbc_status.gridy = 0;
		getContentPane().add(new JScrollPane(Status_Area), gbc_status);

		JPanel buttons = new JPanel();
		buttons.add(Start_Button);
		buttons.add(Stop_Button);
		// Enabled only after a successful Start, so Stop cannot be pressed before the contest is
		// joined.
		Stop_Button.setEnabled(false);
		Start_Button.addActionListener(e -> {
			try {
				game.joinContest();
				enableComponent(false);
				Start_Button.setEnabled(false);
				Stop_Button.setEnabled(true);
			} catch (Warning w) {
				JOptionPane.showMessageDialog(this, w.getMessage());
			}
		});
		Stop_Button.addActionListener(e -> {
			try {
				game.leaveContest();
				enableComponent(true);
				Start_Button.setEnabled(true);
				Stop_Button.setEnabled(false);
			} catch (Warning w) {
				JOptionPane.showMessageDialog(this, w.getMessage());
			}
		});
		GridBagConstraints gbc_buttons = new GridBagConstraints();
		gbc_buttons.fill = GridBagConstraints.BOTH;
		gbc_buttons.gridx = 0;
		gbc_buttons.gridy = 4;
		getContentPane().add(buttons, gbc_buttons);
	}

	protected abstract void enableComponent(boolean state);

	void setStatus(String text) {
		// Called from the game thread, so the append is queued onto the event thread.
		SwingUtilities.invokeLater(() -> Status_Area.append(text + System.lineSeparator()));
	}
}
