/*
 * Tests the table building and file naming shared by the XLS and PDF processors, on fixed dates.
 * createTable is expected to give one row per hour, day, month or year of the range, counting
 * entries and flagging problems per row, and genFileName to build names from the report type,
 * resolution, user name and dates. at sets a record's date and returns the record, so records can
 * be built inline; FileControllerTest uses it too.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.List;

import model.CounterEntry;
import model.CounterProblem;
import model.CounterStruct;
import model.ReportResolution;
import model.ReportType;
import model.Settings;

import org.junit.jupiter.api.Test;

class TableProcessorTest {
	final TableProcessor processor = new XlsProcessor();

	static <T extends CounterStruct> T at(T struct, String date) {
		struct.setDate(LocalDateTime.parse(date));
		return struct;
	}

	List<TableProcessor.TableRow> table(String from, String to, ReportResolution resolution, List<CounterStruct> list) {
		return processor.createTable(LocalDateTime.parse(from), LocalDateTime.parse(to), list, resolution);
	}

	@Test
	void rangeIsSplitIntoOneRowPerStep() {
		List<TableProcessor.TableRow> hours = table("2020-03-04T00:00", "2020-03-04T23:59:59", ReportResolution.HOUR, List.of());
		assertEquals(24, hours.size());
		assertEquals("2020-03-04 23:00", hours.get(23).getLabel(ReportResolution.HOUR));
		assertEquals(7, table("2020-03-02T00:00", "2020-03-08T23:59:59", ReportResolution.DAY, List.of()).size());
		// Months are counted by calendar month: 15 January to 3 March touches January, February
		// and March, so 3 rows.
		List<TableProcessor.TableRow> months = table("2020-01-15T00:00", "2020-03-03T23:59:59", ReportResolution.MONTH, List.of());
		assertEquals(List.of("2020-01", "2020-02", "2020-03"), months.stream().map(r -> r.getLabel(ReportResolution.MONTH)).toList());
		// 31 December 2024 to 1 January 2026 touches 2024, 2025 and 2026.
		assertEquals(3, table("2024-12-31T00:00", "2026-01-01T23:59:59", ReportResolution.YEAR, List.of()).size());
		// A start after the end gives no rows rather than an error.
		assertEquals(0, table("2020-03-05T00:00", "2020-03-04T23:59:59", ReportResolution.DAY, List.of()).size());
	}

	@Test
	void rowCountsEntriesTakesLastTotalAndFlagsProblems() {
		// Entries come out of order: 00:59:59 falls in row 0, 01:00 and 01:30 in row 1. User is
		// the count of entries in a row and total the total of the latest one, so row 1 gets 2 and
		// 7, not 9. Row 2 holds only a disconnect, so its total is 0.
		List<CounterStruct> list = List.of(at(new CounterEntry(3, 7), "2020-03-04T01:30"),
				at(new CounterEntry(2, 9), "2020-03-04T01:00"), at(new CounterEntry(1, 5), "2020-03-04T00:59:59"),
				at(new CounterProblem(CounterProblem.BARRIER), "2020-03-04T01:10"),
				at(new CounterProblem(CounterProblem.OVERFLOW), "2020-03-04T01:20"),
				at(new CounterProblem(CounterProblem.DISCONNECT), "2020-03-04T02:00"));
		List<TableProcessor.TableRow> rows = table("2020-03-04T00:00", "2020-03-04T23:59:59", ReportResolution.HOUR, list);
		assertEquals(1, rows.get(0).getUser());
		assertEquals(5, rows.get(0).getTotal());
		assertEquals(2, rows.get(1).getUser());
		assertEquals(7, rows.get(1).getTotal());
		assertTrue(rows.get(1).isBarrierProblem() && rows.get(1).isOverflowProblem());
		assertFalse(rows.get(1).isDisconnectProblem() || rows.get(0).isBarrierProblem());
		assertTrue(rows.get(2).isDisconnectProblem());
		assertEquals(0, rows.get(2).getTotal());
	}

	@Test
	void fileNamesOfEachReportType() {
		Settings.setUserName("Anna");
		LocalDateTime wednesday = LocalDateTime.parse("2020-03-04T00:00");
		LocalDateTime friday = LocalDateTime.parse("2020-03-06T23:59:59");
		// Week names span Monday to Sunday of the start's week: 4 March 2020 is a Wednesday,
		// giving 2020-03-02 to 2020-03-08, and the ending follows the processor.
		assertEquals("DayReport_Anna_2020-03-04.xls", processor.genFileName(ReportType.DAY, ReportResolution.HOUR, wednesday, friday));
		assertEquals("WeekReport_Anna_2020-03-02_2020-03-08.pdf",
				new PdfProcessor().genFileName(ReportType.WEEK, ReportResolution.DAY, wednesday, friday));
		assertEquals("MonthReport_Anna_2020-03.xls", processor.genFileName(ReportType.MONTH, ReportResolution.DAY, wednesday, friday));
		String period = "Report_Anna_2020-03-04_2020-03-06_";
		// Period names carry both dates and a letter for the resolution.
		assertEquals(period + "H.xls", processor.genFileName(ReportType.PERIOD, ReportResolution.HOUR, wednesday, friday));
		assertEquals(period + "D.xls", processor.genFileName(ReportType.PERIOD, ReportResolution.DAY, wednesday, friday));
		assertEquals(period + "M.xls", processor.genFileName(ReportType.PERIOD, ReportResolution.MONTH, wednesday, friday));
		assertEquals(period + "Y.xls", processor.genFileName(ReportType.PERIOD, ReportResolution.YEAR, wednesday, friday));
	}
}
