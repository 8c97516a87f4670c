/*
 * Builds a fixed-size, initially hidden dialog for settings and reports. A left column shows user
 * and total values, and a right tabbed area has four pages: general settings, periodic reports,
 * advanced reports over a date range, and device control. getMappedComponents returns the controls
 * keyed by string. Every control in that map, except the user and total labels, also carries the
 * same key as a "name" client property, so a controller can find a control by key to fill it or
 * read it. A controller registers one focus listener and one action listener for all of those
 * controls through addSaveChangeListener, and a separate listener for each of the four buttons. It
 * reads the advanced report range back through the two date getters.
 */
package view;

import controllers.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import model.ComboElement;
import model.Settings;

import net.miginfocom.swing.MigLayout;

public class MainNice extends JDialog {

	private JPanel contentPane;
	/**
	 * Outline colour passed to both RoundedPanel instances, so the left and right blocks share the
	 * same frame.
	 */
	private final Color DARK_BLUE = new Color(136, 173, 224);
	private JTextField locationTf;
	/**
	 * Like the other two text fields, this one reports changes only through the focus listener
	 * given to addSaveChangeListener, not through action events.
	 */
	private JTextField emailTf;
	private JTextField userNameTf;
	
	/** Children */
	private JComboBox<ComboElement> hourCb;
	private JComboBox<ComboElement> minuteCb;
	private JComboBox<Integer> sensitivityCb;
	/**
	 * The user and total value labels are display-only: they get no "name" property and no
	 * listener, and a controller fills them through the "user" and "total" keys of
	 * getMappedComponents.
	 */
	private JLabel userValueLbl;
	private JLabel totalValueLbl;
	private JButton softResetBtn;
	private JButton hardResetBtn;
	private JButton genReportBtn;
	private JButton genAdvReportBtn;
	/**
	 * Reports the LCD state under the key "lcdOn"; its colours are driven by the overridden
	 * setSelected in the constructor.
	 */
	private JToggleButton lcdTglBtn;
	
	/** Automatic reports */
	private CustomCheckBox autoDayRepsChk;
	private CustomCheckBox autoWeekRepsChk;
	private CustomCheckBox autoMonthRepsChk;
	
	/** Report periods */
	private CustomCheckBox dayRepChk;
	private CustomCheckBox weekRepChk;
	private CustomCheckBox monthRepChk;
	
	/** Report outputs */
	private CustomCheckBox localRepChk;
	private CustomCheckBox pdfRepChk;
	private CustomCheckBox xlsRepChk;
	private CustomCheckBox mailRepChk;
	
	/** Advanced */
	private CustomCheckBox resHourChk;
	private CustomCheckBox resDayChk;
	private CustomCheckBox resMonthChk;
	private CustomCheckBox resYearChk;
	
	private CustomCheckBox advRepPdfChk;
	private CustomCheckBox advRepXlsChk;
	private CustomCheckBox advRepLocalChk;
	private CustomCheckBox advRepMailChk;
	
	/** private models */
	private DefaultComboBoxModel<ComboElement> hourCbModel;
	/**
	 * The hour and minute models are built once in the constructor and are never replaced, so the
	 * index of an entry equals the number it holds.
	 */
	private DefaultComboBoxModel<ComboElement> minuteCbModel;
	
	/** Date picker */
	private DatePicker datePickerFrom;
	/**
	 * The date pickers are outside the key map and get no save listener; their values are only
	 * read through getAdvRepFromDate and getAdvRepToDate.
	 */
	private DatePicker datePickerTo;
	
	
	/**
	 * Create the dialog.
	 */
	public MainNice() {
		// Hiding instead of disposing keeps this instance, its components and the listeners added
		// later, so the same dialog can be shown again with setVisible(true).
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// The window is 800 by 450 at screen position 100,100, and setResizable(false) at the end
		// keeps it that size, so every MigLayout grid below must fit inside this fixed area.
		setBounds(100, 100, 800, 450);
		contentPane = new JPanel();
		contentPane.setBackground(new Color(240, 248, 255)); // Alice blue
		contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(contentPane);
		// Column 0 is pinned to 230 px (min, preferred and max all equal) and column 1 takes the
		// remaining width; both side panels span both rows, so the fixed 30 px second row only
		// adds height under them.
		contentPane.setLayout(new MigLayout("", "[230px:230px:230px,left][grow]", "[grow][30px:30px:30px]"));
		
		JPanel leftPanel = new RoundedPanel(DARK_BLUE, 50, 1);
		leftPanel.setBackground(Color.WHITE);
		contentPane.add(leftPanel, "cell 0 0 1 2,grow");
		// The inner column is pinned to 200 px with no trailing gap; row 0 is pinned to 200 px for
		// the top logo, row 1 grows to hold the user and total block, and row 2 takes its natural
		// height for the lower logo.
		leftPanel.setLayout(new MigLayout("", "[200:200:200,grow]0", "[200px:200px:200px][grow][]"));
		
		JLabel logoLbl = new JLabel("");
		// The icon path is relative to the process working directory, not the classpath, so the
		// image appears only when the program starts from a directory that contains ico/.
		logoLbl.setIcon(new ImageIcon("ico/logo2ramka.png"));
		leftPanel.add(logoLbl, "cell 0 0,growx,aligny center");
		
		JPanel userTotalPanel = new JPanel();
		userTotalPanel.setBackground(Color.WHITE);
		leftPanel.add(userTotalPanel, "cell 0 1,grow");
		
		// The first row grows with weight 40 and the last row also grows, so the user and total
		// rows sit in the space between them; the fixed 5 px row 2 separates the two lines, and
		// the empty column 1 spaces each label from its value.
		userTotalPanel.setLayout(new MigLayout("", "[][][]", "[grow 40][][5px:5px:5px][][grow]"));
		
		JLabel userLbl = new JLabel("User:");
		userLbl.setFont(new Font("Segoe UI", Font.BOLD, 16));
		userTotalPanel.add(userLbl, "cell 0 1");
		// The font colour is read from Settings once, here at construction time, like every other
		// setForeground call in this dialog.
		userLbl.setForeground(Settings.getFontColor());
		
		userValueLbl = new JLabel();
		userValueLbl.setFont(new Font("Segoe UI", Font.PLAIN, 16));
		userTotalPanel.add(userValueLbl, "cell 2 1");
		userValueLbl.setForeground(Settings.getFontColor());
		
		JLabel totalLbl = new JLabel("Total:");
		totalLbl.setFont(new Font("Segoe UI", Font.BOLD, 16));
		userTotalPanel.add(totalLbl, "cell 0 3");
		totalLbl.setForeground(Settings.getFontColor());
		
		totalValueLbl = new JLabel();
		totalValueLbl.setFont(new Font("Segoe UI", Font.PLAIN, 16));
		userTotalPanel.add(totalValueLbl, "cell 2 3");
		totalValueLbl.setForeground(Settings.getFontColor());
		
		JPanel exonLogoPanel = new JPanel();
		exonLogoPanel.setBackground(Color.WHITE);
		leftPanel.add(exonLogoPanel, "cell 0 2,grow");
		
		JLabel exonLbl = new JLabel("");
		exonLbl.setIcon(new ImageIcon("ico/logo.png"));
		exonLogoPanel.add(exonLbl);
		
		RoundedPanel rightPanel = new RoundedPanel(DARK_BLUE, 50, 1);
		contentPane.add(rightPanel, "cell 1 0 1 2,grow");
		rightPanel.setLayout(new MigLayout("", "[grow]", "[grow]"));
		rightPanel.setBackground(Color.WHITE);
		
		// Tabs are added in a fixed order: settings, reports, advanced reports, control. Each tab
		// is a BorderLayout wrapper with a TitleComponent header at NORTH and the content panel at
		// CENTER.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		rightPanel.add(tabbedPane, "cell 0 0,grow");
		tabbedPane.setBackground(Color.WHITE);
		tabbedPane.setForeground(Settings.getFontColor());
		tabbedPane.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel settingsWrapperPanel = new JPanel();
		tabbedPane.addTab(Messages.getString("MainNice.32"), null, settingsWrapperPanel, null);
		settingsWrapperPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel settingsPanel = new JPanel();
		settingsWrapperPanel.add(settingsPanel, BorderLayout.CENTER);
		// The text fields span columns 2 to 5 ("cell 2 y 4 1"), while the time row splits those
		// columns into hour (2), separator (3) and minute (4). Controls sit on even rows, so odd
		// rows act as spacing, row 8 is a fixed 20 px gap, and row 9 grows to hold the automatic
		// report checkboxes across all seven columns.
		settingsPanel.setLayout(new MigLayout("", "[grow][][][][][100px][grow]", "[][][][][][][][][20px][grow]"));
		settingsPanel.setBackground(Color.WHITE);
		
		JLabel userNameLbl = new JLabel(Messages.getString("MainNice.36"));
		settingsPanel.add(userNameLbl, "cell 0 0");
		userNameLbl.setForeground(Settings.getFontColor());
		
		userNameTf = new DarekSpecialTextField();
		settingsPanel.add(userNameTf, "cell 2 0 4 1,growx");
		userNameTf.setColumns(10);
		userNameTf.setForeground(Settings.getFontColor());
		// This key is the same string used for this field in getMappedComponents, which lets a
		// listener tell which control fired from the event source alone.
		userNameTf.putClientProperty("name", "userName");
		
		JLabel locationLbl = new JLabel(Messages.getString("MainNice.40"));
		settingsPanel.add(locationLbl, "cell 0 2");
		locationLbl.setForeground(Settings.getFontColor());
		
		locationTf = new DarekSpecialTextField();
		settingsPanel.add(locationTf, "cell 2 2 4 1,growx");
		locationTf.setColumns(10);
		locationTf.setForeground(Settings.getFontColor());
		locationTf.putClientProperty("name", "location");
		
		JLabel emailLbl = new JLabel(Messages.getString("MainNice.44"));
		settingsPanel.add(emailLbl, "cell 0 4");
		emailLbl.setForeground(Settings.getFontColor());
		
		emailTf = new DarekSpecialTextField();
		settingsPanel.add(emailTf, "cell 2 4 4 1,growx");
		emailTf.setColumns(10);
		emailTf.setForeground(Settings.getFontColor());
		emailTf.putClientProperty("name", "email");
		
		hourCbModel = new DefaultComboBoxModel<ComboElement>();
		// Element i is added at index i, so the model holds 24 entries and, for example, selecting
		// index 7 selects ComboElement(7).
		for (int i = 0; i <= 23; i++) {
			hourCbModel.addElement(new ComboElement(i));
		}
		
		minuteCbModel = new DefaultComboBoxModel<ComboElement>();
		// The model holds 60 entries, 0 to 59, again with index equal to value.
		for (int i = 0; i <= 59; i++) {
			minuteCbModel.addElement(new ComboElement(i));
		}
		
		JLabel timeLbl = new JLabel(Messages.getString("MainNice.48"));
		settingsPanel.add(timeLbl, "cell 0 6");
		timeLbl.setForeground(Settings.getFontColor());
		
		hourCb = new JComboBox<ComboElement>(hourCbModel);
		hourCb.setForeground(Settings.getFontColor());
		hourCb.setBackground(Color.WHITE);
		// The hour and minute keys share the sendAutoDay prefix with the daily automatic report
		// checkbox, which ties the time to that option.
		hourCb.putClientProperty("name", "sendAutoDayHour");
		
		settingsPanel.add(hourCb, "cell 2 6,growx");
		
		minuteCb = new JComboBox<ComboElement>(minuteCbModel);
		minuteCb.putClientProperty("name", "sendAutoDayMinute");
		minuteCb.setForeground(Settings.getFontColor());
		minuteCb.setBackground(Color.WHITE);
		settingsPanel.add(minuteCb, "cell 4 6,growx");
		
		JLabel timeSeparatorLbl = new JLabel(":");
		// The colon goes in column 3, between the hour in column 2 and the minute in column 4, and
		// trailing alignment pushes it toward the minute box.
		settingsPanel.add(timeSeparatorLbl, "cell 3 6,alignx trailing");
		timeSeparatorLbl.setForeground(Settings.getFontColor());
		
		JPanel autoReportsPanel = new JPanel();
		autoReportsPanel.setBackground(Color.WHITE);
		settingsPanel.add(autoReportsPanel, "cell 0 9 7 1,grow");
		// The leading 0 in the column and row specs removes the outer inset, so the checkboxes
		// line up with the labels of the settings grid above.
		autoReportsPanel.setLayout(new MigLayout("", "0[][]", "0[][][]"));
		
		autoDayRepsChk = new CustomCheckBox();
		// With flowx, this checkbox and the label added next to the same cell sit side by side,
		// checkbox first; the same pattern repeats for the week and month rows.
		autoReportsPanel.add(autoDayRepsChk, "flowx,cell 0 0");
		autoDayRepsChk.putClientProperty("name", "sendAutoDay");
		
		JLabel autoDayRepsLbl = new JLabel(Messages.getString("MainNice.62"));
		autoReportsPanel.add(autoDayRepsLbl, "cell 0 0");
		autoDayRepsLbl.setForeground(Settings.getFontColor());
		
		autoWeekRepsChk = new CustomCheckBox();
		autoReportsPanel.add(autoWeekRepsChk, "flowx,cell 0 1");
		autoWeekRepsChk.putClientProperty("name", "sendAutoWeek");
		
		JLabel autoWeekRepsLbl = new JLabel(Messages.getString("MainNice.66"));
		autoReportsPanel.add(autoWeekRepsLbl, "cell 0 1");
		autoWeekRepsLbl.setForeground(Settings.getFontColor());
		
		autoMonthRepsChk = new CustomCheckBox();
		autoReportsPanel.add(autoMonthRepsChk, "flowx,cell 0 2");
		autoMonthRepsChk.putClientProperty("name", "sendAutoMonth");
		
		JLabel autoMonthRepsLbl = new JLabel(Messages.getString("MainNice.70"));
		autoReportsPanel.add(autoMonthRepsLbl, "cell 0 2");
		autoMonthRepsLbl.setForeground(Settings.getFontColor());
		
		TitleComponent settingsHeader = new TitleComponent(Messages.getString("MainNice.72"));
		settingsHeader.setBackground(Color.WHITE);
		settingsWrapperPanel.add(settingsHeader, BorderLayout.NORTH);
		
		
		
		JPanel reportsWrapperPanel = new JPanel();
		tabbedPane.addTab(Messages.getString("MainNice.73"), null, reportsWrapperPanel, null);
		reportsWrapperPanel.setLayout(new BorderLayout(0, 0));
		
		TitleComponent reportsHeader = new TitleComponent(Messages.getString("MainNice.74"));
		reportsWrapperPanel.add(reportsHeader, BorderLayout.NORTH);
		
		JPanel reportsPanel = new JPanel();
		reportsPanel.setBackground(Color.WHITE);
		reportsWrapperPanel.add(reportsPanel, BorderLayout.CENTER);
		// The growing columns 0 and 9 centre the block. Period labels and checkboxes use columns 1
		// and 2, column 3 is a 30 px spacer, the XLS and PDF labels and checkboxes use columns 4
		// and 5, column 6 is empty, and the local and mail labels and checkboxes use columns 7 and
		// 8. Rows 0 and 4 grow around the checkbox rows, and row 5 is 50 px high for the button.
		reportsPanel.setLayout(new MigLayout("", "[grow][][][30][][30][][][][grow]", "[grow][][][][grow][50]"));
		
		JLabel dayRepLbl = new JLabel(Messages.getString("MainNice.78"));
		reportsPanel.add(dayRepLbl, "cell 1 1,alignx left");
		dayRepLbl.setForeground(Settings.getFontColor());
		
		dayRepChk = new CustomCheckBox();
		// The report checkboxes get their "name" properties near the end of the constructor rather
		// than here.
		reportsPanel.add(dayRepChk, "cell 2 1");
		
		JLabel weekRepLbl = new JLabel(Messages.getString("MainNice.81"));
		reportsPanel.add(weekRepLbl, "cell 1 2,alignx left,aligny top");
		weekRepLbl.setForeground(Settings.getFontColor());
		
		weekRepChk = new CustomCheckBox();
		reportsPanel.add(weekRepChk, "cell 2 2");
		
		
		JLabel xlsRepLbl = new JLabel("XLS");
		reportsPanel.add(xlsRepLbl, "cell 4 2,alignx right");
		xlsRepLbl.setForeground(Settings.getFontColor());
		
		xlsRepChk = new CustomCheckBox();
		reportsPanel.add(xlsRepChk, "cell 5 2");
		
		
		JLabel localRepLbl = new JLabel(Messages.getString("MainNice.300"));
		reportsPanel.add(localRepLbl, "cell 7 2,alignx left");
		localRepLbl.setForeground(Settings.getFontColor());
		
		localRepChk = new CustomCheckBox();
		reportsPanel.add(localRepChk, "cell 8 2");
		
		
		JLabel monthRepLbl = new JLabel(Messages.getString("MainNice.90"));
		reportsPanel.add(monthRepLbl, "cell 1 3,alignx left");
		monthRepLbl.setForeground(Settings.getFontColor());
		
		monthRepChk = new CustomCheckBox();
		reportsPanel.add(monthRepChk, "cell 2 3");
		
		
		JLabel pdfRepLbl = new JLabel("PDF");
		reportsPanel.add(pdfRepLbl, "cell 4 3,alignx right");
		pdfRepLbl.setForeground(Settings.getFontColor());
		
		pdfRepChk = new CustomCheckBox();
		reportsPanel.add(pdfRepChk, "cell 5 3");
		
		
		JLabel mailRepLbl = new JLabel("E-Mail");
		reportsPanel.add(mailRepLbl, "cell 7 3,alignx left");
		mailRepLbl.setForeground(Settings.getFontColor());
		
		mailRepChk = new CustomCheckBox();
		reportsPanel.add(mailRepChk, "cell 8 3");
		
		genReportBtn = new JButton(Messages.getString("MainNice.99"));
		// The button spans all ten columns of row 5 ("cell 0 5 10 1") and is centred there.
		reportsPanel.add(genReportBtn, "cell 0 5 10 1,alignx center,aligny center");
		
		JPanel advancedReportsPanel = new JPanel();
		tabbedPane.addTab(Messages.getString("MainNice.101"), null, advancedReportsPanel, null);
		advancedReportsPanel.setLayout(new BorderLayout(0, 0));
		
		TitleComponent advancedReportsHeader = new TitleComponent(Messages.getString("MainNice.102"));
		advancedReportsPanel.add(advancedReportsHeader, BorderLayout.NORTH);
		
		JPanel advancedReports = new JPanel();
		advancedReports.setBackground(Color.WHITE);
		advancedReportsPanel.add(advancedReports, BorderLayout.CENTER);
		// The growing columns 0 and 4 centre the content, and column 2 is a 30 px spacer. Rows 1
		// and 2 hold the from and to pickers, row 3 is a 30 px gap, row 4 holds the output and
		// resolution panels, and row 6 holds the button.
		advancedReports.setLayout(new MigLayout("", "[grow][][30px][][grow]", "[grow][][][30][][grow][30px,grow]"));
		
		JLabel fromLbl = new JLabel(Messages.getString("MainNice.106"));
		advancedReports.add(fromLbl, "cell 1 1,alignx left");
		fromLbl.setForeground(Settings.getFontColor());
		
		datePickerFrom = new DatePicker();
		// The picker's colours are set in the common settings block further down, after every
		// control exists.
		advancedReports.add(datePickerFrom, "cell 3 1");
		
		JLabel toLbl = new JLabel(Messages.getString("MainNice.109"));
		advancedReports.add(toLbl, "cell 1 2,alignx left");
		toLbl.setForeground(Settings.getFontColor());
		
		datePickerTo = new DatePicker();
		advancedReports.add(datePickerTo, "cell 3 2");
		
		JPanel advRepOutputsPanel = new JPanel();
		advRepOutputsPanel.setBackground(Color.WHITE);
		advancedReports.add(advRepOutputsPanel, "cell 1 4,alignx left,aligny center");
		// A two-by-two grid: labels in column 0 and 3, checkboxes in column 1 and 4, and the empty
		// column 2 as a spacer. The zero outer insets keep it flush with the date labels above.
		advRepOutputsPanel.setLayout(new MigLayout("", "0[][][][][]0", "0[][]0"));
		
		JLabel advRepPdfLbl = new JLabel("PDF");
		advRepOutputsPanel.add(advRepPdfLbl, "cell 0 0");
		advRepPdfLbl.setForeground(Settings.getFontColor());
		
		advRepPdfChk = new CustomCheckBox();
		advRepOutputsPanel.add(advRepPdfChk, "cell 1 0");
		
		JLabel advRepLocalLbl = new JLabel(Messages.getString("MainNice.119"));
		advRepOutputsPanel.add(advRepLocalLbl, "cell 3 0");
		advRepLocalLbl.setForeground(Settings.getFontColor());
		
		advRepLocalChk = new CustomCheckBox();
		advRepOutputsPanel.add(advRepLocalChk, "cell 4 0");
		
		JLabel advRepXlsLbl = new JLabel("XLS");
		advRepOutputsPanel.add(advRepXlsLbl, "cell 0 1");
		advRepXlsLbl.setForeground(Settings.getFontColor());
		
		advRepXlsChk = new CustomCheckBox();
		advRepOutputsPanel.add(advRepXlsChk, "cell 1 1");
		
		JLabel advRepMailLbl = new JLabel("E-Mail");
		advRepOutputsPanel.add(advRepMailLbl, "cell 3 1");
		advRepMailLbl.setForeground(Settings.getFontColor());
		
		advRepMailChk = new CustomCheckBox();
		advRepOutputsPanel.add(advRepMailChk, "cell 4 1");
		
		JPanel resolutionsPanel = new JPanel();
		resolutionsPanel.setBackground(Color.WHITE);
		// Placed in column 3, the same column as the date pickers, and right-aligned, so the
		// resolution grid sits opposite the output grid.
		advancedReports.add(resolutionsPanel, "cell 3 4,alignx right,aligny center");
		// The same two-by-two arrangement as the output panel, with column 2 left empty as a
		// spacer, but here the default outer insets are kept.
		resolutionsPanel.setLayout(new MigLayout("", "[][][][][]", "[][]"));
		
		JLabel resHourLbl = new JLabel(Messages.getString("MainNice.132"));
		resolutionsPanel.add(resHourLbl, "cell 0 0");
		resHourLbl.setForeground(Settings.getFontColor());
		
		resHourChk = new CustomCheckBox();
		resolutionsPanel.add(resHourChk, "cell 1 0");
		
		JLabel resDayLbl = new JLabel(Messages.getString("MainNice.135"));
		resolutionsPanel.add(resDayLbl, "cell 3 0");
		resDayLbl.setForeground(Settings.getFontColor());
		
		resDayChk = new CustomCheckBox();
		resolutionsPanel.add(resDayChk, "cell 4 0");
		
		JLabel resMonthLbl = new JLabel(Messages.getString("MainNice.138"));
		resolutionsPanel.add(resMonthLbl, "cell 0 1");
		resMonthLbl.setForeground(Settings.getFontColor());
		
		resMonthChk = new CustomCheckBox();
		resolutionsPanel.add(resMonthChk, "cell 1 1");
		
		JLabel resYearLbl = new JLabel(Messages.getString("MainNice.141"));
		resolutionsPanel.add(resYearLbl, "cell 3 1");
		resYearLbl.setForeground(Settings.getFontColor());
		
		resYearChk = new CustomCheckBox();
		resolutionsPanel.add(resYearChk, "cell 4 1");
		
		genAdvReportBtn = new JButton(Messages.getString("MainNice.144"));
		// The button spans all five columns of row 6 and is centred there.
		advancedReports.add(genAdvReportBtn, "cell 0 6 5 1,alignx center,aligny center");
		
		JPanel controlWrapper = new JPanel();
		tabbedPane.addTab(Messages.getString("MainNice.146"), null, controlWrapper, null);
		controlWrapper.setLayout(new BorderLayout(0, 0));
		
		TitleComponent controlHeader = new TitleComponent(Messages.getString("MainNice.147"));
		controlWrapper.add(controlHeader, BorderLayout.NORTH);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setBackground(Color.WHITE);
		controlWrapper.add(controlPanel, BorderLayout.CENTER);
		// The growing columns 0, 4 and 6 spread the block. Labels go in column 1, the toggle and
		// sensitivity box span columns 2 and 3 (column 3 is fixed at 10 px), and the reset buttons
		// go in column 5.
		controlPanel.setLayout(new MigLayout("", "[grow][][][10px:10px:10px][grow][][grow]", "[grow][][][grow]"));
		
		JLabel lcdLbl = new JLabel(Messages.getString("MainNice.151"));
		controlPanel.add(lcdLbl, "cell 1 1");
		lcdLbl.setForeground(Settings.getFontColor());
		
		// This override sets the selected state and swaps the colours. A click changes the state
		// alone; the colours follow when the controller passes the new state back through here.
		// Selected shows white text on the font colour; unselected shows the reverse.
		lcdTglBtn = new JToggleButton(Messages.getString("MainNice.153"), true) {
			@Override
			public void setSelected(boolean value) {
				// The super call comes first, so isSelected already returns the new state when the
				// colours are chosen below.
				super.setSelected(value);
				if (value) {
					setForeground(Color.WHITE);
					setBackground(Settings.getFontColor());
				} else {
					setBackground(Color.WHITE);
					setForeground(Settings.getFontColor());
				}
			}
		};
		// This key matches the lcdOn entry of getMappedComponents.
		lcdTglBtn.putClientProperty("name", "lcdOn");
		
		lcdTglBtn.invalidate();
		controlPanel.add(lcdTglBtn, "cell 2 1 2 1,alignx left");

		
		softResetBtn = new JButton(Messages.getString("MainNice.156"));
		controlPanel.add(softResetBtn, "cell 5 1,growx");

		
		JLabel sensitivityLbl = new JLabel(Messages.getString("MainNice.158"));
		controlPanel.add(sensitivityLbl, "cell 1 2");
		sensitivityLbl.setForeground(Settings.getFontColor());
		
		sensitivityCb = new JComboBox<Integer>();
		// The choices are the Integer objects 1, 2 and 3, so the selected item is the level
		// itself; for example, index 1 yields 2.
		Integer[] values = new Integer[] {1,2,3};
		sensitivityCb.setModel(new DefaultComboBoxModel<Integer>(values));
		sensitivityCb.putClientProperty("name", "sensitivityLevel");
		// Spans columns 2 and 3 like the LCD toggle above, so the two controls share the same
		// column width.
		controlPanel.add(sensitivityCb, "cell 2 2 2 1,alignx center");
		
		hardResetBtn = new JButton(Messages.getString("MainNice.162"));
		controlPanel.add(hardResetBtn, "cell 5 2");
		
		/** Apply common settings */
		hardResetBtn.setBackground(Color.WHITE);
		hardResetBtn.setForeground(Settings.getFontColor());
		softResetBtn.setBackground(Color.WHITE);
		softResetBtn.setForeground(Settings.getFontColor());
		genReportBtn.setBackground(Color.WHITE);
		genReportBtn.setForeground( Settings.getFontColor());
		genAdvReportBtn.setBackground(Color.WHITE);
		genAdvReportBtn.setForeground(Settings.getFontColor());
		datePickerFrom.setElementsBackground(Color.WHITE);
		datePickerFrom.setElementsForeground(Settings.getFontColor());
		datePickerTo.setElementsBackground(Color.WHITE);
		datePickerTo.setElementsForeground(Settings.getFontColor());
		sensitivityCb.setForeground(Settings.getFontColor());
		sensitivityCb.setBackground(Color.WHITE);
		
		/** Map name code */
		localRepChk.putClientProperty("name", "localRep");
		// Each key here must equal the key used for the same checkbox in getMappedComponents, so
		// both lists must be changed together.
		mailRepChk.putClientProperty("name", "mailRep");
		pdfRepChk.putClientProperty("name", "pdfRep");
		xlsRepChk.putClientProperty("name", "xlsRep");
		dayRepChk.putClientProperty("name", "dayRep");
		weekRepChk.putClientProperty("name", "weekRep");
		monthRepChk.putClientProperty("name", "monthRep");
		resHourChk.putClientProperty("name", "resHour");
		resDayChk.putClientProperty("name", "resDay");
		resMonthChk.putClientProperty("name", "resMonth");
		resYearChk.putClientProperty("name", "resYear");
		advRepPdfChk.putClientProperty("name", "advRepPdf");
		advRepXlsChk.putClientProperty("name", "advRepXls");
		advRepLocalChk.putClientProperty("name", "advRepLocal");
		advRepMailChk.putClientProperty("name", "advRepMail");
		
		// Locking the size keeps the pinned column widths and row heights above valid; the dialog
		// stays hidden until a caller shows it.
		setResizable(false);
		setVisible(false);
	}
	
	/**
	 * Text fields notify fl when they gain or lose focus, and every other keyed control notifies
	 * al on an action, so al fires once per click or selection change. Combo boxes also fire their
	 * action event when their selection is set in code, so values loaded into the hour, minute or
	 * sensitivity box after this call also reach al. Swing keeps duplicate registrations, so
	 * calling this method twice delivers each event twice.
	 */
	public void addSaveChangeListener(FocusListener fl, ActionListener al) {
		/** Focus listeners */
		userNameTf.addFocusListener(fl);
		locationTf.addFocusListener(fl);
		emailTf.addFocusListener(fl);
		/** Action listeners */
		hourCb.addActionListener(al);
		minuteCb.addActionListener(al);
		autoDayRepsChk.addActionListener(al);
		autoWeekRepsChk.addActionListener(al);
		autoMonthRepsChk.addActionListener(al);
		sensitivityCb.addActionListener(al);
		lcdTglBtn.addActionListener(al);
		localRepChk.addActionListener(al);
		mailRepChk.addActionListener(al);
		pdfRepChk.addActionListener(al);
		xlsRepChk.addActionListener(al);
		dayRepChk.addActionListener(al);
		weekRepChk.addActionListener(al);
		monthRepChk.addActionListener(al);
		resHourChk.addActionListener(al);
		resDayChk.addActionListener(al);
		resMonthChk.addActionListener(al);
		resYearChk.addActionListener(al);
		advRepPdfChk.addActionListener(al);
		advRepXlsChk.addActionListener(al);
		advRepLocalChk.addActionListener(al);
		advRepMailChk.addActionListener(al);
	}

	/**
	 * A new HashMap with 27 entries is built on every call, so a caller may add or remove entries
	 * without affecting the dialog. It holds the same references as the fields, though, so changes
	 * made to a returned component do reach the dialog. The buttons and date pickers are not in
	 * it.
	 */
	public Map<String, JComponent> getMappedComponents() {
		Map<String, JComponent> result = new HashMap<String, JComponent>();
		result.put("sendAutoDayHour", hourCb);
		result.put("sendAutoDayMinute", minuteCb);
		result.put("sendAutoDay", autoDayRepsChk);
		result.put("sendAutoWeek", autoWeekRepsChk);
		result.put("sendAutoMonth", autoMonthRepsChk);
		result.put("userName", userNameTf);
		result.put("location", locationTf);
		result.put("email", emailTf);
		result.put("user", userValueLbl);
		result.put("total", totalValueLbl);
		result.put("sensitivityLevel", sensitivityCb);
		result.put("lcdOn", lcdTglBtn);
		result.put("localRep", localRepChk);
		result.put("mailRep", mailRepChk);
		result.put("pdfRep", pdfRepChk);
		result.put("xlsRep", xlsRepChk);
		result.put("dayRep", dayRepChk);
		result.put("weekRep", weekRepChk);
		result.put("monthRep", monthRepChk);
		result.put("resHour", resHourChk);
		result.put("resDay", resDayChk);
		result.put("resMonth", resMonthChk);
		result.put("resYear", resYearChk);
		result.put("advRepPdf", advRepPdfChk);
		result.put("advRepXls", advRepXlsChk);
		result.put("advRepLocal", advRepLocalChk);
		result.put("advRepMail", advRepMailChk);

		return result;
	}

	/**
	 * Each call adds another listener; the constructor registers none on this button.
	 */
	public void addSoftResetListener(ActionListener l) {
		softResetBtn.addActionListener(l);
	}
	
	/**
	 * Each call adds another listener; the constructor registers none on this button.
	 */
	public void addHardResetListener(ActionListener l) {
		hardResetBtn.addActionListener(l);
	}
	
	/**
	 * Each call adds another listener; the constructor registers none on this button.
	 */
	public void addGenRepListener(ActionListener l) {
		genReportBtn.addActionListener(l);
	}

	/**
	 * Each call adds another listener; the constructor registers none on this button.
	 */
	public void addGenAdvRepListener(ActionListener l) {
		genAdvReportBtn.addActionListener(l);
	}

	/**
	 * Returns the from picker's value as it is, without comparing it against the to picker.
	 */
	public LocalDateTime getAdvRepFromDate() {
		return datePickerFrom.getDate();
	}

	/**
	 * Returns the to picker's value as it is; the two getters are independent of each other.
	 */
	public LocalDateTime getAdvRepToDate() {
		return datePickerTo.getDate();
	}
	
}
