/*
 * Runs the whole program against a barrel simulated over a pty pair and a GreenMail server,
 * through thirteen tests ordered by @Order that share one program instance and build on each
 * other's state. start clears stored data and reports, presets the settings, starts the mail
 * server and the pty pair, then builds MainNice and ConnectionController on a separate thread so
 * the port chooser can be answered when several ports exist. Readings are fed with barrel.say and
 * checked through Settings, the day files, the label texts and the received mails, so later tests
 * expect the counters and files left by earlier ones.
 */
package controllers;

import static controllers.Ui.answer;
import static controllers.Ui.await;
import static controllers.Ui.click;
import static controllers.Ui.find;
import static controllers.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.stream.Collectors;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import jxl.Workbook;
import model.ComConnection;
import model.CounterEntry;
import model.CounterProblem;
import model.CounterStruct;
import model.Settings;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import view.CustomCheckBox;
import view.DatePicker;
import view.MainNice;
import view.SplashScreen;

/**
 * The program as main.Main joins it, one controller for the class, talking over a socat pty pair
 * to the test's end, and mailing to GreenMail on 127.0.0.1:587.
 */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgramTest {
	/**
	 * ISO date such as 2020-03-04, fixed when the class loads and used in report folders, file
	 * names and mail subjects.
	 */
	static final String TODAY = LocalDate.now().format(DateTimeFormatter.ISO_DATE);
	static Barrel barrel = new Barrel();
	static GreenMail mail = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
	static MainNice view;
	static ConnectionController controller;
	/**
	 * The view's named widgets, looked up by keys such as "user", "total" or "email".
	 */
	static Map<String, JComponent> components;
	/**
	 * The first three commands the program sends after opening the port, checked by the first
	 * test.
	 */
	static List<String> startCommands;

	@BeforeAll
	static void start() throws Exception {
		FileController.clearDataFile();
		delete(new File("reports"));
		Settings.setUserName("Anna");
		Settings.setLocation("Hall A");
		Settings.setEmail("owner@example.com");
		Settings.setSendAutoDay(false);
		Settings.setSendAutoWeek(false);
		Settings.setSendAutoMonth(false);
		mail.start();
		barrel.start();
		// The constructors run on a thread of their own because, with more than one serial port,
		// the program waits on a chooser dialog that this thread must answer.
		Thread main = new Thread(() -> {
			view = new MainNice();
			controller = new ConnectionController(view);
		});
		main.start();
		// The chooser appears only when jSerialComm lists more than one port; the barrel's link is
		// chosen in its combo box before OK is pressed.
		if (SerialPort.getCommPorts().length > 1) {
			JDialog chooser = Ui.dialog(Messages.getString("ConnectionController.29"));
			JComboBox<?> ports = find(chooser, JComboBox.class, c -> true);
			onEdt(() -> ports.setSelectedItem(barrel.portName));
			answer(Messages.getString("ConnectionController.29"), "OK");
		}
		// Waits at most 20 s for the view and the controller to be built.
		main.join(20000);
		components = view.getMappedComponents();
		// Each next call waits up to 5 s, so a command that never comes shows up as null in the
		// list.
		startCommands = Arrays.asList(barrel.next(), barrel.next(), barrel.next());
		// The reply to the start-up query; the third test expects total 5 to be shown but not
		// stored.
		barrel.say("Total:5", "User:2");
		await(() -> Settings.getTotal() == 5, "the counters from the start-up reply");
	}

	@AfterAll
	static void stop() throws Exception {
		barrel.stop();
		mail.stop();
	}

	/**
	 * Deletes depth first, as File.delete removes only empty folders; listFiles gives null for
	 * plain files and missing paths, which ends the recursion.
	 */
	static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) for (File child : files) delete(child);
		file.delete();
	}

	/**
	 * Both bounds are now, and day files are read by whole days, so this gives every record stored
	 * today.
	 */
	static List<CounterStruct> today() {
		return FileController.getEntries(LocalDateTime.now(), LocalDateTime.now());
	}

	static String text(String key) {
		return ((JLabel) components.get(key)).getText();
	}

	static AbstractButton button(String key) {
		// The advanced tab's button has the same text as the standard one, so it is looked up in
		// the panel of the date pickers.
		java.awt.Component root = key.equals("MainNice.144") ? find(view, DatePicker.class, p -> true).getParent() : view;
		return find(root, AbstractButton.class, b -> Messages.getString(key).equals(b.getText()));
	}

	/**
	 * Sets the text on the event thread, then calls the field's focus listeners with a synthetic
	 * FOCUS_LOST event, so the field need not own focus; invokeLater keeps this thread free to
	 * answer a dialog the listener may open.
	 */
	static void focusLost(String key, String text) throws Exception {
		JTextField field = (JTextField) components.get(key);
		onEdt(() -> field.setText(text));
		javax.swing.SwingUtilities.invokeLater(() -> {
			for (FocusListener listener : field.getFocusListeners())
				listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}

	/**
	 * The check box is driven by a MOUSE_CLICKED event at (5, 5) with click count 1, dispatched on
	 * the event thread.
	 */
	static void clickCheckBox(String key) throws Exception {
		CustomCheckBox box = (CustomCheckBox) components.get(key);
		onEdt(() -> box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
	}

	/**
	 * Part 0 is taken as the body, so names are read from part 1 on; a daily report mail gives
	 * [name.pdf, name.xls].
	 */
	static List<String> attachments(MimeMessage message) throws Exception {
		Multipart parts = (Multipart) message.getContent();
		List<String> names = new java.util.ArrayList<>();
		for (int i = 1; i < parts.getCount(); i++) names.add(parts.getBodyPart(i).getFileName());
		return names;
	}

	/**
	 * Sorted names in today's report folder, or an empty list when the folder does not exist, as
	 * after delete.
	 */
	static List<String> reports() {
		String[] names = new File("reports/" + TODAY).list();
		return names == null ? List.of() : Arrays.stream(names).sorted().collect(Collectors.toList());
	}

	/** Each group of options, all unchosen, gets its warning (the group's last item) on a click. */
	static void warnsForEachEmptyGroup(String buttonKey, String[][] groups) throws Exception {
		for (String[] group : groups) {
			// Every option of the group is turned off, the click must raise the group's warning,
			// and the options are turned back on so the next group is checked alone.
			for (int i = 0; i < group.length - 1; i++) Settings.setValue(group[i], false);
			click(button(buttonKey));
			answer(Messages.getString(group[group.length - 1]), "OK");
			for (int i = 0; i < group.length - 1; i++) Settings.setValue(group[i], true);
		}
	}

	/** Clicks a report button and waits for its mails, then for the rest of the click's work. */
	static void generate(String buttonKey, int mails) throws Exception {
		mail.purgeEmailFromAllMailboxes();
		delete(new File("reports"));
		click(button(buttonKey));
		assertTrue(mail.waitForIncomingEmail(20000, mails));
		// An empty task on the event thread returns only after the events queued before it, so
		// work the click left after its mails is done before any check.
		onEdt(() -> { });
	}

	@Test
	@Order(1)
	void startShowsSplashAndTrayAndOpensTheChosenPort() {
		assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SplashScreen));
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		assertTrue(icon.getToolTip().startsWith("Exon v1.1"));
		assertEquals(Messages.getString("ConnectionController.21"), icon.getPopupMenu().getItem(0).getLabel());
		// The port chosen in start, or the only one found, must be stored as the port setting.
		assertEquals(barrel.portName, Settings.getPort());
		// "5" only when the LCD was off before; "q" asks for the counters, "9" comes last.
		assertTrue(startCommands.indexOf("q") >= 0 && startCommands.indexOf("q") < startCommands.indexOf("9"), "" + startCommands);
	}

	@Test
	@Order(2)
	void windowOpensFromTrayAndLabelsFollowReadings() throws Exception {
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		// The icon's action event, as sent on a double-click, must show the window; the first
		// popup item must show it again after it is hidden.
		onEdt(() -> icon.getActionListeners()[0].actionPerformed(new ActionEvent(icon, 0, "")));
		assertTrue(view.isVisible());
		onEdt(() -> view.setVisible(false));
		MenuItem open = icon.getPopupMenu().getItem(0);
		onEdt(() -> open.getActionListeners()[0].actionPerformed(new ActionEvent(open, 0, "")));
		assertTrue(view.isVisible());
		// The labels show the start-up reply, user 2 and total 5, until the next reading changes
		// them.
		assertEquals("2", text("user"));
		assertEquals("5", text("total"));
		barrel.say("Total:6", "User:3");
		await(() -> "6".equals(text("total")) && "3".equals(text("user")), "the labels");
	}

	@Test
	@Order(3)
	void readingsAreStoredButNotTheStartUpReply() throws Exception {
		barrel.say("Total:7", "User:4");
		await(() -> Settings.getTotal() == 7, "the reading");
		assertTrue(new File("data/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + ".exn").exists());
		List<Long> totals = today().stream().map(s -> ((CounterEntry) s).getTotal()).collect(Collectors.toList());
		// Only 6 and 7, from the previous test and this one: the start-up total 5 is not among the
		// stored records.
		assertEquals(List.of(6L, 7L), totals);
		assertEquals(4, Settings.getUser());
	}

	@Test
	@Order(4)
	void linesArriveInPiecesWithEitherEnding() throws Exception {
		// One reading split over three writes, with \n, an empty line and \r\n as endings; the
		// program must join the pieces and pass over the blank line.
		barrel.write("Tot");
		barrel.write("al:30\n\nUs");
		barrel.write("er:8\r\n");
		await(() -> Settings.getTotal() == 30 && Settings.getUser() == 8, "a reading sent in pieces");
	}

	@Test
	@Order(5)
	void barrelStateLines() throws Exception {
		barrel.say("sensitivity-2");
		await(() -> Settings.getSensitivity() == 2, "sensitivity-2");
		// lcd_off and lcd_on must leave the sensitivity alone, and the form sensivity-3 must be
		// read as well as sensitivity-2.
		barrel.say("lcd_off", "lcd_on", "sensivity-3");
		await(() -> Settings.getSensitivity() == 3, "sensivity-3");
		barrel.say("User_software_reset");
		await(() -> Settings.getUser() == 0, "the soft reset");
		// User_remote _reset, with its space, must zero the user counter and keep total 31.
		barrel.say("Total:31", "User:1", "User_remote _reset");
		await(() -> Settings.getTotal() == 31 && Settings.getUser() == 0, "the remote reset");
		// Lines between *barrel and ready are expected to be ignored, so total stays 31 and only
		// sensitivity-1, after ready, takes effect.
		barrel.say("*barrel", "Total:99", "User:99", "ready", "sensitivity-1");
		await(() -> Settings.getSensitivity() == 1, "the line after ready");
		assertEquals(31, Settings.getTotal());
		// The master reset must zero both counters, empty the data folder and reset the total
		// label.
		barrel.say("Master_software_reset");
		await(() -> Settings.getTotal() == 0 && Settings.getUser() == 0, "the master reset");
		assertEquals(0, new File("data").list().length);
		assertEquals("0", text("total"));
	}

	@Test
	@Order(6)
	void overflowAndBarrierErrorAreStored() throws Exception {
		// The previous test emptied the data folder, so these are today's only records: overflow,
		// the reading with total 40, then the E10 barrier error, in that order.
		barrel.say("overflow", "Total:40", "User:2", "E10");
		await(() -> today().size() == 3, "three records");
		List<CounterStruct> records = today();
		assertEquals(CounterProblem.OVERFLOW, ((CounterProblem) records.get(0)).getProblem());
		assertEquals(40, ((CounterEntry) records.get(1)).getTotal());
		assertEquals(CounterProblem.BARRIER, ((CounterProblem) records.get(2)).getProblem());
	}

	@Test
	@Order(7)
	void settingsAreKeptAndAnInvalidEmailIsRefused() throws Exception {
		// Stored before the start, shown at the start.
		assertEquals("Anna", ((JTextField) components.get("userName")).getText());
		assertEquals("owner@example.com", ((JTextField) components.get("email")).getText());
		// An invalid address raises a warning, and both the field and the setting keep the old
		// address.
		focusLost("email", "not-an-email");
		answer(Messages.getString("ConnectionController.71"), "OK");
		assertEquals("owner@example.com", ((JTextField) components.get("email")).getText());
		assertEquals("owner@example.com", Settings.getEmail());
		focusLost("location", "Hall B");
		await(() -> Settings.getLocation().equals("Hall B"), "the location");
		JComboBox<?> hour = (JComboBox<?>) components.get("sendAutoDayHour");
		JComboBox<?> minute = (JComboBox<?>) components.get("sendAutoDayMinute");
		// Index 7 and index 30 are expected to mean 07:30, so both combo boxes start at 0.
		onEdt(() -> hour.setSelectedIndex(7));
		onEdt(() -> minute.setSelectedIndex(30));
		assertEquals(LocalTime.of(7, 30), Settings.getSendTime());
		// Two clicks turn the monthly option on and off again, leaving it as start set it.
		clickCheckBox("sendAutoMonth");
		assertTrue(Settings.getSendAutoMonth());
		clickCheckBox("sendAutoMonth");
		assertFalse(Settings.getSendAutoMonth());
	}

	@Test
	@Order(8)
	void controlTabCommandsReachTheBarrel() throws Exception {
		// Commands left from earlier tests are dropped, so each next() below reads the answer to
		// this test's own action.
		barrel.forget();
		AbstractButton lcd = (AbstractButton) components.get("lcdOn");
		onEdt(lcd::doClick);
		// Going by the calls below, 4 is sent for off and 5 for on, so the first click turns the
		// LCD off.
		assertEquals("4", barrel.next());
		onEdt(lcd::doClick);
		assertEquals("5", barrel.next());
		// Set elsewhere than by a click, the state is shown as well as sent.
		onEdt(() -> Settings.setLcdOn(false));
		assertEquals("4", barrel.next());
		assertFalse(lcd.isSelected());
		assertEquals("Off", lcd.getText());
		onEdt(() -> Settings.setLcdOn(true));
		assertEquals("5", barrel.next());
		JComboBox<?> sensitivity = (JComboBox<?>) components.get("sensitivityLevel");
		// Choosing level 2 must send the digit 2.
		onEdt(() -> sensitivity.setSelectedItem(2));
		assertEquals("2", barrel.next());
		// This button asks to be confirmed and sends 6 on Yes.
		click(button("MainNice.156"));
		answer(Messages.getString("ConnectionController.90"), "Yes");
		assertEquals("6", barrel.next());
		// This button asks for a text: "guess" leads only to a dialog and sends nothing, while
		// "exon" leads to a question whose Yes sends 0.
		click(button("MainNice.162"));
		JDialog ask = Ui.dialog(Messages.getString("ConnectionController.93"));
		onEdt(() -> find(ask, JTextField.class, f -> true).setText("guess"));
		answer(Messages.getString("ConnectionController.93"), "OK");
		answer(Messages.getString("ConnectionController.98"), "OK");
		click(button("MainNice.162"));
		JDialog ask2 = Ui.dialog(Messages.getString("ConnectionController.93"));
		onEdt(() -> find(ask2, JTextField.class, f -> true).setText("exon"));
		answer(Messages.getString("ConnectionController.93"), "OK");
		answer(Messages.getString("ConnectionController.95"), "Yes");
		assertEquals("0", barrel.next());
		// A null after 5 s shows nothing else was sent, the wrong entry included.
		assertNull(barrel.next());
	}

	@Test
	@Order(9)
	void standardReportsAreSavedAndMailed() throws Exception {
		// Each group lists its option keys, then, last, the key of the warning expected when all
		// of them are off.
		String[][] groups = { { "dayRep", "weekRep", "monthRep", "ConnectionController.100" },
				{ "xlsRep", "pdfRep", "ConnectionController.102" }, { "localRep", "mailRep", "ConnectionController.104" } };
		warnsForEachEmptyGroup("MainNice.99", groups);
		barrel.say("Total:41", "User:3");
		await(() -> Settings.getTotal() == 41, "a reading");
		// Every option is back on, so three report types each give a PDF, an XLS and one mail: 6
		// files and 3 mails.
		generate("MainNice.99", 3);
		String day = "DayReport_Anna_" + TODAY, month = "MonthReport_Anna_" + TODAY.substring(0, 7);
		assertEquals(6, reports().size(), "" + reports());
		assertTrue(reports().containsAll(List.of(day + ".pdf", day + ".xls", month + ".pdf", month + ".xls")));
		// Files the reports are built in under temp must all be gone after the click.
		assertEquals(0, new File("temp").list().length);
		MimeMessage[] mails = mail.getReceivedMessages();
		assertEquals(3, mails.length);
		assertEquals("Daily report - Anna - " + TODAY, mails[0].getSubject());
		assertEquals(List.of(day + ".pdf", day + ".xls"), attachments(mails[0]));
		Workbook xls = Workbook.getWorkbook(new File("reports/" + TODAY + "/" + day + ".xls"));
		// Hour h is expected in row h + 2, e.g. a reading at 14:xx in row 16; column 1 counts the
		// readings of that hour, 40 from the previous test and 41 here, column 2 holds the last
		// total and column 5 marks a problem with x.
		int row = LocalTime.now().getHour() + 2;
		assertEquals("2", xls.getSheet(0).getCell(1, row).getContents());
		assertEquals("41", xls.getSheet(0).getCell(2, row).getContents());
		assertEquals("x", xls.getSheet(0).getCell(5, row).getContents());
		// Not the first workbook of the click: its cells keep formats of its own.
		Workbook monthXls = Workbook.getWorkbook(new File("reports/" + TODAY + "/" + month + ".xls"));
		// In the month report day d is in row d + 1, e.g. the 17th in row 18.
		row = LocalDate.now().getDayOfMonth() + 1;
		assertEquals("2", monthXls.getSheet(0).getCell(1, row).getContents());
		assertEquals("41", monthXls.getSheet(0).getCell(2, row).getContents());
		String pdf = PdfTextExtractor.getTextFromPage(new PdfReader("reports/" + TODAY + "/" + day + ".pdf"), 1);
		assertTrue(pdf.contains("Day report: " + TODAY));
		// "Sum 2" matches the two readings counted in the hour row above.
		assertTrue(pdf.contains("Sum 2"), pdf);
	}

	@Test
	@Order(10)
	void advancedReportsAreSavedAndMailed() throws Exception {
		String[][] groups = { { "resHour", "resDay", "resMonth", "resYear", "ConnectionController.121" },
				{ "advRepPdf", "advRepXls", "ConnectionController.123" },
				{ "advRepLocal", "advRepMail", "ConnectionController.125" } };
		warnsForEachEmptyGroup("MainNice.144", groups);
		DatePicker from = find(view, DatePicker.class, p -> true);
		// The second date picker is the end date; its first combo box is taken as its year.
		JComboBox<?> toYear = find(find(view, DatePicker.class, p -> p != from), JComboBox.class, c -> true);
		// Four resolutions in both formats go into one mail with 8 attachments.
		generate("MainNice.144", 1);
		String name = "Report_Anna_" + TODAY + "_" + TODAY;
		for (String suffix : List.of("_H", "_D", "_M", "_Y"))
			assertTrue(reports().containsAll(List.of(name + suffix + ".pdf", name + suffix + ".xls")), "" + reports());
		MimeMessage[] mails = mail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Report - Anna - from " + TODAY + " to " + TODAY, mails[0].getSubject());
		assertEquals(8, attachments(mails[0]).size());
		// An end year before the start must give a warning and no report; the year is then set
		// back for later tests.
		onEdt(() -> toYear.setSelectedItem(LocalDate.now().getYear() - 1));
		click(button("MainNice.144"));
		answer(Messages.getString("ConnectionController.127"), "OK");
		onEdt(() -> toYear.setSelectedItem(LocalDate.now().getYear()));
	}

	@Test
	@Order(11)
	void dueReportsAreMailedAutomatically() throws Exception {
		mail.purgeEmailFromAllMailboxes();
		delete(new File("reports"));
		LocalDateTime now = LocalDateTime.now();
		// With send time midnight and each last-sent date one period back, 8 days for the week,
		// all three reports are due at once.
		Settings.setSendTime(LocalTime.MIDNIGHT);
		Settings.setLastSendDayReport(now.minusDays(1));
		Settings.setLastSendWeekReport(now.minusDays(8));
		Settings.setLastSendMonthReport(now.minusMonths(1));
		Settings.setSendAutoDay(true);
		Settings.setSendAutoWeek(true);
		Settings.setSendAutoMonth(true);
		try {
			// The program's own timer checks every minute.
			assertTrue(mail.waitForIncomingEmail(70000, 3));
			// Leaves time for the rest of the task's work after the third mail, such as storing
			// the last-sent dates.
			Thread.sleep(2000);
			List<String> subjects = Arrays.stream(mail.getReceivedMessages()).map(m -> {
				try { return m.getSubject(); } catch (Exception ex) { return ""; }
			}).collect(Collectors.toList());
			// The expected order is day, month, then week.
			assertEquals(List.of("Daily report - Anna - " + TODAY, "Monthly report - Anna - " + TODAY,
					"Weekly report - Anna - " + TODAY), subjects);
			assertEquals(6, reports().size());
			assertEquals(LocalDate.now(), Settings.getLastSentWeekReport().toLocalDate());
			// Sent: nothing is due any more.
			mail.purgeEmailFromAllMailboxes();
			// A fresh task run on this thread checks at once, with no wait for the program's
			// timer.
			autoMailer().run();
			assertEquals(0, mail.getReceivedMessages().length);
			// Without an address nothing is made, due or not.
			Settings.setEmail("");
			Settings.setLastSendDayReport(now.minusDays(1));
			autoMailer().run();
			assertEquals(0, mail.getReceivedMessages().length);
		} finally {
			Settings.setSendAutoDay(false);
			Settings.setSendAutoWeek(false);
			Settings.setSendAutoMonth(false);
			Settings.setEmail("owner@example.com");
		}
	}

	/**
	 * Builds the controller's private inner task by reflection, with the controller as its outer
	 * instance, so one check can be run at will.
	 */
	static TimerTask autoMailer() throws Exception {
		Constructor<?> constructor = Class.forName("controllers.ConnectionController$AutoMailerTask")
				.getDeclaredConstructor(ConnectionController.class);
		constructor.setAccessible(true);
		return (TimerTask) constructor.newInstance(controller);
	}

	@Test
	@Order(12)
	void trayItemCreatesTheReportsFolder() throws Exception {
		delete(new File("reports"));
		// Item 2 of the tray menu must carry the label of ConnectionController.22 and recreate the
		// reports folder.
		MenuItem item = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu().getItem(2);
		assertEquals(Messages.getString("ConnectionController.22"), item.getLabel());
		onEdt(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, 0, "")));
		assertTrue(new File("reports").isDirectory());
	}

	@Test
	@Order(13)
	void lostBarrelGivesDisconnectRecordsAndReconnects() throws Exception {
		// The private connection field is read by reflection to check its disconnect flag later.
		Field field = ConnectionController.class.getDeclaredField("connection");
		field.setAccessible(true);
		ComConnection connection = (ComConnection) field.get(controller);
		Thread.sleep(11000);
		int before = today().size();
		assertFalse(today().stream().anyMatch(s -> s instanceof CounterProblem && ((CounterProblem) s).isDisconnectProblem()));
		barrel.stop();
		// Polls for up to 80 s for a new record, which must then be the disconnect record at index
		// before.
		for (int i = 0; i < 80 && today().size() == before; i++) Thread.sleep(1000);
		CounterProblem problem = (CounterProblem) today().get(before);
		assertTrue(problem.isDisconnectProblem());
		assertTrue(connection.isDisconnectNotified());
		// The pty links come back under the same names; after 6 s the program must have reopened
		// the port and read from it again.
		barrel.start();
		Thread.sleep(6000);
		barrel.say("Total:50", "User:9");
		await(() -> Settings.getTotal() == 50, "a reading after the reconnection");
	}
}
