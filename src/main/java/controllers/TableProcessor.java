/*
 * Builds report tables of counter data over a day, a week, a month or a free period, and leaves
 * the file format to subclasses. Each public generate method widens its date to whole-day bounds
 * and passes them to the abstract generateReport, which a subclass implements with createTable and
 * genFileName. createTable cuts the span into consecutive half-open buckets of the chosen
 * resolution, stepping with advanceLocalDateTime. It turns each bucket into a TableRow that holds
 * the entry count, the last total and the OR-ed problem flags. TableRow.getLabel then formats a
 * row's bucket start to suit that resolution.
 */
package controllers;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import model.CounterEntry;
import model.CounterProblem;
import model.CounterStruct;
import model.ReportResolution;
import model.ReportType;
import model.Settings;

public abstract class TableProcessor
{
	/**
	 * Used only for MONTH file names; it gives the year and month without a day.
	 */
	private final DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM"); //$NON-NLS-1$
	
	/**
	 * Covers one calendar day from 00:00:00 to 23:59:59 in hourly buckets, which createTable turns
	 * into 24 rows; the time of day in date is ignored.
	 */
	public File generateDayReport(LocalDateTime date)
	{
		LocalDateTime from = LocalDateTime.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), 0, 0, 0);
		LocalDateTime to = LocalDateTime.of(date.getYear(), date.getMonth(), date.getDayOfMonth(), 23, 59, 59);
		return generateReport(from, to, ReportResolution.HOUR, ReportType.DAY);
	}

	/**
	 * Widens date to the Monday-to-Sunday week that contains it: a Wednesday gives the Monday two
	 * days earlier and the Sunday four days later, and a Monday or Sunday stays as it is. Daily
	 * resolution then yields seven rows.
	 */
	public File generateWeekReport(LocalDateTime date)
	{
		LocalDateTime from = LocalDateTime.of(date.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),
				LocalTime.of(0, 0, 0));
		LocalDateTime to = LocalDateTime.of(date.toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)),
				LocalTime.of(23, 59, 59));		
		return generateReport(from, to, ReportResolution.DAY, ReportType.WEEK);
	}

	/**
	 * Spans the first to the last day of date's month at daily resolution, so the table has 28 to
	 * 31 rows.
	 */
	public File generateMonthReport(LocalDateTime date)
	{
		LocalDateTime from = LocalDateTime.of(date.toLocalDate().with(TemporalAdjusters.firstDayOfMonth()),
				LocalTime.of(0, 0, 0));
		LocalDateTime to = LocalDateTime.of(date.toLocalDate().with(TemporalAdjusters.lastDayOfMonth()),
				LocalTime.of(23, 59, 59));		
		return generateReport(from, to, ReportResolution.DAY, ReportType.MONTH);
	}

	/**
	 * Only the dates of from and to are kept, widened to the start and end of their days, so both
	 * end days are included whole; resolution is passed through unchanged.
	 */
	public File generatePeriodicReport(LocalDateTime from, LocalDateTime to, ReportResolution resolution)
	{
		LocalDateTime innerFrom = LocalDateTime.of(from.toLocalDate(), LocalTime.of(0, 0, 0));
		LocalDateTime innerTo = LocalDateTime.of(to.toLocalDate(), LocalTime.of(23, 59, 59));
		return generateReport(innerFrom, innerTo, resolution, ReportType.PERIOD);
	}
	
	
	
	/**
	 * The public methods above always pass from at 00:00:00 and to at 23:59:59 of their days.
	 */
	protected abstract File generateReport(LocalDateTime from, LocalDateTime to, ReportResolution resolution, ReportType type);

	/**
	 * Builds a base name from localized message parts, the user name and the bound dates, and
	 * subclasses append an extension. Only PERIOD names carry a resolution suffix, since each of
	 * the other types fixes its resolution. Any other type gives null.
	 */
	protected String genFileName(ReportType type, ReportResolution resolution, LocalDateTime from, LocalDateTime to)
	{
		switch (type)
		{
			case DAY:
				return Messages.getString("TableProcessor.0") + Settings.getUserName() + Messages.getString("TableProcessor.6") + from.format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
			case WEEK:
				// Re-snaps to Monday and Sunday, so a week's name is the same whichever days
				// inside that week the bounds fall on.
				LocalDateTime begin = from.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
				LocalDateTime end = to.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
				return Messages.getString("TableProcessor.16") + Settings.getUserName() + Messages.getString("TableProcessor.17") + begin.format(DateTimeFormatter.ISO_DATE) + Messages.getString("TableProcessor.18") + end.format(DateTimeFormatter.ISO_DATE); //$NON-NLS-1$ //$NON-NLS-2$
			case MONTH:
				return Messages.getString("TableProcessor.7") + Settings.getUserName() + Messages.getString("TableProcessor.8") + from.format(MONTH_FORMATTER); //$NON-NLS-1$ //$NON-NLS-2$
			case PERIOD:
				String result = Messages.getString("TableProcessor.9") + Settings.getUserName() + Messages.getString("TableProcessor.10") + from.format(DateTimeFormatter.ISO_DATE) + Messages.getString("TableProcessor.11") + to.format(DateTimeFormatter.ISO_DATE);		//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The suffix marks the bucket size, e.g. _D for daily rows, so periods with the
				// same dates but different resolutions get different names.
				switch (resolution)
				{
					case HOUR:
						result += "_H"; //$NON-NLS-1$
						break;
					case DAY:
						result += "_D"; //$NON-NLS-1$
						break;
					case MONTH:
						result += "_M"; //$NON-NLS-1$
						break;
					case YEAR:
						result += "_Y"; //$NON-NLS-1$
					default:
				}
				return result;
			default:
				return null;
		}
	}

	
	
	/**
	 * Returns one row per bucket, from the bucket containing from through the bucket containing
	 * to, with empty buckets included as zero rows. list may mix CounterEntry and CounterProblem
	 * items and is scanned whole for each bucket.
	 */
	protected List<TableRow> createTable(LocalDateTime from, LocalDateTime to, List<CounterStruct> list, ReportResolution resolution)
	{
		List<TableRow> result = new ArrayList<TableRow>();
		LocalDateTime first = from;
		LocalDateTime last = to;
		// first is floored to the start of its bucket and last is moved to the start of the bucket
		// after to, so the loop covers to's bucket. For a day report, 23:59:59 plus one hour
		// floors to 00:00 of the next day, so the loop ends after the 23:00 bucket.
		switch (resolution)
		{
			case HOUR:
				first = LocalDateTime.of(first.getYear(), first.getMonth(), first.getDayOfMonth(), first.getHour(), 0, 0);
				last = last.plusHours(1);
				last = LocalDateTime.of(last.getYear(), last.getMonth(), last.getDayOfMonth(), last.getHour(), 0, 0);
				break;
			case DAY:
				first = LocalDateTime.of(first.getYear(), first.getMonth(), first.getDayOfMonth(), 0, 0, 0);
				last = last.plusDays(1);
				last = LocalDateTime.of(last.getYear(), last.getMonth(), last.getDayOfMonth(), 0, 0, 0);
				break;
			case MONTH:
				first = LocalDateTime.of(first.getYear(), first.getMonth(), 1, 0, 0, 0);
				last = last.plusMonths(1);
				last = LocalDateTime.of(last.getYear(), last.getMonth(), 1, 0, 0, 0);
				break;
			case YEAR:
				first = LocalDateTime.of(first.getYear(), 1, 1, 0, 0, 0);
				// January 1 of the year after to already is the start of the following bucket, so
				// no step is added first.
				last = LocalDateTime.of(last.getYear() + 1, 1, 1, 0, 0, 0);
				break;
			default:
		}
		// Each pass handles the half-open bucket [currentFirst, currentLast) and then moves to its
		// end, so an item dated exactly on a boundary is counted only in the later bucket.
		LocalDateTime checker = first;
		while (checker.isBefore(last))
		{
			LocalDateTime currentFirst = checker;
			LocalDateTime currentLast = advanceLocalDateTime(checker, resolution);
			// The double cast is needed because filter does not narrow the stream's element type.
			// sorted relies on CounterEntry's natural ordering, and the row's total is read from
			// the last element in that order.
			@SuppressWarnings("unchecked")
			List<CounterEntry> generatedEntriesList = (List<CounterEntry>) (List<?>) list.stream()
					.filter(item -> item instanceof CounterEntry)
					.filter(item -> (item.getDate().isEqual(currentFirst) || item.getDate().isAfter(currentFirst)) && item.getDate().isBefore(currentLast))
					.sorted()
					.collect(Collectors.toList());
			// Problem bit flags of every problem in the bucket are OR-ed together; when the bucket
			// has none, reduce returns its identity 0.
			int foundProblemsFlag = list.stream()
					.filter(item -> item instanceof CounterProblem)
					.map(item -> (CounterProblem) item)
					.filter(item -> (item.getDate().isEqual(currentFirst) || item.getDate().isAfter(currentFirst)) && item.getDate().isBefore(currentLast))
					.mapToInt(item -> item.getProblem())
					.reduce(0, (a, b) -> a | b);
			CounterProblem problems = new CounterProblem(foundProblemsFlag);		
			TableRow row = new TableRow();
			row.setDate(currentFirst);
			// user is the number of entries in the bucket. total is not summed but taken from the
			// last sorted entry, or set to 0 when the bucket is empty.
			row.setUser(generatedEntriesList.size());
			row.setTotal(generatedEntriesList.size() > 0 ? generatedEntriesList.get(generatedEntriesList.size() - 1).getTotal() : 0);
			row.setDisconnectProblem(problems.isDisconnectProblem());
			row.setBarrierProblem(problems.isBarrierProblem());
			row.setOverflowProblem(problems.isOverflowProblem());
			result.add(row);
			// Stepping from the bucket start keeps every later bucket aligned, e.g. hourly buckets
			// stay on the full hour.
			checker = currentLast;
		}		
		return result;
	}

	/**
	 * Steps one resolution unit forward. plusMonths would clamp to a month's last valid day, but
	 * createTable only passes first-of-month values at MONTH resolution.
	 */
	private LocalDateTime advanceLocalDateTime(LocalDateTime time, ReportResolution resolution)
	{
		LocalDateTime result = null;
		switch (resolution)
		{
			case HOUR:
				result = time.plusHours(1);
				break;
			case DAY:
				result = time.plusDays(1);
				break;
			case MONTH:
				result = time.plusMonths(1);
				break;
			case YEAR:
				result = time.plusYears(1);
			default:
		}
		return result;
	}
	
	
	
	/**
	 * Holds one bucket of the report: its start time, the entry count, the last total and one flag
	 * per problem kind.
	 */
	protected class TableRow
	{
		private LocalDateTime date;
		private long user;
		private long total;
		private boolean barrierProblem;
		private boolean disconnectProblem;
		private boolean overflowProblem;

		private final DateTimeFormatter HOUR_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"); //$NON-NLS-1$
		private final DateTimeFormatter DAY_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd"); //$NON-NLS-1$
		private final DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM"); //$NON-NLS-1$
		private final DateTimeFormatter YEAR_FORMATTER = DateTimeFormatter.ofPattern("yyyy"); //$NON-NLS-1$
		
		public TableRow()
		{
			// Placeholder time; createTable always overwrites it with the bucket start.
			date = LocalDateTime.now();
			user = 0;
			total = 0;
			barrierProblem = false;
			disconnectProblem = false;
			overflowProblem = false;
		}

		public boolean isBarrierProblem() { return barrierProblem; }
		public void setBarrierProblem(boolean barrierProblem) { this.barrierProblem = barrierProblem; }
		public boolean isDisconnectProblem() { return disconnectProblem; }
		public void setDisconnectProblem(boolean disconnectProblem) { this.disconnectProblem = disconnectProblem; }
		public boolean isOverflowProblem() { return overflowProblem; }
		public void setOverflowProblem(boolean overflowProblem) { this.overflowProblem = overflowProblem; }
		public LocalDateTime getDate() { return date; }
		public void setDate(LocalDateTime date) { this.date = LocalDateTime.from(date); }
		public long getUser() { return user; }
		/**
		 * Takes an int count, which is stored widened to long.
		 */
		public void setUser(int user) { this.user = user; }
		public long getTotal() { return total; }
		public void setTotal(long total) { this.total = total; }

		/**
		 * Formats the bucket start to the grain of resolution, e.g. a DAY row gives yyyy-MM-dd
		 * without the time. A value outside the four cases gives null.
		 */
		public String getLabel(ReportResolution resolution)
		{
			switch (resolution)
			{
				case HOUR:
					return getDate().format(HOUR_FORMATTER);
				case DAY:
					return getDate().format(DAY_FORMATTER);
				case MONTH:
					return getDate().format(MONTH_FORMATTER);
				case YEAR:
					return getDate().format(YEAR_FORMATTER);
				default:
					return null;
			}
		}
	}
}
