/*
 * Shows a game room's settings, both players' remaining clocks, the last error time and a
 * win/draw/loss tally in a side panel, and counts down the clock of whichever player is to move.
 * getPanel creates the labels. setRoomInfo, setGameInfo, setPlayerColor and setGameResult fill
 * them later by posting work to the Swing event thread, so getPanel must have run first or those
 * label fields are still null. Two 100 ms Swing timers, one per player, keep no time of their own.
 * Each tick subtracts the wall time since its previous tick from the number shown in that player's
 * time label. setWhichTurn chooses which timer runs and moves the turn arrow, and stopTimer halts
 * both.
 */
package gst;

import client.Game;
import client.GameRecordList;
import client.LocalServer;
import client.LoginCallBack;
import client.ProgramPath;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

public class GST_Room extends Room{
	/**
	 * Value labels stay empty until setRoomInfo or setGameInfo fills them. Only MyTime_Field and
	 * OppoTime_Field are read back, by the two timers.
	 */
	private JLabel Name_Field;
	private JLabel Opponent_Field;
	private JLabel Host_Field;
	private JLabel MidBoard_Field;
	private JLabel Round_Field;
	private JLabel HostFirstMove_Field;
	private JLabel ChangeFirstMove_Field;
	private JLabel TimeLimit_Field;
	private JLabel PlyTimeLimit_Field;
	private JLabel GroupPly_Field;
	private JLabel LongCatch_Field;
	private JLabel MaxPly_Field;
	private JLabel PlayerType_Field;
	private JLabel MyTime_Field;
	private JLabel OppoTime_Field;
	private JLabel ErrorTime_Field;
	private JLabel Statistics_Field;
	/**
	 * Colour swatches beside the two names, filled by setPlayerColor.
	 */
	private JPanel Name_Color;
	private JPanel Opponent_Color;
	/**
	 * Turn-arrow labels: setWhichTurn puts "<===" in the mover's label and clears the other.
	 */
	private JLabel Opponent_Turn;
	private JLabel Name_Turn;
	/**
	 * Countdown timers created in the constructor, started only by setWhichTurn and stopped by
	 * setWhichTurn or stopTimer.
	 */
	private Timer MyTimer;
	private Timer OppoTimer;
	/**
	 * Wall-clock milliseconds of MyTimer's previous tick. 0 means no tick since the last restart,
	 * so the next tick only records the time and subtracts nothing.
	 */
	private long MyTime_startTime = 0;
	/**
	 * Same role as MyTime_startTime, for OppoTimer.
	 */
	private long OppoTime_startTime = 0;	
	/**
	 * Hands every argument to Room, then builds both timers without starting them.
	 */
	public GST_Room(final Server server,final SettingFile setting,final Room_SettingFile roomSetting,final LoginCallBack login,final LocalServer localserver) {
		super(server,setting, roomSetting, login, localserver);
		
		//每0.1秒依經過時間遞減顯示的剩餘時間
		MyTimer = new Timer(100, new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				// First tick after a restart: there is no earlier tick to measure from, so the
				// time is only stored.
				if(MyTime_startTime == 0){
					MyTime_startTime = System.currentTimeMillis();
				}else{
					long currentTime = System.currentTimeMillis();
					// Elapsed time since the previous tick, in seconds. For example, ticks 105 ms
					// apart give 0.105.
					double elapsedTime = (double)(currentTime - MyTime_startTime) / 1000;	
					// Moving the start to this tick means each interval is subtracted once only,
					// however late the Timer fires.
					MyTime_startTime = currentTime;
					SwingUtilities.invokeLater(new Runnable() {			
						@Override
						public void run() {
							// The queued runnable may run after stop(). This check drops such a
							// late subtraction, so a clock does not keep falling once the turn has
							// passed.
							if(MyTimer.isRunning()){
								// The label text is the only store of the remaining time. It must
								// already hold a number, set by setGameInfo, before this timer
								// runs. It is read here, where it is written, so a time that
								// setGameInfo wrote meanwhile is counted down from. Rounding to 3
								// places keeps the same millisecond format that setGameInfo writes.
								final String my = BigDecimal.valueOf(Double.parseDouble(MyTime_Field.getText()) - elapsedTime).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
								MyTime_Field.setText(my);
							}
						}
					});		
				}
			}
		});
		// With zero initial delay the first tick fires as soon as the timer starts, so the start
		// time is recorded at once and the first real subtraction comes about 100 ms later.
		MyTimer.setInitialDelay(0);
		
		OppoTimer = new Timer(100, new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(OppoTime_startTime == 0){
					OppoTime_startTime = System.currentTimeMillis();
				}else{
					long currentTime = System.currentTimeMillis();
					double elapsedTime = (double)(currentTime - OppoTime_startTime) / 1000;
					OppoTime_startTime = currentTime;
					SwingUtilities.invokeLater(new Runnable() {			
						@Override
						public void run() {
							if(OppoTimer.isRunning()){
								// Same countdown as MyTimer: "45.000" minus an elapsed 0.1 becomes
								// "44.900". It also needs a number already in the label.
								final String oppo = BigDecimal.valueOf(Double.parseDouble(OppoTime_Field.getText()) - elapsedTime).setScale(3, BigDecimal.ROUND_HALF_UP).toString();
								OppoTime_Field.setText(oppo);
							}
						}
					});
				}
			}
		});
		OppoTimer.setInitialDelay(0);
	}
	
	/*產生主畫面資訊面板*/
	protected JPanel getPanel(){
		// Outer column is fixed at 300 px wide, at least 600 px high, and may grow tall. It stacks
		// the Room Info box above the Game Info box.
		JPanel panel_11 = new JPanel();
		panel_11.setMinimumSize(new Dimension(300, 600));
		panel_11.setPreferredSize(new Dimension(300, Short.MAX_VALUE));
		panel_11.setMaximumSize(new Dimension(300, Short.MAX_VALUE));
		panel_11.setLayout(new BoxLayout(panel_11, BoxLayout.Y_AXIS));
		
		//第一個面板2-使用者資料面板
		JPanel panel_2 = new JPanel();
		
		panel_11.add(panel_2);
		panel_2.setBorder(new TitledBorder(null, "Room Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Twelve rows, one for each row panel added below. Because the row count is fixed,
		// GridLayout derives the column count from the child count, so a 13th row would split the
		// box into two columns.
		panel_2.setLayout(new GridLayout(12, 1, 0, 0));
		
		//3-使用者自己名字
		JPanel panel;
		panel = new JPanel();
		panel_2.add(panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		// Name row: caption, name and a swatch-plus-arrow cell at fixed widths. Zero column
		// weights stop any column from stretching, and the row weight of 1.0 gives the single row
		// all vertical space.
		gbl_panel.columnWidths = new int[]{95, 120, 80, 0};
		gbl_panel.rowHeights = new int[]{23, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		// 4-使用者名字標籤
		JLabel Name = new	JLabel("MyName: ");
		Name.setHorizontalAlignment(SwingConstants.RIGHT);
		Name.setOpaque(true);
		Name.setBackground(new Color(211, 211, 211));
		Name.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_Name = new GridBagConstraints();
		gbc_Name.fill = GridBagConstraints.BOTH;
		gbc_Name.insets = new Insets(0, 0, 0, 5);
		gbc_Name.gridx = 0;
		gbc_Name.gridy = 0;
		panel.add(Name, gbc_Name);
		// 5-使用者自己名字資料
		
		Name_Field = new JLabel("", SwingConstants.CENTER);
		GridBagConstraints gbc_Name_Field = new GridBagConstraints();
		gbc_Name_Field.fill = GridBagConstraints.BOTH;
		gbc_Name_Field.insets = new Insets(0, 0, 0, 5);
		gbc_Name_Field.gridx = 1;
		gbc_Name_Field.gridy = 0;
		panel.add(Name_Field, gbc_Name_Field);
		Name_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		
		JPanel panel_8 = new JPanel();
		GridBagConstraints gbc_panel_8 = new GridBagConstraints();
		gbc_panel_8.fill = GridBagConstraints.BOTH;
		gbc_panel_8.gridx = 2;
		gbc_panel_8.gridy = 0;
		panel.add(panel_8, gbc_panel_8);
		panel_8.setLayout(new BoxLayout(panel_8, BoxLayout.X_AXIS));
		
		Component horizontalStrut = Box.createHorizontalStrut(5);
		panel_8.add(horizontalStrut);
		
		Name_Color = new JPanel();
		panel_8.add(Name_Color);
		// Minimum, preferred and maximum are all 19x19, so the BoxLayout neither stretches nor
		// shrinks the swatch.
		Name_Color.setPreferredSize(new Dimension(19, 19));
		Name_Color.setMinimumSize(new Dimension(19, 19));
		Name_Color.setMaximumSize(new Dimension(19, 19));
		
		// The glue takes up the free space, pushing the turn arrow to the right end of its cell.
		Component horizontalGlue_1 = Box.createHorizontalGlue();
		panel_8.add(horizontalGlue_1);
		
		Name_Turn = new JLabel("");
		Name_Turn.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_8.add(Name_Turn);
				
		//6-對手名字
		JPanel panel_4 = new JPanel();
		panel_2.add(panel_4);
		GridBagLayout gbl_panel_4 = new GridBagLayout();
		// Opponent row uses the same three-column layout as the name row, with its own widths and
		// height.
		gbl_panel_4.columnWidths = new int[]{96, 120, 80, 0};
		gbl_panel_4.rowHeights = new int[]{28, 0};
		gbl_panel_4.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_4.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panel_4.setLayout(gbl_panel_4);
		
		// 7-對手名字標籤
		JLabel Opponent = new	JLabel("OpName: ");
		Opponent.setHorizontalAlignment(SwingConstants.RIGHT);
		Opponent.setBackground(new Color(211, 211, 211));
		Opponent.setOpaque(true);
		Opponent.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_Opponent = new GridBagConstraints();
		gbc_Opponent.fill = GridBagConstraints.BOTH;
		gbc_Opponent.insets = new Insets(0, 0, 0, 5);
		gbc_Opponent.gridx = 0;
		gbc_Opponent.gridy = 0;
		panel_4.add(Opponent, gbc_Opponent);
		// 8-對手名字資料
		
		Opponent_Field = new JLabel("", SwingConstants.CENTER);
		Opponent_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		GridBagConstraints gbc_Opponent_Field = new GridBagConstraints();
		gbc_Opponent_Field.fill = GridBagConstraints.BOTH;
		gbc_Opponent_Field.insets = new Insets(0, 0, 0, 5);
		gbc_Opponent_Field.gridx = 1;
		gbc_Opponent_Field.gridy = 0;
		panel_4.add(Opponent_Field, gbc_Opponent_Field);
		
		JPanel panel_22 = new JPanel();
		GridBagConstraints gbc_panel_22 = new GridBagConstraints();
		gbc_panel_22.fill = GridBagConstraints.BOTH;
		gbc_panel_22.gridx = 2;
		gbc_panel_22.gridy = 0;
		panel_4.add(panel_22, gbc_panel_22);
		panel_22.setLayout(new BoxLayout(panel_22, BoxLayout.X_AXIS));
		
		Component horizontalStrut_1 = Box.createHorizontalStrut(5);
		panel_22.add(horizontalStrut_1);
		
		Opponent_Color = new JPanel();
		panel_22.add(Opponent_Color);
		Opponent_Color.setPreferredSize(new Dimension(19, 19));
		Opponent_Color.setMinimumSize(new Dimension(19, 19));
		Opponent_Color.setMaximumSize(new Dimension(19, 19));
		
		Component horizontalGlue = Box.createHorizontalGlue();
		panel_22.add(horizontalGlue);
		
		Opponent_Turn = new JLabel("");
		Opponent_Turn.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_22.add(Opponent_Turn);
		
		//9-Host
		JPanel panel_14 = new JPanel();
		panel_2.add(panel_14);
		// Zero rows and two columns: caption on the left and value on the right, in equal halves.
		// The rows that follow repeat this pattern.
		panel_14.setLayout(new GridLayout(0, 2, 0, 0));
		//Host標籤
		JLabel Host = new	JLabel("Host: ");
		Host.setHorizontalAlignment(SwingConstants.RIGHT);
		Host.setBackground(new Color(211, 211, 211));
		Host.setOpaque(true);
		Host.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_14.add(Host);
		//Host資料
		Host_Field = new JLabel("");
		Host_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Host_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_14.add(Host_Field);
		
		//10-MidBoard
		JPanel panel_15 = new JPanel();
		panel_2.add(panel_15);
		panel_15.setLayout(new GridLayout(0, 2, 0, 0));
		//MiBoard標籤
		JLabel MidBoard = new	JLabel("MidBoard: ");
		MidBoard.setHorizontalAlignment(SwingConstants.RIGHT);
		MidBoard.setBackground(new Color(211, 211, 211));
		MidBoard.setOpaque(true);
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_15.add(MidBoard);
		//Midboard資料
		MidBoard_Field = new JLabel("");	
		MidBoard_Field.setHorizontalAlignment(SwingConstants.CENTER);
		MidBoard_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_15.add(MidBoard_Field);
		
		//11-圌數
		JPanel panel_16 = new JPanel();
		panel_2.add(panel_16);
		panel_16.setLayout(new GridLayout(0, 2, 0, 0));
		//圌數標籤
		JLabel Round = new	JLabel("Round: ");
		Round.setHorizontalAlignment(SwingConstants.RIGHT);
		Round.setBackground(new Color(211, 211, 211));
		Round.setOpaque(true);
		Round.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_16.add(Round);
		//圌數資料
		Round_Field = new JLabel("");	
		Round_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Round_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_16.add(Round_Field);
		
		//12-HostFirstMove
		JPanel panel_17 = new JPanel();
		panel_2.add(panel_17);
		panel_17.setLayout(new GridLayout(0, 2, 0, 0));
		//HostFirstMove標籤
		JLabel HostFirstMove = new	JLabel("HostFirstMove: ");
		HostFirstMove.setHorizontalAlignment(SwingConstants.RIGHT);
		HostFirstMove.setBackground(new Color(211, 211, 211));
		HostFirstMove.setOpaque(true);
		HostFirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_17.add(HostFirstMove);
		//HostFirstMove資料
		HostFirstMove_Field = new JLabel("");	
		HostFirstMove_Field.setHorizontalAlignment(SwingConstants.CENTER);
		HostFirstMove_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_17.add(HostFirstMove_Field);
		
		//13-ChangeFirstMove
		JPanel panel_18 = new JPanel();
		panel_2.add(panel_18);
		panel_18.setLayout(new GridLayout(0, 2, 0, 0));
		//ChangeFirstMove標籤
		JLabel ChangeFirstMove = new	JLabel("ChangeFirstMove: ");
		ChangeFirstMove.setHorizontalAlignment(SwingConstants.RIGHT);
		ChangeFirstMove.setBackground(new Color(211, 211, 211));
		ChangeFirstMove.setOpaque(true);
		ChangeFirstMove.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_18.add(ChangeFirstMove);
		//ChangeFirstMove資料
		ChangeFirstMove_Field = new JLabel("");	
		ChangeFirstMove_Field.setHorizontalAlignment(SwingConstants.CENTER);
		ChangeFirstMove_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_18.add(ChangeFirstMove_Field);
		
		//14-TimeLimit
		JPanel panel_6 = new JPanel();
		panel_2.add(panel_6);
		panel_6.setLayout(new GridLayout(0, 2, 0, 0));
		//TimeLimit標籤
		JLabel TimeLimit = new	JLabel("TimeLimit: ");
		TimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		TimeLimit.setBackground(new Color(211, 211, 211));
		TimeLimit.setOpaque(true);
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_6.add(TimeLimit);
		//TimeLimit資料
		TimeLimit_Field = new JLabel("", SwingConstants.CENTER);	
		TimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_6.add(TimeLimit_Field);
		
		//15-plyTimeLimit
		JPanel panel_19 = new JPanel();
		panel_2.add(panel_19);
		panel_19.setLayout(new GridLayout(0, 2, 0, 0));
		//plyTimeLimit標籤
		JLabel PlyTimeLimit = new	JLabel("plyTimeLimit: ");
		PlyTimeLimit.setHorizontalAlignment(SwingConstants.RIGHT);
		PlyTimeLimit.setBackground(new Color(211, 211, 211));
		PlyTimeLimit.setOpaque(true);
		PlyTimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_19.add(PlyTimeLimit);
		//plyTimeLimit資料
		PlyTimeLimit_Field = new JLabel("");	
		PlyTimeLimit_Field.setHorizontalAlignment(SwingConstants.CENTER);
		PlyTimeLimit_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_19.add(PlyTimeLimit_Field);
		
		//16-GroupPly
		JPanel panel_20 = new JPanel();
		panel_2.add(panel_20);
		panel_20.setLayout(new GridLayout(0, 2, 0, 0));
		//GroupPly標籤
		JLabel GroupPly = new	JLabel("GroupPly: ");
		GroupPly.setHorizontalAlignment(SwingConstants.RIGHT);
		GroupPly.setBackground(new Color(211, 211, 211));
		GroupPly.setOpaque(true);
		GroupPly.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_20.add(GroupPly);
		//GroupPly資料
		GroupPly_Field = new JLabel("");	
		GroupPly_Field.setHorizontalAlignment(SwingConstants.CENTER);
		GroupPly_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_20.add(GroupPly_Field);
		
		//17-MaxPly
		JPanel panel_21 = new JPanel();
		panel_2.add(panel_21);
		panel_21.setLayout(new GridLayout(0, 2, 0, 0));
		//MaxPly標籤
		JLabel MaxPly = new	JLabel("MaxPly: ");
		MaxPly.setHorizontalAlignment(SwingConstants.RIGHT);
		MaxPly.setBackground(new Color(211, 211, 211));
		MaxPly.setOpaque(true);
		MaxPly.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_21.add(MaxPly);
		//MaxPly資料
		MaxPly_Field = new JLabel("");	
		MaxPly_Field.setHorizontalAlignment(SwingConstants.CENTER);
		MaxPly_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_21.add(MaxPly_Field);
		
		//PlayerType
		JPanel panel_23 = new JPanel();
		panel_2.add(panel_23);
		panel_23.setLayout(new GridLayout(0, 2, 0, 0));
		//PlayerType標籤
		JLabel PlayerType = new	JLabel("PlayerType: ");
		PlayerType.setHorizontalAlignment(SwingConstants.RIGHT);
		PlayerType.setBackground(new Color(211, 211, 211));
		PlayerType.setOpaque(true);
		PlayerType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_23.add(PlayerType);
		//PlayerType資料
		PlayerType_Field = new JLabel("");	
		PlayerType_Field.setHorizontalAlignment(SwingConstants.CENTER);
		PlayerType_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 14));
		// Receives the "X vs Y" player-type text written by setRoomInfo.
		panel_23.add(PlayerType_Field);

		//第二個面板3-遊戲紀錄
		JPanel panel_3 = new JPanel();
		panel_11.add(panel_3);
		panel_3.setBorder(new TitledBorder(null, "Game Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Game Info rows grow with the children added, four here.
		panel_3.setLayout(new GridLayout(0, 1, 0, 0));
		
		//MyTime
		JPanel panel_7 = new JPanel();
		panel_3.add(panel_7);
		// Three equal cells: caption, the number the timer counts down, and the unit.
		panel_7.setLayout(new GridLayout(0, 3, 0, 0));
		//MyTime標籤
		JLabel MyTime = new	JLabel("MyTime: ");
		MyTime.setHorizontalAlignment(SwingConstants.RIGHT);
		MyTime.setBackground(new Color(211, 211, 211));
		MyTime.setOpaque(true);
		MyTime.setAlignmentX(Component.CENTER_ALIGNMENT);
		MyTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_7.add(MyTime);
		//MyTime資料
		MyTime_Field = new JLabel("");	
		MyTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		MyTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		MyTime_Field.setMinimumSize(new Dimension(100,0));
		MyTime_Field.setPreferredSize(new Dimension(100,0));
		panel_7.add(MyTime_Field);
		//MyTime(sec)標籤
		JLabel MyTime_sec = new	JLabel(" (sec)");
		MyTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		MyTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_7.add(MyTime_sec);

		//OppoTime
		JPanel panel_1 = new JPanel();
		panel_3.add(panel_1);
		panel_1.setLayout(new GridLayout(0, 3, 0, 0));
		//OppoTime
		JLabel OppoTime = new	JLabel("OpTime: ");
		OppoTime.setHorizontalAlignment(SwingConstants.RIGHT);
		OppoTime.setBackground(new Color(211, 211, 211));
		OppoTime.setOpaque(true);
		OppoTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_1.add(OppoTime);
		//OppoTime資料
		OppoTime_Field = new JLabel("");	
		OppoTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		OppoTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_1.add(OppoTime_Field);
		//OppoTime(sec)標籤
		JLabel OppoTime_sec = new	JLabel(" (sec)");
		OppoTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		OppoTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_1.add(OppoTime_sec);
		
		//ErrorTime
		JPanel panel_12 = new JPanel();
		panel_3.add(panel_12);
		panel_12.setLayout(new GridLayout(0, 3, 0, 0));
		//ErrorTime
		JLabel ErrorTime = new	JLabel("ErrorTime: ");
		ErrorTime.setHorizontalAlignment(SwingConstants.RIGHT);
		ErrorTime.setBackground(new Color(211, 211, 211));
		ErrorTime.setOpaque(true);
		ErrorTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_12.add(ErrorTime);
		//ErrorTime資料
		ErrorTime_Field = new JLabel("");	
		ErrorTime_Field.setHorizontalAlignment(SwingConstants.CENTER);
		ErrorTime_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_12.add(ErrorTime_Field);
		//ErrorTime(sec)標籤
		JLabel ErrorTime_sec = new	JLabel(" (sec)");
		ErrorTime_sec.setHorizontalAlignment(SwingConstants.CENTER);
		ErrorTime_sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_12.add(ErrorTime_sec);
		
		//Statistics
		JPanel panel_13 = new JPanel();
		panel_3.add(panel_13);
		panel_13.setLayout(new GridLayout(0, 3, 0, 0));
		//Statistics
		JLabel Statistics = new	JLabel("Statistics: ");
		Statistics.setHorizontalAlignment(SwingConstants.RIGHT);
		Statistics.setBackground(new Color(211, 211, 211));
		Statistics.setOpaque(true);
		Statistics.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_13.add(Statistics);
		//Statistics資料
		Statistics_Field = new JLabel("0/0/0");	
		Statistics_Field.setHorizontalAlignment(SwingConstants.CENTER);
		Statistics_Field.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_13.add(Statistics_Field);
		//Statistics(w/d/l)標籤
		JLabel Statistics_Label = new	JLabel(" (W/D/L)");
		Statistics_Label.setHorizontalAlignment(SwingConstants.CENTER);
		Statistics_Label.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 16));
		panel_13.add(Statistics_Label);
		
		return panel_11;
	}
	
	/*產生遊戲Game視窗*/
	protected Game getGame(Server server,SettingFile setting,Room_SettingFile roomSetting){
		// The cast needs setting to be a GST_SettingFile, otherwise a ClassCastException is
		// thrown. The room passes itself so the game can reach it.
		return new GST_Game(server, (GST_SettingFile)setting, this, roomSetting, false, false, null);
	}
	
	
	/**遊戲面板設定時間**
	 * @param mytime
	 * @param oppotime
	 * @param errorTime
	 * @param win
	 * @param draw
	 * @param lose
	 */
	void setGameInfo(int mytime,int oppotime,int errorTime,int win,int draw,int lose){
		// A negative error time is clamped to 0, so the label never shows a negative value and
		// takes the lowest colour band.
		if(errorTime < 0){
			errorTime = 0;
		}
		
		final BigDecimal thousand = BigDecimal.valueOf(1000);
		// Milliseconds become seconds with three decimals, HALF_UP. For example, 90500 gives
		// "90.500" and 1 gives "0.001", the format the timers parse and rewrite. This work runs on
		// the calling thread, and only the final values go to the event thread.
		final BigDecimal my = BigDecimal.valueOf(mytime).divide(thousand, 3, RoundingMode.HALF_UP);
		final BigDecimal oppo =  BigDecimal.valueOf(oppotime).divide(thousand, 3, RoundingMode.HALF_UP);
		final BigDecimal error =  BigDecimal.valueOf(errorTime).divide(thousand, 3, RoundingMode.HALF_UP);
		
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				// Colour bands in seconds: 150 ms gives 0.150, which is orange. 200 ms gives
				// 0.200, which is not below 0.2, so it is red.
				if(error.doubleValue() < 0.1){
					ErrorTime_Field.setForeground(Color.darkGray);
				}else if(error.doubleValue() < 0.2){
					ErrorTime_Field.setForeground(Color.orange);
				}else{
					ErrorTime_Field.setForeground(Color.red);
				}
				
				// Writing the clocks here replaces what a running timer counts down from; its next
				// tick subtracts from this value.
				MyTime_Field.setText(my.toString());
				OppoTime_Field.setText(oppo.toString());
				ErrorTime_Field.setText(error.toString());
			}
		});
		// setGameResult posts its own runnable, queued after the one above, so the tally is
		// updated after the times.
		setGameResult(win, draw, lose);
	}
	
	/**設定房間資訊**
	 * @param info
	 * @param oppoName
	 * @param oppoPlayerType
	 */
	void setRoomInfo(SettingFile info,String oppoName,boolean oppoPlayerType){
		// The Swing update runs on the EDT. info must be a GST_SettingFile, because most fields
		// below are read through that cast.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				// Host shows this player's account when startMode is OPEN, and the opponent's name
				// otherwise.
				Name_Field.setText(info.account);
				Opponent_Field.setText(oppoName);
				Host_Field.setText(info.startMode == SettingFile.STARTMODE.OPEN ? info.account : oppoName);
				MidBoard_Field.setText(((GST_SettingFile)info).midBoard.name());
				Round_Field.setText(Integer.toString(info.repeatTime));
				HostFirstMove_Field.setText(((GST_SettingFile)info).firstMove.name());
				ChangeFirstMove_Field.setText(((GST_SettingFile)info).changeFirstMove.name());
				TimeLimit_Field.setText(Integer.toString(((GST_SettingFile)info).timeLimit));
				PlyTimeLimit_Field.setText(Integer.toString(((GST_SettingFile)info).onePlyTime));
				GroupPly_Field.setText(Integer.toString(((GST_SettingFile)info).plyShare));
				MaxPly_Field.setText(Integer.toString(((GST_SettingFile)info).MaxPly));
				
				// Any connectMode other than HUMAN is shown as "AI". For the opponent, true means
				// HUMAN, so a human host facing a program reads "HUMAN vs AI".
				String playerType_1 = ((GST_SettingFile)info).connectMode == GST_SettingFile.CONNECTMODE.HUMAN ? GST_SettingFile.CONNECTMODE.HUMAN.name() : "AI";
				String playerType_2 = oppoPlayerType ? GST_SettingFile.CONNECTMODE.HUMAN.name() : "AI";
				PlayerType_Field.setText(String.format("%s vs %s", playerType_1, playerType_2));
			}
		});		
	}
	
	
	void setPlayerColor(final int mycolor){
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				// mycolor 0 takes the first pairing and any other value the swapped one, so the
				// two swatches always differ.
				if(mycolor == 0){
					Name_Color.setBackground(Color.decode("#ffa500"));
					Opponent_Color.setBackground(Color.decode("#5cc300"));
					
				}else{
					Name_Color.setBackground(Color.decode("#5cc300"));
					Opponent_Color.setBackground(Color.decode("#ffa500"));
				}
				
				// Repaint so the new background shows at once.
				Name_Color.repaint();
				Opponent_Color.repaint();
			}
		});	
	}
	
	/**
	 * turn 0 is this player's move and any other value is the opponent's. The arrow labels are
	 * written directly here rather than through invokeLater.
	 */
	void setWhichTurn(int turn){
		if(turn == 0){
			//自己的回合
			Name_Turn.setText("<===");
			Opponent_Turn.setText("");
			
			// The other clock is stopped first, so only one clock runs at a time.
			if(OppoTimer != null && OppoTimer.isRunning()){
				OppoTimer.stop();
			}
			
			if(MyTimer != null){
				// Clearing the start time before restart is required. If it were left set, the
				// first tick would subtract the whole span the timer was stopped: after a 12 s
				// opponent turn, 12 s would come off this clock at once.
				MyTime_startTime = 0;
				// restart() also resets a timer that is already running, and with zero initial
				// delay it ticks immediately.
				MyTimer.restart();
			}
		}else{
			//對手的回合
			Name_Turn.setText("");
			Opponent_Turn.setText("<===");
			
			if(MyTimer != null && MyTimer.isRunning()){
				MyTimer.stop();
			}
			
			if(OppoTimer != null){
				OppoTime_startTime = 0;
				OppoTimer.restart();
			}
		}
	}
	
	/**
	 * Both clocks freeze at their last shown value. The start times are left as they are because
	 * setWhichTurn clears them before any restart.
	 */
	void stopTimer(){
		if(OppoTimer != null && OppoTimer.isRunning()){
			OppoTimer.stop();
		}
		
		if(MyTimer != null && MyTimer.isRunning()){
			MyTimer.stop();
		}
	}
	
	void setGameResult(int win,int draw,int lose){
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				// For example, win 3, draw 1, lose 2 shows "3/1/2".
				Statistics_Field.setText(String.format("%d/%d/%d", win,draw,lose));
			}
		});	
	}

	@Override
	protected GameRecordList getGameRecordList(String path) {
		// Supplies the game record list for the path the base Room passes in.
		return new GST_GameRecordList(path);
	}

	@Override
	protected File getHistoryHTML() {
		// Builds <program path>/WebServer/<name from GameInfo.getGameName()>/history.html, using
		// the platform's separator between parts.
		return new File(String.format("%s%sWebServer%s%s%shistory.html", ProgramPath.getProgramPath(), File.separator, File.separator, GameInfo.getGameName(), File.separator));
	}
}
