/*
 * Builds and runs the Swing settings form for joining or hosting a game room: account, room type,
 * start mode, mid-board choice, connect mode, timer values and file paths. The constructor places
 * every control on one MigLayout panel, then attaches listeners that keep enabled and disabled
 * states consistent: room type, start mode, the local server box, mid-board choice and connect
 * mode each switch whole groups of controls on or off. All those controls are handed to a
 * GST_SettingFile, which getSetting returns. Before connecting, a caller can run checkAllDone,
 * which returns the first problem found or an empty string. switchLanguage reloads the resource
 * bundle and relabels every stored label and button.
 */
package gst;

import client.HintTextField;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class GST_UI implements UI{
	/**
	 * Each ButtonGroup lets only one radio button of its pair or trio be selected at a time, so
	 * selecting one clears the others.
	 */
	private  final ButtonGroup RoomType_Gp = new ButtonGroup();
	private  final ButtonGroup StartMode_Gp = new ButtonGroup();
	private  final ButtonGroup MidBoard_Gp = new ButtonGroup();
	private final ButtonGroup FirstMove_Gp = new ButtonGroup();
	private final ButtonGroup ChangeFirstMove_Gp = new ButtonGroup();
	private final ButtonGroup ConnectMode_Gp = new ButtonGroup();
	private JTextField Password_TextField;
	private JTextField RepeatTime_TextField;
	private JTextField TimeLimit_TextField;
	private JTextField OnePlyTime_TextField;
	private JTextField PlyShare_TextField;
	private JTextField MaxPly_TextField;
	private JTextField IP_TextField;
	private JTextField BoardPath_TextField;
	private JTextField AIPath_TextField;
	private JTextField Account_TextField;
	private JPanel GST_Panel;
	private JRadioButton RoomType_1;
	private JRadioButton RoomType_2;
	private JRadioButton StartMode_1;
	private JRadioButton StartMode_2;
	private JCheckBox LocalServer_CheckBox;
	/**
	 * One chooser serves both browse buttons, so each handler resets its filters and start folder
	 * before showing it.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Built at the end of the constructor from the controls below; the same instance is returned
	 * by getSetting.
	 */
	private SettingFile setting;
	private JComboBox<String> TimerMode_ComboBox;
	private JTextField AIArg_TextField;
	/**
	 * Replaced by switchLanguage, so the chooser's "dialog.select" title follows the language
	 * chosen last.
	 */
	private ResourceBundle bundle;
	private JLabel Account;
	private JLabel TimerMode;
	private JLabel Password;
	private JLabel TimeLimit;
	private JLabel RoomType;
	private JLabel OnePlyTime;
	private JLabel StartMode;
	private JLabel MidBoard;
	private JLabel RepeatTime;
	private JLabel ConnectMode;
	private JLabel FirstMove;
	private JLabel MaxPly;
	private JLabel ChangeFirstMove;
	private JLabel BoardPath;
	private JLabel AIPath;
	private JLabel IP;
	private JLabel PlyShare;
	private JLabel AIArg;
	private JButton BoardPath_Button;
	private JButton AIPath_button;
	private JRadioButton MidBoard_1;
	private JRadioButton MidBoard_2;
	private JRadioButton MidBoard_3;
	private JRadioButton ConnectMode_1;
	private JRadioButton ConnectMode_2;
	private JRadioButton ConnectMode_3;
	private JRadioButton FirstMove_1;
	private JRadioButton FirstMove_2;
	private JRadioButton ChangeFirstMove_1;
	private JRadioButton ChangeFirstMove_2;

	public GST_UI() {
		// 物件初始化
		GST_Panel = new JPanel();
		// Ten columns and ten rows follow; each row starts at 40 px and may grow. The "cell x y w
		// h" strings below place each control by column and row, with an optional column and row
		// span.
		GST_Panel.setSize(new Dimension(920, 550));
		// LAYOUT MANAGER
		GST_Panel.setLayout(new MigLayout("", "[110.00][80.00][80.00][110.00][70.00,grow][15.00][120.00][grow][50.00][70.00]",
				"[40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow][40.00,grow]"));
		// The form always starts with English text; switchLanguage swaps it later.
		bundle = ResourceBundle.getBundle("geister", Locale.ENGLISH);
		// label and button and checkbox and radiobutton
		// it will be used in language switch
		Account = new JLabel(bundle.getString("label.account"));
		GST_Panel.add(Account, "cell 0 0,alignx right");
		Account.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));

		Account_TextField = new JTextField();
		// "cell 1 0 2 1" spans columns 1 and 2 of row 0, so the field sits under both radio-button
		// columns.
		GST_Panel.add(Account_TextField, "cell 1 0 2 1,grow");
		Account_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Account_TextField.setColumns(10);

		TimerMode = new JLabel(bundle.getString("label.timerMode"));
		TimerMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(TimerMode, "cell 6 0,alignx right,growy");

		TimerMode_ComboBox = new JComboBox<String>();
		TimerMode_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(TimerMode_ComboBox, "cell 7 0,grow");
		// Order matters: "Custom" is index 4, and the RoomType_1 and StartMode_1 listeners test
		// getSelectedIndex()==4 to re-enable the three timer fields.
		TimerMode_ComboBox.addItem("None");
		TimerMode_ComboBox.addItem("Absolute");
		TimerMode_ComboBox.addItem("Byoymi");
		TimerMode_ComboBox.addItem("Candian");
		TimerMode_ComboBox.addItem("Custom");
		
		// Added after the items, so selecting the first item while filling the box fires no event;
		// at that point TimeLimit_TextField and the other timer fields are still null.
		TimerMode_ComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// A change of choice fires DESELECTED for the old item and SELECTED for the new
				// one; reacting only to SELECTED runs the switch once per change.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					String selected = (String) event.getItem();
					switch(selected){
					case "None":
						TimeLimit_TextField.setText("0");
						OnePlyTime_TextField.setText("0");
						PlyShare_TextField.setText("0");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					// Presets fill in all three timer fields and lock them. For example, picking
					// "Byoymi" gives 900, 5 and 1, and picking "Candian" gives 900, 30 and 3.
					case "Absolute":
						TimeLimit_TextField.setText("900");
						OnePlyTime_TextField.setText("0");
						PlyShare_TextField.setText("0");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					// Custom keeps whatever values the fields already hold and only unlocks them
					// for editing.
					case "Custom":
						TimeLimit_TextField.setEnabled(true);
						OnePlyTime_TextField.setEnabled(true);
						PlyShare_TextField.setEnabled(true);
						break;
					case "Byoymi":
						TimeLimit_TextField.setText("900");
						OnePlyTime_TextField.setText("5");
						PlyShare_TextField.setText("1");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					case "Candian":
						TimeLimit_TextField.setText("900");
						OnePlyTime_TextField.setText("30");
						PlyShare_TextField.setText("3");
						TimeLimit_TextField.setEnabled(false);
						OnePlyTime_TextField.setEnabled(false);
						PlyShare_TextField.setEnabled(false);
						break;
					}
				}
			}
		});

		Password = new JLabel(bundle.getString("label.password"));
		Password.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(Password, "cell 0 1,alignx right,growy");

		Password_TextField = new JTextField();
		Password_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Password_TextField.setColumns(10);
		GST_Panel.add(Password_TextField, "cell 1 1 2 1,grow");

		TimeLimit = new JLabel(bundle.getString("label.timeLimit"));
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(TimeLimit, "cell 6 1,alignx right,growy");

		TimeLimit_TextField = new JTextField();
		TimeLimit_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		// Starts disabled to match the initially selected "None" item, whose event never fires
		// because the listener was added after the items.
		TimeLimit_TextField.setEnabled(false);
		TimeLimit_TextField.setColumns(10);
		GST_Panel.add(TimeLimit_TextField, "cell 7 1,grow");
		
		JLabel sec = new JLabel("(sec)");
		sec.setHorizontalAlignment(SwingConstants.LEFT);
		sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		// "(sec)" is held in a local variable rather than a field, so switchLanguage cannot
		// relabel it.
		GST_Panel.add(sec, "cell 8 1,alignx center,growy");

		RoomType = new JLabel(bundle.getString("label.roomType"));
		RoomType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(RoomType, "cell 0 2,alignx right,growy");

		RoomType_1 = new JRadioButton(bundle.getString("radioButton.roomType1"));
		RoomType_1.setSelected(true);
		RoomType_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(RoomType_1, "cell 1 2,alignx left,growy");
		RoomType_Gp.add(RoomType_1);

		RoomType_2 = new JRadioButton(bundle.getString("radioButton.roomType2"));
		RoomType_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(RoomType_2, "cell 2 2,alignx left,growy");
		RoomType_Gp.add(RoomType_2);

		OnePlyTime = new JLabel(bundle.getString("label.timePerMove"));
		OnePlyTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(OnePlyTime, "cell 6 2,alignx right,growy");

		OnePlyTime_TextField = new JTextField();
		OnePlyTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		OnePlyTime_TextField.setColumns(10);
		GST_Panel.add(OnePlyTime_TextField, "cell 7 2,grow");

		StartMode = new JLabel(bundle.getString("label.startMode"));
		StartMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(StartMode, "cell 0 3,alignx right,growy");

		StartMode_1 = new JRadioButton(bundle.getString("radioButton.startMode1"));
		StartMode_1.setSelected(true);
		StartMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(StartMode_1, "cell 1 3,alignx left,growy");
		StartMode_Gp.add(StartMode_1);

		StartMode_2 = new JRadioButton(bundle.getString("radioButton.startMode2"));
		StartMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(StartMode_2, "cell 2 3,alignx left,growy");
		StartMode_Gp.add(StartMode_2);

		LocalServer_CheckBox = new JCheckBox(bundle.getString("checkBox.localServer"));
		LocalServer_CheckBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(LocalServer_CheckBox, "cell 3 3,alignx left,growy");
		// An ActionListener runs only on user clicks or doClick, not on setSelected, so
		// RoomType_2's handler can clear this box without running this code.
		LocalServer_CheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// While checked, the IP is not needed, MidBoard_1 cannot be chosen and the second
				// room type is locked. If MidBoard_1 was selected, the selection moves to
				// MidBoard_2 before MidBoard_1 is disabled.
				if (LocalServer_CheckBox.isSelected() == true) {
					IP_TextField.setEnabled(false);
					if(MidBoard_1.isSelected()){
						MidBoard_2.setSelected(true);
						// setSelected fires no action, so MidBoard_2's own rule is applied here,
						// under StartMode_1 only, since StartMode_2 keeps the first move locked.
						if (StartMode_1.isSelected() == true) {
							FirstMove_1.setEnabled(true);
							FirstMove_2.setEnabled(true);
						}
					}
					MidBoard_1.setEnabled(false);
					RoomType_2.setEnabled(false);
				} else {
					// MidBoard_1 comes back only under StartMode_1, because StartMode_2 keeps
					// every mid-board button disabled.
					if (StartMode_1.isSelected() == true) {
						MidBoard_1.setEnabled(true);
					}
					IP_TextField.setEnabled(true);
					RoomType_2.setEnabled(true);
				}
			}
		});

		MidBoard = new JLabel(bundle.getString("label.midBoard"));
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(MidBoard, "cell 0 4,alignx right,growy");

		MidBoard_1 = new JRadioButton(bundle.getString("radioButton.midBoard1"));
		MidBoard_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(MidBoard_1, "cell 1 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_1);

		MidBoard_2 = new JRadioButton(bundle.getString("radioButton.midBoard2"));
		MidBoard_2.setSelected(true);
		MidBoard_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(MidBoard_2, "cell 2 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_2);

		MidBoard_3 = new JRadioButton(bundle.getString("radioButton.midBoard3"));
		MidBoard_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(MidBoard_3, "cell 3 4,alignx left,growy");
		MidBoard_Gp.add(MidBoard_3);

		RepeatTime = new JLabel(bundle.getString("label.repeatTime"));
		RepeatTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(RepeatTime, "cell 6 4,alignx right,growy");

		RepeatTime_TextField = new JTextField();
		RepeatTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		RepeatTime_TextField.setColumns(10);
		GST_Panel.add(RepeatTime_TextField, "cell 7 4,grow");

		ConnectMode = new JLabel(bundle.getString("label.connectMode"));
		ConnectMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ConnectMode, "cell 0 5,alignx right,growy");

		ConnectMode_1 = new JRadioButton(bundle.getString("radioButton.connectMode1"));
		ConnectMode_1.setSelected(true);
		ConnectMode_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ConnectMode_1, "cell 1 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_1);

		ConnectMode_2 = new JRadioButton(bundle.getString("radioButton.connectMode2"));
		ConnectMode_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ConnectMode_2, "cell 2 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_2);

		ConnectMode_3 = new JRadioButton(bundle.getString("radioButton.connectMode3"));
		ConnectMode_3.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ConnectMode_3, "cell 3 5,alignx left,growy");
		ConnectMode_Gp.add(ConnectMode_3);

		FirstMove = new JLabel(bundle.getString("label.firstMove"));
		FirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(FirstMove, "cell 0 6,alignx right,growy");

		FirstMove_1 = new JRadioButton(bundle.getString("radioButton.firstMove1"));
		FirstMove_1.setSelected(true);
		FirstMove_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(FirstMove_1, "cell 1 6,alignx left,growy");
		FirstMove_Gp.add(FirstMove_1);
		
		FirstMove_2 = new JRadioButton(bundle.getString("radioButton.firstMove2"));
		FirstMove_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(FirstMove_2, "cell 2 6,alignx left,growy");
		FirstMove_Gp.add(FirstMove_2);

		MaxPly = new JLabel(bundle.getString("label.maxPly"));
		MaxPly.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(MaxPly, "cell 6 5,alignx right,growy");

		MaxPly_TextField = new JTextField();
		MaxPly_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MaxPly_TextField.setColumns(10);
		GST_Panel.add(MaxPly_TextField, "cell 7 5,grow");

		ChangeFirstMove = new JLabel(bundle.getString("label.changeFirstMove"));
		ChangeFirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ChangeFirstMove, "cell 0 7,alignx right,growy");

		ChangeFirstMove_1 = new JRadioButton(bundle.getString("radioButton.changeFirstMove1"));
		ChangeFirstMove_1.setSelected(true);
		ChangeFirstMove_1.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ChangeFirstMove_1, "cell 1 7,alignx left,growy");
		ChangeFirstMove_Gp.add(ChangeFirstMove_1);
		
		ChangeFirstMove_2 = new JRadioButton(bundle.getString("radioButton.changeFirstMove2"));
		ChangeFirstMove_2.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(ChangeFirstMove_2, "cell 2 7,alignx left,growy");
		ChangeFirstMove_Gp.add(ChangeFirstMove_2);

		BoardPath = new JLabel(bundle.getString("label.boardPath"));
		BoardPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(BoardPath, "cell 6 7,alignx right,growy");

		BoardPath_TextField = new JTextField();
		BoardPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		BoardPath_TextField.setColumns(10);
		GST_Panel.add(BoardPath_TextField, "cell 7 7 2 1,grow");

		BoardPath_Button = new JButton(bundle.getString("button.boardPath"));
		BoardPath_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		GST_Panel.add(BoardPath_Button, "cell 9 7,grow");
		// Picks the start folder from the current text. An existing file opens its parent folder,
		// an existing folder opens itself, and anything else, including an empty field, opens the
		// Board folder for the current game under the program path.
		BoardPath_Button.addActionListener(new ActionListener() {// 綁定監聽器
			@Override
			public void actionPerformed(ActionEvent event) {
				File f = new File(ProgramPath.changePathToAbsolute(BoardPath_TextField.getText()));
				if (f.isFile()) {
					fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				}
				else if(f.isDirectory()){
					fileChooser.setCurrentDirectory(f.getAbsoluteFile());
				}
				else{
					// With "/" as separator, this builds "<program path>/Board/<game name>" from
					// ProgramPath.getProgramPath() and GameInfo.getGameName().
					fileChooser.setCurrentDirectory(new File(String.format("%s%sBoard%s%s",ProgramPath.getProgramPath(),File.separator,File.separator,GameInfo.getGameName())));
				}
				// Clears the filter left by an earlier run before adding the txt filter again, so
				// filters do not pile up across clicks.
				fileChooser.resetChoosableFileFilters();
				FileNameExtensionFilter txt = new FileNameExtensionFilter("TXT FILES", "txt");
				fileChooser.addChoosableFileFilter(txt);
				// Making the txt filter current hides other files at first; the chooser's
				// accept-all entry stays available.
				fileChooser.setFileFilter(txt);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int selectValue = fileChooser.showDialog(GST_Panel, bundle.getString("dialog.select"));
				if (selectValue == JFileChooser.APPROVE_OPTION) {
					File fl = fileChooser.getSelectedFile();
					// The chosen file is stored as an absolute path. checkAllDone later passes it
					// through ProgramPath.changePathToAbsolute again before testing it.
					BoardPath_TextField.setText(fl.getAbsolutePath());
				}
			}
		});

		AIPath = new JLabel(bundle.getString("label.aiPath"));
		AIPath.setHorizontalAlignment(SwingConstants.RIGHT);
		AIPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(AIPath, "cell 6 8,alignx right,growy");

		AIPath_TextField = new JTextField();
		AIPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		AIPath_TextField.setColumns(10);
		GST_Panel.add(AIPath_TextField, "cell 7 8 2 1,grow");

		AIPath_button = new JButton(bundle.getString("button.aiPath"));
		GST_Panel.add(AIPath_button, "cell 9 8,grow");
		AIPath_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		AIPath_button.addActionListener(new ActionListener() {// 綁定監聽器
			@Override
			public void actionPerformed(ActionEvent event) {
				// Only an existing file sets the start folder here; a folder path or empty text
				// falls back to the Search folder under the program path.
				File f = new File(ProgramPath.changePathToAbsolute(AIPath_TextField.getText()));
				if (f.isFile()) {
					fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				} else {//Default Folder
					fileChooser.setCurrentDirectory(new File(String.format("%s%sSearch",ProgramPath.getProgramPath(),File.separator)));
				}
				// Removes the txt filter the board chooser may have left, so any file type can be
				// picked as the AI program.
				fileChooser.resetChoosableFileFilters();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				int selectValue = fileChooser.showDialog(GST_Panel, bundle.getString("dialog.select"));
				if (selectValue == JFileChooser.APPROVE_OPTION) {
					File fl = fileChooser.getSelectedFile();
					AIPath_TextField.setText(fl.getAbsolutePath());
				}
			}
		});

		IP = new JLabel(bundle.getString("label.ip"));
		IP.setHorizontalAlignment(SwingConstants.RIGHT);
		IP.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(IP, "cell 0 9,alignx right,growy");

		IP_TextField = new JTextField();
		IP_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		IP_TextField.setColumns(10);
		GST_Panel.add(IP_TextField, "cell 1 9 3 1,grow");

		PlyShare = new JLabel(bundle.getString("label.plyShare"));
		PlyShare.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		GST_Panel.add(PlyShare, "cell 6 3,alignx right,growy");

		PlyShare_TextField = new JTextField();
		PlyShare_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		PlyShare_TextField.setColumns(10);
		GST_Panel.add(PlyShare_TextField, "cell 7 3,grow");

		AIArg = new JLabel(bundle.getString("label.aiArg"));
		AIArg.setHorizontalAlignment(SwingConstants.RIGHT);
		// These two controls use a different font name from the rest of the form.
		AIArg.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		GST_Panel.add(AIArg, "cell 6 9,alignx right,growy");

		// HintTextField takes "( Empty )" as a constructor argument; checkAllDone never reads this
		// field.
		AIArg_TextField = new HintTextField("( Empty )");
		AIArg_TextField.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		AIArg_TextField.setColumns(10);
		GST_Panel.add(AIArg_TextField, "cell 7 9 3 1,grow");

		// Restores the enabled state for hosting a room. The start-mode and local-server controls
		// always come back; the rest depends on the selected start mode, the local server box and
		// the connect mode.
		RoomType_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				StartMode_1.setEnabled(true);
				StartMode_2.setEnabled(true);
				LocalServer_CheckBox.setEnabled(true);

				// The IP field stays off while the local server box is checked, the same rule the
				// checkbox listener keeps.
				IP_TextField.setEnabled(!LocalServer_CheckBox.isSelected());

				if (StartMode_1.isSelected()) {
					// Follows the local server rule: MidBoard_1 stays disabled while the box is
					// checked.
					MidBoard_1.setEnabled(!LocalServer_CheckBox.isSelected());
					MidBoard_2.setEnabled(true);
					MidBoard_3.setEnabled(true);
					FirstMove_1.setEnabled(true);
					FirstMove_2.setEnabled(true);
					ChangeFirstMove_1.setEnabled(true);
					ChangeFirstMove_2.setEnabled(true);
					TimerMode_ComboBox.setEnabled(true);
					// Timer fields unlock only for Custom, index 4. For a preset they keep the
					// values and locked state set by the combo-box listener.
					if(TimerMode_ComboBox.getSelectedIndex()==4){
						TimeLimit_TextField.setEnabled(true);
						OnePlyTime_TextField.setEnabled(true);
						PlyShare_TextField.setEnabled(true);
					}
					
					RepeatTime_TextField.setEnabled(true);
					MaxPly_TextField.setEnabled(true);
					// The board path is editable only with MidBoard_3, the same rule its
					// radio-button listener keeps.
					if (MidBoard_3.isSelected()) {
						BoardPath_TextField.setEnabled(true);
						BoardPath_Button.setEnabled(true);
					} else {
						BoardPath_TextField.setEnabled(false);
						BoardPath_Button.setEnabled(false);
					}
				} else if (StartMode_2.isSelected()) {
					MidBoard_1.setEnabled(false);
					MidBoard_2.setEnabled(false);
					MidBoard_3.setEnabled(false);
					FirstMove_1.setEnabled(false);
					FirstMove_2.setEnabled(false);
					ChangeFirstMove_1.setEnabled(false);
					ChangeFirstMove_2.setEnabled(false);
					TimerMode_ComboBox.setEnabled(false);
					TimeLimit_TextField.setEnabled(false);
					OnePlyTime_TextField.setEnabled(false);
					PlyShare_TextField.setEnabled(false);
					RepeatTime_TextField.setEnabled(false);
					MaxPly_TextField.setEnabled(false);
					BoardPath_TextField.setEnabled(false);
					BoardPath_Button.setEnabled(false);
				}
				// The AI path, browse button and argument field stay off while ConnectMode_3 is
				// selected, so switching room type cannot undo that connect-mode rule.
				AIPath_TextField.setEnabled(!ConnectMode_3.isSelected());
				AIPath_button.setEnabled(!ConnectMode_3.isSelected());
				AIArg_TextField.setEnabled(!ConnectMode_3.isSelected());
			}
		});

		// RoomType_2
		RoomType_2.addActionListener(new ActionListener() {
			// Joining a room locks every hosting control, including start mode and all game
			// parameters. Only the IP, the connect mode and the AI controls remain usable.
			public void actionPerformed(ActionEvent event) {
				StartMode_1.setEnabled(false);
				StartMode_2.setEnabled(false);
				// Unchecking the box here fires no action, so the checkbox listener does not run.
				// The IP field is therefore re-enabled explicitly below.
				LocalServer_CheckBox.setSelected(false);
				LocalServer_CheckBox.setEnabled(false);

				MidBoard_1.setEnabled(false);
				MidBoard_2.setEnabled(false);
				MidBoard_3.setEnabled(false);
				FirstMove_1.setEnabled(false);
				FirstMove_2.setEnabled(false);
				ChangeFirstMove_1.setEnabled(false);
				ChangeFirstMove_2.setEnabled(false);
				IP_TextField.setEnabled(true);
				TimerMode_ComboBox.setEnabled(false);
				TimeLimit_TextField.setEnabled(false);
				OnePlyTime_TextField.setEnabled(false);
				PlyShare_TextField.setEnabled(false);
				RepeatTime_TextField.setEnabled(false);
				MaxPly_TextField.setEnabled(false);
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);

				AIPath_TextField.setEnabled(!ConnectMode_3.isSelected());
				AIPath_button.setEnabled(!ConnectMode_3.isSelected());
				AIArg_TextField.setEnabled(!ConnectMode_3.isSelected());

			}
		});

		StartMode_1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// MidBoard_1 is enabled only when the local server box is clear, the rule the
				// checkbox listener also keeps.
				if (LocalServer_CheckBox.isSelected() != true) {
					MidBoard_1.setEnabled(true);
				} else {
					MidBoard_1.setEnabled(false);
				}
				MidBoard_2.setEnabled(true);
				MidBoard_3.setEnabled(true);
				RepeatTime_TextField.setEnabled(true);
				FirstMove_1.setEnabled(true);
				FirstMove_2.setEnabled(true);
				ChangeFirstMove_1.setEnabled(true);
				ChangeFirstMove_2.setEnabled(true);
				TimerMode_ComboBox.setEnabled(true);
				// The timer fields come back only for Custom (index 4); any preset leaves them
				// locked.
				if(TimerMode_ComboBox.getSelectedIndex()==4){
					TimeLimit_TextField.setEnabled(true);
					OnePlyTime_TextField.setEnabled(true);
					PlyShare_TextField.setEnabled(true);
				}
				
				// The board path is only unlocked here when MidBoard_3 is selected; otherwise its
				// current state is left alone.
				if (MidBoard_3.isSelected()) {
					BoardPath_TextField.setEnabled(true);
					BoardPath_Button.setEnabled(true);
				}
				MaxPly_TextField.setEnabled(true);
			}

		});

		StartMode_2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Locks every game-parameter control. checkAllDone also skips these fields under
				// StartMode_2, so their contents are not validated.
				MidBoard_1.setEnabled(false);
				MidBoard_2.setEnabled(false);
				MidBoard_3.setEnabled(false);
				RepeatTime_TextField.setEnabled(false);
				FirstMove_1.setEnabled(false);
				FirstMove_2.setEnabled(false);
				ChangeFirstMove_1.setEnabled(false);
				ChangeFirstMove_2.setEnabled(false);
				TimerMode_ComboBox.setEnabled(false);
				TimeLimit_TextField.setEnabled(false);
				OnePlyTime_TextField.setEnabled(false);
				PlyShare_TextField.setEnabled(false);
				// The board path can only be enabled under MidBoard_3, so that is the only case
				// that needs turning off.
				if (MidBoard_3.isSelected()) {
					BoardPath_TextField.setEnabled(false);
					BoardPath_Button.setEnabled(false);
				}
				MaxPly_TextField.setEnabled(false);
			}

		});
		
		// Choosing MidBoard_1 turns off the first-move choice and the board path. MidBoard_2 and
		// MidBoard_3 turn the first-move choice back on, and only MidBoard_3 enables the board
		// path.
		MidBoard_1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				FirstMove_1.setEnabled(false);
				FirstMove_2.setEnabled(false);
			}
		});
		MidBoard_2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				FirstMove_1.setEnabled(true);
				FirstMove_2.setEnabled(true);
			}
		});
		MidBoard_3.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				BoardPath_TextField.setEnabled(true);
				BoardPath_Button.setEnabled(true);
				FirstMove_1.setEnabled(true);
				FirstMove_2.setEnabled(true);			}
		});
		// ConnectMode_1 and ConnectMode_2 both need the AI program, so both enable its path,
		// browse button and arguments. ConnectMode_3 disables all three, and checkAllDone then
		// skips the AI path checks.
		ConnectMode_1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AIPath_TextField.setEnabled(true);
				AIPath_button.setEnabled(true);
				AIArg_TextField.setEnabled(true);
			}
		});
		ConnectMode_2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AIPath_TextField.setEnabled(true);
				AIPath_button.setEnabled(true);
				AIArg_TextField.setEnabled(true);
			}
		});
		ConnectMode_3.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AIPath_TextField.setEnabled(false);
				AIPath_button.setEnabled(false);
				AIArg_TextField.setEnabled(false);
			}
		});
		
		// The WHEN_IN_FOCUSED_WINDOW map makes the binding work anywhere in the chooser's dialog,
		// not only when a particular chooser component has focus.
		InputMap im = fileChooser.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "parentFolder");  //Alt+左鍵: 向上一層資料夾
		ActionMap am = fileChooser.getActionMap();
		// The key "parentFolder" links the input map entry above to this action.
		am.put("parentFolder", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				fileChooser.changeToParentDirectory();
			}
		});
		
		// Created last, so every control passed in has already been built and has its listeners
		// attached.
		setting = new GST_SettingFile(Account_TextField,Password_TextField,RoomType_1,RoomType_2,StartMode_1,StartMode_2,LocalServer_CheckBox,MidBoard_1,
				MidBoard_2,MidBoard_3,ConnectMode_1,ConnectMode_2,ConnectMode_3,RepeatTime_TextField,FirstMove_1,FirstMove_2,ChangeFirstMove_1,ChangeFirstMove_2,TimerMode_ComboBox,
				TimeLimit_TextField,OnePlyTime_TextField,PlyShare_TextField,MaxPly_TextField,IP_TextField,BoardPath_TextField,BoardPath_Button,AIPath_TextField,AIPath_button,AIArg_TextField);
	}
	public JPanel getUIPanel(){
		return this.GST_Panel;
	}
	
	/**
	 * Runs its checks in a fixed order and returns the message of the first one that fails; an
	 * empty string means every check passed. Which checks run depends on the room type, start
	 * mode, local server box, mid-board choice and connect mode. For example, RepeatTime "0" or
	 * "000" passes the digits test and then fails with "RepeatTime must larger than zero".
	 */
	public String checkAllDone(Room_SettingFile room_setting){  //if return string.length()>0 ...show message
		// Only an empty field fails; a field holding just spaces has length above zero and passes.
		if(Account_TextField.getText().length()<=0)
			return "Account Field is Empty";
		if(Password_TextField.getText().length()<=0)
			return "Password Field is Empty";
		
		// Hosting a room checks the game parameters under StartMode_1. The IP, board path and AI
		// path checks run after that.
		if(RoomType_1.isSelected()){
			if(!StartMode_1.isSelected() && !StartMode_2.isSelected())
				return "Please select the Start Mode";
			if(StartMode_1.isSelected()){
				if(!MidBoard_1.isSelected() && !MidBoard_2.isSelected() && !MidBoard_3.isSelected())
					return "Please select the MidBoard Mode";
				// Each number is checked in order: not empty, digits only, then within int range.
				// parseDouble only ever sees a digits-only string, of any length, and a value such
				// as "2147483648" is rejected here.
				if(RepeatTime_TextField.getText().length()<=0)
					return "RepeatTime Field is Empty";
				if(!RepeatTime_TextField.getText().matches("\\d+"))
					return "The Input of RepeatTime Field is not a number";
				// RepeatTime and MaxPly must be above zero. TimeLimit, OnePlyTime and PlyShare
				// allow "0", which the None and Absolute presets write into them.
				if(RepeatTime_TextField.getText().matches("0+"))
					return "RepeatTime must larger than zero";
				if(Double.parseDouble(RepeatTime_TextField.getText())>Integer.MAX_VALUE)
					return "Value of RepeatTime Overflow";

				if(TimeLimit_TextField.getText().length()<=0)
					return "TimeLimit Field is Empty";
				
				if(!TimeLimit_TextField.getText().matches("\\d+"))
					return "The Input of TimeLimit Field is not a number";
				if(Double.parseDouble(TimeLimit_TextField.getText())>Integer.MAX_VALUE)
					return "Value of TimeLimit Overflow";

				if(OnePlyTime_TextField.getText().length()<=0)
					return "OnePlyTime Field is Empty";
				if(!OnePlyTime_TextField.getText().matches("\\d+"))
					return "The Input of OnePlyTime Field is not a number";
				if(Double.parseDouble(OnePlyTime_TextField.getText())>Integer.MAX_VALUE)
					return "Value of OnePlyTime Overflow";

				if(PlyShare_TextField.getText().length()<=0)
					return "PlyShare Field is Empty";
				if(!PlyShare_TextField.getText().matches("\\d+"))
					return "The Input of PlyShare Field is not a number";
				if(Double.parseDouble(PlyShare_TextField.getText())>Integer.MAX_VALUE)
					return "Value of PlyShare Overflow";

				if(MaxPly_TextField.getText().length()<=0)
					return "MaxPly Field is Empty";
				if(!MaxPly_TextField.getText().matches("\\d+"))
					return "The Input of MaxPly Field is not a number";
				if(MaxPly_TextField.getText().matches("0+"))
					return "MaxPly must larger than zero";
				if(Double.parseDouble(MaxPly_TextField.getText())>Integer.MAX_VALUE)
					return "Value of MaxPly Overflow";
			}
			// The IP is required in either start mode unless the local server box is selected.
			if(LocalServer_CheckBox.isSelected() != true && IP_TextField.getText().length()<=0)
				return "IP Field is Empty";
			// The board file is needed only when hosting under StartMode_1 with MidBoard_3. The
			// path must name an existing regular file that can be read, and a folder fails the
			// isFile test.
			if(MidBoard_3.isSelected() && StartMode_1.isSelected()){
				if(BoardPath_TextField.getText().length()<=0)
					return "BoardPath Field is Empty";
				if(Paths.get(ProgramPath.changePathToAbsolute(BoardPath_TextField.getText())).toFile().isFile() == false)
					return "The Input of BoardPath Field is not a Path";
				if(Paths.get(ProgramPath.changePathToAbsolute(BoardPath_TextField.getText())).toFile().canRead() == false)
					return "The Input of BoardPath Field can not be read";
				
			}
			// Unless ConnectMode_3 is selected, the AI path must name an existing file the process
			// may execute.
			if(ConnectMode_3.isSelected() != true){
				if(AIPath_TextField.getText().length()<=0)
					return "AIPath Field is Empty";
				if(Paths.get(ProgramPath.changePathToAbsolute(AIPath_TextField.getText())).toFile().isFile() == false)
					return "The Input of AIPath Field is not a Path";
				if(Paths.get(ProgramPath.changePathToAbsolute(AIPath_TextField.getText())).toFile().canExecute() == false)
					return "Search Permission denied";
			}
			// ConnectMode_3 cannot be used while the room setting's boardOpenType is CLOSE; the
			// message asks the user to change that mode.
			if(room_setting.boardOpenType == Room_SettingFile.BoardOpenType.CLOSE && ConnectMode_3.isSelected())
				return "In order to use HUMAN mode, Please change the browser mode.";
		}
		else if(RoomType_2.isSelected()){
			if(IP_TextField.getText().length()<=0)
				return "IP Field is Empty";
			if(ConnectMode_3.isSelected() != true){
				if(AIPath_TextField.getText().length()<=0)
					return "AIPath Field is Empty";
				if(Paths.get(ProgramPath.changePathToAbsolute(AIPath_TextField.getText())).toFile().isFile() == false)
					return "The Input of AIPath Field is not a Path";
				if(Paths.get(ProgramPath.changePathToAbsolute(AIPath_TextField.getText())).toFile().canExecute() == false)
					return "Search Permission denied";
			}
			
		}
		return "";
	}
	public SettingFile getSetting(){
		return this.setting;
	}
	/**
	 * Lists the components in the order a caller should use for tab order, ending with the
	 * caller's own connect button. Radio buttons, the check box, the browse buttons, the three
	 * timer fields and the AI argument field are not included.
	 */
	public Component[] getTabOrder(JButton Connect_Button){
		return new Component[]{Account_TextField,Password_TextField,RepeatTime_TextField,IP_TextField,TimerMode_ComboBox,MaxPly_TextField,BoardPath_TextField,AIPath_TextField,Connect_Button};
	}
	
	/**
	 * Loads the bundle for the given locale and resets the text of every stored label, radio
	 * button, check box and button. Control states, field contents and selections stay unchanged.
	 * The replaced bundle also changes the title used by later file chooser dialogs.
	 */
	public void switchLanguage(Locale locale){
		bundle = ResourceBundle.getBundle("geister",locale);
		
		Account.setText(bundle.getString("label.account"));
		TimerMode.setText(bundle.getString("label.timerMode"));
		Password.setText(bundle.getString("label.password"));
		TimeLimit.setText(bundle.getString("label.timeLimit"));
		RoomType.setText(bundle.getString("label.roomType"));
		RoomType_1.setText(bundle.getString("radioButton.roomType1"));
		RoomType_2.setText(bundle.getString("radioButton.roomType2"));
		OnePlyTime.setText(bundle.getString("label.timePerMove"));
		StartMode.setText(bundle.getString("label.startMode"));
		StartMode_1.setText(bundle.getString("radioButton.startMode1"));
		StartMode_2.setText(bundle.getString("radioButton.startMode2"));
		LocalServer_CheckBox.setText(bundle.getString("checkBox.localServer"));
		MidBoard.setText(bundle.getString("label.midBoard"));
		RepeatTime.setText(bundle.getString("label.repeatTime"));
		ConnectMode.setText(bundle.getString("label.connectMode"));
		FirstMove.setText(bundle.getString("label.firstMove"));
		MaxPly.setText(bundle.getString("label.maxPly"));
		ChangeFirstMove.setText(bundle.getString("label.changeFirstMove"));
		MidBoard_1.setText(bundle.getString("radioButton.midBoard1"));
		MidBoard_2.setText(bundle.getString("radioButton.midBoard2"));
		MidBoard_3.setText(bundle.getString("radioButton.midBoard3"));
		ConnectMode_1.setText(bundle.getString("radioButton.connectMode1"));
		ConnectMode_2.setText(bundle.getString("radioButton.connectMode2"));
		ConnectMode_3.setText(bundle.getString("radioButton.connectMode3"));
		FirstMove_1.setText(bundle.getString("radioButton.firstMove1"));
		FirstMove_2.setText(bundle.getString("radioButton.firstMove2"));
		ChangeFirstMove_1.setText(bundle.getString("radioButton.changeFirstMove1"));
		ChangeFirstMove_2.setText(bundle.getString("radioButton.changeFirstMove2"));
		BoardPath.setText(bundle.getString("label.boardPath"));
		AIPath.setText(bundle.getString("label.aiPath"));
		IP.setText(bundle.getString("label.ip"));
		PlyShare.setText(bundle.getString("label.plyShare"));
		AIArg.setText(bundle.getString("label.aiArg"));

		BoardPath_Button.setText(bundle.getString("button.boardPath"));
		AIPath_button.setText(bundle.getString("button.aiPath"));
	}
}
