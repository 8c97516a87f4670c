/*
 * Lets the user pick a date from year, month and day combo boxes, each with its own model. A
 * change of year or month resizes the day list to that month. Any change checks the date and falls
 * back to day 1 if it is invalid. getDate returns midnight of the chosen day.
 */
package view;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DatePicker extends JPanel{

	private static final long serialVersionUID = 1L;

	public static final int BEGIN = 0;
	public static final int END = 1;
	
	private JComboBox<Integer> day;
	private JComboBox<Integer> month;
	private JComboBox<Integer> year;
	
	private DefaultComboBoxModel<Integer> dayModel = new DefaultComboBoxModel<Integer>();
	private DefaultComboBoxModel<Integer> monthModel = new DefaultComboBoxModel<Integer>();
	private DefaultComboBoxModel<Integer> yearModel = new DefaultComboBoxModel<Integer>();
	
	// Resets the day to the first one when the selection is not a valid date
	private class CorrectDateActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			int y = (Integer) year.getSelectedItem();
			int m = (Integer) month.getSelectedItem();
			int d = (Integer) day.getSelectedItem();
			// Building the date only tests it, because LocalDate.of throws for an impossible day
			// such as 31 April.
			try{
				LocalDate.of(y,m,d);
			}catch(Exception exc){
				day.setSelectedIndex(0);
			}
		}
	}
	
	public DatePicker(){
		super();
		day = new JComboBox<Integer>();
		month = new JComboBox<Integer>();
		year = new JComboBox<Integer>();
		
		day.setModel(dayModel);
		month.setModel(monthModel);
		year.setModel(yearModel);
		
		LocalDate today = LocalDate.now();
		
		for(int i = 1; i <= 31; ++i)
			dayModel.addElement(i);
		for(int i = 1; i <= 12; ++i)
			monthModel.addElement(i);
		for(int i = 2010; i <= today.getYear(); ++i)
			yearModel.addElement(i);
		
		// The day list is cut to today's month here. The check inside reads the combos, which
		// still show 2010, month 1 and day 1, the first elements their models selected when
		// filled.
		setDayModel(today);
		
		year.addPopupMenuListener(new PopupMenuListener(){
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Years are only appended in rising order, so the last entry is the highest. A
				// list ending at N gains N+1 when opened in year N+1.
				int lastYear = yearModel.getElementAt(yearModel.getSize() - 1);
				LocalDate ld = LocalDate.now();
				if(ld.getYear() > lastYear)
					for(int i = lastYear + 1; i <= ld.getYear(); ++i)
						yearModel.addElement(i);
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		
		year.addActionListener(new CorrectDateActionListener());
		month.addActionListener(new CorrectDateActionListener());
		day.addActionListener(new CorrectDateActionListener());
		
		ActionListener dayListRebuilder = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rebuilds the day list for the new month or year and keeps the chosen day if it
				// exists there, otherwise selects the last day, so 31 becomes 30 when switching to
				// April, and 29 February becomes the 28th in a common year.
				LocalDate ld = LocalDate.of((Integer) year.getSelectedItem(), (Integer) month.getSelectedItem(), 1);
				// This is read before setDayModel, which can change the selection while it resizes
				// the list.
				int selectedDay = (Integer) day.getSelectedItem();
				setDayModel(ld);
				try{
					LocalDate.of((Integer) year.getSelectedItem(), (Integer) month.getSelectedItem(), selectedDay);
				}catch(Exception exc){
					day.setSelectedIndex(day.getItemCount() - 1);
				}
			}
		};
		month.addActionListener(dayListRebuilder);
		year.addActionListener(dayListRebuilder);
		
		add(year);
		add(month);
		add(day);
		
		// Year and month come first, so the day list matches today's month when the day is set.
		year.setSelectedItem(today.getYear());
		month.setSelectedItem(today.getMonthValue());
		day.setSelectedItem(today.getDayOfMonth());
		
		this.setBackground(Color.WHITE);
	}
	
	// Adjusts the list of days to the length of the given month
	void setDayModel(LocalDate ld){
		int currDay = (Integer) day.getSelectedItem();
		int numberOfDays = 0;
		// Only February depends on ld's year, through isLeapYear.
		if(ld.getMonth() == Month.JANUARY
				|| ld.getMonth() == Month.MARCH
				|| ld.getMonth() == Month.MAY
				|| ld.getMonth() == Month.JULY
				|| ld.getMonth() == Month.AUGUST
				|| ld.getMonth() == Month.OCTOBER
				|| ld.getMonth() == Month.DECEMBER)
			numberOfDays = 31;
		else if(ld.getMonth() == Month.APRIL
				|| ld.getMonth() == Month.JUNE
				|| ld.getMonth() == Month.SEPTEMBER
				|| ld.getMonth() == Month.NOVEMBER)
			numberOfDays = 30;
		else{
			if(ld.isLeapYear())
				numberOfDays = 29;
			else
				numberOfDays = 28;
		}
		
		int size = dayModel.getSize();
		// Entries are day numbers 1 upward, removed by value. Shrinking 31 to 30 removes 31, and
		// growing 28 to 31 appends 29, 30 and 31.
		for(int i = numberOfDays + 1; i <= size; ++i)
			dayModel.removeElement(i);
		for(int i = size + 1; i <= numberOfDays; ++i)
			dayModel.addElement(i);
		
		try{
			LocalDate.of((Integer) year.getSelectedItem(), (Integer) month.getSelectedItem(), currDay);
			// Entry k sits at index k - 1. The day is checked against the combos' year and month
			// rather than ld, and a missing day falls back to the last one.
			day.setSelectedIndex(currDay - 1);
		}catch(Exception exc){
			day.setSelectedIndex(day.getItemCount() - 1);
		}
	}

	public LocalDateTime getDate() {
		return LocalDateTime.of((Integer) year.getSelectedItem(), (Integer) month.getSelectedItem(), (Integer) day.getSelectedItem(), 0, 0, 0);
	}

	public void setElementsBackground(Color color) {
		day.setBackground(color);
		month.setBackground(color);
		year.setBackground(color);
	}
	
	public void setElementsForeground(Color color) {
		day.setForeground(color);
		month.setForeground(color);
		year.setForeground(color);
	}
	
}
