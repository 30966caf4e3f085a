/*
 * Builds and runs the main window of the audio repair tool. The left side is a column of settings:
 * sample repair, filter type and sample rate, output format, a file name pattern with a live
 * preview, and an output folder. The right side is a track table that files are added to from a
 * dialog or by drag and drop. The window registers itself with the shared TaskManager as its
 * progress, status and finished listener, and with the table model as a change listener, so
 * reports from a run flow back into the progress bar and the drop hint. Pressing start turns the
 * current controls into a RepairSettings through buildSettings and passes it to the controller.
 * The controls stay disabled until onFinished enables them again.
 */
package com.ixtavik.audiorepairengine.gui.main;

import com.ixtavik.audiorepairengine.AudioRepairEngine;
import com.ixtavik.audiorepairengine.audio.format.FileFormat;
import com.ixtavik.audiorepairengine.processing.FilterType;
import com.ixtavik.audiorepairengine.task.FinishedListener;
import com.ixtavik.audiorepairengine.task.ProgressListener;
import com.ixtavik.audiorepairengine.task.StatusListener;
import com.ixtavik.audiorepairengine.task.TaskManager;
import com.ixtavik.audiorepairengine.task.TaskStatus;
import com.ixtavik.audiorepairengine.info.SessionInfo;
import com.ixtavik.audiorepairengine.dnd.FileDropListener;
import com.ixtavik.audiorepairengine.icons.Icons;
import com.ixtavik.audiorepairengine.system.activation.util.OsUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The one window of the tool, and the sink for every callback from the task controller and the
 * track table. All four listener methods only update fields and widgets of this frame. They depend
 * on the controller and the model having been wired up in the constructor.
 */
public class MainFrame extends javax.swing.JFrame
        implements FinishedListener, ProgressListener, StatusListener, TableModelListener
{

    private static final long serialVersionUID = 1L;

    /**
     * The shared task controller from TaskManager.getInstance. It gets this frame's table model
     * and this frame as its listener, so it reports back to this window only through onProgress,
     * onStatusChanged and onFinished.
     */
    private final TaskManager controller;
    /**
     * Turns dropped or chosen files into rows of the table model. onLoadFiles uses it directly,
     * and setControlsEnabled switches it with the other controls while a run is going.
     */
    private final FileDropListener trackLoader;
    /**
     * A new native dialog is made on each Mac file or folder choice. This field holds the latest
     * one.
     */
    private FileDialog fileDialog;

    /**
     * The last status the controller reported through onStatusChanged. onStartClicked uses it to
     * decide between starting and stopping, and setControlsEnabled uses its label as the start
     * button's text.
     */
    private TaskStatus state = TaskStatus.STOPPED;
    /**
     * Absolute path of the last folder picked with the chooser button. The same text is also
     * written into outputPathField.
     */
    private String selectedPath;
    /**
     * Row under the pointer at the last right-click. It is -1 before any right-click, and
     * rowAtPoint also yields -1 for a click below the last row.
     */
    private int selectedRow = -1;
    /**
     * True from a start that the controller accepted until onFinished. While it is true, the
     * table's popup menu items are disabled.
     */
    private boolean running;

    /** Creates new form MainFrame */
    @SuppressWarnings("LeakingThisInConstructor")
    public MainFrame()
    {
        // initComponents must run first, because every later line uses widgets it creates, such as
        // tableModel and dropPanel. The order after that matters too. The drop listener and
        // controller get the model before this frame listens to it, and the listeners are
        // registered before refreshFilename calls buildSettings.
        initComponents();

        // chooseOutputPath and onLoadFiles both use this chooser. Each call sets the selection
        // mode and multi-selection it needs before showing it.
        this.fileChooser = new JFileChooser();

        // The drop listener writes into the same tableModel the table shows. A dropped file
        // therefore appears as a row and fires tableChanged here.
        this.trackLoader = new FileDropListener(tableModel);
        this.setupDropTarget(trackLoader);

        // The same TaskManager instance everywhere; giving it the model lets the controller read
        // the queued tracks and update their progress.
        this.controller = TaskManager.getInstance();
        this.controller.setTableModel(tableModel);

        // From here on, every change to the rows reruns refreshProgress and shows or hides the
        // drop hint.
        this.tableModel.addTableModelListener(this);

        // iconSize doubles from 16 until it passes 128, so four images load: icon16, icon32,
        // icon64 and icon128 PNGs found next to the Icons class. The window system picks the size
        // that fits each place it shows the icon.
        ArrayList<Image> images = new ArrayList<Image>(0);
        for (int iconSize = 16; iconSize <= 128; iconSize *= 2)
        {
            images.add(new ImageIcon(
                    Icons.class.getResource("icon" + iconSize + ".png")).getImage());
        }
        this.setIconImages(images);
        // A null argument centres the window on the screen. It runs after pack() in
        // initComponents, so it uses the packed size.
        this.setLocationRelativeTo(null);

        // On macOS the drop hint gets a white background, and the window is held at 850 by 650.
        // That replaces the 900 by 580 minimum set in initComponents.
        if (OsUtils.isMac())
        {
            this.dropPanel.setBackground(Color.white);
            this.setMinimumSize(new Dimension(850, 650));
            this.setPreferredSize(new Dimension(850, 650));
        }

        // Hooks this frame into the controller only after all widgets exist, so a callback can
        // never find a null field.
        this.registerListeners();
        // Fills the name preview from the default settings. Through refreshTracks it also sets the
        // progress bar to 0 of 100.
        this.refreshFilename();
    }

    private void registerListeners()
    {
        // Progress uses a setter, so the controller holds one progress listener. Status and
        // finished use add methods, so other listeners can sit beside this frame.
        this.controller.setProgressListener(this);
        this.controller.addStatusListener(this);
        this.controller.addFinishedListener(this);
    }

    private void setSelectedRow(int listIndex)
    {
        // Stores the row for onDeleteMenu. Nothing here checks that it is in range.
        this.selectedRow = listIndex;
    }

    /**
     * Retrieves the settings from the fields
     * 
     * @return settings
     */
    public RepairSettings buildSettings()
    {
        // These defaults stand whenever no button in a group is selected. Each group starts with
        // one button selected in initComponents.
        int sampleRate = 44100;
        FilterType filterType = FilterType.FIR;
        FileFormat fileExtension = FileFormat.WAV;

        // The output folder is the text of outputPathField, whether typed or set by a chooser.
        String nameGrammar = nameGrammarField.getText();
        // Reads every check box as it is now. The result is a fresh snapshot each time, so later
        // clicks do not change settings already handed to the controller.
        boolean outputFolderActive = outputPathCheckBox.isSelected();
        boolean sampleRepairActive = sampleRepairCheckBox.isSelected();
        boolean overrideFile = replaceFileCheckBox.isSelected();
        boolean filterActive = filterCheckBox.isSelected();

        // Each ternary overwrites the value only when its own button is the selected one. If FIR
        // slow is selected, the first line leaves the FIR default and the second sets FIRSLOW. If
        // neither is selected, FIR stays.
        filterType = filterGroup.isSelected(firRadioButton.getModel()) ? FilterType.FIR : filterType;
        filterType = filterGroup.isSelected(firSlowRadioButton.getModel()) ? FilterType.FIRSLOW
                : filterType;

        // The same pattern for the sample rate: 44100 by default, or 88200 when the second rate
        // button is the group's selection.
        sampleRate = sampleGroup.isSelected(sampleRate44Button.getModel()) ? 44100 : sampleRate;
        sampleRate = sampleGroup.isSelected(sampleRate88Button.getModel()) ? 88200 : sampleRate;

        // WAV unless the AIFF button is selected. onWavSelected and onAiffSelected do not go
        // through here; they only reset the tracks.
        fileExtension = formatGroup.isSelected(wavRadioButton.getModel()) ? FileFormat.WAV
                : fileExtension;
        fileExtension = formatGroup.isSelected(aiffRadioButton.getModel()) ? FileFormat.AIFF
                : fileExtension;

        // The arguments follow the constructor's order: the two stage flags, then output folder
        // use, replace, folder text, name pattern, filter, rate and format. The folder text is
        // passed even when the output folder box is unchecked.
        return new RepairSettings(sampleRepairActive,
                filterActive,
                outputFolderActive,
                overrideFile,
                this.outputPathField.getText(),
                nameGrammar,
                filterType,
                sampleRate,
                fileExtension);
    }

    /**
     * Sets up a drop listener on this application
     * 
     * @param dropTargetListener
     */
    private void setupDropTarget(DropTargetListener dropTargetListener)
    {
        // create a DropTarget and register it to the window
        DropTarget mainDropTarget = new DropTarget(this, dropTargetListener);
        // Installs the target on the frame itself, so the drop listener gets drag and drop events
        // for this window.
        this.setDropTarget(mainDropTarget);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
        // The three groups make each pair of radio buttons mutually exclusive. buildSettings asks
        // the groups, not the buttons, which one is selected. buttonGroup has no members.
        filterGroup = new javax.swing.ButtonGroup();
        sampleGroup = new javax.swing.ButtonGroup();
        formatGroup = new javax.swing.ButtonGroup();
        // The model is made here, before the table. The constructor then passes it to the drop
        // listener and the controller, so all three share one list of tracks.
        tableModel = new com.ixtavik.audiorepairengine.gui.main.TrackTableModel();
        buttonGroup = new javax.swing.ButtonGroup();
        // A JMenu that is never put in a menu bar. onTableMouse only shows its popup menu at a
        // right-click in the table.
        tableMenu = new javax.swing.JMenu();
        deleteMenuItem = new javax.swing.JMenuItem();
        deleteFinishedMenuItem = new javax.swing.JMenuItem();
        tableMenuSeparator = new javax.swing.JPopupMenu.Separator();
        deleteAllMenuItem = new javax.swing.JMenuItem();
        fileChooser = new javax.swing.JFileChooser();
        basePanel = new javax.swing.JPanel();
        leftMenuPanel = new javax.swing.JPanel();
        loadButton = new javax.swing.JButton();
        startButton = new javax.swing.JButton();
        rightMenuPanel = new javax.swing.JPanel();
        clearButton = new javax.swing.JButton();
        aboutButton = new javax.swing.JButton();
        topSeparator = new javax.swing.JSeparator();
        splitPane = new javax.swing.JSplitPane();
        settingsPanel = new javax.swing.JPanel();
        sampleRepairPanel = new javax.swing.JPanel();
        sampleRepairCheckBox = new javax.swing.JCheckBox();
        sampleSeparator = new javax.swing.JSeparator();
        filterPanel = new javax.swing.JPanel();
        filterOptionsPanel = new javax.swing.JPanel();
        firRadioButton = new javax.swing.JRadioButton();
        firSlowRadioButton = new javax.swing.JRadioButton();
        sampleRate44Button = new javax.swing.JRadioButton();
        sampleRate88Button = new javax.swing.JRadioButton();
        filterCheckBox = new javax.swing.JCheckBox();
        filterSeparator = new javax.swing.JSeparator();
        formatPanel = new javax.swing.JPanel();
        formatLabel = new javax.swing.JLabel();
        formatFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 32767));
        wavRadioButton = new javax.swing.JRadioButton();
        aiffRadioButton = new javax.swing.JRadioButton();
        namingSeparator = new javax.swing.JSeparator();
        namingPanel = new javax.swing.JPanel();
        filenamePanel = new javax.swing.JPanel();
        filenameCheckLabel = new javax.swing.JLabel();
        filenameFiller = new javax.swing.Box.Filler(new java.awt.Dimension(5, 0), new java.awt.Dimension(5, 0), new java.awt.Dimension(5, 32767));
        filenameField = new javax.swing.JTextField();
        nameGrammarField = new javax.swing.JTextField();
        namingTokenPanel = new javax.swing.JPanel();
        nameTokenPanel = new javax.swing.JPanel();
        nameTokenNameLabel = new javax.swing.JLabel();
        nameTokenSeparatorLabel = new javax.swing.JLabel();
        nameTokenDescriptionLabel = new javax.swing.JLabel();
        datePanel = new javax.swing.JPanel();
        dateNameLabel = new javax.swing.JLabel();
        dateSeparatorLabel = new javax.swing.JLabel();
        dateDescriptionLabel = new javax.swing.JLabel();
        filterTokenPanel = new javax.swing.JPanel();
        filterNameLabel = new javax.swing.JLabel();
        filterSeparatorLabel = new javax.swing.JLabel();
        filterDescriptionLabel = new javax.swing.JLabel();
        sampleRatePanel = new javax.swing.JPanel();
        sampleRateNameLabel = new javax.swing.JLabel();
        sampleRateSeparatorLabel = new javax.swing.JLabel();
        sampleRateDescriptionLabel = new javax.swing.JLabel();
        ispcPanel = new javax.swing.JPanel();
        ispcNameLabel = new javax.swing.JLabel();
        ispcSeparatorLabel = new javax.swing.JLabel();
        ispcDescriptionLabel = new javax.swing.JLabel();
        placeholderLabel = new javax.swing.JLabel();
        outputSeparator = new javax.swing.JSeparator();
        outputPathCheckBox = new javax.swing.JCheckBox();
        outputPathField = new javax.swing.JTextField();
        openPathButton = new javax.swing.JButton();
        replaceFileCheckBox = new javax.swing.JCheckBox();
        trackListPanel = new javax.swing.JPanel();
        overlayPanel = new javax.swing.JPanel();
        dropPanel = new javax.swing.JPanel();
        dropLabel = new javax.swing.JLabel();
        dropSubLabelA = new javax.swing.JLabel();
        dropSubLabelB = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        tableScrollPane = new javax.swing.JScrollPane();
        trackTable = new javax.swing.JTable();
        bottomSeparator = new javax.swing.JSeparator();
        progressBar = new javax.swing.JProgressBar();

        // Every visible text is read from this bundle by key. Renaming a key here without changing
        // the bundle throws MissingResourceException when the window is built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/main/Bundle"); // NOI18N
        tableMenu.setText(bundle.getString("MainFrame.tableMenu.text")); // NOI18N
        tableMenu.setPreferredSize(new java.awt.Dimension(100, 22));

        // Plain Delete removes the right-clicked row through onDeleteMenu. Ctrl+Delete below
        // clears the whole list.
        deleteMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, 0));
        deleteMenuItem.setText(bundle.getString("MainFrame.deleteMenuItem.text")); // NOI18N
        deleteMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onDeleteMenu(evt);
            }
        });
        tableMenu.add(deleteMenuItem);

        // This binds Ctrl+F.
        deleteFinishedMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        deleteFinishedMenuItem.setText(bundle.getString("MainFrame.deleteFinishedMenuItem.text")); // NOI18N
        deleteFinishedMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onDeleteFinished(evt);
            }
        });
        tableMenu.add(deleteFinishedMenuItem);
        tableMenu.add(tableMenuSeparator);

        // This binds Ctrl+Delete, keeping it apart from plain Delete for a single row.
        deleteAllMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, java.awt.event.InputEvent.CTRL_DOWN_MASK));
        deleteAllMenuItem.setText(bundle.getString("MainFrame.deleteAllMenuItem.text")); // NOI18N
        deleteAllMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onDeleteAll(evt);
            }
        });
        tableMenu.add(deleteAllMenuItem);

        // This configuration applies to the chooser made here. The constructor then puts a new
        // chooser in the same field.
        fileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        fileChooser.setApproveButtonText(bundle.getString("MainFrame.fileChooser.approveButtonText")); // NOI18N
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        // Closing the window ends the program. The minimum size keeps the two panes from being
        // squeezed below their own minimums.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle(bundle.getString("MainFrame.title")); // NOI18N
        setMinimumSize(new java.awt.Dimension(900, 580));

        loadButton.setText(bundle.getString("MainFrame.loadButton.text")); // NOI18N
        loadButton.setFocusable(false);
        loadButton.setMaximumSize(new java.awt.Dimension(100, 23));
        loadButton.setPreferredSize(new java.awt.Dimension(100, 23));
        loadButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onLoadFiles(evt);
            }
        });

        // The start button borrows the base panel's colours, so it looks like the panel behind it.
        startButton.setBackground(basePanel.getBackground());
        startButton.setForeground(basePanel.getForeground());
        startButton.setText(bundle.getString("MainFrame.startButton.text")); // NOI18N
        startButton.setFocusable(false);
        startButton.setMaximumSize(new java.awt.Dimension(100, 23));
        startButton.setMinimumSize(new java.awt.Dimension(100, 23));
        startButton.setPreferredSize(new java.awt.Dimension(100, 23));
        startButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onStartClicked(evt);
            }
        });

        // The load and start buttons sit side by side at 120 pixels each, with a fixed 100 pixel
        // gap between them.
        javax.swing.GroupLayout leftMenuPanelLayout = new javax.swing.GroupLayout(leftMenuPanel);
        leftMenuPanel.setLayout(leftMenuPanelLayout);
        leftMenuPanelLayout.setHorizontalGroup(
            leftMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(leftMenuPanelLayout.createSequentialGroup()
                .addComponent(loadButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(100, 100, 100)
                .addComponent(startButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        leftMenuPanelLayout.setVerticalGroup(
            leftMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(loadButton, javax.swing.GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE)
            .addComponent(startButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        clearButton.setText(bundle.getString("MainFrame.tabelClearButton.text")); // NOI18N
        clearButton.setFocusable(false);
        clearButton.setMaximumSize(new java.awt.Dimension(100, 23));
        clearButton.setPreferredSize(new java.awt.Dimension(100, 23));
        clearButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onClearTable(evt);
            }
        });

        aboutButton.setText(bundle.getString("MainFrame.aboutButton.text")); // NOI18N
        aboutButton.setFocusable(false);
        aboutButton.setMinimumSize(new java.awt.Dimension(100, 23));
        aboutButton.setPreferredSize(new java.awt.Dimension(100, 23));
        aboutButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                showAbout(evt);
            }
        });

        javax.swing.GroupLayout rightMenuPanelLayout = new javax.swing.GroupLayout(rightMenuPanel);
        rightMenuPanel.setLayout(rightMenuPanelLayout);
        // The gap between clear and about prefers 100 pixels but may grow without limit. When the
        // panel widens, the about button moves to the right edge.
        rightMenuPanelLayout.setHorizontalGroup(
            rightMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rightMenuPanelLayout.createSequentialGroup()
                .addComponent(clearButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 100, Short.MAX_VALUE)
                .addComponent(aboutButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        rightMenuPanelLayout.setVerticalGroup(
            rightMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rightMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(clearButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(aboutButton, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        topSeparator.setForeground(new java.awt.Color(102, 102, 102));

        splitPane.setBackground(new java.awt.Color(230, 230, 230));
        splitPane.setBorder(null);
        splitPane.setDividerLocation(350);
        splitPane.setAutoscrolls(true);
        splitPane.setDoubleBuffered(true);
        splitPane.setFocusable(false);

        settingsPanel.setBackground(basePanel.getBackground());
        settingsPanel.setForeground(basePanel.getForeground());
        settingsPanel.setMinimumSize(new java.awt.Dimension(300, 449));

        sampleRepairPanel.setBackground(basePanel.getBackground());
        sampleRepairPanel.setForeground(basePanel.getForeground());

        sampleRepairCheckBox.setBackground(basePanel.getBackground());
        sampleRepairCheckBox.setForeground(basePanel.getForeground());
        // Sample repair and the filter both start checked, with FIR, 44.1 kHz and WAV selected.
        // The first preview and buildSettings start from that state.
        sampleRepairCheckBox.setSelected(true);
        sampleRepairCheckBox.setText(bundle.getString("MainFrame.interSampleCheckBox.text")); // NOI18N
        sampleRepairCheckBox.setFocusable(false);
        sampleRepairCheckBox.setMargin(new java.awt.Insets(2, -2, 2, 2));
        sampleRepairCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onSampleRepairToggled(evt);
            }
        });

        javax.swing.GroupLayout sampleRepairPanelLayout = new javax.swing.GroupLayout(sampleRepairPanel);
        sampleRepairPanel.setLayout(sampleRepairPanelLayout);
        sampleRepairPanelLayout.setHorizontalGroup(
            sampleRepairPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(sampleRepairCheckBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        sampleRepairPanelLayout.setVerticalGroup(
            sampleRepairPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(sampleRepairCheckBox)
        );

        sampleSeparator.setBackground(basePanel.getBackground());
        sampleSeparator.setForeground(new java.awt.Color(102, 102, 102));

        filterPanel.setBackground(basePanel.getBackground());
        filterPanel.setForeground(basePanel.getForeground());

        filterOptionsPanel.setBackground(basePanel.getBackground());
        filterOptionsPanel.setForeground(basePanel.getForeground());
        filterOptionsPanel.setEnabled(filterCheckBox.isSelected());
        // Two by two grid: the filter pair fills the first row and the sample rate pair fills the
        // second.
        filterOptionsPanel.setLayout(new java.awt.GridLayout(2, 2));

        firRadioButton.setBackground(basePanel.getBackground());
        filterGroup.add(firRadioButton);
        firRadioButton.setForeground(basePanel.getForeground());
        // Each group uses mnemonics 1 and 2, so the look and feel's mnemonic key with 1 or 2
        // selects the first or second button of a pair.
        firRadioButton.setMnemonic('1');
        firRadioButton.setSelected(true);
        firRadioButton.setText(bundle.getString("MainFrame.firRadioButton.text")); // NOI18N
        firRadioButton.setFocusable(false);
        firRadioButton.setMargin(new java.awt.Insets(2, -2, 2, 2));
        // Every filter and rate choice only calls refreshFilename. The name pattern may contain
        // tokens for these values, so the preview must change with them.
        firRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onFirSelected(evt);
            }
        });
        filterOptionsPanel.add(firRadioButton);

        firSlowRadioButton.setBackground(basePanel.getBackground());
        filterGroup.add(firSlowRadioButton);
        firSlowRadioButton.setForeground(basePanel.getForeground());
        firSlowRadioButton.setMnemonic('2');
        firSlowRadioButton.setText(bundle.getString("MainFrame.firslowRadioButton.text")); // NOI18N
        firSlowRadioButton.setFocusable(false);
        firSlowRadioButton.setMargin(new java.awt.Insets(2, -2, 2, 2));
        firSlowRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onFirSlowSelected(evt);
            }
        });
        filterOptionsPanel.add(firSlowRadioButton);

        sampleRate44Button.setBackground(basePanel.getBackground());
        sampleGroup.add(sampleRate44Button);
        sampleRate44Button.setForeground(basePanel.getForeground());
        sampleRate44Button.setMnemonic('1');
        sampleRate44Button.setSelected(true);
        sampleRate44Button.setText(bundle.getString("MainFrame.sampleRadioButton1.text")); // NOI18N
        sampleRate44Button.setFocusable(false);
        sampleRate44Button.setMargin(new java.awt.Insets(2, -2, 2, 2));
        sampleRate44Button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onSampleRate44Selected(evt);
            }
        });
        filterOptionsPanel.add(sampleRate44Button);

        sampleRate88Button.setBackground(basePanel.getBackground());
        sampleGroup.add(sampleRate88Button);
        sampleRate88Button.setForeground(basePanel.getForeground());
        sampleRate88Button.setMnemonic('2');
        sampleRate88Button.setText(bundle.getString("MainFrame.sampleRadioButton2.text")); // NOI18N
        sampleRate88Button.setFocusable(false);
        sampleRate88Button.setMargin(new java.awt.Insets(2, -2, 2, 2));
        sampleRate88Button.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onSampleRate88Selected(evt);
            }
        });
        filterOptionsPanel.add(sampleRate88Button);

        filterCheckBox.setBackground(basePanel.getBackground());
        filterCheckBox.setForeground(basePanel.getForeground());
        // This box also controls the four radio buttons above through onFilterToggled and
        // setControlsEnabled. The buttons are enabled only while it is checked.
        filterCheckBox.setSelected(true);
        filterCheckBox.setText(bundle.getString("MainFrame.filterCheckBox.text")); // NOI18N
        filterCheckBox.setFocusable(false);
        filterCheckBox.setMargin(new java.awt.Insets(2, -2, 2, 2));
        filterCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onFilterToggled(evt);
            }
        });

        javax.swing.GroupLayout filterPanelLayout = new javax.swing.GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        filterPanelLayout.setHorizontalGroup(
            filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(filterOptionsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(filterPanelLayout.createSequentialGroup()
                .addComponent(filterCheckBox, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        filterPanelLayout.setVerticalGroup(
            filterPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(filterPanelLayout.createSequentialGroup()
                .addComponent(filterCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(filterOptionsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        filterSeparator.setBackground(basePanel.getBackground());
        filterSeparator.setForeground(new java.awt.Color(102, 102, 102));

        formatPanel.setBackground(basePanel.getBackground());
        formatPanel.setForeground(basePanel.getForeground());
        // Two by two grid: the label and an empty filler take the first row, so the WAV and AIFF
        // buttons share the second row.
        formatPanel.setLayout(new java.awt.GridLayout(2, 2));

        formatLabel.setText(bundle.getString("MainFrame.jLabel1.text")); // NOI18N
        formatPanel.add(formatLabel);
        formatPanel.add(formatFiller);

        wavRadioButton.setBackground(basePanel.getBackground());
        formatGroup.add(wavRadioButton);
        wavRadioButton.setForeground(basePanel.getForeground());
        wavRadioButton.setMnemonic('1');
        wavRadioButton.setSelected(true);
        wavRadioButton.setText(bundle.getString("MainFrame.wavRadioButton.text")); // NOI18N
        wavRadioButton.setFocusable(false);
        wavRadioButton.setMargin(new java.awt.Insets(2, -2, 2, 2));
        wavRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onWavSelected(evt);
            }
        });
        formatPanel.add(wavRadioButton);

        aiffRadioButton.setBackground(basePanel.getBackground());
        formatGroup.add(aiffRadioButton);
        aiffRadioButton.setForeground(basePanel.getForeground());
        aiffRadioButton.setMnemonic('2');
        aiffRadioButton.setText(bundle.getString("MainFrame.aiffRadioButton.text")); // NOI18N
        aiffRadioButton.setFocusable(false);
        aiffRadioButton.setMargin(new java.awt.Insets(2, -2, 2, 2));
        aiffRadioButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onAiffSelected(evt);
            }
        });
        formatPanel.add(aiffRadioButton);

        namingSeparator.setBackground(basePanel.getBackground());
        namingSeparator.setForeground(new java.awt.Color(102, 102, 102));

        namingPanel.setBackground(basePanel.getBackground());

        filenamePanel.setBackground(basePanel.getBackground());
        filenamePanel.setLayout(new javax.swing.BoxLayout(filenamePanel, javax.swing.BoxLayout.LINE_AXIS));

        filenameCheckLabel.setText(bundle.getString("MainFrame.filenameCheckLabel.text")); // NOI18N
        filenamePanel.add(filenameCheckLabel);
        filenamePanel.add(filenameFiller);

        // Shows the preview that refreshFilename writes. It is read-only and has no border, so it
        // looks like a label that can still be selected and copied.
        filenameField.setEditable(false);
        filenameField.setBackground(basePanel.getBackground());
        filenameField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        filenameField.setBorder(null);
        filenamePanel.add(filenameField);

        // The starting pattern comes from the bundle. updateStartButton checks it with
        // SessionInfo.hasNameAndParts before start is enabled.
        nameGrammarField.setText(bundle.getString("MainFrame.nameGrammarField.text")); // NOI18N
        // Pressing Enter in the pattern field runs onNameGrammarAction, which does nothing. Only
        // key releases refresh the preview.
        nameGrammarField.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onNameGrammarAction(evt);
            }
        });
        nameGrammarField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                onNameGrammarKeyReleased(evt);
            }
        });

        namingTokenPanel.setBackground(basePanel.getBackground());
        // Five rows, one for each token row added below, with 5 pixel horizontal and 6 pixel
        // vertical gaps. The zero column count lets the grid work out its columns from the row
        // count.
        namingTokenPanel.setLayout(new java.awt.GridLayout(5, 0, 5, 6));

        nameTokenPanel.setBackground(basePanel.getBackground());
        nameTokenPanel.setLayout(new javax.swing.BoxLayout(nameTokenPanel, javax.swing.BoxLayout.LINE_AXIS));

        nameTokenNameLabel.setText(bundle.getString("MainFrame.nameTokenNameLabel.text")); // NOI18N
        nameTokenNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        nameTokenPanel.add(nameTokenNameLabel);

        nameTokenSeparatorLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        nameTokenSeparatorLabel.setText(bundle.getString("MainFrame.nameTokenSeparatorLabel.text")); // NOI18N
        nameTokenSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        nameTokenPanel.add(nameTokenSeparatorLabel);

        nameTokenDescriptionLabel.setText(bundle.getString("MainFrame.nameTokenDescriptionLabel.text")); // NOI18N
        nameTokenPanel.add(nameTokenDescriptionLabel);

        namingTokenPanel.add(nameTokenPanel);

        datePanel.setBackground(basePanel.getBackground());
        datePanel.setLayout(new javax.swing.BoxLayout(datePanel, javax.swing.BoxLayout.LINE_AXIS));

        dateNameLabel.setText(bundle.getString("MainFrame.dateTokenNameLabel.text")); // NOI18N
        dateNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        datePanel.add(dateNameLabel);

        dateSeparatorLabel.setText(bundle.getString("MainFrame.dateTokenSeparatorLabel.text")); // NOI18N
        dateSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        datePanel.add(dateSeparatorLabel);

        dateDescriptionLabel.setText(bundle.getString("MainFrame.dateTokenDescriptionLabel.text")); // NOI18N
        datePanel.add(dateDescriptionLabel);

        namingTokenPanel.add(datePanel);

        filterTokenPanel.setBackground(basePanel.getBackground());
        filterTokenPanel.setLayout(new javax.swing.BoxLayout(filterTokenPanel, javax.swing.BoxLayout.LINE_AXIS));

        filterNameLabel.setText(bundle.getString("MainFrame.filterTokenNameLabel.text")); // NOI18N
        filterNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        filterTokenPanel.add(filterNameLabel);

        filterSeparatorLabel.setText(bundle.getString("MainFrame.filterTokenSeparatorLabel.text")); // NOI18N
        filterSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        filterTokenPanel.add(filterSeparatorLabel);

        filterDescriptionLabel.setText(bundle.getString("MainFrame.filterTokenDescriptionLabel.text")); // NOI18N
        filterTokenPanel.add(filterDescriptionLabel);

        namingTokenPanel.add(filterTokenPanel);

        sampleRatePanel.setBackground(basePanel.getBackground());
        sampleRatePanel.setLayout(new javax.swing.BoxLayout(sampleRatePanel, javax.swing.BoxLayout.LINE_AXIS));

        sampleRateNameLabel.setText(bundle.getString("MainFrame.sampleRateTokenNameLabel.text")); // NOI18N
        sampleRateNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        sampleRatePanel.add(sampleRateNameLabel);

        sampleRateSeparatorLabel.setText(bundle.getString("MainFrame.sampleRateTokenSeparatorLabel.text")); // NOI18N
        sampleRateSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        sampleRatePanel.add(sampleRateSeparatorLabel);

        sampleRateDescriptionLabel.setText(bundle.getString("MainFrame.sampleRateTokenDescriptionLabel.text")); // NOI18N
        sampleRatePanel.add(sampleRateDescriptionLabel);

        namingTokenPanel.add(sampleRatePanel);

        ispcPanel.setBackground(basePanel.getBackground());
        ispcPanel.setLayout(new javax.swing.BoxLayout(ispcPanel, javax.swing.BoxLayout.LINE_AXIS));

        ispcNameLabel.setText(bundle.getString("MainFrame.ispcTokenNameLabel.text")); // NOI18N
        ispcNameLabel.setMaximumSize(new java.awt.Dimension(100, 14));
        ispcPanel.add(ispcNameLabel);

        ispcSeparatorLabel.setText(bundle.getString("MainFrame.ispcTokenSeparatorLabel.text")); // NOI18N
        ispcSeparatorLabel.setMaximumSize(new java.awt.Dimension(25, 14));
        ispcPanel.add(ispcSeparatorLabel);

        ispcDescriptionLabel.setText(bundle.getString("MainFrame.ispcTokenDescriptionLabel.text")); // NOI18N
        ispcPanel.add(ispcDescriptionLabel);

        namingTokenPanel.add(ispcPanel);

        // A fixed line of text from the bundle between the pattern field and the token list.
        placeholderLabel.setText(bundle.getString("MainFrame.placeholderLabel.text")); // NOI18N

        javax.swing.GroupLayout namingPanelLayout = new javax.swing.GroupLayout(namingPanel);
        namingPanel.setLayout(namingPanelLayout);
        namingPanelLayout.setHorizontalGroup(
            namingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(nameGrammarField, javax.swing.GroupLayout.DEFAULT_SIZE, 290, Short.MAX_VALUE)
            .addComponent(filenamePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(namingTokenPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(placeholderLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        namingPanelLayout.setVerticalGroup(
            namingPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, namingPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(filenamePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameGrammarField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(placeholderLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(namingTokenPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        outputSeparator.setBackground(basePanel.getBackground());
        outputSeparator.setForeground(new java.awt.Color(102, 102, 102));

        outputPathCheckBox.setBackground(basePanel.getBackground());
        outputPathCheckBox.setText(bundle.getString("MainFrame.outputPathActive.text")); // NOI18N
        outputPathCheckBox.setFocusable(false);
        outputPathCheckBox.setMargin(new java.awt.Insets(2, -2, 2, 2));
        outputPathCheckBox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onOutputPathToggled(evt);
            }
        });

        // The folder field and its button start disabled, matching the unchecked output folder
        // box. onOutputPathToggled and setControlsEnabled keep them in step with it.
        outputPathField.setEnabled(false);
        outputPathField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyReleased(java.awt.event.KeyEvent evt)
            {
                onOutputPathKeyReleased(evt);
            }
        });

        openPathButton.setText(bundle.getString("MainFrame.openPathBoxButton.text")); // NOI18N
        openPathButton.setEnabled(false);
        openPathButton.setFocusable(false);
        openPathButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                chooseOutputPath(evt);
            }
        });

        // Has no listener; buildSettings reads its state directly when settings are built.
        replaceFileCheckBox.setBackground(basePanel.getBackground());
        replaceFileCheckBox.setText(bundle.getString("MainFrame.replaceFileBox.text")); // NOI18N
        replaceFileCheckBox.setFocusable(false);
        replaceFileCheckBox.setMargin(new java.awt.Insets(2, -2, 2, 2));

        javax.swing.GroupLayout settingsPanelLayout = new javax.swing.GroupLayout(settingsPanel);
        settingsPanel.setLayout(settingsPanelLayout);
        // The output field stretches while the chooser button stays 33 pixels wide, so a long path
        // widens only the field.
        settingsPanelLayout.setHorizontalGroup(
            settingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsPanelLayout.createSequentialGroup()
                .addGroup(settingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(filterPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sampleRepairPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sampleSeparator)
                    .addComponent(filterSeparator)
                    .addComponent(formatPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(namingPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(namingSeparator)
                    .addComponent(outputSeparator)
                    .addGroup(settingsPanelLayout.createSequentialGroup()
                        .addGroup(settingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(outputPathCheckBox)
                            .addComponent(replaceFileCheckBox))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(settingsPanelLayout.createSequentialGroup()
                        .addComponent(outputPathField)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(openPathButton, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        settingsPanelLayout.setVerticalGroup(
            settingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(sampleRepairPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sampleSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(filterPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(formatPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(namingSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(namingPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(replaceFileCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(outputSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outputPathCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(settingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(outputPathField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(openPathButton, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The divider starts 350 pixels from the left, with settings on the left and the track
        // list on the right.
        splitPane.setLeftComponent(settingsPanel);

        trackListPanel.setBackground(basePanel.getBackground());
        trackListPanel.setMinimumSize(new java.awt.Dimension(450, 400));

        // OverlayLayout stacks its children in the same space. Swing paints the first child added
        // on top, so the drop hint lies over the table.
        overlayPanel.setLayout(new javax.swing.OverlayLayout(overlayPanel));

        // Caps the hint at 400 by 100 pixels, so it stays a small block over the table and does
        // not cover it fully.
        dropPanel.setMaximumSize(new java.awt.Dimension(400, 100));
        dropPanel.setLayout(new java.awt.GridLayout(3, 0));

        dropLabel.setBackground(basePanel.getBackground());
        dropLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 24));
        dropLabel.setForeground(new java.awt.Color(102, 102, 102));
        dropLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dropLabel.setText(bundle.getString("MainFrame.dragAndDropLabel.text")); // NOI18N
        dropPanel.add(dropLabel);

        dropSubLabelA.setBackground(basePanel.getBackground());
        dropSubLabelA.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16));
        dropSubLabelA.setForeground(new java.awt.Color(102, 102, 102));
        dropSubLabelA.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dropSubLabelA.setText(bundle.getString("MainFrame.dragAndDropSubLabelA.text")); // NOI18N
        dropPanel.add(dropSubLabelA);

        dropSubLabelB.setBackground(basePanel.getBackground());
        dropSubLabelB.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 16));
        dropSubLabelB.setForeground(new java.awt.Color(102, 102, 102));
        dropSubLabelB.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dropSubLabelB.setText(bundle.getString("MainFrame.dragAndDropSubLabelB.text")); // NOI18N
        dropPanel.add(dropSubLabelB);

        overlayPanel.add(dropPanel);

        tableScrollPane.setBackground(basePanel.getBackground());
        tableScrollPane.setBorder(null);
        tableScrollPane.setForeground(basePanel.getForeground());

        trackTable.setBackground(basePanel.getBackground());
        trackTable.setForeground(basePanel.getForeground());
        trackTable.setModel(tableModel);
        // The third column (index 2) draws through ProgressCellRenderer. This needs the model to
        // have at least three columns.
        trackTable.getColumnModel().getColumn(2).setCellRenderer(new ProgressCellRenderer());
        trackTable.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        trackTable.setGridColor(basePanel.getBackground());
        trackTable.setIntercellSpacing(new java.awt.Dimension(4, 2));
        // Any click goes to onTableMouse, which reacts only to the right button.
        trackTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                onTableMouse(evt);
            }
        });
        tableScrollPane.setViewportView(trackTable);
        // Header titles come from the bundle and replace whatever names the model gives its
        // columns.
        if (trackTable.getColumnModel().getColumnCount() > 0)
        {
            trackTable.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title0")); // NOI18N
            trackTable.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title1")); // NOI18N
            trackTable.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("MainFrame.trackTable.columnModel.title2")); // NOI18N
        }

        javax.swing.GroupLayout tablePanelLayout = new javax.swing.GroupLayout(tablePanel);
        tablePanel.setLayout(tablePanelLayout);
        tablePanelLayout.setHorizontalGroup(
            tablePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tablePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 463, Short.MAX_VALUE)
                .addContainerGap())
        );
        tablePanelLayout.setVerticalGroup(
            tablePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(tablePanelLayout.createSequentialGroup()
                .addComponent(tableScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 449, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        // Added after the drop hint, so the table lies beneath it. tableChanged hides the hint
        // once rows exist.
        overlayPanel.add(tablePanel);

        javax.swing.GroupLayout trackListPanelLayout = new javax.swing.GroupLayout(trackListPanel);
        trackListPanel.setLayout(trackListPanelLayout);
        trackListPanelLayout.setHorizontalGroup(
            trackListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(trackListPanelLayout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(overlayPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        trackListPanelLayout.setVerticalGroup(
            trackListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(overlayPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        splitPane.setRightComponent(trackListPanel);

        bottomSeparator.setBackground(basePanel.getBackground());
        bottomSeparator.setForeground(new java.awt.Color(102, 102, 102));

        progressBar.setBackground(basePanel.getBackground());
        progressBar.setAutoscrolls(true);
        progressBar.setFocusable(false);
        progressBar.setRequestFocusEnabled(false);
        // With string painting on, the bar shows its percentage, worked out from the value and
        // maximum set by onProgress.
        progressBar.setStringPainted(true);

        javax.swing.GroupLayout basePanelLayout = new javax.swing.GroupLayout(basePanel);
        basePanel.setLayout(basePanelLayout);
        // The split pane, progress bar and bottom separator each take the full width with 10 pixel
        // margins. The top row puts the two menu panels at opposite ends, with a gap that
        // stretches between them.
        basePanelLayout.setHorizontalGroup(
            basePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(basePanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(splitPane))
            .addGroup(basePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(10, 10, 10))
            .addGroup(basePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(bottomSeparator)
                .addGap(10, 10, 10))
            .addGroup(basePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(basePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(topSeparator)
                    .addGroup(basePanelLayout.createSequentialGroup()
                        .addComponent(leftMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(rightMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        basePanelLayout.setVerticalGroup(
            basePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(basePanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(basePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(leftMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(rightMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(topSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(splitPane)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bottomSeparator, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(basePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(basePanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to the preferred sizes of its contents, after all layouts are set.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void onStartClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onStartClicked
    {//GEN-HEADEREND:event_onStartClicked
        // The status the controller last reported chooses the action: RUNNING stops and STOPPED
        // starts. Any other status leaves the click without effect.
        switch (this.state)
        {
        case RUNNING:
            this.controller.stop();
            break;
        case STOPPED:
            // Settings are built when the button is pressed. The controls are disabled only if the
            // controller accepts the start; a refused start leaves everything editable.
            this.running = this.controller.start(buildSettings());
            if (this.running)
                this.setControlsEnabled(false);
            break;
        }
    }//GEN-LAST:event_onStartClicked

    private void chooseOutputPath(ActionEvent evt)//GEN-FIRST:event_selectOutputPath
    {//GEN-HEADEREND:event_selectOutputPath
        // macOS uses the native FileDialog and other systems use the Swing chooser. Both paths
        // write the chosen absolute path to the field only on success.
        switch (OsUtils.getOperatingSystem())
        {
        case MAC:
            // This system property is global for the process. It is set here before the dialog is
            // made, and onLoadFiles sets it back to false for file selection.
            System.setProperty("apple.awt.fileDialogForDirectories", "true");
            this.fileDialog = new FileDialog(this);
            this.fileDialog.setMultipleMode(false);
            this.fileDialog.setVisible(true);

            // the dialog returns no files when it was cancelled
            File[] chosenFiles = this.fileDialog.getFiles();
            if (chosenFiles.length > 0)
            {
                this.selectedPath = chosenFiles[0].getAbsolutePath();
                this.outputPathField.setText(this.selectedPath);
            }
            break;
        default:
            this.fileChooser.setMultiSelectionEnabled(false);
            this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int returnValue = this.fileChooser.showOpenDialog(this);
            if (returnValue == JFileChooser.APPROVE_OPTION)
            {
                this.selectedPath = this.fileChooser.getSelectedFile().getAbsolutePath();
                this.outputPathField.setText(this.selectedPath);
            }
        }

        // Runs even after a cancel. A path typed earlier is still checked, so start is enabled
        // only for an existing directory.
        this.updateStartButton();
    }//GEN-LAST:event_selectOutputPath

    private void onOutputPathToggled(ActionEvent evt)//GEN-FIRST:event_onOutputPathToggled
    {//GEN-HEADEREND:event_onOutputPathToggled
        // The field and chooser button follow the box. Unchecking it keeps the text but stops
        // updateStartButton from checking it.
        this.openPathButton.setEnabled(this.outputPathCheckBox.isSelected());
        this.outputPathField.setEnabled(this.outputPathCheckBox.isSelected());

        this.updateStartButton();
    }//GEN-LAST:event_onOutputPathToggled

    private void onNameGrammarAction(ActionEvent evt)//GEN-FIRST:event_onNameGrammarAction
    {//GEN-HEADEREND:event_onNameGrammarAction
    }//GEN-LAST:event_onNameGrammarAction

    private void onNameGrammarKeyReleased(KeyEvent evt)//GEN-FIRST:onNameGrammarKeyReleased
    {//GEN-HEADEREND:onNameGrammarKeyReleased
        // Each key release reformats the preview and resets the tracks. It then rechecks whether
        // the pattern allows a start.
        this.refreshFilename();
        this.updateStartButton();

    }//GEN-LAST:onNameGrammarKeyReleased

    private void onSampleRepairToggled(ActionEvent evt)//GEN-FIRST:onSampleRepairToggled
    {//GEN-HEADEREND:onSampleRepairToggled
        javax.swing.JCheckBox source = (JCheckBox) evt.getSource();

        // Unchecking sample repair also unchecks the filter and disables its four buttons.
        // Checking it again does not re-enable them; that happens only when the filter box is
        // checked.
        if (!source.isSelected())
        {
            this.filterCheckBox.setSelected(false);
            this.firRadioButton.setEnabled(false);
            this.firSlowRadioButton.setEnabled(false);

            this.sampleRate44Button.setEnabled(false);
            this.sampleRate88Button.setEnabled(false);
        }

        this.refreshFilename();

    }//GEN-LAST:onSampleRepairToggled

    private void onFilterToggled(ActionEvent evt)//GEN-FIRST:onFilterToggled
    {//GEN-HEADEREND:onFilterToggled
        javax.swing.JCheckBox source = (JCheckBox) evt.getSource();

        // The filter needs sample repair. Checking the filter checks sample repair, the reverse of
        // onSampleRepairToggled.
        if (source.isSelected())
        {
            this.sampleRepairCheckBox.setSelected(true);
        }

        // The four buttons follow the filter box. For example, unchecking it disables FIR, FIR
        // slow, 44.1 and 88.2 together.
        this.firRadioButton.setEnabled(source.isSelected());
        this.firSlowRadioButton.setEnabled(source.isSelected());

        this.sampleRate44Button.setEnabled(source.isSelected());
        this.sampleRate88Button.setEnabled(source.isSelected());

        this.refreshFilename();

    }//GEN-LAST:onFilterToggled

    private void onSampleRate44Selected(ActionEvent evt)//GEN-FIRST:event_onSampleRate44Selected
    {//GEN-HEADEREND:event_onSampleRate44Selected
        // Sample rate changes only refresh the preview and reset the tracks.
        this.refreshFilename();
    }//GEN-LAST:event_onSampleRate44Selected

    private void onFirSelected(ActionEvent evt)//GEN-FIRST:event_onFirSelected
    {//GEN-HEADEREND:event_onFirSelected
        this.refreshFilename();
    }//GEN-LAST:event_onFirSelected

    private void onFirSlowSelected(ActionEvent evt)//GEN-FIRST:onFirSlowSelected
    {//GEN-HEADEREND:onFirSlowSelected
        this.refreshFilename();
    }//GEN-LAST:onFirSlowSelected

    private void onSampleRate88Selected(ActionEvent evt)//GEN-FIRST:onSampleRate88Selected
    {//GEN-HEADEREND:onSampleRate88Selected
        this.refreshFilename();
    }//GEN-LAST:onSampleRate88Selected

    private void onTableMouse(MouseEvent evt)//GEN-FIRST:onTableMouse
    {//GEN-HEADEREND:onTableMouse
        // BUTTON3 is the secondary button, usually the right one. Left clicks keep the table's
        // normal selection behaviour.
        if (evt.getButton() == MouseEvent.BUTTON3)
        {
            // While a run is going, all three delete items are greyed out, so rows cannot be
            // removed under the controller.
            this.tableMenu.setEnabled(!this.running);
            this.deleteAllMenuItem.setEnabled(!this.running);
            this.deleteFinishedMenuItem.setEnabled(!this.running);
            this.deleteMenuItem.setEnabled(!this.running);

            JTable table = (JTable) evt.getSource();
            JPopupMenu menu = this.tableMenu.getPopupMenu();
            // Records the row under the pointer, not the table's selection, so the menu acts on
            // the clicked row even when it is not selected.
            this.setSelectedRow(table.rowAtPoint(evt.getPoint()));
            menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }//GEN-LAST:onTableMouse

    private void onDeleteMenu(ActionEvent evt)//GEN-FIRST:onDeleteMenu
    {//GEN-HEADEREND:onDeleteMenu
        // Removes the row from the last right-click. The Delete key accelerator reaches the same
        // row.
        this.tableModel.removeItem(this.selectedRow);
    }//GEN-LAST:onDeleteMenu

    private void onDeleteFinished(ActionEvent evt)//GEN-FIRST:onDeleteFinished
    {//GEN-HEADEREND:onDeleteFinished
        // The index moves on only when a row is kept. Removing a row shifts the next one into
        // index i. Rows FINISHED, FINISHED, RUNNING: i 0 removes, i 0 removes, i 0 keeps, i
        // becomes 1, and the loop ends with one row.
        for (int i = 0; i < this.tableModel.getRowCount();)
        {
            TrackItem item = this.tableModel.getItem(i);

            if (item.getState() == TrackState.FINISHED)
                this.tableModel.removeItem(i);
            else
                i++;
        }
    }//GEN-LAST:onDeleteFinished

    private void onDeleteAll(ActionEvent evt)//GEN-FIRST:onDeleteAll
    {//GEN-HEADEREND:onDeleteAll
        // Empties the model. tableChanged then sets the progress bar to 0 of 100 and shows the
        // drop hint again.
        this.tableModel.clearItems();
    }//GEN-LAST:onDeleteAll

    private void onWavSelected(ActionEvent evt)//GEN-FIRST:onWavSelected
    {//GEN-HEADEREND:onWavSelected
        // A format change leaves the preview as it is. It only resets every track and zeroes the
        // progress bar.
        this.refreshTracks();
    }//GEN-LAST:onWavSelected

    private void onAiffSelected(ActionEvent evt)//GEN-FIRST:onAiffSelected
    {//GEN-HEADEREND:onAiffSelected
        this.refreshTracks();
    }//GEN-LAST:onAiffSelected

    private void onOutputPathKeyReleased(KeyEvent evt)//GEN-FIRST:onOutputPathKeyReleased
    {//GEN-HEADEREND:onOutputPathKeyReleased
        // Rechecks the path on every key release, so start turns on as soon as the typed text
        // names an existing directory.
        this.updateStartButton();
    }//GEN-LAST:onOutputPathKeyReleased

    private void showAbout(ActionEvent evt)//GEN-FIRST:showAbout
    {//GEN-HEADEREND:showAbout
        // AudioRepairEngine shows the about dialog, so this window keeps no reference to it.
        AudioRepairEngine.showAboutDialog();
    }//GEN-LAST:showAbout

    private void onClearTable(ActionEvent evt)//GEN-FIRST:onClearTable
    {//GEN-HEADEREND:onClearTable
        // Same effect as the Ctrl+Delete menu item, but this button is disabled while a run is
        // going.
        this.tableModel.clearItems();
    }//GEN-LAST:onClearTable

    private void onLoadFiles(ActionEvent evt)//GEN-FIRST:onLoadFiles
    {//GEN-HEADEREND:onLoadFiles
        File[] files = null;

        switch (OsUtils.getOperatingSystem())
        {
        case MAC:

            // Resets the global property that chooseOutputPath may have set to true, so this
            // dialog picks files rather than folders.
            System.setProperty("apple.awt.fileDialogForDirectories", "false");
            this.fileDialog = new FileDialog(this);
            this.fileDialog.setMultipleMode(true);
            this.fileDialog.setVisible(true);
            files = fileDialog.getFiles();

            break;
        default:
            // Allows several files at once and files only. These two settings are set on each call
            // because chooseOutputPath changes them.
            this.fileChooser.setMultiSelectionEnabled(true);
            this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

            int returnValue = this.fileChooser.showOpenDialog(this);
            if (returnValue == JFileChooser.APPROVE_OPTION)
            {
                files = this.fileChooser.getSelectedFiles();
            }
        }

        // A cancelled dialog gives either no array (Swing chooser) or an empty one (FileDialog).
        // Both skip loading.
        if (files != null && files.length > 0)
        {
            for (File file : files)
                this.trackLoader.loadFile(file);
        }
    }//GEN-LAST:onLoadFiles

    /**
     * Refreshes the filename field
     */
    private void refreshFilename()
    {
        // SessionInfo formats the pattern against the current settings, with AudioFile as an
        // example source name. The preview then shows what a file with that name would be called.
        SessionInfo parser = new SessionInfo(this.buildSettings(), "AudioFile");
        // The preview shows the pattern as it will be applied, so a token in nameGrammarField
        // appears here replaced by the matching setting.
        this.filenameField.setText(parser.format(nameGrammarField.getText()));
        this.refreshTracks();
    }

    /**
     * Resets the state of all tracks
     */
    private void refreshTracks()
    {
        // Every row is reset, whatever its state, so any settings change also clears finished
        // tracks back for a new run.
        for (int i = 0; i < this.tableModel.getRowCount(); i++)
        {
            this.tableModel.getItem(i).reset();
        }

        // Sets the bar straight to 0 of 100 rather than through refreshProgress.
        this.onProgress(0L, 100L);
    }

    /**
     * Enables or disables the controls
     * 
     * @param state true to enable the controls
     */
    private void setControlsEnabled(boolean state)
    {
        // true enables and false disables; the filter's buttons and the output folder's field and
        // button are enabled only while their check box is checked. The start button's enabled
        // state is not changed here.
        this.trackTable.setEnabled(state);
        this.sampleRepairCheckBox.setEnabled(state);
        this.filterCheckBox.setEnabled(state);
        // Each filter button is enabled only when the frame is being enabled and the filter is
        // checked. Disabling always wins, and enabling with the filter unchecked keeps them off.
        this.firRadioButton.setEnabled(state && this.filterCheckBox.isSelected());
        this.firSlowRadioButton.setEnabled(state && this.filterCheckBox.isSelected());
        this.sampleRate44Button.setEnabled(state && this.filterCheckBox.isSelected());
        this.sampleRate88Button.setEnabled(state && this.filterCheckBox.isSelected());
        this.wavRadioButton.setEnabled(state);
        this.aiffRadioButton.setEnabled(state);
        this.nameGrammarField.setEnabled(state);
        this.outputPathCheckBox.setEnabled(state);
        // Enabling restores the folder field and button only if the output folder box is still
        // checked.
        this.outputPathField.setEnabled(state && this.outputPathCheckBox.isSelected());
        this.openPathButton.setEnabled(state && this.outputPathCheckBox.isSelected());
        // Passes the flag to the drop listener, so drops during a run are handled by its own
        // enabled state.
        this.trackLoader.setEnabled(state);
        this.replaceFileCheckBox.setEnabled(state);
        this.clearButton.setEnabled(state);
        this.loadButton.setEnabled(state);
        // The button's text comes from the last status the controller reported. Its label may
        // therefore change between start and stop wording here.
        this.startButton.setText(this.state.getLabel());
    }

    private void updateStartButton()
    {
        boolean enable = true;

        // A new SessionInfo is made just to check the pattern. It needs no settings for this
        // check.
        SessionInfo configFileNameParser = new SessionInfo();
        // Start stays enabled only if every check holds. Each failing check clears enable for
        // good, because true AND false stays false.
        enable &= configFileNameParser.hasNameAndParts(this.nameGrammarField.getText());
        enable &= !this.nameGrammarField.getText().isEmpty();

        // The folder is checked only when the box is on. An empty or non-directory path then
        // blocks start, and an unchecked box ignores whatever text is left in the field.
        if (this.outputPathCheckBox.isSelected())
        {
            enable &= !this.outputPathField.getText().isEmpty();
            // isDirectory is false for a missing path or a regular file. A typo or a file path
            // keeps start disabled.
            enable &= new File(this.outputPathField.getText()).isDirectory();
        }

        this.startButton.setEnabled(enable);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        try
        {
            // Uses Nimbus if it is installed. Otherwise the default look and feel stays, and the
            // loop simply finds no match.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
                    .getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex)
        {
            // A failed look and feel change is only logged. The window still opens with the
            // default one.
            java.util.logging.Logger.getLogger(MainFrame.class.getName()).log(
                    java.util.logging.Level.SEVERE, null, ex);
        }
        // The frame is built and shown on the event dispatch thread, where all its Swing calls
        // then run.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                new MainFrame().setVisible(true);
            }
        });
    }


    @Override
    public void onProgress(long currentValue, long maxValue)
    {
        // The maximum is set before the value. A value above the old maximum would otherwise be
        // clamped: with a maximum of 100, setting 300 first would stick at 100 instead of half of
        // 600. Both are cast from long to int.
        this.progressBar.setMaximum((int) maxValue);
        this.progressBar.setValue((int) currentValue);
    }

    @Override
    public void onStatusChanged(TaskStatus state)
    {
        // Only stores the status. The start button label picks it up the next time
        // setControlsEnabled runs.
        this.state = state;
    }

    @Override
    public void onFinished()
    {
        // Recomputes progress from the rows first, then enables the controls again. This also
        // updates the start button's label from the last status.
        this.refreshProgress();
        this.setControlsEnabled(true);
        this.running = false;
    }

    public void refreshProgress()
    {
        // With no rows it shows 0 of 100, so the bar reads 0 percent rather than dividing by a
        // zero maximum.
        if (this.tableModel.getRowCount() > 0)
        {
            int current = 0;
            int max = 0;
            TrackItem item;

            for (int i = 0; i < this.tableModel.getRowCount(); i++)
            {
                item = this.tableModel.getItem(i);
                // Sums each track's progress against 200 per track. Three tracks at 200, 100 and 0
                // give 300 of 600, which shows 50 percent.
                current += item.getProgress();
                // each track counts 200 progress steps
                max += 200;
            }

            this.onProgress(current, max);
        }
        else
            this.onProgress(0, 100);
    }

    @Override
    public void tableChanged(TableModelEvent event)
    {
        this.refreshProgress();
        // Any change to the model, whether a row added, removed or updated, recomputes the total.
        // It shows the drop hint only while the table is empty.
        this.dropPanel.setVisible(this.tableModel.getRowCount() == 0);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton aboutButton;
    private javax.swing.JRadioButton aiffRadioButton;
    private javax.swing.JPanel basePanel;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JSeparator bottomSeparator;
    private javax.swing.JButton clearButton;
    private javax.swing.JLabel dateDescriptionLabel;
    private javax.swing.JLabel dateNameLabel;
    private javax.swing.JPanel datePanel;
    private javax.swing.JLabel dateSeparatorLabel;
    private javax.swing.JMenuItem deleteAllMenuItem;
    private javax.swing.JMenuItem deleteFinishedMenuItem;
    private javax.swing.JMenuItem deleteMenuItem;
    private javax.swing.JLabel dropLabel;
    /**
     * The drop hint layer. Only tableChanged and the macOS branch of the constructor change it
     * after it is built.
     */
    private javax.swing.JPanel dropPanel;
    private javax.swing.JLabel dropSubLabelA;
    private javax.swing.JLabel dropSubLabelB;
    /**
     * Made in initComponents and replaced in the constructor. The chooser dialogs use the instance
     * held here at the time of the call.
     */
    private javax.swing.JFileChooser fileChooser;
    private javax.swing.JLabel filenameCheckLabel;
    private javax.swing.Box.Filler filenameFiller;
    private javax.swing.JCheckBox filterCheckBox;
    private javax.swing.ButtonGroup filterGroup;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JSeparator filterSeparator;
    private javax.swing.JPanel filterOptionsPanel;
    private javax.swing.JLabel filterDescriptionLabel;
    private javax.swing.JLabel filterNameLabel;
    private javax.swing.JPanel filterTokenPanel;
    private javax.swing.JLabel filterSeparatorLabel;
    private javax.swing.JRadioButton firRadioButton;
    private javax.swing.JRadioButton firSlowRadioButton;
    private javax.swing.ButtonGroup formatGroup;
    private javax.swing.JSeparator namingSeparator;
    private javax.swing.JTextField filenameField;
    private javax.swing.JPanel namingTokenPanel;
    private javax.swing.JPanel filenamePanel;
    private javax.swing.JCheckBox sampleRepairCheckBox;
    private javax.swing.JLabel ispcDescriptionLabel;
    private javax.swing.JLabel ispcNameLabel;
    private javax.swing.JPanel ispcPanel;
    private javax.swing.JLabel ispcSeparatorLabel;
    private javax.swing.JLabel formatLabel;
    private javax.swing.Box.Filler formatFiller;
    private javax.swing.JPopupMenu.Separator tableMenuSeparator;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JPanel leftMenuPanel;
    private javax.swing.JButton loadButton;
    private javax.swing.JPanel settingsPanel;
    private javax.swing.JSeparator topSeparator;
    /**
     * The file name pattern. buildSettings passes it on, refreshFilename formats it for the
     * preview, and updateStartButton checks it.
     */
    private javax.swing.JTextField nameGrammarField;
    private javax.swing.JLabel nameTokenDescriptionLabel;
    private javax.swing.JLabel nameTokenNameLabel;
    private javax.swing.JPanel nameTokenPanel;
    private javax.swing.JLabel nameTokenSeparatorLabel;
    private javax.swing.JPanel namingPanel;
    private javax.swing.JSeparator outputSeparator;
    private javax.swing.JButton openPathButton;
    private javax.swing.JCheckBox outputPathCheckBox;
    /**
     * The output folder as text, whether typed or chosen. It is passed to RepairSettings even when
     * its box is unchecked.
     */
    private javax.swing.JTextField outputPathField;
    /**
     * Driven only by onProgress, through refreshProgress and refreshTracks or directly by the
     * controller.
     */
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JPanel overlayPanel;
    private javax.swing.JLabel placeholderLabel;
    private javax.swing.JCheckBox replaceFileCheckBox;
    private javax.swing.JPanel rightMenuPanel;
    private javax.swing.ButtonGroup sampleGroup;
    private javax.swing.JRadioButton sampleRate44Button;
    private javax.swing.JRadioButton sampleRate88Button;
    private javax.swing.JLabel sampleRateDescriptionLabel;
    private javax.swing.JLabel sampleRateNameLabel;
    private javax.swing.JPanel sampleRatePanel;
    private javax.swing.JLabel sampleRateSeparatorLabel;
    private javax.swing.JPanel sampleRepairPanel;
    private javax.swing.JSeparator sampleSeparator;
    private javax.swing.JSplitPane splitPane;
    /**
     * Its text comes from the last task status and its enabled state from updateStartButton.
     * onStartClicked reads the status to decide what a click does.
     */
    private javax.swing.JButton startButton;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JMenu tableMenu;
    /**
     * The one list of tracks, shared with the drop listener and the controller. Every change to it
     * calls tableChanged here.
     */
    private com.ixtavik.audiorepairengine.gui.main.TrackTableModel tableModel;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JPanel trackListPanel;
    private javax.swing.JTable trackTable;
    private javax.swing.JRadioButton wavRadioButton;
    // End of variables declaration//GEN-END:variables

}
