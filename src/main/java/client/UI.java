/*
 * Lets the login window work with any game's settings form: it shows the panel, checks it, reads
 * its SettingFile, orders focus and switches language.
 */
package client;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The game's settings form in the login window.
 */
public interface UI {
	JPanel getUIPanel();

	/**
	 * The first problem of the form as a message, or "" when it is complete.
	 */
	String checkAllDone(Room_SettingFile room_setting);

	SettingFile getSetting();

	Component[] getTabOrder(JButton Connect_Button);

	void switchLanguage(Locale locale);
}
