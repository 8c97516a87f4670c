/*
 * Connects the desktop app to a counter device over a serial port, mirrors its readings into
 * Settings and the GUI, and produces PDF and XLS reports. The constructor works in a fixed order.
 * It seeds the last-sent timestamps, sets up the tray icon (or exits), creates both report
 * processors, chooses and opens a port (or exits), and starts the DataParser thread, which reads
 * lines forever and dispatches each one on its text. It then fills and wires the GUI, requests a
 * fresh reading and starts a timer that mails scheduled reports once a minute. The GUI, the parser
 * and the timer threads share Settings, the connection and the doNotLogNextReading flag. Generated
 * reports are copied into reports/<today's ISO date> and can also be mailed.
 */
package controllers;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import main.Constants;

import model.ComConnection;
import model.ComboElement;
import model.CounterEntry;
import model.CounterProblem;
import model.Logger;
import model.ReportResolution;
import model.Settings;

import view.CustomCheckBox;
import view.MainNice;
import view.SplashScreen;

/**
 * Each instance opens one serial connection in its constructor and keeps it for the rest of the
 * run; the constructor returns only after the parser thread, listeners and timer have been
 * started.
 */
public class ConnectionController {
	private ComConnection connection;
	private MainNice mainView;
	private Map<String, JComponent> components;
	/**
	 * Set by refreshReadings before it sends "q", and cleared by the parser after the next
	 * Total/User pair. It is volatile so the parser thread sees a write made on another thread.
	 * While it is true, that pair still updates Settings but is not saved as a CounterEntry.
	 */
	private volatile boolean doNotLogNextReading;
	/**
	 * Both processors get the same requests, so every report can exist as a PDF and an XLS file;
	 * the files they return are copied by saveLocal or mailed.
	 */
	private TableProcessor pdfProcessor;
	private TableProcessor xlsProcessor;
	/**
	 * Assigned before the parser thread starts, and the process exits if the tray is unsupported,
	 * so the parser's displayMessage calls find an icon.
	 */
	private TrayIcon trayIcon;
	
	/**
	 * Runs on the AutoSender timer thread once a minute. Each run checks the day, month and week
	 * schedules independently against the last-sent timestamps in Settings, generates both formats
	 * for each report that is due, mails them, and copies them locally whether or not the mail
	 * succeeded.
	 */
	private class AutoMailerTask extends TimerTask{

		@Override
		public void run() {
			LocalDateTime now = LocalDateTime.now();
			// With no address configured nothing is generated at all, not even the local copies.
			if(Settings.getEmail()==null || Settings.getEmail().isEmpty())return;
			String locString = Messages.getString("ConnectionController.1")+Settings.getLocation(); //$NON-NLS-1$
			//Day report
			if(Settings.getSendAutoDay()){
				LocalDateTime lastSentDay = Settings.getLastSentDayReport();
				LocalTime nowTime = now.toLocalTime();
				LocalTime autoSendTime = Settings.getSendTime();
				// Compares hour and minute only, so this is true on whichever tick lands inside
				// the configured minute.
				boolean isPrecisellySendTime = (nowTime.getHour()==autoSendTime.getHour() && nowTime.getMinute()==autoSendTime.getMinute());
				// Dates are compared, not times. Example: send time 18:00, last report yesterday,
				// app started at 18:20; the first tick finds 18:20 after 18:00 and today after
				// yesterday, so the report goes out.
				boolean afterSendTimeAndHaventSendToday = nowTime.isAfter(autoSendTime) && now.toLocalDate().isAfter(lastSentDay.toLocalDate());
				if(isPrecisellySendTime || (!isPrecisellySendTime && afterSendTimeAndHaventSendToday)){
					File xls = xlsProcessor.generateDayReport(now);
					File pdf = pdfProcessor.generateDayReport(now);
					String headerString = Messages.getString("ConnectionController.2")+Settings.getUserName()+Messages.getString("ConnectionController.3")+LocalDate.now().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
					if(Mailer.sendMail(headerString, headerString+"\n"+locString, pdf, xls)){ //$NON-NLS-1$ 
						// The timestamp advances only when mailing succeeds, so after a failed
						// send every later tick that day retries, because the stored date is still
						// earlier than today.
						Settings.setLastSendDayReport(now);
					}

					// Local copies are made even after a failed send; an IOException shows a
					// dialog from the timer thread, and the run continues with the next schedule.
					try {
						saveLocal(xls);
						saveLocal(pdf);
					} catch (IOException exc) {
						JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.5"),Messages.getString("ConnectionController.6"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			Logger.log(""+Settings.getSendAutoMonth()); //$NON-NLS-1$
			if(Settings.getSendAutoMonth()){
				//Month report
				LocalDateTime lastSentMonth = Settings.getLastSentMonthReport();
				// Fires on a year increase or on a month increase within the same year. Example:
				// last sent in March and now April gives 3 < 4, so it fires; last sent in December
				// and now January fires through the year check.
				if((now.getYear()>lastSentMonth.getYear())||(lastSentMonth.getYear()==now.getYear() && lastSentMonth.getMonthValue()<now.getMonthValue())){
					// The report covers the month before now, which is the month that has just
					// ended when this fires on the first tick after a month change.
					File xls = xlsProcessor.generateMonthReport(now.minusMonths(1));
					File pdf = pdfProcessor.generateMonthReport(now.minusMonths(1));
					String headerString = Messages.getString("ConnectionController.8")+Settings.getUserName()+Messages.getString("ConnectionController.9")+LocalDate.now().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
					if(Mailer.sendMail(headerString, headerString+"\n"+locString, pdf, xls)){ //$NON-NLS-1$ 
						// Stores now rather than the report month, so the next report waits for
						// the following month change.
						Settings.setLastSendMonthReport(now);
					}

					try {
						saveLocal(xls);
						saveLocal(pdf);
					} catch (IOException exc) {
						JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.11"),Messages.getString("ConnectionController.12"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			if(Settings.getSendAutoWeek()){
				//Week report
				LocalDateTime lastSentWeek = Settings.getLastSentWeekReport();
				// TemporalAdjusters.next gives the strictly following Monday, so a report sent on
				// a Monday makes the next one due seven days later. If the app was off that
				// Monday, the first later tick fires.
				LocalDate nextSendWeekDate = lastSentWeek.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
				if(now.toLocalDate().isEqual(nextSendWeekDate) || now.toLocalDate().isAfter(nextSendWeekDate)){
					// The week report is built from the last-sent timestamp, not from now; the
					// period it covers is left to the processors.
					File xls = xlsProcessor.generateWeekReport(lastSentWeek);
					File pdf = pdfProcessor.generateWeekReport(lastSentWeek);
					String headerString = Messages.getString("ConnectionController.13")+Settings.getUserName()+Messages.getString("ConnectionController.14")+LocalDate.now().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
					if(Mailer.sendMail(headerString, headerString+"\n"+locString, pdf, xls)){ //$NON-NLS-1$ 
						Settings.setLastSendWeekReport(now);
					}

					try {
						saveLocal(xls);
						saveLocal(pdf);
					} catch (IOException exc) {
						JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.16"),Messages.getString("ConnectionController.17"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}	
			}
		}
	}
	
	
	public ConnectionController(MainNice mainView){
		new SplashScreen();
		this.mainView=mainView;
		// Missing timestamps are seeded with now. On a first run the day report then waits for
		// today's exact send minute or a later day, the week report for the next Monday, and the
		// month report for the next month change.
		if(Settings.getLastSentDayReport()==null)Settings.setLastSendDayReport(LocalDateTime.now());
		if(Settings.getLastSentWeekReport()==null)Settings.setLastSendWeekReport(LocalDateTime.now());
		if(Settings.getLastSentMonthReport()==null)Settings.setLastSendMonthReport(LocalDateTime.now());
		//Tray icon
		if (SystemTray.isSupported()) {
		    SystemTray tray = SystemTray.getSystemTray();
		    Image image = Toolkit.getDefaultToolkit().getImage("ico/icon2.png"); //$NON-NLS-1$

		    // The tooltip reads the port stored in Settings at this point; the port chosen further
		    // down is stored afterwards and does not change this text.
		    trayIcon = new TrayIcon(image, "Exon v1.1"+Constants.LANGUAGE+" - "+ Settings.getPort(), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    trayIcon.setImageAutoSize(true);
		    MenuItem openItem = new MenuItem(Messages.getString("ConnectionController.21")); //$NON-NLS-1$
		    openItem.addActionListener(e->mainView.setVisible(true));
		    MenuItem openRepDir = new MenuItem(Messages.getString("ConnectionController.22")); //$NON-NLS-1$
		    // Creates the reports directory on demand; if it cannot be opened, the error is
		    // ignored.
		    openRepDir.addActionListener(e->{File reports = new File("reports"); //$NON-NLS-1$
		    	if(!reports.exists())reports.mkdir();
		    	try {
					Desktop.getDesktop().open(reports);
				} catch (IOException ex) {
				}
		    });
		    
		    PopupMenu popupMenu = new PopupMenu();
		    popupMenu.add(openItem);
		    popupMenu.addSeparator();
		    popupMenu.add(openRepDir);
		    trayIcon.setPopupMenu(popupMenu);
		    
		    trayIcon.addActionListener(e->mainView.setVisible(true));
		    try {
		        tray.add(trayIcon);
		    } catch (AWTException ex) {
		        // If adding to the tray fails, trayIcon is still assigned, so later displayMessage
		        // calls do not meet a null.
		        System.err.println(ex);
		    }
		} else {
			JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.24"),Messages.getString("ConnectionController.25"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(Constants.EX_CONFIG);
		}
		//Creating report processors
		pdfProcessor=new PdfProcessor();
		xlsProcessor=new XlsProcessor();
		//Establish connection
		SerialPort[] ports = SerialPort.getCommPorts();
		String portName = ""; //$NON-NLS-1$
		// With zero ports the process exits, with one port it is used without asking, and with
		// more than one the user picks from a combo box.
		if(ports.length==0){
			JOptionPane.showMessageDialog(null,Messages.getString("ConnectionController.27"),Messages.getString("ConnectionController.28"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(Constants.EX_IOERR);
		}
		if(ports.length==1){
			portName = ports[0].getSystemPortName();
			Settings.setPort(portName);
		}
		else{
			List<String> portNamesList = new ArrayList<>();
			for(SerialPort port : ports){
				portNamesList.add(port.getSystemPortName());
			}
			JComboBox<?> jcb = new JComboBox<>(portNamesList.toArray());
			JOptionPane.showMessageDialog(null, jcb, Messages.getString("ConnectionController.29"), JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$
			// The dialog's result is not checked, so closing it still uses the selected item,
			// which is the first port unless the user changed it.
			portName =(String)jcb.getSelectedItem();
			Settings.setPort(portName);
		}
		try {
			// If the port cannot be opened, a dialog is shown and the process exits with EX_IOERR.
			connection =new ComConnection(portName);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null,Messages.getString("ConnectionController.30"),Messages.getString("ConnectionController.31"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(Constants.EX_IOERR); 
		}
		// The thread is not marked daemon and loops forever. Total and overflow lines are followed
		// by a user line, so those branches read the second line themselves before the loop
		// continues.
		new Thread(new Runnable() {	//Read data from barrel thread
			@Override
			public void run() {
				String input;
				while(true){
					
					input=connection.readLine();
					// After a line starting with "*", every line up to "ready" is discarded,
					// including any counter lines in between.
					if(input.startsWith("*")){ // skip everything until the barrel reports ready // $NON-NLS-1$
					Logger.log("9 detected"); // $NON-NLS-1$
						while(!(input=connection.readLine()).equals("ready")){ // $NON-NLS-1$
						}
					}
					else if(input.startsWith("Total:")){ // $NON-NLS-1$
						String user = connection.readLine();
						//Check if program has just turned on and don't generate the reports 
						long totalValue = Long.parseLong(input.substring(input.indexOf(":")+1, input.length())); // $NON-NLS-1$
						long userValue = Long.parseLong(user.substring(user.indexOf(":")+1, user.length())); // $NON-NLS-1$
						// Settings are updated before the skip check, so the labels refresh
						// through the property listener even for the reading that refreshReadings
						// requested.
						Settings.setTotal(totalValue);
						Settings.setUser(userValue);
						if(doNotLogNextReading){
							Logger.log("q detected"); // $NON-NLS-1$
							doNotLogNextReading=false;
							continue;
						}
						Logger.log("ciach detected"); // $NON-NLS-1$

						// Any other pair becomes one CounterEntry stamped with the local time at
						// which it was received.
						CounterEntry counterEntry = new CounterEntry(userValue, totalValue);
						counterEntry.setDate(LocalDateTime.now());
						FileController.saveStruct(counterEntry);
					}
					
					else if(input.startsWith("sensivity-")||input.startsWith("sensitivity-")){//Sensitivity reading
						// Both spellings are accepted; the number after the first hyphen becomes
						// the sensitivity, e.g. "sensitivity-3" gives 3.
						int value = Integer.parseInt(input.substring(input.indexOf("-")+1,input.length())); // $NON-NLS-1$
						Logger.log(value+" detected"); // $NON-NLS-1$
						Settings.setSensitivity(value);
					}
					
					else if(input.startsWith("lcd_")){ // barrel user lcd_on and off (4&5)
						// Both branches only log; neither the lcdOn setting nor the toggle button
						// is changed here.
						boolean lcdOn =input.substring(input.indexOf("_")+1, input.length()).equals("on"); // $NON-NLS-1$
						if(lcdOn){
							Logger.log("5 detected"); // $NON-NLS-1$
							
						}
						else{
							Logger.log("4 detected"); // $NON-NLS-1$
							
						}
					}
					else if(input.equals("User_software_reset")||input.equals("User_remote _reset")){ // barrel user subreset // $NON-NLS-1$ //$NON-NLS-2$
						Logger.log("6 detected"); // $NON-NLS-1$
						// Only the user counter is zeroed; the total is kept.
						Settings.setUser(0);
					}
					else if(input.equals("Master_software_reset")){ // barrel master reset // $NON-NLS-1$
						Logger.log("0 detected"); // $NON-NLS-1$
						//Clear data file
						FileController.clearDataFile();
						Settings.setUser(0);
						Settings.setTotal(0);						
					}
					else if(input.equals("overflow")){ // overflow // $NON-NLS-1$
						// The problem is created here but saved only if a Total/User pair follows;
						// otherwise the line read next is consumed without being dispatched.
						CounterProblem problem = new CounterProblem(CounterProblem.OVERFLOW);
						problem.setDate(LocalDateTime.now());
						input = connection.readLine(); 
						if(input.startsWith("Total:")){ // $NON-NLS-1$
							Logger.log("overflow detected"); // $NON-NLS-1$
							long total = Long.parseLong(input.substring(input.indexOf(":")+1)); // $NON-NLS-1$
							input = connection.readLine();
							long user = Long.parseLong(input.substring(input.indexOf(":")+1)); // $NON-NLS-1$
							
							CounterEntry entry = new CounterEntry(user, total);
							entry.setDate(LocalDateTime.now());
							// The problem is saved before the entry, so it comes first among the
							// stored records.
							FileController.saveStruct(problem);
							FileController.saveStruct(entry);
						}

					}
					else if(input.equals("E10")){ // error 10 // $NON-NLS-1$
						Logger.log("E10 detected"); // $NON-NLS-1$
						//Produce e10 problem
						CounterProblem e10Problem = new CounterProblem(CounterProblem.BARRIER);
						e10Problem.setDate(LocalDateTime.now());
						FileController.saveStruct(e10Problem);
						trayIcon.displayMessage(Messages.getString("ConnectionController.61"), Messages.getString("ConnectionController.62"), TrayIcon.MessageType.WARNING); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else if(input.equals("disconnect")){ // disconnect // $NON-NLS-1$
						Logger.log("disconnect detected"); // $NON-NLS-1$
						CounterProblem disconnectProblem = new CounterProblem(CounterProblem.DISCONNECT);
						disconnectProblem.setDate(LocalDateTime.now());
						FileController.saveStruct(disconnectProblem);
						// Every disconnect line is saved as a problem, but the balloon shows only
						// while the connection's notified flag is false, and showing it sets that
						// flag.
						if(!connection.isDisconnectNotified()){
							trayIcon.displayMessage(Messages.getString("ConnectionController.65"), Messages.getString("ConnectionController.66"), TrayIcon.MessageType.WARNING); //$NON-NLS-1$ //$NON-NLS-2$
							connection.setDisconnectNotified(true);
						}
					}
					else{
						Logger.log("UNKNOWN detected"); // $NON-NLS-1$
					}
				}
			}
		},"DataParser").start();	 // $NON-NLS-1$
		//Create GUI components map
		components = mainView.getMappedComponents();
		initializeValues();
		
		//Adding listeners to save data to configuration file and send them to barrel
		mainView.addSaveChangeListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				JTextField source = (JTextField)e.getSource();
				// Text fields save when they lose focus, switching on their "name" client
				// property; names other than these three are ignored.
				switch((""+source.getClientProperty("name"))){ // $NON-NLS-1$
				case "userName": // $NON-NLS-1$
					Settings.setUserName(source.getText());
					break;
				case "location": // $NON-NLS-1$
					Settings.setLocation(source.getText());
					break;
				case "email": // $NON-NLS-1$
					try{
						Settings.setEmail(source.getText());
					}catch(IllegalArgumentException exc){
						// Settings.setEmail rejects the text with IllegalArgumentException; after
						// the dialog the field goes back to the stored address.
						JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.71"),Messages.getString("ConnectionController.72"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						source.setText(Settings.getEmail());
					}
					break;
				}
			}
			
		},evt->{
				if(evt.getSource() instanceof JComboBox){
					@SuppressWarnings("unchecked")
					JComboBox<ComboElement> source = (JComboBox<ComboElement>)evt.getSource();
					String name =source.getClientProperty("name").toString(); // $NON-NLS-1$ 
					// A combo box stores either its Integer item or the selected ComboElement's
					// value under its name; any other item type stores nothing.
					if((source.getSelectedItem() instanceof Integer)){
						Settings.setValue(name, source.getSelectedItem());
					}
					else if(source.getSelectedItem() instanceof ComboElement){
					Settings.setValue(name, ((ComboElement)source.getSelectedItem()).getValue());
					}
					if(name.equals("sensitivityLevel")){ // $NON-NLS-1$
						// Only a sensitivity change is also sent to the device, as the stored
						// value in decimal text.
						connection.send(Settings.getSensitivity()+"");
					}
				}
				else if(evt.getSource() instanceof CustomCheckBox){
					CustomCheckBox source = (CustomCheckBox)evt.getSource();
					String name =source.getClientProperty("name")+""; // $NON-NLS-1$ //$NON-NLS-2$

					Settings.setValue(name, source.isChecked());
				}else if(evt.getSource() instanceof JToggleButton){
					JToggleButton source = (JToggleButton)evt.getSource();
					String name =source.getClientProperty("name")+""; // $NON-NLS-1$ //$NON-NLS-2$

					Settings.setValue(name, source.isSelected());
				}
				
			}
		);	

		
		// Copies user and total into their labels. Any change to lcdOn also syncs the toggle
		// button and sends "5" for on or "4" for off, so the device follows the setting from
		// whichever thread changes it.
		Settings.addPropertyChangeListener(evt -> {
			switch(evt.getPropertyName()){
			case "user": // $NON-NLS-1$
				JLabel userValueLbl = (JLabel)components.get("user"); // $NON-NLS-1$
				userValueLbl.setText(evt.getNewValue()+""); // $NON-NLS-1$
				break;
			case "total": // $NON-NLS-1$
				JLabel totalValueLbl = (JLabel)components.get("total"); // $NON-NLS-1$
				totalValueLbl.setText(evt.getNewValue()+""); // $NON-NLS-1$
				break;
			case "lcdOn": // $NON-NLS-1$
				JToggleButton jtb = (JToggleButton)components.get("lcdOn"); // $NON-NLS-1$
				jtb.setSelected((boolean) evt.getNewValue());
				jtb.setText(jtb.isSelected()?"On":"Off");  // $NON-NLS-1$ //$NON-NLS-2$
				if((boolean)evt.getNewValue()){
					connection.send("5"); // $NON-NLS-1$
				}
				else{
					connection.send("4"); // $NON-NLS-1$
				}
				break;
			}
		});
		// Called after the listener is registered, so any change event it fires sends the matching
		// command to the device.
		Settings.setLcdOn(true);
		// Requests a fresh reading that refreshes the labels without being saved as an entry.
		refreshReadings();
		Timer timer = new Timer("AutoSender"); //$NON-NLS-1$
		// The first run has no delay, so reports that became due while the app was off go out at
		// start-up.
		timer.schedule(new AutoMailerTask(), 0, 60000);//Every minute
		connection.send("9"); // $NON-NLS-1$
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initializeValues(){
		Set<Map.Entry<String, JComponent>> componentsSet = components.entrySet();
		componentsSet.forEach(entry ->{
			JComponent component = entry.getValue();
			if(component instanceof JTextField){
				JTextField textField = (JTextField)component;
				textField.setText(Settings.getValue(entry.getKey())+""); // $NON-NLS-1$
				
			}else if(component instanceof JLabel){
				JLabel label = (JLabel)component;
				label.setText(Settings.getValue(entry.getKey())+""); // $NON-NLS-1$
			}else if(component instanceof CustomCheckBox){
				CustomCheckBox cb = (CustomCheckBox)component;
				// A checkbox's setting must be a Boolean; a null value throws on this cast.
				cb.setChecked((boolean)Settings.getValue(entry.getKey()));
			}
			else if(component instanceof JComboBox){
				JComboBox jcb = (JComboBox)component;
				Object value = jcb.getSelectedItem();
				// The type of the current item picks the mode. For a ComboElement box the stored
				// value is used as an index, so it matches only when each element's value equals
				// its position; an Integer box selects the stored number itself.
				if(value instanceof ComboElement){
					jcb.setSelectedIndex((int)Settings.getValue(entry.getKey()));
				}else if(value instanceof Integer){
					jcb.setSelectedItem((int)Settings.getValue(entry.getKey()));
				}

			}
			else if(component instanceof JToggleButton){
				JToggleButton jtb = (JToggleButton)component;
				// Toggle buttons always start selected without reading Settings, which matches the
				// setLcdOn(true) at the end of the constructor.
				jtb.setSelected(true);
				jtb.setText(Messages.getString("ConnectionController.0")); //$NON-NLS-1$
			}
		});
		//Soft reset
		mainView.addSoftResetListener(e->{
			int confirmation = JOptionPane.showConfirmDialog(null,Messages.getString("ConnectionController.90"),Messages.getString("ConnectionController.91"),JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			if(confirmation == JOptionPane.YES_OPTION){
				// Nothing local changes here; the user counter is zeroed only when the parser
				// later receives a user reset line.
				connection.send("6"); // $NON-NLS-1$
			}
		});
		//Hard reset
		mainView.addHardResetListener(e->{
			String password = JOptionPane.showInputDialog(Messages.getString("ConnectionController.93")); //$NON-NLS-1$
			if(password==null)return;
			if(password.equals("exon")){ //$NON-NLS-1$
				int confirm = JOptionPane.showConfirmDialog(null,Messages.getString("ConnectionController.95"),Messages.getString("ConnectionController.96"),JOptionPane.YES_NO_OPTION ); //$NON-NLS-1$ //$NON-NLS-2$
				// "0" is sent only after the second confirmation; the data file and counters are
				// cleared only when the parser later receives Master_software_reset.
				if(confirm == JOptionPane.YES_OPTION)connection.send("0"); // $NON-NLS-1$
			}else{
				JOptionPane.showMessageDialog(null,Messages.getString("ConnectionController.98"),Messages.getString("ConnectionController.99"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		//Standard reports
		mainView.addGenRepListener(e -> {
			//Checking if anything was passed
			boolean genDayRep = Settings.getDayRep();
			// Three checks in turn reject an empty choice of report types, formats or delivery,
			// each with a warning and before any file is generated.
			boolean genWeekRep = Settings.getWeekRep();
			boolean genMonthRep = Settings.getMonthRep();
			if(!genDayRep && !genWeekRep && !genMonthRep){
					JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.100"),Messages.getString("ConnectionController.101"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return;
			}
			boolean genXls = Settings.getXlsRep();
			boolean genPdf = Settings.getPdfRep();
			if(!genXls && !genPdf){
					JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.102"),Messages.getString("ConnectionController.103"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return;
			}
			boolean genLocal = Settings.getLocalRep();
			boolean genMail = Settings.getMailRep();
			if(!genLocal && !genMail){
					JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.104"),Messages.getString("ConnectionController.105"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return;
			}
			
			//Generating reports
			boolean[] genTypes = new boolean[3];
			if(genDayRep)genTypes[0]=true;
			if(genWeekRep)genTypes[1]=true;
			if(genMonthRep)genTypes[2]=true;
			
			
			// Row 0 holds the PDF results and row 1 the XLS results; a row stays null when its
			// format is off.
			File[][] files = new File[2][];
			if(genPdf){
				files[0] = generateStandardReports(pdfProcessor, genTypes);
			}
			if(genXls){
				files[1] = generateStandardReports(xlsProcessor, genTypes);
			}
			
			try {
				if(genLocal){
					for(File[] dirFiles : files){
						// Null rows and null slots are skipped, so only the requested combinations
						// are copied.
						if(dirFiles!=null)
						for(File file : dirFiles){
							if(file!=null)
							saveLocal(file);
						}
					}
					
					try {
						// Opens today's folder, falls back to the reports root, and ignores a
						// failure of both.
						Desktop.getDesktop().open(new File("reports/"+LocalDate.now().format(DateTimeFormatter.ISO_DATE))); //$NON-NLS-1$
					}catch(Exception ex) {
						try {
							Desktop.getDesktop().open(new File("reports")); //$NON-NLS-1$
						}catch(Exception ex2) {
							
						}
					}	
				}
			} catch (IOException exc) {
				// An IOException from one copy skips the remaining copies and shows one dialog;
				// mailing below still runs.
				JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.108"),Messages.getString("ConnectionController.109"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if(genMail){
				String locString = Messages.getString("ConnectionController.110")+Settings.getLocation(); //$NON-NLS-1$
				File[] toSend = new File[2];
				if(genDayRep){
					String headerString = Messages.getString("ConnectionController.111")+Settings.getUserName()+Messages.getString("ConnectionController.112")+LocalDate.now().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
					// Each try catches the NullPointerException thrown when that format's row is
					// null, leaving the slot unchanged.
					try {toSend[0] = files[0][0];}catch(NullPointerException ex){}
					try {toSend[1] = files[1][0];}catch(NullPointerException ex){}
					Mailer.sendMail(headerString, headerString+"\n"+locString, toSend); //$NON-NLS-1$
				}
				if(genMonthRep){
					String headerString = Messages.getString("ConnectionController.114")+Settings.getUserName()+Messages.getString("ConnectionController.115")+LocalDate.now().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
					// Mails go out in the order day, month, week, so the indices used are 0, 2 and
					// 1.
					try {toSend[0] = files[0][2];}catch(NullPointerException ex){}
					try {toSend[1] = files[1][2];}catch(NullPointerException ex){}
					Mailer.sendMail(headerString, headerString+"\n"+locString, toSend); //$NON-NLS-1$
				}
				if(genWeekRep){
					String headerString = Messages.getString("ConnectionController.117")+Settings.getUserName()+Messages.getString("ConnectionController.118")+LocalDate.now().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
					try {toSend[0] = files[0][1];}catch(NullPointerException ex){}
					try {toSend[1] = files[1][1];}catch(NullPointerException ex){}
					Mailer.sendMail(headerString, headerString+"\n"+locString, toSend); //$NON-NLS-1$
				}
			}
			
			//Delete remaining files
			File temp = new File("temp"); //$NON-NLS-1$
			// Only direct children of temp are deleted; a subdirectory with files in it stays.
			if(temp.exists()){
				File[] tempFiles = temp.listFiles();
				for(File tempFile : tempFiles){
					tempFile.delete();
				}
			}else{
				temp.mkdir();
			}
		});

		//Generate advanced reports
		mainView.addGenAdvRepListener(e -> {
			// Index 0 is hour, 1 is day, 2 is month and 3 is year, in the same order
			// generateAdvancedReports uses.
			boolean[] resolutions = new boolean[4];
			resolutions[0] = Settings.getResHour();
			resolutions[1] = Settings.getResDay();
			resolutions[2] = Settings.getResMonth();
			resolutions[3] = Settings.getResYear();
			boolean goOn = false;
			for(boolean flag : resolutions) {
				goOn = goOn || flag;
			}
			if(!goOn){
				JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.121"),Messages.getString("ConnectionController.122"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			boolean[] formats = new boolean[2];
			formats[0] = Settings.getAdvRepPdf();
			formats[1] = Settings.getAdvRepXls();
			if(!formats[0]&&!formats[1]){
				JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.123"),Messages.getString("ConnectionController.124"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			boolean[] deliveries = new boolean[2];
			deliveries[0]=Settings.getAdvLocalRep();
			deliveries[1]=Settings.getAdvMailRep();
			if(!deliveries[0]&&!deliveries[1]){
				JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.125"),Messages.getString("ConnectionController.126"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			// A to-date before the from-date is rejected; equal dates pass.
			if(mainView.getAdvRepToDate().isBefore(mainView.getAdvRepFromDate())){
				JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.127"),Messages.getString("ConnectionController.128"),JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			
			File[][] files = new File[2][];
			if(formats[0]){
				files[0] = generateAdvancedReports(pdfProcessor, mainView.getAdvRepFromDate(), mainView.getAdvRepToDate(), resolutions);
			}
			if(formats[1]){
				files[1] = generateAdvancedReports(xlsProcessor, mainView.getAdvRepFromDate(), mainView.getAdvRepToDate(), resolutions);
			}
			
			try {
				if(deliveries[0]){
					for(File[] dirFiles : files){
						if(dirFiles!=null)
						for(File file : dirFiles){
							if(file!=null)
							saveLocal(file);
						}
					}
					try {
						Desktop.getDesktop().open(new File("reports/"+LocalDate.now().format(DateTimeFormatter.ISO_DATE))); //$NON-NLS-1$
					}catch(Exception ex) {
						try {
							Desktop.getDesktop().open(new File("reports")); //$NON-NLS-1$
						}catch(Exception ex2) {
							
						}
					}	 
					
				}
			} catch (IOException exc) {
				// Unlike the standard path, this dialog shows only a message, without a title or
				// an error icon.
				JOptionPane.showMessageDialog(null, Messages.getString("ConnectionController.131"));  //$NON-NLS-1$
			}
			if(deliveries[1]){
				String locString = Messages.getString("ConnectionController.132")+Settings.getLocation(); //$NON-NLS-1$
				String headerString = Messages.getString("ConnectionController.133")+Settings.getUserName()+Messages.getString("ConnectionController.134")+mainView.getAdvRepFromDate().format(DateTimeFormatter.ISO_DATE)+Messages.getString("ConnectionController.135")+mainView.getAdvRepToDate().format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// At most 2 formats × 4 resolutions = 8 files. The counter packs the non-null ones
				// at the front and leaves nulls at the end. Example: PDF and XLS with day and year
				// fills slots 0 to 3.
				File[] filesToSend = new File[8];
				int counter=0;
				for(int i=0;i<2;i++) {
					if(files[i]==null) {
						continue;
					}
					for(int j=0;j<4;j++) {
						if(files[i][j]==null) {
							continue;
						}
						else {
							filesToSend[counter++] = files[i][j];
						}
					}
				}
				
				Mailer.sendMail(headerString, headerString+"\n"+locString, filesToSend); //$NON-NLS-1$
			}
			
			//Delete remaining files
			File temp = new File("temp"); //$NON-NLS-1$
			if(temp.exists()){
				File[] tempFiles = temp.listFiles();
				for(File tempFile : tempFiles){
					tempFile.delete();
				}
			}else{
				temp.mkdir();
			}
		});
		
	}
	
	/**
	 * Returns four slots, null for each resolution that was not requested; from and to are passed
	 * unchanged to every call.
	 */
	private File[] generateAdvancedReports(TableProcessor processor, 
			LocalDateTime from, LocalDateTime to, boolean[] resolutions) {
		File[] result = new File[4];
		if(resolutions[0])
			result[0] = processor.generatePeriodicReport(from, to, ReportResolution.HOUR);
		if(resolutions[1])
			result[1] = processor.generatePeriodicReport(from, to, ReportResolution.DAY);
		if(resolutions[2])
			result[2] = processor.generatePeriodicReport(from, to, ReportResolution.MONTH);
		if(resolutions[3])
			result[3] = processor.generatePeriodicReport(from, to, ReportResolution.YEAR);
		
		return result;
	}


	/**
	 * Copies into reports/<today's ISO date> under the source's name; a source that does not exist
	 * is skipped without error.
	 */
	private void saveLocal(File file) throws IOException {
		if(file.exists()){
			File dir = new File("reports/"+LocalDate.now().format(DateTimeFormatter.ISO_DATE)); //$NON-NLS-1$
			if(!dir.exists()){
				dir.mkdirs();
			}
			File destination = new File(dir.getPath()+"/"+file.getName()); //$NON-NLS-1$
			if(destination.exists()){
				destination.delete();
			}
			// createNewFile leaves an empty file at the destination, so Files.copy needs
			// REPLACE_EXISTING; without it the copy would throw FileAlreadyExistsException.
			destination.createNewFile();
			Files.copy(file.toPath(),destination.toPath(),StandardCopyOption.REPLACE_EXISTING);
		}
	}


	/**
	 * Every report takes now as its reference. Index 0 is day, 1 is week and 2 is month, and a
	 * slot is null when that type was not requested.
	 */
	private File[] generateStandardReports(TableProcessor processor, boolean[] types) {
		File[] result = new File[3];
		if(types[0])
			result[0] = processor.generateDayReport(LocalDateTime.now());
		if(types[1])
			result[1] = processor.generateWeekReport(LocalDateTime.now());
		if(types[2])
			result[2] = processor.generateMonthReport(LocalDateTime.now());
		
		return result;
	}

	
	/**
	 * The parser thread must already be running. The flag is set before the request is sent, so
	 * the reply cannot be handled before the skip is armed.
	 */
	private void refreshReadings(){
		doNotLogNextReading=true;
		connection.send("q"); // $NON-NLS-1$
	}
}
