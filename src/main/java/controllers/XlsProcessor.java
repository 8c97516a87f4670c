/*
 * Writes the rows from TableProcessor.createTable into a one-sheet Excel workbook through
 * JExcelApi, saved under temp with the base name plus .xls. generateReport loads the entries for
 * the span, builds the table and replaces any earlier file of that name. It creates fresh cell
 * formats into fields that addRowToTable then reads, and writes a header at sheet row 1 and one
 * data row per bucket from row 2. Finally it writes and closes the workbook. Several failures show
 * an error dialog and end the process through System.exit.
 */
package controllers;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;

import javax.swing.JOptionPane;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import model.CounterStruct;
import model.ReportResolution;
import model.ReportType;

public class XlsProcessor extends TableProcessor
{
	/**
	 * Each format factory falls back to a plain format on WriteException, so generateReport never
	 * throws when it makes the formats of a workbook.
	 */
	private WritableCellFormat createIntegerFormat()
	{
		try
		{
			WritableCellFormat format = new WritableCellFormat(NumberFormats.INTEGER);
			format.setBorder(Border.ALL, BorderLineStyle.THIN);
			return format;
		} catch (WriteException exc)
		{
			return new WritableCellFormat();
		}
	}
	
	private WritableCellFormat createHeaderFormat()
	{
		try
		{
			WritableFont cellFont = new WritableFont(WritableFont.TIMES, 12);
			cellFont.setBoldStyle(WritableFont.BOLD);
			WritableCellFormat cellFormat = new WritableCellFormat(cellFont);
			cellFormat.setBackground(Colour.GREY_25_PERCENT);
			cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			return cellFormat;
		} catch (WriteException exc)
		{
			return new WritableCellFormat();
		}
	}
	
	private WritableCellFormat createBasicFormat()
	{
		try
		{
			WritableCellFormat cellFormat = new WritableCellFormat();
			cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			return cellFormat;
		} catch (WriteException exc)
		{
			return new WritableCellFormat();
		}
	}
	
	/**
	 * Set by generateReport before any row is added; addRowToTable reads them, so it has to run
	 * after generateReport has made them for the current workbook.
	 */
	private WritableCellFormat headerFormat;
	private WritableCellFormat basicFormat;
	private WritableCellFormat integerFormat;
	
	/**
	 * Fills columns 0 to 5 of rowIndex with the bucket label, the entry count, the total and an x
	 * for each of the disconnect, barrier and overflow flags. This matches the column order of the
	 * header row. It returns the sheet it was given.
	 */
	private WritableSheet addRowToTable(TableRow row, WritableSheet sheet, int rowIndex, ReportResolution resolution)
	{
		try
		{
			sheet.addCell(new Label(0, rowIndex, row.getLabel(resolution), basicFormat));
			sheet.addCell(new jxl.write.Number(1, rowIndex, row.getUser(), integerFormat));
			sheet.addCell(new jxl.write.Number(2, rowIndex, row.getTotal(), integerFormat));
			sheet.addCell(new Label(3, rowIndex, row.isDisconnectProblem() ? "x" : "", basicFormat)); //$NON-NLS-1$ //$NON-NLS-2$
			sheet.addCell(new Label(4, rowIndex, row.isBarrierProblem() ? "x" : "", basicFormat)); //$NON-NLS-1$ //$NON-NLS-2$
			sheet.addCell(new Label(5, rowIndex, row.isOverflowProblem() ? "x" : "", basicFormat)); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (RowsExceededException e)
		{
		} catch (WriteException exc)
		{
			JOptionPane.showMessageDialog(null,
					Messages.getString("XlsProcessor.6"),  //$NON-NLS-1$
					Messages.getString("XlsProcessor.7"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			
			// Ends the whole JVM after the dialog, with status 0.
			System.exit(0);
		}
		return sheet;
	}
	
	@Override
	protected String genFileName(ReportType type, ReportResolution resolution, LocalDateTime from, LocalDateTime to)
	{
		// Appends the Excel extension to the base name.
		return super.genFileName(type, resolution, from, to) + ".xls"; //$NON-NLS-1$
	}
	
	@Override
	protected File generateReport(LocalDateTime from, LocalDateTime to, ReportResolution resolution, ReportType type)
	{
		// Entries are fetched for the widened span, and createTable then splits them into buckets.
		List<CounterStruct> validEntries = FileController.getEntries(from, to);
		List<TableRow> table = createTable(from, to, validEntries, resolution);
		File file = new File("temp/" + genFileName(type, resolution, from, to)); //$NON-NLS-1$
		// An existing report of the same name is removed so that a new workbook is written in its
		// place.
		if (file.exists())
			file.delete();
		WritableWorkbook workbook = null;
		try
		{
			workbook = Workbook.createWorkbook(file);
		} catch (IOException exc)
		{
			JOptionPane.showMessageDialog(null,
					Messages.getString("XlsProcessor.10"),  //$NON-NLS-1$
					Messages.getString("XlsProcessor.11"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			
			System.exit(0);
		}
		// JExcelApi numbers a format in the first workbook that uses it, so each workbook gets its own.
		headerFormat = createHeaderFormat();
		basicFormat = createBasicFormat();
		integerFormat = createIntegerFormat();
		// Single sheet at index 0; sheet row 0 stays empty above the header.
		WritableSheet sheet = workbook.createSheet("list", 0); //$NON-NLS-1$
		try
		{			
			// The bucket column is headed with the resolution's own label.
			sheet.addCell(new Label(0, 1, resolution.getLabel(), headerFormat));
			sheet.addCell(new Label(1, 1, Messages.getString("XlsProcessor.13"), headerFormat));  //$NON-NLS-1$
			sheet.addCell(new Label(2, 1, Messages.getString("XlsProcessor.14"), headerFormat)); //$NON-NLS-1$
			sheet.addCell(new Label(3, 1, Messages.getString("XlsProcessor.15"), headerFormat)); //$NON-NLS-1$
			sheet.addCell(new Label(4, 1, Messages.getString("XlsProcessor.16"), headerFormat)); //$NON-NLS-1$
			sheet.addCell(new Label(5, 1, Messages.getString("XlsProcessor.17"), headerFormat)); //$NON-NLS-1$
		} catch (RowsExceededException e)
		{
		} catch (WriteException exc)
		{
			JOptionPane.showMessageDialog(null,
					Messages.getString("XlsProcessor.18"),  //$NON-NLS-1$
					Messages.getString("XlsProcessor.19"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			
			System.exit(0);
		}
		// rowIndex++ + 2 puts table row n at sheet row n+2, e.g. the first bucket lands on row 2,
		// just below the header.
		int rowIndex = 0;
		for (TableRow row : table)
			addRowToTable(row, sheet, rowIndex++ + 2, resolution);
		try
		{
			// write must come before close; close then finishes the file.
			workbook.write();
			workbook.close();
		} catch (WriteException e) {
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null,
					Messages.getString("XlsProcessor.20"), Messages.getString("XlsProcessor.21"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(0);
		}
		return file;
	}	
}
