/*
 * The program's entry point and its two front ends, both built on the gst game classes. The Swing
 * login window checks and saves the form, then on a worker thread starts the local server if
 * needed, logs in and hands the connection to a GST_Room. The console menus edit the same setting
 * files and run playInConsole, which does the same connection steps and then joins a GST_Game
 * thread. startLocalServer and connectServer are shared by both paths. Each path undoes its own
 * steps when a later one fails.
 */
package client;

import gst.GST_Game;
import gst.GST_Room;
import gst.GST_SettingFile;
import gst.GST_UI;
import gst.GameInfo;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The start: no argument opens the login window, -cli runs the console menus and -play <roomID>
 * enters that room and plays in the console.
 */
public class Main {
	/**
	 * The game's settings form; it also supplies the tab order and the setting it edits.
	 */
	private final GST_UI ui;
	/**
	 * Read once in the constructor and written by the Room Setting dialog; it is passed to every
	 * room opened from this window.
	 */
	private final Room_SettingFile roomSetting = new Room_SettingFile();
	private final JFrame frame;
	/**
	 * Disabled while a connection is being made and re-enabled on failure or when the room closes.
	 */
	private final JButton Connect_Button;

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("-cli"))
			runConsoleMenus();
		else if (args.length > 1 && args[0].equals("-play")) {
			GST_SettingFile setting = new GST_SettingFile();
			setting.readSettingFile();
			// Forces a GENERAL room with an ENTER start whatever the file says, so the game enters
			// the given room; a non-numeric ID makes Integer.valueOf throw.
			setting.roomType = SettingFile.ROOMTYPE.GENERAL;
			setting.startMode = SettingFile.STARTMODE.ENTER;
			Room_SettingFile roomSetting = new Room_SettingFile();
			roomSetting.readSettingFile();
			playInConsole(setting, roomSetting, true, Integer.valueOf(args[1]));
			// Exits once the game ends, whatever its outcome.
			System.exit(0);
		} else
			SwingUtilities.invokeLater(() -> new Main().frame.setVisible(true));
	}

	/**
	 * The login window: the game's settings form, Connect, a Language menu and a Room Setting dialog.
	 */
	Main() {
		ui = new GST_UI();
		frame = new JFrame(String.format("%s %s", GameInfo.getGameName(), GameInfo.getGameVersion()));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JMenuBar bar = new JMenuBar();
		JMenu language = new JMenu("Language");
		JMenuItem english = new JMenuItem("English");
		english.addActionListener(e -> ui.switchLanguage(Locale.ENGLISH));
		JMenuItem chinese = new JMenuItem("中文");
		chinese.addActionListener(e -> ui.switchLanguage(Locale.TRADITIONAL_CHINESE));
		language.add(english);
		language.add(chinese);
		JMenu room = new JMenu("Room");
		JMenuItem roomSettingItem = new JMenuItem("Room Setting");
		roomSettingItem.addActionListener(e -> showRoomSettingDialog());
		room.add(roomSettingItem);
		bar.add(language);
		bar.add(room);
		frame.setJMenuBar(bar);
		Connect_Button = new JButton("Connect");
		Connect_Button.addActionListener(e -> connect());
		JPanel south = new JPanel();
		south.add(Connect_Button);
		frame.getContentPane().add(ui.getUIPanel(), BorderLayout.CENTER);
		frame.getContentPane().add(south, BorderLayout.SOUTH);
		final List<Component> order = Arrays.asList(ui.getTabOrder(Connect_Button));
		frame.setFocusTraversalPolicy(new FocusTraversalPolicy() {
			private Component step(Component c, int by) {
				// An unknown component counts as index 0, and adding the size keeps the modulus
				// positive: with 5 components, stepping back from index 0 gives (0−1+5)%5 = 4, and
				// stepping on from index 4 gives 0.
				return order.get((Math.max(order.indexOf(c), 0) + by + order.size()) % order.size());
			}

			public Component getComponentAfter(Container root, Component c) {
				return step(c, 1);
			}

			public Component getComponentBefore(Container root, Component c) {
				return step(c, -1);
			}

			public Component getFirstComponent(Container root) {
				return order.get(0);
			}

			public Component getLastComponent(Container root) {
				return order.get(order.size() - 1);
			}

			public Component getDefaultComponent(Container root) {
				return order.get(0);
			}
		});
		try {
			// If the room setting cannot be read, the form's setting is not read either; the error
			// is only logged.
			roomSetting.readSettingFile();
			ui.getSetting().getInitSetting();
		} catch (IOException e) {
			Message.printError("#ERROR READ SETTING: %s", e.toString());
		}
		frame.setSize(1000, 620);
		frame.setLocationRelativeTo(null);
	}

	JFrame getFrame() {
		return frame;
	}

	/**
	 * Checks the form, saves it, starts the local server when asked, logs in and opens the room.
	 */
	void connect() {
		// An empty string means every field is filled in.
		String problem = ui.checkAllDone(roomSetting);
		if (!problem.isEmpty()) {
			JOptionPane.showMessageDialog(frame, problem, "Setting", JOptionPane.WARNING_MESSAGE);
			return;
		}
		final SettingFile setting = ui.getSetting();
		try {
			// Saved before connecting, so the entered values are kept even when the connection
			// fails.
			setting.setInitSetting();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Setting", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Connect_Button.setEnabled(false);
		// Starting the process and logging in run off the event thread; only the room's creation
		// goes back onto it.
		new Thread(() -> {
			LocalServer local = null;
			try {
				local = startLocalServer(setting);
				Server server = connectServer(setting, local);
				final LocalServer shown = local;
				SwingUtilities.invokeLater(() -> {
					// The lambda runs when the room closes and re-shows this window. The room also
					// receives the local server, which may be null.
					GST_Room room = new GST_Room(server, setting, roomSetting, () -> {
						Connect_Button.setEnabled(true);
						frame.setVisible(true);
					}, shown);
					room.setLocationRelativeTo(null);
					room.setVisible(true);
					frame.setVisible(false);
				});
			} catch (Warning w) {
				// A failed login has already closed its connection in connectServer, so only the
				// local server is left to stop.
				if (local != null)
					local.stop();
				SwingUtilities.invokeLater(() -> {
					JOptionPane.showMessageDialog(frame, w.getMessage(), "Connect", JOptionPane.ERROR_MESSAGE);
					Connect_Button.setEnabled(true);
				});
			}
		}).start();
	}

	static LocalServer startLocalServer(SettingFile setting) throws Warning {
		// A local server runs when the setting asks for one, and always for OPENING rooms. Only
		// OPENING rooms pass the board path, which the cast reads from the GST setting.
		if (!setting.localServer && setting.roomType != SettingFile.ROOMTYPE.OPENING)
			return null;
		return new LocalServer(setting.gametype, setting.roomType == SettingFile.ROOMTYPE.OPENING ? ((GST_SettingFile) setting).boardPath : null);
	}

	static Server connectServer(SettingFile setting, LocalServer local) throws Warning {
		// With a local server the client connects to loopback at that server's port; otherwise it
		// uses the setting's address on Server.PORT.
		Server server = local != null ? new Server("127.0.0.1", local.getPort()) : new Server(setting.ip, Server.PORT);
		try {
			server.login(setting.account, setting.password, setting.gametype);
		} catch (Warning w) {
			// Closed on failure so the caller never holds a connection that is not logged in.
			server.close();
			throw w;
		}
		return server;
	}

	private void showRoomSettingDialog() {
		// Modal, so setVisible at the end blocks until Save disposes the dialog.
		JDialog dialog = new JDialog(frame, "Room Setting", true);
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		JComboBox<Room_SettingFile.BoardOpenType> open = choice(form, "Board Open Type", Room_SettingFile.BoardOpenType.values(), roomSetting.boardOpenType);
		JComboBox<Room_SettingFile.BoardDisconnectAutoRestart> restart = choice(form, "Board Disconnect Auto Restart", Room_SettingFile.BoardDisconnectAutoRestart.values(), roomSetting.boardDisconnectAutoRestart);
		JComboBox<Room_SettingFile.BoardFileOutput> boardFile = choice(form, "Board File Output", Room_SettingFile.BoardFileOutput.values(), roomSetting.boardFileOutput);
		JComboBox<Room_SettingFile.CommandLogOutput> commandLog = choice(form, "Command Log Output", Room_SettingFile.CommandLogOutput.values(), roomSetting.commandLogOutput);
		JComboBox<Room_SettingFile.RoomStatisticOutput> statistic = choice(form, "Room Statistic Output", Room_SettingFile.RoomStatisticOutput.values(), roomSetting.roomStatisticOutput);
		JComboBox<Room_SettingFile.CleanLastDebug> clean = choice(form, "Clean Last Debug", Room_SettingFile.CleanLastDebug.values(), roomSetting.cleanLastDebug);
		JComboBox<Room_SettingFile.FinishGameCloseHTML> closeHtml = choice(form, "Finish Game Close HTML", Room_SettingFile.FinishGameCloseHTML.values(), roomSetting.finishGameCloseHTML);
		JButton save = new JButton("Save");
		// Copies all seven choices into roomSetting before writing; if the write fails, the error
		// is shown, the values stay in memory and the dialog still closes.
		save.addActionListener(e -> {
			roomSetting.boardOpenType = (Room_SettingFile.BoardOpenType) open.getSelectedItem();
			roomSetting.boardDisconnectAutoRestart = (Room_SettingFile.BoardDisconnectAutoRestart) restart.getSelectedItem();
			roomSetting.boardFileOutput = (Room_SettingFile.BoardFileOutput) boardFile.getSelectedItem();
			roomSetting.commandLogOutput = (Room_SettingFile.CommandLogOutput) commandLog.getSelectedItem();
			roomSetting.roomStatisticOutput = (Room_SettingFile.RoomStatisticOutput) statistic.getSelectedItem();
			roomSetting.cleanLastDebug = (Room_SettingFile.CleanLastDebug) clean.getSelectedItem();
			roomSetting.finishGameCloseHTML = (Room_SettingFile.FinishGameCloseHTML) closeHtml.getSelectedItem();
			try {
				roomSetting.writeSettingFile();
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(dialog, ex.getMessage());
			}
			dialog.dispose();
		});
		dialog.getContentPane().add(form, BorderLayout.CENTER);
		dialog.getContentPane().add(save, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

	/**
	 * The form's grid has two columns, so each call fills one row with a label and a box preset to
	 * the current value.
	 */
	private static <E> JComboBox<E> choice(JPanel form, String name, E[] values, E current) {
		JComboBox<E> box = new JComboBox<E>(values);
		box.setSelectedItem(current);
		form.add(new JLabel(name));
		form.add(box);
		return box;
	}

	/**
	 * The console menus: Setting, Room Setting, Show Setting, Start and Exit.
	 */
	static void runConsoleMenus() throws IOException {
		final GST_SettingFile setting = new GST_SettingFile();
		setting.readSettingFile();
		final Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.readSettingFile();
		final ViewConfig config = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		MenuView root = new MenuView(String.format("*** %s %s ***", GameInfo.getGameName(), GameInfo.getGameVersion()), "", config);
		root.addMenuItem(new ActionView("", "Setting", config) {
			public void executeCustomAction() {
				// Built anew each time, since which items exist depends on the current values.
				MenuView menu = new MenuView("*** Setting ***", "Setting", config);
				for (AbstractView item : setting.getMenuItems(roomSetting))
					menu.addMenuItem(item);
				menu.display();
			}
		});
		root.addMenuItem(getRoomSettingMenu(roomSetting, config));
		root.addMenuItem(new ActionView("*** Show Setting ***", "Show Setting", config) {
			public void executeCustomAction() {
				setting.show();
			}
		});
		final ActionView play = new ActionView("*** Start ***", "Start", config) {
			public void executeCustomAction() {
				// Blocks until the game thread ends.
				playInConsole(setting, roomSetting, false, null);
				// The game copies an entered room's values into the setting; the user's own come back.
				try {
					setting.readSettingFile();
				} catch (IOException e) {
					Message.printError(e.toString());
				}
			}
		};
		// The only Start item in the root menu; play is shown directly, or from inside the contest
		// menu for CONTEST rooms.
		root.addMenuItem(new ActionView("", "Start", config) {
			public void executeCustomAction() {
				if (setting.roomType != SettingFile.ROOMTYPE.CONTEST) {
					play.display();
					return;
				}
				// The console's contest window: its settings, and an item that joins the contest.
				MenuView menu = new MenuView("*** Contest ***", "Start", config);
				for (AbstractView item : setting.getContestMenuItems(roomSetting))
					menu.addMenuItem(item);
				menu.addMenuItem(play);
				menu.display();
			}
		});
		root.addMenuItem(new ActionView("", "Exit", config) {
			public void executeCustomAction() {
				System.exit(0);
			}
		});
		root.display();
		// Reached when the root menu returns; it ends the program like Exit.
		System.exit(0);
	}

	static MenuView getRoomSettingMenu(final Room_SettingFile roomSetting, ViewConfig config) {
		MenuView menu = new MenuView("*** Room Setting ***", "Room Setting", config);
		menu.addMenuItem(choiceMenu("Board Open Type", Room_SettingFile.BoardOpenType.values(), () -> roomSetting.boardOpenType, v -> roomSetting.boardOpenType = v, roomSetting, config));
		menu.addMenuItem(choiceMenu("Board Disconnect Auto Restart", Room_SettingFile.BoardDisconnectAutoRestart.values(), () -> roomSetting.boardDisconnectAutoRestart, v -> roomSetting.boardDisconnectAutoRestart = v, roomSetting, config));
		menu.addMenuItem(choiceMenu("Board File Output", Room_SettingFile.BoardFileOutput.values(), () -> roomSetting.boardFileOutput, v -> roomSetting.boardFileOutput = v, roomSetting, config));
		menu.addMenuItem(choiceMenu("Command Log Output", Room_SettingFile.CommandLogOutput.values(), () -> roomSetting.commandLogOutput, v -> roomSetting.commandLogOutput = v, roomSetting, config));
		menu.addMenuItem(choiceMenu("Room Statistic Output", Room_SettingFile.RoomStatisticOutput.values(), () -> roomSetting.roomStatisticOutput, v -> roomSetting.roomStatisticOutput = v, roomSetting, config));
		menu.addMenuItem(choiceMenu("Clean Last Debug", Room_SettingFile.CleanLastDebug.values(), () -> roomSetting.cleanLastDebug, v -> roomSetting.cleanLastDebug = v, roomSetting, config));
		menu.addMenuItem(choiceMenu("Finish Game Close HTML", Room_SettingFile.FinishGameCloseHTML.values(), () -> roomSetting.finishGameCloseHTML, v -> roomSetting.finishGameCloseHTML = v, roomSetting, config));
		return menu;
	}

	private static <E extends Enum<E>> MenuView choiceMenu(final String name, E[] values, final Supplier<E> current, final Consumer<E> set,
			final Room_SettingFile roomSetting, ViewConfig config) {
		// The label shows the current value, such as "Board Open Type [BROWSER]"; onBack rebuilds
		// it after a DynActionView goes back.
		MenuView menu = new MenuView(String.format("*** %s ***", name), String.format("%s [%s]", name, current.get()), config) {
			public void onBack() {
				this.setNameInParentMenu(String.format("%s [%s]", name, current.get()));
			}
		};
		for (final E value : values)
			menu.addMenuItem(new DynActionView("", value.name(), config) {
				public void action() {
					// Each choice is stored and written to the file at once, so there is no
					// separate save step.
					set.accept(value);
					try {
						roomSetting.writeSettingFile();
					} catch (IOException e) {
						Message.printError(e.toString());
					}
					this.actionSuccessful();
				}
			});
		return menu;
	}

	/**
	 * Plays one room in the console, with the local server when the setting asks for it.
	 */
	static void playInConsole(GST_SettingFile setting, Room_SettingFile roomSetting, boolean isPlay, Integer roomID) {
		LocalServer local = null;
		Server server = null;
		try {
			local = startLocalServer(setting);
			server = connectServer(setting, local);
			// No room window is passed, and the game runs in console mode; join waits for the game
			// thread to finish.
			new GST_Game(server, setting, null, roomSetting, true, isPlay, roomID).start().join();
		} catch (Warning w) {
			Message.printError(w.toString());
			Message.printCLI("ERROR: %s", w.getMessage());
		} catch (InterruptedException e) {
		} finally {
			// The connection is closed before the local server is stopped; both steps run after an
			// error or an interrupt as well.
			if (server != null)
				server.close();
			if (local != null)
				local.stop();
		}
	}
}
