/*
 * A Swing frame that each game subclass fills with its side panel, game, record list and history
 * page. The constructor lays out three read-only text areas, the button row and the subclass
 * panel, and wires the window events. The game is built and started only on windowOpened, so game
 * stays null until then and every user of it checks for null. Other threads feed the areas through
 * methods that hand the work to the event thread, and closing the window always runs closeRoom.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The room window: the search program's output, its errors and the command log, the game's side
 * panel, and the buttons Open Board, Statistics, History and Search Info. The game starts once the
 * window is open; closing the window closes the game, the connection and the local server.
 */
public abstract class Room extends JFrame {
	protected Server server;
	protected SettingFile setting;
	protected Room_SettingFile roomSetting;
	protected Game game;
	/**
	 * Told when the room closes so the login window can come back; it may be null, as closeRoom
	 * checks.
	 */
	private LoginCallBack login;
	/**
	 * Stopped in closeRoom when present; null when no local server was started.
	 */
	private LocalServer localServer;
	/**
	 * After construction these three areas are changed only through invokeLater, by the setters
	 * below.
	 */
	private final JTextArea Connect_Area = new JTextArea();
	private final JTextArea Error_Area = new JTextArea();
	private final JTextArea Log_Area = new JTextArea();

	public Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login, LocalServer localServer) {
		this.server = server;
		this.setting = setting;
		this.roomSetting = roomSetting;
		this.login = login;
		this.localServer = localServer;
		setTitle(String.format("%s - %s", setting.gametype, setting.account));
		setSize(1200, 760);
		// The frame does nothing on the close button by itself, so the windowClosing handler below
		// is the one path that shuts the room down.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton openBoard = new JButton("Open Board");
		// openBoard runs on its own thread so a slow board start does not freeze the event thread;
		// a Warning from it comes back as a dialog through showMessage.
		openBoard.addActionListener(e -> new Thread(() -> {
			try {
				if (game != null)
					game.openBoard(false);
			} catch (Warning w) {
				showMessage(w.getMessage());
			}
		}).start());
		JButton statistics = new JButton("Statistics");
		statistics.addActionListener(e -> showStatistics());
		JButton history = new JButton("History");
		history.addActionListener(e -> browse(getHistoryHTML()));
		JButton searchInfo = new JButton("Search Info");
		searchInfo.addActionListener(e -> showSearchInfo());
		buttons.add(openBoard);
		buttons.add(statistics);
		buttons.add(history);
		buttons.add(searchInfo);

		// Search output sits above a second split that holds errors over the command log; the
		// heights only seed the preferred sizes.
		JSplitPane areas = new JSplitPane(JSplitPane.VERTICAL_SPLIT, titled(Connect_Area, "Search Output", 300),
				new JSplitPane(JSplitPane.VERTICAL_SPLIT, titled(Error_Area, "Search Error", 120), titled(Log_Area, "Command Log", 220)));
		// Extra height goes half to the output pane and half to the lower split.
		areas.setResizeWeight(0.5);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(areas, BorderLayout.CENTER);
		// getPanel is called during construction, so a subclass panel cannot rely on fields the
		// subclass sets in its own constructor.
		getContentPane().add(getPanel(), BorderLayout.EAST);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// The game exists only from here on; before this event the buttons see game as
				// null and do nothing.
				game = getGame(Room.this.server, Room.this.setting, Room.this.roomSetting);
				game.start();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				closeRoom();
			}
		});
	}

	/**
	 * Makes the area read-only and wraps it in a scroll pane 800 wide with a titled border.
	 */
	private static JScrollPane titled(JTextArea area, String title, int height) {
		area.setEditable(false);
		JScrollPane pane = new JScrollPane(area);
		pane.setPreferredSize(new Dimension(800, height));
		pane.setBorder(BorderFactory.createTitledBorder(title));
		return pane;
	}

	protected abstract JPanel getPanel();

	protected abstract Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting);

	protected abstract GameRecordList getGameRecordList(String path);

	protected abstract File getHistoryHTML();

	/**
	 * setConnectInfo and setErrorInfo add a line break; setInteractiveLog does not, so its callers
	 * supply their own.
	 */
	public void setConnectInfo(String text) {
		append(Connect_Area, text + System.lineSeparator());
	}

	public void setErrorInfo(String text) {
		append(Error_Area, text + System.lineSeparator());
	}

	public void setInteractiveLog(String text) {
		append(Log_Area, text);
	}

	public void clearInteractiveLog() {
		SwingUtilities.invokeLater(() -> Log_Area.setText(""));
	}

	public void cleanDebugText() {
		SwingUtilities.invokeLater(() -> {
			Connect_Area.setText("");
			Error_Area.setText("");
		});
	}

	public void changeTitle(String title) {
		SwingUtilities.invokeLater(() -> setTitle(String.format("%s - %s - %s", setting.gametype, setting.account, title)));
	}

	/**
	 * May be called from any thread: the append runs later on the event thread, and moving the
	 * caret to the end keeps the newest text in view.
	 */
	private static void append(JTextArea area, String text) {
		SwingUtilities.invokeLater(() -> {
			area.append(text);
			area.setCaretPosition(area.getDocument().getLength());
		});
	}

	private void showMessage(String text) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, text));
	}

	private void showStatistics() {
		// The chooser starts in Board/<gametype> under the program folder and lists .info files;
		// cancelling opens nothing.
		JFileChooser chooser = new JFileChooser(new File(ProgramPath.getProgramPath(), "Board" + File.separator + setting.gametype));
		chooser.setFileFilter(new FileNameExtensionFilter("INFO FILES", "info"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The subclass builds the record window from the chosen file's absolute path, and the
			// window is placed over the room.
			GameRecordList list = getGameRecordList(chooser.getSelectedFile().getAbsolutePath());
			list.setLocationRelativeTo(this);
			list.setVisible(true);
		}
	}

	private void showSearchInfo() {
		if (game == null)
			return;
		// Shows the search info and then the search's interactive log in a scrollable 20 by 60
		// area.
		JTextArea info = new JTextArea(game.getSearchInfo() + System.lineSeparator() + game.getSearchInteractiveLog(), 20, 60);
		info.setEditable(false);
		JOptionPane.showMessageDialog(this, new JScrollPane(info), "Search Info", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Opens a page in the browser, or names it where no browser can be started.
	 */
	void browse(File page) {
		try {
			// Any failure, such as a platform without desktop browsing, falls back to a dialog
			// that gives the page's file URI.
			Desktop.getDesktop().browse(page.toURI());
		} catch (Exception e) {
			showMessage("Open this page in a browser: " + page.toURI());
		}
	}

	/**
	 * Closes the game, the connection and the local server, then brings the login window back.
	 */
	public void closeRoom() {
		// The game is closed first, while the connection is still open, then the socket, the local
		// server and the window; the login callback comes last. game is null if the window never
		// opened.
		if (game != null)
			game.close(null);
		server.close();
		if (localServer != null)
			localServer.stop();
		dispose();
		if (login != null)
			login.roomClosed();
	}
}
