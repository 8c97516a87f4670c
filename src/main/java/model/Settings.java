package model;

import com.itextpdf.text.BaseColor;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contain the data of the user and the manage of an user's preferences.
 */
public class Settings {
    /**
     * These strings are the keys stored in Preferences. Changing a value orphans the data already
     * saved under the old key.
     */
    public static final String USER_VALUE = "user";
    public static final String TOTAL_VALUE = "total";
    public static final String LCD_ON = "lcdOn";
    public static final String SENSITIVITY_LEVEL = "sensitivityLevel";
    public static final String USER_NAME = "userName";
    public static final String LOCATION = "location";
    public static final String E_MAIL = "email";
    public static final String SEND_AUTO_DAY = "sendAutoDay";
    public static final String SEND_AUTO_WEEK = "sendAutoWeek";
    public static final String SEND_AUTO_MONTH = "sendAutoMonth";
    public static final String SEND_AUTO_DAY_HOUR = "sendAutoDayHour";
    public static final String SEND_AUTO_DAY_MINUTE = "sendAutoDayMinute";
    public static final String LAST_SENT_DAY_REPORT = "lastSentDayReport";
    public static final String LAST_SENT_WEEK_REPORT = "lastSentWeekReport";
    public static final String LAST_SENT_MONTH_REPORT = "lastSentMonthReport";
    public static final String PORT = "port";
    public static final String LOCAL_REP = "localRep";
    public static final String MAIL_REP = "mailRep";
    public static final String XLS_REP = "xlsRep";
    public static final String PDF_REP = "pdfRep";
    public static final String DAY_REP = "dayRep";
    public static final String WEEK_REP = "weekRep";
    public static final String MONTH_REP = "monthRep";
    public static final String RES_HOUR = "resHour";
    public static final String RES_DAY = "resDay";
    public static final String RES_MONTH = "resMonth";
    public static final String RES_YEAR = "resYear";
    public static final String PDF_ADV_REP = "advRepPdf";
    public static final String XLS_ADV_REP = "advRepXls";
    public static final String LOCAL_ADV_REP = "advRepLocal";
    public static final String MAIL_ADV_REP = "advRepMail";

    private static final String EMAIL_PATTERN
            = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
            "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * The pattern is compiled once and shared. Each call creates its own Matcher, because a
     * Matcher holds per-match state.
     */
    private static final Pattern pattern = Pattern.compile(EMAIL_PATTERN);

    /**
     * This node is keyed by the package of Settings, so values persist for the current OS user
     * across runs and are shared by every class that uses this node.
     */
    private static Preferences preferences =
            Preferences.userNodeForPackage(Settings.class);
    /**
     * The source of every event is Settings.class. Only setUser, setTotal and setLcdOn fire
     * events, so listeners must filter by property name.
     */
    private static PropertyChangeSupport changes =
            new PropertyChangeSupport(Settings.class);

    /**
     * Retrieves the value of an user's setting of hour granularity resolution.
     *
     * @return {@code true} is the user wants to use this granularity.
     */
    public static boolean getResHour() {
        return preferences.getBoolean(RES_HOUR, true);
    }

    /**
     * Retrieves the value of an user's setting of day granularity resolution.
     *
     * @return {@code true} is the user wants to use this granularity.
     */
    public static boolean getResDay() {
        return preferences.getBoolean(RES_DAY, true);
    }

    /**
     * Retrieves the value of an user's setting of month granularity resolution.
     *
     * @return {@code true} is the user wants to use this granularity.
     */
    public static boolean getResMonth() {
        return preferences.getBoolean(RES_MONTH, true);
    }

    /**
     * Retrieves the value of an user's setting of year granularity resolution.
     *
     * @return {@code true} is the user wants to use this granularity.
     */
    public static boolean getResYear() {
        return preferences.getBoolean(RES_YEAR, true);
    }

    /**
     * Retrieves the value of an user's setting for inserting a PDF file on an
     * advanced report.
     *
     * @return {@code true} is the user wants to insert a PDF file on an
     * advanced report.
     */
    public static boolean getAdvRepPdf() {
        return preferences.getBoolean(PDF_ADV_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for inserting a XLS file on an
     * advanced report.
     *
     * @return {@code true} is the user wants to insert a XLS file on an
     * advanced report.
     */
    public static boolean getAdvRepXls() {
        return preferences.getBoolean(XLS_ADV_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for saving the advanced report
     * on a local repository.
     *
     * @return {@code true} is the user wants to save the advanced report on a
     * local repository.
     */
    public static boolean getAdvLocalRep() {
        return preferences.getBoolean(LOCAL_ADV_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for sending by e-mail the
     * advanced report.
     *
     * @return {@code true} is the user wants to send by e-mail the advanced
     * report.
     */
    public static boolean getAdvMailRep() {
        return preferences.getBoolean(MAIL_ADV_REP, true);
    }

    /**
     * Sets the value of an user's setting of hour granularity resolution.
     *
     * @param value {@code true} is the user wants use this resolution.
     */
    public static void setResHour(boolean value) {
        preferences.putBoolean(RES_HOUR, value);
    }

    /**
     * Sets the value of an user's setting of day granularity resolution.
     *
     * @param value {@code true} is the user wants use this resolution.
     */
    public static void setResDay(boolean value) {
        preferences.putBoolean(RES_DAY, value);
    }

    /**
     * Sets the value of an user's setting of month granularity resolution.
     *
     * @param value {@code true} is the user wants use this resolution.
     */
    public static void setResMonth(boolean value) {
        preferences.putBoolean(RES_MONTH, value);
    }

    /**
     * Sets the value of an user's setting of year granularity resolution.
     *
     * @param value {@code true} is the user wants use this resolution.
     */
    public static void setResYear(boolean value) {
        preferences.putBoolean(RES_YEAR, value);
    }

    /**
     * Sets the value of an user's setting for inserting a PDF file on an
     * advanced report.
     *
     * @param value {@code true} if the user wants to insert a PDF file on an
     *              advanced report.
     */
    public static void setAdvRepPdf(boolean value) {
        preferences.putBoolean(PDF_ADV_REP, value);
    }

    /**
     * Sets the value of an user's setting for inserting a XLS file on an
     * advanced report.
     *
     * @param value {@code true} if the user wants to insert a XLS file on an
     *              advanced report.
     */
    public static void setAdvRepXls(boolean value) {
        preferences.putBoolean(XLS_ADV_REP, value);
    }

    /**
     * Sets the value of an user's setting for saving the advanced report on a
     * local repository.
     *
     * @param value {@code true} is the user wants to save the advanced report
     *              on a local repository.
     */
    public static void setAdvLocalRep(boolean value) {
        preferences.putBoolean(LOCAL_ADV_REP, value);
    }

    /**
     * Sets the value of an user's setting for sending by e-mail the advanced
     * report.
     *
     * @param value {@code true} is the user wants to send by e-mail the
     *              advanced report.
     */
    public static void setAdvMailRep(boolean value) {
        preferences.putBoolean(MAIL_ADV_REP, value);
    }

    /**
     * Retrieves the value of an user's setting for saving generated reports on
     * a local repository.
     *
     * @return {@code true} if the user wants to save reports into a local
     * repository.
     */
    public static boolean getLocalRep() {
        return preferences.getBoolean(LOCAL_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for sending by e-mail all the
     * generated reports.
     *
     * @return {@code true} if the user wants to send by e-mail all the
     * generated reports.
     */
    public static boolean getMailRep() {
        return preferences.getBoolean(MAIL_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for generate periodically a
     * report of energy consumption.
     *
     * @return {@code true} if the user wants to generate periodically a report
     * of energy consumption.
     */
    public static boolean getDayRep() {
        return preferences.getBoolean(DAY_REP,true);
    }

    /**
     * Retrieves the value of an user's setting for generate periodically
     * (weekly) a report of energy consumption.
     *
     * @return {@code true} if the user wants to generate periodically
     * (weekly) a report of energy consumption.
     */
    public static boolean getWeekRep() {
        return preferences.getBoolean(WEEK_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for generate periodically
     * (monthly) a report of energy consumption.
     *
     * @return {@code true} if the user wants to generate periodically
     * (monthly) a report of energy consumption.
     */
    public static boolean getMonthRep() {
        return preferences.getBoolean(MONTH_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for generate reports in a XLS
     * format.
     *
     * @return {@code true} if the user wants to generate the reports in a XLS
     * format.
     */
    public static boolean getXlsRep() {
        return preferences.getBoolean(XLS_REP, true);
    }

    /**
     * Retrieves the value of an user's setting for generate reports in a PDF
     * format.
     *
     * @return {@code true} if the user wants to generate the reports in a PDF
     * format.
     */
    public static boolean getPdfRep() {
        return preferences.getBoolean(PDF_REP, true);
    }

    /**
     * Sets the value of an user's setting for save the generated reports on a
     * local repository.
     *
     * @param value {@code true} if the user wants to save the reports locally.
     */
    public static void setLocalRep(boolean value) {
        preferences.putBoolean(LOCAL_REP, value);
    }

    /**
     * Sets the value of an user's setting for sending by e-mail the generated
     * reports.
     *
     * @param value {@code true} if the user wants to send by e-mail the
     *              generated reports.
     */
    public static void setMailRep(boolean value) {
        preferences.putBoolean(MAIL_REP, value);
    }

    /**
     * Sets the value of an user's setting for generating the reports on PDF
     * format.
     *
     * @param value {@code true} if the user wants to generate the reports
     *              on PDF format.
     */
    public static void setPdfRep(boolean value) {
        preferences.putBoolean(PDF_REP, value);
    }

    /**
     * Sets the value of an user's setting for generating the reports on XLS
     * format.
     *
     * @param value {@code true} if the user wants to generate the reports
     *              on XLS format.
     */
    public static void setXlsRep(boolean value) {
        preferences.putBoolean(XLS_REP, value);
    }

    /**
     * Sets the value of an user's setting for generating periodically a report
     * of energy consumption.
     *
     * @param value {@code true} if the user wants to generate periodically a
     *              report of energy consumption.
     */
    public static void setDayRep(boolean value) {
        preferences.putBoolean(DAY_REP, value);
    }

    /**
     * Sets the value of an user's setting for generating periodically (weekly)
     * a report of energy consumption.
     *
     * @param value {@code true} if the user wants to generate periodically
     *              (weekly) a report of energy consumption.
     */
    public static void setWeekRep(boolean value) {
        preferences.putBoolean(WEEK_REP,value);
    }

    /**
     * Sets the value of an user's setting for generating periodically (monthly)
     * a report of energy consumption.
     *
     * @param value {@code true} if the user wants to generate periodically
     *              (monthly) a report of energy consumption.
     */
    public static void setMonthRep(boolean value) {
        preferences.putBoolean(MONTH_REP,value);
    }

    /**
     * Retrieves the user's current consume from last measure.
     *
     * @return The user's energy consumption since last time the user
     * refreshed.
     */
    public static long getUser() {
        return preferences.getLong(USER_VALUE, 0);
    }

    /**
     * Sets the user's current consume.
     *
     * @param user The user's energy consumption since last time the user
     *             refreshed.
     */
    public static void setUser(long user) {
        // The old value is read before the put so that listeners receive the previous value.
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        long oldValue = getUser();
        preferences.putLong(USER_VALUE, user);
        changes.firePropertyChange(USER_VALUE, oldValue, user);
    }

    /**
     * Retrieves the user's total consume.
     *
     * @return Sum of every energy consumption measured.
     */
    public static long getTotal() {
        return preferences.getLong(TOTAL_VALUE, 0);
    }

    /**
     * Sets the user's total consume.
     *
     * @param total Sum of every energy consumption measured.
     */
    public static void setTotal(long total) {
        // The old value is captured before overwriting it, for the change event. An unchanged
        // total produces no event.
        long oldValue = getTotal();
        preferences.putLong(TOTAL_VALUE, total);
        changes.firePropertyChange(TOTAL_VALUE, oldValue, total);
    }

    /**
     * Retrieves the user's name.
     *
     * @return The user's user name.
     */
    public static String getUserName() {
        return preferences.get(USER_NAME,"");
    }

    /**
     * Sets the user's name.
     *
     * @param userName The user's user name.
     */
    public static void setUserName(String userName) {
        // A null name throws NullPointerException from Preferences.put. An empty string is the way
        // to clear it.
        preferences.put(USER_NAME, userName);
    }

    /**
     * Retrieves the user's location.
     *
     * @return The user's location.
     */
    public static String getLocation() {
        return preferences.get(LOCATION,"");
    }

    /**
     * Sets the user's location.
     *
     * @param location The user's location.
     */
    public static void setLocation(String location) {
        // A null location throws NullPointerException from Preferences.put. An empty string is the
        // way to clear it.
        preferences.put(LOCATION, location);
    }

    /**
     * Retrieves the user's e-mail address.
     *
     * @return The user's e-mail address.
     */
    public static String getEmail() {
        return preferences.get(E_MAIL,"");
    }

    /**
     * Sets the user's e-mail address and checks that the format is adequate.
     *
     * @param email The user's e-mail address.
     * @throws IllegalArgumentException If the e-mail address is not in a valid
     * format.
     */
    public static void setEmail(String email) {
        // An empty string is stored without validation and acts as "no address". A null argument
        // throws NullPointerException from equals before anything is stored.
        if (email.equals("")){
            preferences.put(E_MAIL, email);
        } else {
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                preferences.put(E_MAIL, email);
            } else {
                throw new IllegalArgumentException("This is not a valid " +
                        "E-mail format.");
            }
        }
    }

    /**
     * Retrieves the boolean which indicates if the daily report should be
     * automatically sent.
     *
     * @return Returns {@code true} if the user has set the app
     * configuration to automatically send the the daily report.
     */
    public static boolean getSendAutoDay() {
        // Automatic sending is off until the user enables it, while the report and resolution
        // toggles default to on.
        return preferences.getBoolean(SEND_AUTO_DAY, false);
    }

    /**
     * Sets a boolean which indicates if the daily report should be
     * automatically sent or not.
     *
     * @param sendAutoDay {@code true} if the user wants automatically send the
     *                    daily report.
     */
    public static void setSendAutoDay(boolean sendAutoDay) {
        preferences.putBoolean(SEND_AUTO_DAY, sendAutoDay);
    }

    /**
     * Retrieves the boolean which indicates if the weekly report should be
     * automatically sent.
     *
     * @return Returns {@code true} if the user has set the app
     * configuration to automatically send the the weekly report.
     */
    public static boolean getSendAutoWeek() {
        return preferences.getBoolean(SEND_AUTO_WEEK, false);
    }

    /**
     * Sets a boolean which indicates if the weekly report should be
     * automatically sent or not.
     *
     * @param sendAutoWeek {@code true} if the user wants automatically send the
     *                    weekly report.
     */
    public static void setSendAutoWeek(boolean sendAutoWeek) {
        preferences.putBoolean(SEND_AUTO_WEEK, sendAutoWeek);
    }

    /**
     * Retrieves the boolean which indicates if the monthly report should be
     * automatically sent.
     *
     * @return Returns {@code true} if the user has set the app
     * configuration to automatically send the the monthly report.
     */
    public static boolean getSendAutoMonth() {
        return preferences.getBoolean(SEND_AUTO_MONTH, false);
    }

    /**
     * Sets a boolean which indicates if the monthly report should be
     * automatically sent or not.
     *
     * @param sendAutoMonth {@code true} if the user wants automatically send the
     *                    monthly report.
     */
    public static void setSendAutoMonth(boolean sendAutoMonth) {
        preferences.putBoolean(SEND_AUTO_MONTH, sendAutoMonth);
    }

    /**
     * Gets the time that the user usually send the daily report (if
     * auto-sending is enable).
     *
     * @return LocalTime that indicates the time that the auto sending is set.
     */
    public static LocalTime getSendTime(){

        int hour = preferences.getInt(SEND_AUTO_DAY_HOUR, 12);
        int minute = preferences.getInt(SEND_AUTO_DAY_MINUTE, 0);
        // The default is 12:00. A stored hour or minute outside the LocalTime range throws
        // DateTimeException here, which is why both values are written only through setSendTime.
        return LocalTime.of(hour, minute);

    }

    /**
     * Sets the hour and the minute that the application should send the
     * daily report.
     *
     * @param time Indicates the time that should auto-send the daily report.
     */
    public static void setSendTime(LocalTime time){

        // Hour and minute are stored under separate keys. A reader running between these two puts
        // could see the new hour with the old minute.
        preferences.putInt(SEND_AUTO_DAY_HOUR, time.getHour());
        preferences.putInt(SEND_AUTO_DAY_MINUTE, time.getMinute());

    }

    /**
     * Gets the time when the last daily report was send.
     *
     * @return Returns the LocalDateTime that indicates when the last daily
     * report was sent
     */
    public static LocalDateTime getLastSentDayReport(){

        Date in = new Date(preferences.getLong(LAST_SENT_DAY_REPORT, 0));

        LocalDateTime ldt = LocalDateTime.
                ofInstant(in.toInstant(), ZoneId.systemDefault());

        // An unset key reads as 0, the epoch, which is 1970 in any zone (or the last day of 1969
        // west of UTC). Any stored moment before 1980 is therefore treated as "never sent", and
        // callers must handle a null return.
        if (ldt.isBefore(LocalDateTime.of(1980,1,1,0,0,0))){
            return null;
        }

        return ldt;

    }

    /**
     * Sets the time when the last daily report was sent.
     *
     * @param time The LocalDateTime which indicates the time when the report
     *             was sent.
     */
    public static void setLastSendDayReport(LocalDateTime time){

        ZoneId zoneId = ZoneId.systemDefault();
        // Only whole seconds are kept, converted to the milliseconds the getter expects, so
        // fractions of a second are lost. For example, 10:15:30.750 reads back as 10:15:30. Times
        // are interpreted in the system default zone on both write and read, so changing that zone
        // shifts the stored moment. A time before 1980 reads back as null.
        long epoch = time.atZone(zoneId).toEpochSecond() * 1000;

        preferences.putLong(LAST_SENT_DAY_REPORT, epoch);

    }

    /**
     * Gets the time when the last weekly report was send.
     *
     * @return Returns the LocalDateTime that indicates when the last weekly
     * report was sent
     */
    public static LocalDateTime getLastSentWeekReport(){

        // The read mirrors getLastSentDayReport: milliseconds since the epoch, with 0 meaning
        // unset.
        Date in = new Date(preferences.getLong(LAST_SENT_WEEK_REPORT, 0));

        LocalDateTime ldt = LocalDateTime.
                ofInstant(in.toInstant(), ZoneId.systemDefault());

        if (ldt.isBefore(LocalDateTime.of(1980,1,1,0,0,0))){
            return null;
        }

        return ldt;

    }

    /**
     * Sets the time when the last weekly report was sent.
     *
     * @param time The LocalDateTime which indicates the time when the report
     *             was sent.
     */
    public static void setLastSendWeekReport(LocalDateTime time){

        ZoneId zoneId = ZoneId.systemDefault();
        // Same encoding as the daily report: whole seconds times 1000, in the system default zone.
        // Sub-second precision is dropped.
        long epoch = time.atZone(zoneId).toEpochSecond() * 1000;

        preferences.putLong(LAST_SENT_WEEK_REPORT, epoch);

    }

    /**
     * Gets the time when the last monthly report was send.
     *
     * @return Returns the LocalDateTime that indicates when the last monthly
     * report was sent
     */
    public static LocalDateTime getLastSentMonthReport(){

        // The read mirrors getLastSentDayReport: milliseconds since the epoch, with 0 meaning
        // unset.
        Date in = new Date(preferences.getLong(LAST_SENT_MONTH_REPORT, 0));

        LocalDateTime ldt = LocalDateTime.
                ofInstant(in.toInstant(), ZoneId.systemDefault());

        if (ldt.isBefore(LocalDateTime.of(1980,1,1,0,0,0))){
            return null;
        }

        return ldt;

    }

    /**
     * Sets the time when the last monthly report was sent.
     *
     * @param time The LocalDateTime which indicates the time when the report
     *             was sent.
     */
    public static void setLastSendMonthReport(LocalDateTime time){

        ZoneId zoneId = ZoneId.systemDefault();
        // Same encoding as the daily report: whole seconds times 1000, in the system default zone.
        // Sub-second precision is dropped.
        long epoch = time.atZone(zoneId).toEpochSecond() * 1000;

        preferences.putLong(LAST_SENT_MONTH_REPORT, epoch);

    }

    /**
     * Method to get if the LCD is on.
     *
     * @return {@code true} is the LCD is on.
     */
    public static boolean isLcdOn() {
        return preferences.getBoolean(LCD_ON, true);
    }

    /**
     * Method to set if the LCD is on.
     *
     * @param status {@code true} if the LCD is on.
     */
    public static void setLcdOn(boolean status) {
        // The previous state is captured first so that the event carries the old value. Setting
        // the same state again notifies no one.
        boolean oldValue = isLcdOn();
        preferences.putBoolean(LCD_ON, status);
        changes.firePropertyChange(LCD_ON, oldValue, status);
    }

    /**
     * Method to get the sensitivity level used for the readings.
     *
     * @return The sensitivity level used for the readings. The value is between
     * 0 and 3.
     */
    public static int getSensitivity() {
        return preferences.getInt(SENSITIVITY_LEVEL, 1);
    }

    /**
     * Method to set the sensitivity level for the readings.
     *
     * @param sensitivity The sensitivity level. Must be between 0 and 3.
     * @throws IllegalArgumentException If the sensitivity value is not between
     * 0 and 3.
     */
    public static void setSensitivity(int sensitivity) {
        // Accepted values are 0 to 3 inclusive. The getter defaults to 1 when nothing is stored.
        if (sensitivity < 0 || sensitivity > 3) {
            throw new IllegalArgumentException("The sensitivity value must be "
                    + "between 1 and 3.");
        }
        preferences.putInt(SENSITIVITY_LEVEL, sensitivity);
    }

    /**
     * Method to get the name of the port used for the connection. Default
     * {@code null}.
     *
     * @return The name of the port.
     */
    public static String getPort() {
        // Unlike the other strings, this defaults to null rather than "", so callers must handle
        // "no port chosen".
        return preferences.get(PORT, null);
    }

    /**
     * Method to set the name of the port used for the connection.
     *
     * @param port The name of the port.
     */
    public static void setPort(String port) {
        // Preferences.put throws NullPointerException for a null value, so a stored port cannot be
        // cleared by passing null.
        preferences.put(PORT, port);
    }

    /**
     * Retrieves the EXON brand's color, i.e. blue.
     *
     * @return The EXON brand's color.
     */
    public static Color getExonBlue() {
        // Swing counterpart of getExonBlueBaseColor. Both must keep the same RGB so that screen
        // and PDF output match.
        return new Color(6,106,238);
    }

    public static BaseColor getExonBlueBaseColor() {
        // Same RGB as getExonBlue, for PDF drawing.
        return new BaseColor (6,106,238);
    }

    /**
     * A new instance is returned on each call, so callers may hold it freely.
     */
    public static Color getFontColor() {
        return new Color(99,133,169);
    }

    /**
     * Generic method to get the value of the preference.
     *
     * @param value One value of Settings constants.
     * @return The value of the key.
     */
    public static Object getValue(String value) {
        // The value is returned boxed: Long for user and total, Integer for sensitivity, hour and
        // minute, String or Boolean for the rest. Keys not listed here, such as PORT and the
        // last-sent keys, throw IllegalArgumentException.
        switch (value) {
            case USER_VALUE:
                return getUser();
            case TOTAL_VALUE:
                return getTotal();
            case LCD_ON:
                return isLcdOn();
            case SENSITIVITY_LEVEL:
                return getSensitivity();
            case USER_NAME:
                return getUserName();
            case LOCATION:
                return getLocation();
            case E_MAIL:
                 return getEmail();
            case SEND_AUTO_DAY:
                return getSendAutoDay();
            case SEND_AUTO_DAY_HOUR:
                // The hour is read through getSendTime, so the 12:00 default applies when nothing
                // is stored.
                return getSendTime().getHour();
            case SEND_AUTO_DAY_MINUTE:
                return getSendTime().getMinute();
            case SEND_AUTO_WEEK:
                return getSendAutoWeek();
            case SEND_AUTO_MONTH:
                return getSendAutoMonth();
            case LOCAL_REP:
                return getLocalRep();
            case MAIL_REP:
                return getMailRep();
            case XLS_REP:
                return getXlsRep();
            case PDF_REP:
                return getPdfRep();
            case DAY_REP:
                return getDayRep();
            case WEEK_REP:
                return getWeekRep();
            case MONTH_REP:
                return getMonthRep();
            case RES_HOUR:
                return getResHour();
            case RES_DAY:
                return getResDay();
            case RES_MONTH:
                return getResMonth();
            case RES_YEAR:
                return getResYear();
            case PDF_ADV_REP:
                return getAdvRepPdf();
            case XLS_ADV_REP:
                return getAdvRepXls();
            case LOCAL_ADV_REP:
                return getAdvLocalRep();
            case MAIL_ADV_REP:
                return getAdvMailRep();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sets the value of the preference.
     *
     * @param key One of the constants of Settings class.
     * @param value Value to be set. The type must the same as setter
     *              methods.
     */
    public static void setValue(String key, Object value) {
        // Keys not listed here, including PORT and the last-sent report keys, throw
        // IllegalArgumentException. Those settings must be written through their own setters.
        switch (key){
            case USER_VALUE:
                // Any boxed number is accepted, such as the Long that getValue returns, and stored
                // as a long. Anything else throws ClassCastException.
                setUser(((Number) value).longValue());
                break;
            case TOTAL_VALUE:
                // Same rule as for USER_VALUE.
                setTotal(((Number) value).longValue());
                break;
            case LCD_ON:
                setLcdOn((boolean) value);
                break;
            case SENSITIVITY_LEVEL:
                setSensitivity((int) value);
                break;
            case USER_NAME:
                // String concatenation turns a null value into the text "null", which is then
                // stored, so clearing this setting requires an empty string.
                setUserName("" + value);
                break;
            case LOCATION:
                setLocation("" + value);
                break;
            case E_MAIL:
                // A null value becomes the text "null". That text fails the pattern, so setEmail
                // throws IllegalArgumentException.
                setEmail("" + value);
                break;
            case SEND_AUTO_DAY:
                setSendAutoDay((boolean) value);
                break;
            case SEND_AUTO_DAY_HOUR:
                // Only the hour changes; the minute already stored is kept. LocalTime.of throws
                // DateTimeException for an hour outside 0 to 23, so nothing is written in that
                // case.
                setSendTime(LocalTime.of((int) value, getSendTime().getMinute()));
                break;
            case SEND_AUTO_DAY_MINUTE:
                // Only the minute changes; the hour already stored is kept. A minute outside 0 to
                // 59 throws DateTimeException before anything is written.
                setSendTime(LocalTime.of(getSendTime().getHour(), (int) value));
                break;
            case SEND_AUTO_WEEK:
                setSendAutoWeek((boolean) value);
                break;
            case SEND_AUTO_MONTH:
                setSendAutoMonth((boolean) value);
                break;
            case LOCAL_REP:
                setLocalRep((boolean) value);
                break;
            case MAIL_REP:
                setMailRep((boolean) value);
                break;
            case XLS_REP:
                setXlsRep((boolean) value);
                break;
            case PDF_REP:
                setPdfRep((boolean) value);
                break;
            case DAY_REP:
                setDayRep((boolean) value);
                break;
            case WEEK_REP:
                setWeekRep((boolean) value);
                break;
            case MONTH_REP:
                setMonthRep((boolean) value);
                break;
            case RES_HOUR:
                setResHour((boolean) value);
                break;
            case RES_DAY:
                setResDay((boolean) value);
                break;
            case RES_MONTH:
                setResMonth((boolean) value);
                break;
            case RES_YEAR:
                setResYear((boolean) value);
                break;
            case PDF_ADV_REP:
                setAdvRepPdf((boolean) value);
                break;
            case XLS_ADV_REP:
                setAdvRepXls((boolean) value);
                break;
            case LOCAL_ADV_REP:
                setAdvLocalRep((boolean) value);
                break;
            case MAIL_ADV_REP:
                setAdvMailRep((boolean) value);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Registered listeners receive events only for USER_VALUE, TOTAL_VALUE and LCD_ON. Other
     * setters write silently.
     */
    public static void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

} // End class Settings
