/*
 * Keeps one game's client settings (account, room type, start mode, local server, mid board,
 * connect mode, move order, timer values and paths) in fields and persists them as a Java
 * Properties file named after the game. readSettingFile fills the fields from that file or from
 * built-in defaults, then corrects combinations that may not coexist; writeSettingFile stores
 * every field back. The Swing path calls getInitSetting to push values into the controls given to
 * the long constructor, and setInitSetting to pull them back and save. The console path uses the
 * no-argument constructor and menu views whose actions each change one field and rewrite the file
 * at once. The enum fields stay null until readSettingFile runs, so it has to come before
 * writeSettingFile, show or either menu builder.
 */
package gst;

import client.DynActionView;
import client.Message;
import client.Room_SettingFile;
import client.SettingFile;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.Validator;
import io.bretty.console.view.ViewConfig;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/***
 * setting file for gst
 */
public class GST_SettingFile extends SettingFile {
    /**
     * True for the console instance and false for the Swing instance; readSettingFile uses it to
     * turn a stored HUMAN connect mode into STDIO, which only happens when it is true.
     */
    boolean useCLI;

    /**
     * Builds the Swing-bound instance and stores each control so getInitSetting can fill them and
     * setInitSetting can read them back. No file is read here; the setting fields stay unset until
     * readSettingFile runs, which getInitSetting does first. Those two methods dereference every
     * control passed in, so none may be null.
     */
    public GST_SettingFile(JTextField account_Field, JTextField password_Field,
                           JRadioButton roomType_1, JRadioButton roomType_2,
                           JRadioButton startMode_1, JRadioButton startMode_2,
                           JCheckBox localServer_CheckBox,
                           JRadioButton midBoard_1,
                           JRadioButton midBoard_2, JRadioButton midBoard_3,
                           JRadioButton connectMode_1,
                           JRadioButton connectMode_2,
                           JRadioButton connectMode_3,
                           JTextField repeatTime_Field,
                           JRadioButton firstMove_1, JRadioButton firstMove_2,
                           JRadioButton changeFirstMove_1,
                           JRadioButton changeFirstMove_2,
                           JComboBox<String> timerMode_ComboBox,
                           JTextField timeLimit_Field,
                           JTextField onePlyTime_Field,
                           JTextField plyShare_Field, JTextField MaxPly_Field,
                           JTextField ip_Field, JTextField boardPath_Field,
                           JButton chooseBoardFile, JTextField searchPath_Field,
                           JButton chooseSearchFile, JTextField arg_Field) {

        // Names the config file after the game: with directory d, separator / and game name g the
        // result is d/g.config. fileDir must already hold its value from the superclass when this
        // line runs.
        this.fileName = String.format("%s%s%s.config", this.fileDir,
                                      File.separator, GameInfo.getGameName());
        this.gametype = GameInfo.getGameName();
        this.useCLI = false;
        this.account_Field = account_Field;
        this.password_Field = password_Field;
        this.roomType_1 = roomType_1;
        this.roomType_2 = roomType_2;
        this.startMode_1 = startMode_1;
        this.startMode_2 = startMode_2;
        this.localServer_CheckBox = localServer_CheckBox;
        this.midBoard_1 = midBoard_1;
        this.midBoard_2 = midBoard_2;
        this.midBoard_3 = midBoard_3;
        this.connectMode_1 = connectMode_1;
        this.connectMode_2 = connectMode_2;
        this.connectMode_3 = connectMode_3;
        this.repeatTime_Field = repeatTime_Field;
        this.firstMove_1 = firstMove_1;
        this.firstMove_2 = firstMove_2;
        this.changeFirstMove_1 = changeFirstMove_1;
        this.changeFirstMove_2 = changeFirstMove_2;
        this.timerMode_ComboBox = timerMode_ComboBox;
        this.timeLimit_Field = timeLimit_Field;
        this.onePlyTime_Field = onePlyTime_Field;
        this.plyShare_Field = plyShare_Field;
        this.MaxPly_Field = MaxPly_Field;
        this.ip_Field = ip_Field;
        this.boardPath_Field = boardPath_Field;
        this.chooseBoardFile = chooseBoardFile;
        this.searchPath_Field = searchPath_Field;
        this.chooseSearchFile = chooseSearchFile;
        this.arg_Field = arg_Field;
    }

    /**
     * Builds the console instance. Its GUI control fields stay null, so getInitSetting and
     * setInitSetting would fail on it; getMenuItems and getContestMenuItems are how its values get
     * edited.
     */
    public GST_SettingFile() {
        this.fileName = String.format("%s%s%s.config", this.fileDir,
                                      File.separator, GameInfo.getGameName());
        this.gametype = GameInfo.getGameName();
        this.useCLI = true;
    }

    /**
     * mid board setting
     */
    public static enum MIDBOARD {
        /**
         * YES is removed whenever a local server is on, and CUSTOM is the only value for which
         * getInitSetting enables the board path field and its chooser.
         */
        NO,
        YES,
        CUSTOM
    };

    /**
     * connect mode setting
     */
    public static enum CONNECTMODE {
        /**
         * Stored by name; HUMAN disables the search path and argument controls, hides those
         * entries in the full console menu, and when picked from a menu also sets the room's board
         * open type to REMOTE.
         */
        TCP,
        STDIO,
        HUMAN
    };

    /**
     * first move setting
     */
    public static enum FIRSTMOVE {
        /**
         * YES maps to the first radio button of its pair in both directions of the GUI sync.
         */
        NO,
        YES
    };

    /**
     * change first move setting
     */
    public static enum CHANGEFIRSTMOVE {
        /**
         * Stored by name like FIRSTMOVE; NO maps to the second radio button of the pair.
         */
        NO,
        YES
    };

    /**
     * timer mode setting
     */
    public static enum TIMERMODE {
        /**
         * The combo box mapping is written out case by case in getInitSetting and setInitSetting
         * (NONE 0, ABSOLUTE 1, BYOYMI 2, CANDIAN 3, CUSTOM 4), so a new constant needs an index in
         * both switches. The declaration order here also sets the order of the console timer menu.
         */
        NONE,
        ABSOLUTE,
        BYOYMI,
        CANDIAN,
        CUSTOM
    };

    /**
     * These public game-specific fields stay null or zero until readSettingFile assigns them;
     * writeSettingFile, show and both menus read them directly.
     */
    public MIDBOARD midBoard;
    public FIRSTMOVE firstMove;
    public CHANGEFIRSTMOVE changeFirstMove;
    public int timeLimit; // ( The number of seconds in the game )
    public CONNECTMODE connectMode;
    public int onePlyTime; // (Time Control allowed for each move, in seconds)
    public int plyShare; // ( The time that will be accumulated from each move )
    /**
     * Defaults to 200 both in the file read and in the built-in defaults; the timer presets never
     * change it.
     */
    public int MaxPly;
    /**
     * Whatever mode is loaded, the preset switch in readSettingFile then overwrites timeLimit,
     * onePlyTime and plyShare unless the mode is CUSTOM.
     */
    public TIMERMODE timerMode; // (none, absolute, byoyomi, canadian, custom)
    /**
     * Only editable in the GUI when midBoard is CUSTOM and the start mode is OPEN.
     */
    public String boardPath;


    /**
     * GUI Setting
     */
    private JTextField account_Field;
    /**
     * Control references exist only on the Swing instance; the console constructor leaves every
     * one of them null.
     */
    private JTextField password_Field;
    /**
     * roomType_1 stands for GENERAL and roomType_2 for CONTEST; no button stands for OPENING.
     */
    private JRadioButton roomType_1;
    private JRadioButton roomType_2;
    /**
     * startMode_1 is OPEN and startMode_2 is ENTER.
     */
    private JRadioButton startMode_1;
    private JRadioButton startMode_2;
    private JCheckBox localServer_CheckBox;
    /**
     * midBoard_1 is YES, midBoard_2 is NO and midBoard_3 is CUSTOM, so YES comes first here
     * although NO is first in the enum.
     */
    private JRadioButton midBoard_1;
    private JRadioButton midBoard_2;
    private JRadioButton midBoard_3;
    /**
     * connectMode_1, _2 and _3 map to TCP, STDIO and HUMAN, in enum order.
     */
    private JRadioButton connectMode_1;
    private JRadioButton connectMode_2;
    private JRadioButton connectMode_3;
    private JTextField repeatTime_Field;
    /**
     * For both move pairs the _1 button means YES and the _2 button means NO.
     */
    private JRadioButton firstMove_1;
    private JRadioButton firstMove_2;
    private JRadioButton changeFirstMove_1;
    private JRadioButton changeFirstMove_2;
    /**
     * Selected index 0 to 4 stands for NONE, ABSOLUTE, BYOYMI, CANDIAN and CUSTOM.
     */
    private JComboBox<String> timerMode_ComboBox;
    private JTextField timeLimit_Field;
    private JTextField onePlyTime_Field;
    private JTextField plyShare_Field;
    private JTextField MaxPly_Field;
    private JTextField ip_Field;
    private JTextField boardPath_Field;
    /**
     * Both chooser buttons are only enabled and disabled in this class, always in step with the
     * path field next to each.
     */
    private JButton chooseBoardFile;
    private JTextField searchPath_Field;
    private JButton chooseSearchFile;
    private JTextField arg_Field;

    /**
     * Loads every field from the game's properties file when it exists, otherwise from the
     * defaults below, and then runs the corrections and timer presets on either result. A missing
     * key falls back to the same value the else branch uses, apart from IP. An unknown enum name
     * makes valueOf throw IllegalArgumentException and a non-numeric count makes parseInt throw
     * NumberFormatException; neither is caught, so a hand-edited file can stop the load part way
     * with some fields already replaced.
     */
    @Override
    public void readSettingFile() throws IOException {
        File f = new File(this.fileName);

        // Only existence is checked here; a directory or unreadable file at this path goes on to
        // FileReader and ends in the catch below.
        if (f.exists()) {
            Properties p = new Properties();

            // try-with-resources closes the reader even when load fails; FileReader decodes with
            // the platform default charset.
            try (FileReader reader = new FileReader(this.fileName)) {
                p.load(reader);
            }
            catch (IOException e) {
                Message.printError(
                    "#ERROR: READ Geister SETTING FILE");
                Message.printError("#FileName: %s", this.fileName);
                Message.printError(ExceptionUtils.getStackTrace(e));
                // The error is logged and rethrown before any field is assigned, so all fields
                // keep their values from before the call.
                throw e;
            }

            // Keys are case-sensitive and must match those written by writeSettingFile.
            this.account = p.getProperty("Account", "");
            this.password = p.getProperty("Password", "");
            // Enums are stored by name(), so RoomType=CONTEST becomes ROOMTYPE.CONTEST, while a
            // lowercase contest would throw.
            this.roomType = ROOMTYPE.valueOf(
                p.getProperty("RoomType", ROOMTYPE.GENERAL.name()));
            this.startMode = STARTMODE.valueOf(
                p.getProperty("StartMode", STARTMODE.OPEN.name()));
            // Boolean.valueOf treats only true, in any letter case, as true; yes or 1 both load as
            // false.
            this.localServer = Boolean.valueOf(
                p.getProperty("LocalServer", "false"));
            this.midBoard = MIDBOARD.valueOf(
                p.getProperty("MidBoard", MIDBOARD.NO.name()));
            this.connectMode = CONNECTMODE.valueOf(
                p.getProperty("ConnectMode", CONNECTMODE.STDIO.name()));
            // RepeatTime=abc would throw NumberFormatException here, after the earlier fields are
            // already assigned.
            this.repeatTime = Integer.parseInt(
                p.getProperty("RepeatTime", "100"));
            this.firstMove = FIRSTMOVE.valueOf(
                p.getProperty("FirstMove", FIRSTMOVE.YES.name()));
            this.changeFirstMove = CHANGEFIRSTMOVE.valueOf(
                p.getProperty("ChangeFirstMove",
                              CHANGEFIRSTMOVE.YES.name()));
            // The TimerMode read here decides, in the switch after the corrections, whether the
            // three time values read next survive.
            this.timerMode = TIMERMODE.valueOf(
                p.getProperty("TimerMode", TIMERMODE.ABSOLUTE.name()));
            this.timeLimit = Integer.parseInt(
                p.getProperty("TimeLimit", "900"));
            this.onePlyTime = Integer.parseInt(
                p.getProperty("OnePlyTime", "0"));
            this.plyShare = Integer.parseInt(
                p.getProperty("PlyShare", "0"));
            this.MaxPly = Integer.parseInt(p.getProperty("MaxPly", "200"));
            this.ip = p.getProperty("IP", "");
            this.boardPath = p.getProperty("BoardPath", "");
            this.searchPath = p.getProperty("SearchPath", "");
            this.arg = p.getProperty("Arg", "");
        } else {
            //set default value
            this.account = "";
            this.password = "";
            this.roomType = SettingFile.ROOMTYPE.GENERAL;
            this.startMode = SettingFile.STARTMODE.OPEN;
            this.localServer = false;
            this.midBoard = MIDBOARD.NO;
            this.connectMode = CONNECTMODE.STDIO;
            this.repeatTime = 100;
            this.firstMove = FIRSTMOVE.YES;
            this.changeFirstMove = CHANGEFIRSTMOVE.YES;
            this.timerMode = TIMERMODE.ABSOLUTE;
            this.timeLimit = 900;
            this.onePlyTime = 0;
            this.plyShare = 0;
            this.MaxPly = 200;
            // The built-in default server address differs from the value used for a missing IP key
            // in an existing file, which is an empty string.
            this.ip = "203.0.113.10";
            this.boardPath = "";
            this.searchPath = "";
            this.arg = "";
        }
        // These checks run after both branches, so values loaded from a file and the built-in
        // defaults are corrected the same way. The order matters: an OPENING room always turns
        // the local server on, a local server never keeps MidBoard YES, and an OPENING room
        // never keeps start mode ENTER. In the CLI instance a HUMAN connect mode becomes STDIO.
        if (!this.localServer && this.roomType == ROOMTYPE.OPENING) {
            this.localServer = true;
        }
        if (this.localServer && this.midBoard == MIDBOARD.YES) {
            this.midBoard = MIDBOARD.NO;
        }
        if (this.roomType == ROOMTYPE.OPENING &&
            this.startMode == STARTMODE.ENTER) {
            this.startMode = STARTMODE.OPEN;
        }
        if (this.useCLI && this.connectMode == CONNECTMODE.HUMAN) {
            this.connectMode = CONNECTMODE.STDIO;
        }
        // The presets overwrite the loaded time values for every mode but CUSTOM. Example:
        // TimerMode=BYOYMI with TimeLimit=600 in the file ends as 900, 5 and 1; TimerMode=CUSTOM
        // with 600, 10 and 2 keeps those three numbers. The timer menu action in getMenuItems
        // repeats the same table, so the two must be changed together.
        switch (this.timerMode) {
        case NONE:
            this.timeLimit = 0;
            this.onePlyTime = 0;
            this.plyShare = 0;
            break;
        case ABSOLUTE:
            this.timeLimit = 900;
            this.onePlyTime = 0;
            this.plyShare = 0;
            break;
        case BYOYMI:
            this.timeLimit = 900;
            this.onePlyTime = 5;
            this.plyShare = 1;
            break;
        case CANDIAN:
            this.timeLimit = 900;
            this.onePlyTime = 30;
            this.plyShare = 3;
            break;
        // CUSTOM lands here and keeps the values read from the file, or 900, 0 and 0 from the
        // defaults.
        default:
            break;
        }
    }

    /**
     * Writes every field to the game's properties file, replacing its whole content. Every String
     * and enum field must be non-null: setProperty rejects null values and name() on a null enum
     * throws NullPointerException, which is why readSettingFile has to run first.
     */
    @Override
    public void writeSettingFile() throws IOException {
        Properties p = new Properties();

        p.setProperty("Account", this.account);
        p.setProperty("Password", this.password);
        p.setProperty("RoomType", this.roomType.name());
        p.setProperty("StartMode", this.startMode.name());
        p.setProperty("LocalServer", Boolean.toString(this.localServer));
        p.setProperty("MidBoard", this.midBoard.name());
        p.setProperty("ConnectMode", this.connectMode.name());
        p.setProperty("RepeatTime", Integer.toString(this.repeatTime));
        p.setProperty("FirstMove", this.firstMove.name());
        p.setProperty("ChangeFirstMove", this.changeFirstMove.name());
        p.setProperty("TimerMode", this.timerMode.name());
        p.setProperty("TimeLimit", Integer.toString(this.timeLimit));
        p.setProperty("OnePlyTime", Integer.toString(this.onePlyTime));
        p.setProperty("PlyShare", Integer.toString(this.plyShare));
        p.setProperty("MaxPly", Integer.toString(this.MaxPly));
        p.setProperty("IP", this.ip);
        p.setProperty("BoardPath", this.boardPath);
        p.setProperty("SearchPath", this.searchPath);
        p.setProperty("Arg", this.arg);

        // FileWriter truncates an existing file and creates a missing one, but it does not create
        // missing parent directories.
        try (FileWriter writer = new FileWriter(this.fileName)) {
            // store writes this comment line and a timestamp line ahead of the key=value pairs;
            // the order of keys in the file is not fixed.
            p.store(writer,
                    "USE FOR Geister INITIAL SETTING");
        }
        catch (IOException e) {
            Message.printError(
                "#ERROR: WRITE Geister SETTING FILE");
            Message.printError("#FileName: %s", this.fileName);
            Message.printError(ExceptionUtils.getStackTrace(e));
            // Rethrown after logging so setInitSetting's caller sees the failure; the menu actions
            // catch it and only print it.
            throw e;
        }
    }

    /**
     * Reloads the file through readSettingFile, then sets each Swing control's selection, enabled
     * state and text to match. GENERAL and CONTEST rooms get separate branches; an OPENING room
     * matches neither, so for it only account, password and the text fields at the end are
     * updated. ENTER start mode locks the game options, a local server disables the IP field, the
     * YES mid board button and the CONTEST button, and only CUSTOM timer or mid board modes enable
     * their free-form fields.
     */
    @Override
    public void getInitSetting() throws IOException {
        // An IOException from reading propagates before any control is touched.
        readSettingFile();
        this.account_Field.setText(account);
        this.password_Field.setText(password);
        // An OPENING room falls into default and leaves both room buttons as they were.
        switch (this.roomType) {
        case GENERAL:
            this.roomType_1.setSelected(true);
            this.roomType_2.setSelected(false);
            break;
        case CONTEST:
            this.roomType_1.setSelected(false);
            this.roomType_2.setSelected(true);
            break;
        default:
            break;
        }
        // Controls are first enabled per start mode, then the local server, mid board and timer
        // switches below adjust some of them again, so where they overlap the later switch
        // decides.
        if (this.roomType == ROOMTYPE.GENERAL) {
            switch (this.startMode) {
            case OPEN:
                this.startMode_1.setSelected(true);
                this.startMode_2.setSelected(false);
                // The YES mid board button is only offered without a local server; the same check
                // is repeated after this switch.
                if (!this.localServer) {
                    this.midBoard_1.setEnabled(true);
                } else {
                    this.midBoard_1.setEnabled(false);
                }
                this.midBoard_2.setEnabled(true);
                this.midBoard_3.setEnabled(true);
                this.repeatTime_Field.setEnabled(true);
                this.firstMove_1.setEnabled(true);
                this.firstMove_2.setEnabled(true);
                this.changeFirstMove_1.setEnabled(true);
                this.changeFirstMove_2.setEnabled(true);
                this.timerMode_ComboBox.setEnabled(true);
                // This tests the combo's selection before the timer switch further down sets it,
                // so it reflects whatever index the combo already held; that later switch decides
                // the final enabled state of the three time fields.
                if (this.timerMode_ComboBox.getSelectedIndex() == 4) {
                    this.timeLimit_Field.setEnabled(true);
                    this.onePlyTime_Field.setEnabled(true);
                    this.plyShare_Field.setEnabled(true);
                }
                this.MaxPly_Field.setEnabled(true);
                break;
            // ENTER disables every game option, and the later switches keep them disabled because
            // each one that enables a control first checks for OPEN start mode.
            case ENTER:
                this.startMode_1.setSelected(false);
                this.startMode_2.setSelected(true);
                this.midBoard_1.setEnabled(false);
                this.midBoard_2.setEnabled(false);
                this.midBoard_3.setEnabled(false);
                this.repeatTime_Field.setEnabled(false);
                this.firstMove_1.setEnabled(false);
                this.firstMove_2.setEnabled(false);
                this.changeFirstMove_1.setEnabled(false);
                this.changeFirstMove_2.setEnabled(false);
                this.timerMode_ComboBox.setEnabled(false);
                this.timeLimit_Field.setEnabled(false);
                this.onePlyTime_Field.setEnabled(false);
                this.plyShare_Field.setEnabled(false);
                this.MaxPly_Field.setEnabled(false);
                break;
            default:
                break;
            }
            // With a local server the IP field, the YES mid board button and the CONTEST button
            // are disabled, so the GUI cannot pair a local server with a CONTEST room; without
            // one, the YES button is enabled only for OPEN start mode.
            this.localServer_CheckBox.setSelected(this.localServer);
            if (this.localServer) {
                this.ip_Field.setEnabled(false);
                this.midBoard_1.setEnabled(false);
                this.roomType_2.setEnabled(false);
            } else {
                this.ip_Field.setEnabled(true);
                this.roomType_2.setEnabled(true);
                if (this.startMode == STARTMODE.OPEN) {
                    this.midBoard_1.setEnabled(true);
                } else {
                    this.midBoard_1.setEnabled(false);
                }
            }
            // Exactly one of the three mid board buttons ends up selected for each enum value;
            // only CUSTOM with OPEN start mode enables the board path field and its chooser.
            switch (this.midBoard) {
            case NO:
                this.midBoard_1.setSelected(false);
                this.midBoard_2.setSelected(true);
                this.midBoard_3.setSelected(false);
                this.boardPath_Field.setEnabled(false);
                this.chooseBoardFile.setEnabled(false);
                break;
            case YES:
                if (!this.localServer) {
                    this.midBoard_1.setSelected(true);
                    this.midBoard_2.setSelected(false);
                } else {
                    this.midBoard_1.setSelected(false);
                    this.midBoard_2.setSelected(true);
                }
                this.midBoard_3.setSelected(false);
                // A YES mid board disables both first-move buttons; the console menu hides Host
                // First Move in the same case.
                this.firstMove_1.setEnabled(false);
                this.firstMove_2.setEnabled(false);
                this.boardPath_Field.setEnabled(false);
                this.chooseBoardFile.setEnabled(false);
                break;
            case CUSTOM:
                this.midBoard_1.setSelected(false);
                this.midBoard_2.setSelected(false);
                this.midBoard_3.setSelected(true);
                if (this.startMode == STARTMODE.OPEN) {
                    this.boardPath_Field.setEnabled(true);
                    this.chooseBoardFile.setEnabled(true);
                } else {
                    this.boardPath_Field.setEnabled(false);
                    this.chooseBoardFile.setEnabled(false);
                }
                break;
            default:
                break;
            }
            // Same in both room branches: TCP and STDIO enable the search path, its chooser and
            // the argument field, while HUMAN disables all three.
            switch (this.connectMode) {
            case TCP:
                this.connectMode_1.setSelected(true);
                this.connectMode_2.setSelected(false);
                this.connectMode_3.setSelected(false);
                this.searchPath_Field.setEnabled(true);
                this.chooseSearchFile.setEnabled(true);
                this.arg_Field.setEnabled(true);
                break;
            case STDIO:
                this.connectMode_1.setSelected(false);
                this.connectMode_2.setSelected(true);
                this.connectMode_3.setSelected(false);
                this.searchPath_Field.setEnabled(true);
                this.chooseSearchFile.setEnabled(true);
                this.arg_Field.setEnabled(true);
                break;
            case HUMAN:
                this.connectMode_1.setSelected(false);
                this.connectMode_2.setSelected(false);
                this.connectMode_3.setSelected(true);
                this.searchPath_Field.setEnabled(false);
                this.chooseSearchFile.setEnabled(false);
                this.arg_Field.setEnabled(false);
                break;
            default:
                break;
            }
            switch (this.firstMove) {
            case NO:
                this.firstMove_1.setSelected(false);
                this.firstMove_2.setSelected(true);
                break;
            case YES:
                this.firstMove_1.setSelected(true);
                this.firstMove_2.setSelected(false);
                break;
            default:
                break;
            }
            switch (this.changeFirstMove) {
            case NO:
                this.changeFirstMove_1.setSelected(false);
                this.changeFirstMove_2.setSelected(true);
                break;
            case YES:
                this.changeFirstMove_1.setSelected(true);
                this.changeFirstMove_2.setSelected(false);
                break;
            default:
                break;
            }
            // The three time fields stay disabled for every preset mode and open only for CUSTOM
            // with OPEN start mode.
            switch (this.timerMode) {
            case NONE:
                this.timerMode_ComboBox.setSelectedIndex(0);
                this.timeLimit_Field.setEnabled(false);
                this.onePlyTime_Field.setEnabled(false);
                this.plyShare_Field.setEnabled(false);
                break;
            case ABSOLUTE:
                this.timerMode_ComboBox.setSelectedIndex(1);
                this.timeLimit_Field.setEnabled(false);
                this.onePlyTime_Field.setEnabled(false);
                this.plyShare_Field.setEnabled(false);
                break;
            case BYOYMI:
                this.timerMode_ComboBox.setSelectedIndex(2);
                this.timeLimit_Field.setEnabled(false);
                this.onePlyTime_Field.setEnabled(false);
                this.plyShare_Field.setEnabled(false);
                break;
            case CANDIAN:
                this.timerMode_ComboBox.setSelectedIndex(3);
                this.timeLimit_Field.setEnabled(false);
                this.onePlyTime_Field.setEnabled(false);
                this.plyShare_Field.setEnabled(false);
                break;
            case CUSTOM:
                this.timerMode_ComboBox.setSelectedIndex(4);
                if (this.startMode == STARTMODE.OPEN) {
                    this.timeLimit_Field.setEnabled(true);
                    this.onePlyTime_Field.setEnabled(true);
                    this.plyShare_Field.setEnabled(true);
                } else {
                    this.timeLimit_Field.setEnabled(false);
                    this.onePlyTime_Field.setEnabled(false);
                    this.plyShare_Field.setEnabled(false);
                }
                break;
            default:
                break;
            }
        }
        else if (this.roomType == ROOMTYPE.CONTEST) {
            // In a CONTEST room the start mode buttons show the stored value but cannot be
            // changed.
            this.startMode_1.setEnabled(false);
            this.startMode_2.setEnabled(false);
            if (this.startMode == STARTMODE.OPEN) {
                this.startMode_1.setSelected(true);
                this.startMode_2.setSelected(false);
            } else {
                this.startMode_1.setSelected(false);
                this.startMode_2.setSelected(true);
            }

            // The checkbox is cleared and locked whatever localServer holds; the field itself is
            // not changed here, but setInitSetting will later read the cleared checkbox as false.
            this.localServer_CheckBox.setSelected(false);
            this.localServer_CheckBox.setEnabled(false);

            if (!this.localServer) {
                this.roomType_2.setEnabled(true);
            }

            // Mid board, first move, change first move and the timer combo are shown read-only for
            // a contest room, each with its stored selection.
            this.midBoard_1.setEnabled(false);
            this.midBoard_2.setEnabled(false);
            this.midBoard_3.setEnabled(false);
            switch (this.midBoard) {
            case NO:
                this.midBoard_1.setSelected(false);
                this.midBoard_2.setSelected(true);
                this.midBoard_3.setSelected(false);
                break;
            case YES:
                this.midBoard_1.setSelected(true);
                this.midBoard_2.setSelected(false);
                this.midBoard_3.setSelected(false);
                break;
            case CUSTOM:
                this.midBoard_1.setSelected(false);
                this.midBoard_2.setSelected(false);
                this.midBoard_3.setSelected(true);
                break;
            default:
                break;
            }
            switch (this.connectMode) {
            case TCP:
                this.connectMode_1.setSelected(true);
                this.connectMode_2.setSelected(false);
                this.connectMode_3.setSelected(false);
                this.searchPath_Field.setEnabled(true);
                this.chooseSearchFile.setEnabled(true);
                this.arg_Field.setEnabled(true);
                break;
            case STDIO:
                this.connectMode_1.setSelected(false);
                this.connectMode_2.setSelected(true);
                this.connectMode_3.setSelected(false);
                this.searchPath_Field.setEnabled(true);
                this.chooseSearchFile.setEnabled(true);
                this.arg_Field.setEnabled(true);
                break;
            case HUMAN:
                this.connectMode_1.setSelected(false);
                this.connectMode_2.setSelected(false);
                this.connectMode_3.setSelected(true);
                this.searchPath_Field.setEnabled(false);
                this.chooseSearchFile.setEnabled(false);
                this.arg_Field.setEnabled(false);
                break;
            default:
                break;
            }

            this.firstMove_1.setEnabled(false);
            this.firstMove_2.setEnabled(false);
            switch (this.firstMove) {
            case NO:
                this.firstMove_1.setSelected(false);
                this.firstMove_2.setSelected(true);
                break;
            case YES:
                this.firstMove_1.setSelected(true);
                this.firstMove_2.setSelected(false);
                break;
            default:
                break;
            }

            this.changeFirstMove_1.setEnabled(false);
            this.changeFirstMove_2.setEnabled(false);
            switch (this.changeFirstMove) {
            case NO:
                this.changeFirstMove_1.setSelected(false);
                this.changeFirstMove_2.setSelected(true);
                break;
            case YES:
                this.changeFirstMove_1.setSelected(true);
                this.changeFirstMove_2.setSelected(false);
                break;
            default:
                break;
            }

            // The server IP stays editable in a contest room regardless of the local server flag.
            this.ip_Field.setEnabled(true);

            this.timerMode_ComboBox.setEnabled(false);

            switch (this.timerMode) {
            case NONE:
                this.timerMode_ComboBox.setSelectedIndex(0);
                break;
            case ABSOLUTE:
                this.timerMode_ComboBox.setSelectedIndex(1);
                break;
            case BYOYMI:
                this.timerMode_ComboBox.setSelectedIndex(2);
                break;
            case CANDIAN:
                this.timerMode_ComboBox.setSelectedIndex(3);
                break;
            case CUSTOM:
                this.timerMode_ComboBox.setSelectedIndex(4);
                break;
            default:
                break;
            }

            // Every free-form game field is locked here, including a CUSTOM timer's values and the
            // board path.
            this.timeLimit_Field.setEnabled(false);
            this.onePlyTime_Field.setEnabled(false);
            this.plyShare_Field.setEnabled(false);
            this.repeatTime_Field.setEnabled(false);
            this.MaxPly_Field.setEnabled(false);
            this.boardPath_Field.setEnabled(false);
            this.chooseBoardFile.setEnabled(false);
        }
        // Text fields are filled for every room type, OPENING included, after the enabled states
        // are settled; a disabled field still shows its stored value.
        this.repeatTime_Field.setText(Integer.toString(this.repeatTime));
        this.timeLimit_Field.setText(Integer.toString(this.timeLimit));
        this.onePlyTime_Field.setText(Integer.toString(this.onePlyTime));
        this.plyShare_Field.setText(Integer.toString(this.plyShare));
        this.MaxPly_Field.setText(Integer.toString(this.MaxPly));
        this.ip_Field.setText(this.ip);
        this.boardPath_Field.setText(this.boardPath);
        this.searchPath_Field.setText(this.searchPath);
        this.arg_Field.setText(this.arg);
    }

    /**
     * Copies the Swing controls back into the fields and saves them with writeSettingFile. For
     * each radio group, when no button is selected the field keeps its previous value; a text
     * field that does not parse as an int also leaves its field unchanged, because the exception
     * is swallowed. The corrections in readSettingFile are not applied here, so a conflicting
     * combination is saved as it is and only corrected on the next read.
     */
    @Override
    public void setInitSetting() throws IOException {
        this.account = this.account_Field.getText();
        this.password = this.password_Field.getText();
        // The first selected button wins, as _1 is checked before _2.
        if (this.roomType_1.isSelected()) {
            this.roomType = ROOMTYPE.GENERAL;
        } else if (this.roomType_2.isSelected()) {
            this.roomType = ROOMTYPE.CONTEST;
        }
        if (this.startMode_1.isSelected()) {
            this.startMode = STARTMODE.OPEN;
        } else if (this.startMode_2.isSelected()) {
            this.startMode = STARTMODE.ENTER;
        }
        this.localServer = this.localServer_CheckBox.isSelected();
        if (this.midBoard_1.isSelected()) {
            this.midBoard = MIDBOARD.YES;
        } else if (this.midBoard_2.isSelected()) {
            this.midBoard = MIDBOARD.NO;
        } else if (this.midBoard_3.isSelected()) {
            this.midBoard = MIDBOARD.CUSTOM;
        }
        if (this.connectMode_1.isSelected()) {
            this.connectMode = CONNECTMODE.TCP;
        } else if (this.connectMode_2.isSelected()) {
            this.connectMode = CONNECTMODE.STDIO;
        } else if (this.connectMode_3.isSelected()) {
            this.connectMode = CONNECTMODE.HUMAN;
        }
        // Example: 15 sets repeatTime to 15, while an empty field, 1.5 or 99999999999 (beyond int
        // range) keep the old value.
        try {
            this.repeatTime = Integer.parseInt(this.repeatTime_Field.getText());
        }
        catch (Exception e) {}
        if (this.firstMove_1.isSelected()) {
            this.firstMove = FIRSTMOVE.YES;
        } else if (this.firstMove_2.isSelected()) {
            this.firstMove = FIRSTMOVE.NO;
        }
        if (this.changeFirstMove_1.isSelected()) {
            this.changeFirstMove = CHANGEFIRSTMOVE.YES;
        } else if (this.changeFirstMove_2.isSelected()) {
            this.changeFirstMove = CHANGEFIRSTMOVE.NO;
        }
        // An index outside 0 to 4, such as -1 when nothing is selected, leaves timerMode
        // unchanged.
        switch (this.timerMode_ComboBox.getSelectedIndex()) {
        case 0:
            this.timerMode = TIMERMODE.NONE;
            break;
        case 1:
            this.timerMode = TIMERMODE.ABSOLUTE;
            break;
        case 2:
            this.timerMode = TIMERMODE.BYOYMI;
            break;
        case 3:
            this.timerMode = TIMERMODE.CANDIAN;
            break;
        case 4:
            this.timerMode = TIMERMODE.CUSTOM;
            break;
        default:
            break;
        }
        // Typed time values are stored even for a preset mode; the next readSettingFile replaces
        // them unless the mode is CUSTOM.
        try {
            this.timeLimit = Integer.parseInt(this.timeLimit_Field.getText());
        }
        catch (Exception e) {}
        try {
            this.onePlyTime = Integer.parseInt(this.onePlyTime_Field.getText());
        }
        catch (Exception e) {}
        try {
            this.plyShare = Integer.parseInt(this.plyShare_Field.getText());
        }
        catch (Exception e) {}
        try {
            this.MaxPly = Integer.parseInt(this.MaxPly_Field.getText());
        }
        catch (Exception e) {}
        this.ip = this.ip_Field.getText();
        this.boardPath = this.boardPath_Field.getText();
        this.searchPath = this.searchPath_Field.getText();
        this.arg = this.arg_Field.getText();
        // An IOException from the write is logged inside writeSettingFile and then propagates to
        // this method's caller.
        writeSettingFile();
    }

    /**
     * Prints each field on its own line through Message.printCLI; the enum fields must already be
     * loaded, since name() on null throws.
     */
    @Override
    public void show() {
        Message.printCLI("Account: %s", this.account);
        Message.printCLI("Password: %s", this.password);
        // roomType is passed as the enum itself, so its toString supplies the text here instead of
        // name().
        Message.printCLI("RoomType: %s", this.roomType);
        Message.printCLI("Start Mode: %s", this.startMode.name());
        Message.printCLI("LocalServer: %s", this.localServer ? "Yes" : "No");
        Message.printCLI("MidBoard: %s", this.midBoard.name());
        Message.printCLI("Connect Mode: %s", this.connectMode.name());
        Message.printCLI("Repeat Times: %d", this.repeatTime);
        Message.printCLI("Host First Move: %s", this.firstMove.name());
        Message.printCLI("Change First Move: %s",
                         this.changeFirstMove.name());
        Message.printCLI("Server IP: %s", this.ip);
        Message.printCLI("Timer Mode: %s", this.timerMode.name());
        Message.printCLI("Time Limit: %d", this.timeLimit);
        Message.printCLI("One Ply Time: %d", this.onePlyTime);
        Message.printCLI("Ply Share: %d", this.plyShare);
        Message.printCLI("Max Plies: %d", this.MaxPly);
        Message.printCLI("Board Path: %s", this.boardPath);
        Message.printCLI("Search Path: %s", this.searchPath);
        Message.printCLI("Search Arg: %s", this.arg);
    }

    /**
     * Builds the full console settings menu from the current state. Which entries appear, and
     * which choices each submenu offers, is decided once here, so a change such as a new room type
     * only reshapes the menu when the list is built again. Each action sets one field, writes the
     * file at once and then calls actionSuccessful whether or not the write threw, the exception
     * being printed. Each onBack relabels the parent entry as Name [value] with the field's value
     * at that moment; roomSetting is only used by the connect mode actions.
     */
    @Override
    public List<AbstractView> getMenuItems(final Room_SettingFile roomSetting) {
        List<AbstractView> items = new ArrayList<AbstractView>();
        // One shared config supplies the === Successful === message shown by every action in this
        // list.
        ViewConfig viewConfig = new ViewConfig.Builder()
            .setActionSuccessfulMessage("=== Successful ===").build();

        // Initial labels show the value at build time; onBack keeps the label current after an
        // edit.
        items.add(new ActionView("*** Account ***",
                                 String.format("Account [%s]", this.account),
                                 viewConfig) {
                      public void executeCustomAction() {
                          String account = this.prompt("Please input new value: ",
                                                       String.class);
                          // GST_SettingFile.this is needed because this inside the anonymous view
                          // refers to the view, not to the settings object.
                          GST_SettingFile.this.account = account;

                          try {
                              // If the write fails the new value lives in memory only and is
                              // replaced on the next readSettingFile.
                              GST_SettingFile.this.writeSettingFile();
                          } catch (IOException e) {
                              Message.printError(ExceptionUtils.getStackTrace(e));
                          }

                          this.actionSuccessful();
                      }

                      public void onBack() {
                          this.setNameInParentMenu(String.format("Account [%s]", GST_SettingFile.this.account));
                      }
                  });

        items.add(new ActionView("*** Password ***",
                                 String.format("Password [%s]", this.password),
                                 viewConfig) {
                      public void executeCustomAction() {
                          String password = this.prompt("Please input new value: ",
                                                        String.class);
                          GST_SettingFile.this.password = password;
                          try {
                              GST_SettingFile.this.writeSettingFile();
                          } catch (IOException e) {
                              Message.printError(ExceptionUtils.getStackTrace(e));
                          }

                          this.actionSuccessful();
                      }

                      public void onBack() {
                          this.setNameInParentMenu(String.format("Password [%s]", GST_SettingFile.this.password));
                      }
                  });

        // Labels use name() lowercased and then capitalized, so CONTEST is shown as Contest.
        MenuView room_type_view = new MenuView("*** Room Type ***",
                                               String.format("Room Type [%s]", StringUtils.capitalize(this.roomType.name().toLowerCase())),
                                               viewConfig) {
                                      public void onBack() {
                                          this.setNameInParentMenu(String.format("Room Type [%s]", StringUtils.capitalize(GST_SettingFile.this.roomType.name().toLowerCase())));
                                      }
                                  };
        items.add(room_type_view);
        // OPENING is only offered when the start mode is OPEN and a local server is on. Example:
        // OPEN with localServer false lists every room type except Opening.
        for (final SettingFile.ROOMTYPE type : SettingFile.ROOMTYPE.values()) {
            if (this.startMode == SettingFile.STARTMODE.ENTER || !this.localServer) {
                if (type == SettingFile.ROOMTYPE.OPENING) {
                    continue;
                }
            }
            room_type_view.addMenuItem(new DynActionView("",
                                                         StringUtils.capitalize(type.name().toLowerCase()),
                                                         viewConfig) {
                                           public void action() {
                                               GST_SettingFile.this.roomType = type;
                                               // Picking CONTEST clears localServer, matching the
                                               // GUI rule that a local server and a contest room do
                                               // not go together; other choices leave the flag as
                                               // it is.
                                               if (type == SettingFile.ROOMTYPE.CONTEST) {
                                                   GST_SettingFile.this.localServer = false;
                                               }
                                               try {
                                                   GST_SettingFile.this.writeSettingFile();
                                               } catch (IOException e) {
                                                   Message.printError(ExceptionUtils.getStackTrace(e));
                                               }
                                               this.actionSuccessful();
                                           }
                                       });
        }

        // Start Mode and LocalServer submenus exist only for GENERAL and OPENING rooms.
        if (this.roomType == SettingFile.ROOMTYPE.GENERAL || this.roomType == SettingFile.ROOMTYPE.OPENING) {
            MenuView start_mode_view = new MenuView("*** Start Mode ***",
                                                    String.format("Start Mode [%s]", StringUtils.capitalize(this.startMode.name().toLowerCase())),
                                                    viewConfig) {
                                           public void onBack() {
                                               this.setNameInParentMenu(String.format("Start Mode [%s]", StringUtils.capitalize(GST_SettingFile.this.startMode.name().toLowerCase())));
                                           }
                                       };
            items.add(start_mode_view);
            for (final SettingFile.STARTMODE type : SettingFile.STARTMODE.values()) {
                // ENTER is hidden for an OPENING room, in line with readSettingFile turning
                // OPENING with ENTER into OPEN.
                if (type == SettingFile.STARTMODE.ENTER && this.roomType == SettingFile.ROOMTYPE.OPENING) {
                    continue;
                }
                start_mode_view.addMenuItem(new DynActionView("",
                                                              StringUtils.capitalize(type.name().toLowerCase()),
                                                              viewConfig) {
                                                public void action() {
                                                    GST_SettingFile.this.startMode = type;
                                                    try {
                                                        GST_SettingFile.this.writeSettingFile();
                                                    } catch (IOException e) {
                                                        Message.printError(ExceptionUtils.getStackTrace(e));
                                                    }
                                                    this.actionSuccessful();
                                                }
                                            });
            }
        }
        if (this.roomType == SettingFile.ROOMTYPE.GENERAL || this.roomType == SettingFile.ROOMTYPE.OPENING) {
            MenuView localserver_view = new MenuView("*** LocalServer ***",
                                                     String.format("LocalServer [%s]", this.localServer ? "Yes" : "No"),
                                                     viewConfig) {
                                            public void onBack() {
                                                this.setNameInParentMenu(String.format("LocalServer [%s]", GST_SettingFile.this.localServer ? "Yes" : "No"));
                                            }
                                        };
            items.add(localserver_view);

            // Turning the local server on also lowers a YES mid board to NO, the same rule
            // readSettingFile applies.
            localserver_view.addMenuItem(new DynActionView("", "Yes", viewConfig) {
                                             public void action() {
                                                 GST_SettingFile.this.localServer = true;
                                                 if (GST_SettingFile.this.midBoard == GST_SettingFile.MIDBOARD.YES) {
                                                     GST_SettingFile.this.midBoard = GST_SettingFile.MIDBOARD.NO;
                                                 }
                                                 try {
                                                     GST_SettingFile.this.writeSettingFile();
                                                 }
                                                 catch (IOException e) {
                                                     Message.printError(ExceptionUtils.getStackTrace(e));
                                                 }
                                                 this.actionSuccessful();
                                             }
                                         });
            // An OPENING room gets no No choice, since readSettingFile forces a local server for
            // it.
            if (this.roomType != SettingFile.ROOMTYPE.OPENING) {
                localserver_view.addMenuItem(new DynActionView("", "No", viewConfig) {
                                                 public void action() {
                                                     GST_SettingFile.this.localServer = false;
                                                     try {
                                                         GST_SettingFile.this.writeSettingFile();
                                                     } catch (IOException e) {
                                                         Message.printError(ExceptionUtils.getStackTrace(e));
                                                     }
                                                     this.actionSuccessful();
                                                 }
                                             });
            }
        }
        // MidBoard is offered only for a GENERAL room in OPEN start mode.
        if (this.startMode == SettingFile.STARTMODE.OPEN && this.roomType == SettingFile.ROOMTYPE.GENERAL) {
            MenuView midboard_view = new MenuView("*** MidBoard ***",
                                                  String.format("MidBoard [%s]", StringUtils.capitalize(this.midBoard.name().toLowerCase())),
                                                  viewConfig) {
                                         public void onBack() {
                                             this.setNameInParentMenu(String.format("MidBoard [%s]", StringUtils.capitalize(GST_SettingFile.this.midBoard.name().toLowerCase())));
                                         }
                                     };
            items.add(midboard_view);
            MIDBOARD[] midboards;
            // With a local server only NO and CUSTOM are listed, so YES cannot be chosen in that
            // state.
            MIDBOARD local_version_midboard[] = {MIDBOARD.NO, MIDBOARD.CUSTOM};
            if (localServer) {
                midboards = local_version_midboard;
            } else {
                midboards = MIDBOARD.values();
            }
            for (final MIDBOARD type : midboards) {
                midboard_view.addMenuItem(new DynActionView("",
                                                            StringUtils.capitalize(type.name().toLowerCase()),
                                                            viewConfig) {
                                              public void action() {
                                                  GST_SettingFile.this.midBoard = type;
                                                  try {
                                                      GST_SettingFile.this.writeSettingFile();
                                                  } catch (IOException e) {
                                                      Message.printError(ExceptionUtils.getStackTrace(e));
                                                  }
                                                  this.actionSuccessful();
                                              }
                                          });
            }
        }
        MenuView connect_mode_view = new MenuView("*** Connect Mode ***",
                                                  String.format("Connect Mode [%s]", StringUtils.capitalize(this.connectMode.name().toLowerCase())),
                                                  viewConfig) {
                                         public void onBack() {
                                             this.setNameInParentMenu(String.format("Connect Mode [%s]", StringUtils.capitalize(GST_SettingFile.this.connectMode.name().toLowerCase())));
                                         }
                                     };
        items.add(connect_mode_view);

        // Every connect mode is listed, HUMAN included; in the console instance a saved HUMAN
        // becomes STDIO on the next readSettingFile.
        for (final CONNECTMODE type : CONNECTMODE.values()) {
            connect_mode_view.addMenuItem(new DynActionView("",
                                                            StringUtils.capitalize(type.name().toLowerCase()),
                                                            viewConfig) {
                                              public void action() {
                                                  GST_SettingFile.this.connectMode = type;
                                                  // HUMAN also switches the room settings to a REMOTE
                                                  // board open type; other modes leave roomSetting's
                                                  // board open type unchanged.
                                                  if (type == CONNECTMODE.HUMAN) {
                                                      roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
                                                  }
                                                  try {
                                                      // The room file is written first; if that throws,
                                                      // this object's file is not written, because both
                                                      // calls share one try.
                                                      roomSetting.writeSettingFile();
                                                      GST_SettingFile.this.writeSettingFile();
                                                  } catch (IOException e) {
                                                      Message.printError(ExceptionUtils.getStackTrace(e));
                                                  }
                                                  this.actionSuccessful();
                                              }
                                          });
        }

        // Repeat Times shows only for OPEN start mode in a GENERAL or OPENING room.
        if (this.startMode == SettingFile.STARTMODE.OPEN && (this.roomType == SettingFile.ROOMTYPE.GENERAL || this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            items.add(new ActionView("*** Repeat Times ***", String.format("Repeat Times [%d]", this.repeatTime), viewConfig) {
                          public void executeCustomAction() {
                              Integer repeatTime = this.prompt("Please input new value: ",
                                                               Integer.class);
                              GST_SettingFile.this.repeatTime = repeatTime;

                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }

                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Repeat Times [%d]", GST_SettingFile.this.repeatTime));
                          }
                      });
        }

        // Host First Move is hidden for a GENERAL room with a YES mid board, matching the GUI,
        // which disables the same buttons; an OPENING room in OPEN mode always shows it.
        if (this.startMode == SettingFile.STARTMODE.OPEN &&
            ((this.roomType == SettingFile.ROOMTYPE.GENERAL && this.midBoard != MIDBOARD.YES) ||
             (this.roomType == SettingFile.ROOMTYPE.OPENING))) {
            MenuView host_first_move_view = new MenuView("*** Host First Move ***",
                                                         String.format("Host First Move [%s]", StringUtils.capitalize(this.firstMove.name().toLowerCase())),
                                                         viewConfig) {
                                                public void onBack() {
                                                    this.setNameInParentMenu(String.format("Host First Move [%s]", StringUtils.capitalize(GST_SettingFile.this.firstMove.name().toLowerCase())));
                                                }
                                            };
            items.add(host_first_move_view);

            for (final FIRSTMOVE type : FIRSTMOVE.values()) {
                host_first_move_view.addMenuItem(new DynActionView("",
                                                                   StringUtils.capitalize(type.name().toLowerCase()),
                                                                   viewConfig) {
                                                     public void action() {
                                                         GST_SettingFile.this.firstMove = type;
                                                         try {
                                                             GST_SettingFile.this.writeSettingFile();
                                                         } catch (IOException e) {
                                                             Message.printError(ExceptionUtils.getStackTrace(e));
                                                         }
                                                         this.actionSuccessful();
                                                     }
                                                 });
            }
        }

        // Uses the same OPEN and GENERAL-or-OPENING condition as Repeat Times, without the mid
        // board restriction that Host First Move has.
        if (this.startMode == SettingFile.STARTMODE.OPEN &&
            (this.roomType == SettingFile.ROOMTYPE.GENERAL ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            MenuView change_first_move_view = new MenuView("*** Change First Move ***", String.format("Change First Move [%s]", StringUtils.capitalize(this.changeFirstMove.name().toLowerCase())), viewConfig) {
                                                  public void onBack() {
                                                      this.setNameInParentMenu(String.format("Change First Move [%s]", StringUtils.capitalize(GST_SettingFile.this.changeFirstMove.name().toLowerCase())));
                                                  }
                                              };
            items.add(change_first_move_view);

            for (final CHANGEFIRSTMOVE type : CHANGEFIRSTMOVE.values()) {
                change_first_move_view.addMenuItem(new DynActionView("",
                                                                     StringUtils.capitalize(type.name().toLowerCase()),
                                                                     viewConfig) {
                                                       public void action() {
                                                           GST_SettingFile.this.changeFirstMove = type;
                                                           try {
                                                               GST_SettingFile.this.writeSettingFile();
                                                           } catch (IOException e) {
                                                               Message.printError(ExceptionUtils.getStackTrace(e));
                                                           }
                                                           this.actionSuccessful();
                                                       }
                                                   });
            }
        }

        // Server IP is offered only while no local server is used, whatever the room type.
        if (!this.localServer) {
            items.add(new ActionView("*** Server IP ***", String.format("Server IP [%s]", this.ip), viewConfig) {
                          public void executeCustomAction() {
                              // Each octet alternative covers 0 to 255: 25[0-5] takes 250 to 255,
                              // 2[0-4][0-9] takes 200 to 249 and [01]?[0-9][0-9]? takes 0 to 199,
                              // so 10 and 199 match as octets while 256 does not. String.matches
                              // tests the whole input, not a part of it.
                              Validator<String> bidValidator = new Validator<String>() {
                                      public boolean isValid(final String input) {
                                          return input
                                          .matches("^" +
                                                   "((?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}" +
                                                   "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?))" +
                                                   "*$");
                                      }
                                  };

                              String ip = this.prompt("Please input new value: ",
                                                      String.class,
                                                      bidValidator);
                              GST_SettingFile.this.ip = ip;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Server IP [%s]", GST_SettingFile.this.ip));
                          }
                      });
        }

        // Timer Mode shows the mode with timeLimit/onePlyTime/plyShare, for example Byoymi
        // (900/5/1).
        if (this.startMode == SettingFile.STARTMODE.OPEN &&
            (this.roomType == SettingFile.ROOMTYPE.GENERAL ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            MenuView timer_mode_view = new MenuView("*** Timer Mode ***",
                                                    String.format("Timer Mode [%s (%d/%d/%d)]",
                                                                  StringUtils.capitalize(this.timerMode.name().toLowerCase()),
                                                                  this.timeLimit, this.onePlyTime, this.plyShare),
                                                    viewConfig) {
                                           public void onBack() {
                                               this.setNameInParentMenu(String.format("Timer Mode [%s (%d/%d/%d)]",
                                                                                      StringUtils.capitalize(GST_SettingFile.this.timerMode.name().toLowerCase()),
                                                                                      GST_SettingFile.this.timeLimit, GST_SettingFile.this.onePlyTime, GST_SettingFile.this.plyShare));
                                           }
                                       };
            items.add(timer_mode_view);

            for (final TIMERMODE type : TIMERMODE.values()) {
                timer_mode_view.addMenuItem(new DynActionView("",
                                                              StringUtils.capitalize(type.name().toLowerCase()),
                                                              viewConfig) {
                                                public void action() {
                                                    GST_SettingFile.this.timerMode = type;

                                                    // Same preset table as readSettingFile: NONE 0/0/0,
                                                    // ABSOLUTE 900/0/0, BYOYMI 900/5/1, CANDIAN
                                                    // 900/30/3. CUSTOM keeps the current three values,
                                                    // which the entries below make editable once the
                                                    // menu is built again.
                                                    switch (GST_SettingFile.this.timerMode) {
                                                    case NONE:
                                                        GST_SettingFile.this.timeLimit = 0;
                                                        GST_SettingFile.this.onePlyTime = 0;
                                                        GST_SettingFile.this.plyShare = 0;
                                                        break;

                                                    case ABSOLUTE:
                                                        GST_SettingFile.this.timeLimit = 900;
                                                        GST_SettingFile.this.onePlyTime = 0;
                                                        GST_SettingFile.this.plyShare = 0;
                                                        break;

                                                    case BYOYMI:
                                                        GST_SettingFile.this.timeLimit = 900;
                                                        GST_SettingFile.this.onePlyTime = 5;
                                                        GST_SettingFile.this.plyShare = 1;
                                                        break;

                                                    case CANDIAN:
                                                        GST_SettingFile.this.timeLimit = 900;
                                                        GST_SettingFile.this.onePlyTime = 30;
                                                        GST_SettingFile.this.plyShare = 3;
                                                        break;

                                                    default:
                                                        break;
                                                    }

                                                    try {
                                                        GST_SettingFile.this.writeSettingFile();
                                                    } catch (IOException e) {
                                                        Message.printError(ExceptionUtils.getStackTrace(e));
                                                    }
                                                    this.actionSuccessful();
                                                }
                                            });
            }
        }

        // The three free-form time entries exist only for a CUSTOM timer with OPEN start mode in a
        // GENERAL or OPENING room; their values survive readSettingFile only in CUSTOM mode.
        if (this.startMode == SettingFile.STARTMODE.OPEN && this.timerMode == TIMERMODE.CUSTOM &&
            (this.roomType == SettingFile.ROOMTYPE.GENERAL ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            items.add(new ActionView("*** Time Limit ***",
                                     String.format("Time Limit [%d]", this.timeLimit),
                                     viewConfig) {
                          public void executeCustomAction() {
                              Integer timelimit = this.prompt("Please input new value: ",
                                                              Integer.class);
                              GST_SettingFile.this.timeLimit = timelimit;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Time Limit [%d]", GST_SettingFile.this.timeLimit));
                          }
                      });
        }

        if (this.startMode == SettingFile.STARTMODE.OPEN && this.timerMode == TIMERMODE.CUSTOM &&
            (this.roomType == SettingFile.ROOMTYPE.GENERAL ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            items.add(new ActionView("*** One Ply Time ***",
                                     String.format("One Ply Time [%d]", this.onePlyTime),
                                     viewConfig) {
                          public void executeCustomAction() {
                              Integer oneplytime = this.prompt("Please input new value: ",
                                                               Integer.class);
                              GST_SettingFile.this.onePlyTime = oneplytime;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("One Ply Time [%d]", GST_SettingFile.this.onePlyTime));
                          }
                      });
        }

        if (this.startMode == SettingFile.STARTMODE.OPEN && this.timerMode == TIMERMODE.CUSTOM &&
            (this.roomType == SettingFile.ROOMTYPE.GENERAL ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            items.add(new ActionView("*** Ply Share ***",
                                     String.format("Ply Share [%d]", this.plyShare),
                                     viewConfig) {
                          public void executeCustomAction() {
                              Integer plyshare = this.prompt("Please input new value: ",
                                                             Integer.class);
                              GST_SettingFile.this.plyShare = plyshare;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Ply Share [%d]", GST_SettingFile.this.plyShare));
                          }
                      });
        }

        // Max Plies follows the same visibility rule as Repeat Times.
        if (this.startMode == SettingFile.STARTMODE.OPEN &&
            (this.roomType == SettingFile.ROOMTYPE.GENERAL ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            items.add(new ActionView("*** Max Plies ***",
                                     String.format("Max Plies [%d]", this.MaxPly),
                                     viewConfig) {
                          public void executeCustomAction() {
                              Integer maxPly = this.prompt("Please input new value: ",
                                                           Integer.class);
                              GST_SettingFile.this.MaxPly = maxPly;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Max Plies [%d]", GST_SettingFile.this.MaxPly));
                          }
                      });
        }

        // By the grouping of the parentheses this reads as (OPEN and CUSTOM mid board and GENERAL
        // room) or OPENING room, so an OPENING room shows Board Path whatever the start mode or
        // mid board.
        if ((this.startMode == SettingFile.STARTMODE.OPEN &&
             (this.midBoard == MIDBOARD.CUSTOM &&
              (this.roomType == SettingFile.ROOMTYPE.GENERAL)) ||
             this.roomType == SettingFile.ROOMTYPE.OPENING)) {
            items.add(new ActionView("*** Board Path ***",
                                     String.format("Board Path [%s]", this.boardPath),
                                     viewConfig) {
                          public void executeCustomAction() {
                              String boardpath = this.prompt("Please input new value: ",
                                                             String.class);
                              GST_SettingFile.this.boardPath = boardpath;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Board Path [%s]", GST_SettingFile.this.boardPath));
                          }
                      });
        }

        // Search Path and, below, Search Arg are hidden for a HUMAN connect mode, as the GUI
        // disables the same controls.
        if (this.connectMode != CONNECTMODE.HUMAN) {
            items.add(new ActionView("*** Search Path ***",
                                     String.format("Search Path [%s]", this.searchPath),
                                     viewConfig) {
                          public void executeCustomAction() {
                              String searchpath = this.prompt("Please input new value: ",
                                                              String.class);
                              GST_SettingFile.this.searchPath = searchpath;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Search Path [%s]", GST_SettingFile.this.searchPath));
                          }
                      });
        }

        if (this.connectMode != CONNECTMODE.HUMAN) {
            items.add(new ActionView("*** Search Arg ***",
                                     String.format("Search Arg [%s]", this.arg),
                                     viewConfig) {
                          public void executeCustomAction() {
                              String arg = this.prompt("Please input new value: ",
                                                       String.class);
                              GST_SettingFile.this.arg = arg;
                              try {
                                  GST_SettingFile.this.writeSettingFile();
                              } catch (IOException e) {
                                  Message.printError(ExceptionUtils.getStackTrace(e));
                              }
                              this.actionSuccessful();
                          }

                          public void onBack() {
                              this.setNameInParentMenu(String.format("Search Arg [%s]", GST_SettingFile.this.arg));
                          }
                      });
        }

        return items;
    }

    /**
     * Reduced console menu for contest play: only connect mode, search path and search argument
     * can be changed, with the same write-on-each-action pattern as getMenuItems. Unlike the full
     * menu, the search path and argument entries are listed even for a HUMAN connect mode.
     */
    @Override
    public List<AbstractView> getContestMenuItems(final Room_SettingFile roomSetting) {
        List<AbstractView> items = new ArrayList<AbstractView>();
        ViewConfig viewConfig = new ViewConfig.Builder()
            .setActionSuccessfulMessage("=== Successful ===").build();

        MenuView connect_mode_view = new MenuView("*** Connect Mode ***",
                                                  String.format("Connect Mode [%s]", StringUtils.capitalize(this.connectMode.name().toLowerCase())),
                                                  viewConfig) {
                                         public void onBack() {
                                             this.setNameInParentMenu(String.format("Connect Mode [%s]", StringUtils.capitalize(GST_SettingFile.this.connectMode.name().toLowerCase())));
                                         }
                                     };
        items.add(connect_mode_view);

        // Same connect mode handling as the full menu, including the REMOTE board open type for
        // HUMAN and the room file being written before this one.
        for (final CONNECTMODE type : CONNECTMODE.values()) {
            connect_mode_view.addMenuItem(new DynActionView("",
                                                            StringUtils.capitalize(type.name().toLowerCase()),
                                                            viewConfig) {
                                              public void action() {
                                                  GST_SettingFile.this.connectMode = type;
                                                  if (type == CONNECTMODE.HUMAN) {
                                                      roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
                                                  }
                                                  try {
                                                      roomSetting.writeSettingFile();
                                                      GST_SettingFile.this.writeSettingFile();
                                                  } catch (IOException e) {
                                                      Message.printError(ExceptionUtils.getStackTrace(e));
                                                  }
                                                  this.actionSuccessful();
                                              }
                                          });
        }

        items.add(new ActionView("*** Search Path ***",
                                 String.format("Search Path [%s]", this.searchPath),
                                 viewConfig) {
                      public void executeCustomAction() {
                          String searchpath = this.prompt("Please input new value: ",
                                                          String.class);
                          GST_SettingFile.this.searchPath = searchpath;
                          try {
                              GST_SettingFile.this.writeSettingFile();
                          } catch (IOException e) {
                              Message.printError(ExceptionUtils.getStackTrace(e));
                          }
                          this.actionSuccessful();
                      }

                      public void onBack() {
                          this.setNameInParentMenu(String.format("Search Path [%s]", GST_SettingFile.this.searchPath));
                      }
                  });

        items.add(new ActionView("*** Search Arg ***",
                                 String.format("Search Arg [%s]", this.arg),
                                 viewConfig) {
                      public void executeCustomAction() {
                          String arg = this.prompt("Please input new value: ",
                                                   String.class);
                          GST_SettingFile.this.arg = arg;
                          try {
                              GST_SettingFile.this.writeSettingFile();
                          } catch (IOException e) {
                              Message.printError(ExceptionUtils.getStackTrace(e));
                          }
                          this.actionSuccessful();
                      }

                      public void onBack() {
                          this.setNameInParentMenu(String.format("Search Arg [%s]", GST_SettingFile.this.arg));
                      }
                  });

        return items;
    }
}
