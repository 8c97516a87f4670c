package controllers;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import model.CounterStruct;
import model.ReportResolution;
import model.ReportType;
import model.Settings;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Klasa realizująca tworzenie raportu PDF
 */
public class PdfProcessor extends TableProcessor
{
	// ========================================================
	// ATRYBUTY KLASY
	// ========================================================
	
	/** Czcionka używana w głowach raportów PDF o wiekszym rozmiarze. */
	private Font biggerFont;
	
	/** Czcionka używana w stopkach raportów PDF o mniejszym rozmiarze. */
	private Font smallerFont;

	
	// ========================================================
	// KONSTANTY KLASY
	// ========================================================
	
	/** Formatowanie godziny, dla której generowany jest wykres */
	private final DateTimeFormatter CHART_HOUR_FORMATTER = DateTimeFormatter.ofPattern("HH"); //$NON-NLS-1$
	/** Formatowanie dnia, dla którego generowany jest wykres */
	private final DateTimeFormatter CHART_DAY_FORMATTER = DateTimeFormatter.ofPattern("dd"); //$NON-NLS-1$
	/** Formatowanie dnia w dniowym raporcie PDF */
	private final DateTimeFormatter DAY_REPORT_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;
	/** Formatowanie dnia jako czas i data wygenerowana raportu w stopce */
	private final DateTimeFormatter GENERATION_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
	/** Formatowanie miesiąca jako statystyki umieszczonej na raporcie miesięcznym */
	private final DateTimeFormatter MONTH_REPORT_FORMATTER = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault());
	/** Formatowanie miesiąca dla którego generowany jest wykres */
	private final DateTimeFormatter CHART_MONTH_FORMATTER = DateTimeFormatter.ofPattern("MM"); //$NON-NLS-1$
	/** Formatowanie roku, dla którego generowany jest wykres */
	private final DateTimeFormatter CHART_YEAR_FORMATTER = DateTimeFormatter.ofPattern("yyyy"); //$NON-NLS-1$

	
	// ========================================================
	// KONSTRUKTORY
	// ========================================================
	
	public PdfProcessor()
	{	try 
		{
			// Cp1250 covers Central European characters, and the font is embedded. If creation
			// fails, both fonts stay null.
			BaseFont font = BaseFont.createFont( "Helvetica", "Cp1250", true ); //$NON-NLS-1$ //$NON-NLS-2$
			biggerFont = new Font(font, 12);
			smallerFont = new Font(font, 8);
		}
		catch (DocumentException e)
		{}
		catch (IOException e)
		{}		
	}
	
	
	// ========================================================
	// METODY
	// ========================================================
	
	/**
	 * Generuje wykres słupkowy na podstawie zadanych informacji.
	 * @param table Tabela zawierająca dane z raportu
	 * @param resolution Rozdzielczość raportu
	 * @return Wygenerowany wykres
	 */
	private JFreeChart createChart(List<TableRow> table, ReportResolution resolution)
	{
		//Tworzenie nowego elementu zawierającego informacje dla wykresu
		DefaultCategoryDataset dataSet = new DefaultCategoryDataset();
		//Uzupełnienie elementu z danymi do generowanego wykresu
		
		switch(resolution)
		{
			case HOUR:
				// The column key is the formatted label, and setValue replaces an existing value.
				// For example, two rows labelled 05 from different months end up as one bar.
				table.forEach( row -> dataSet.setValue( row.getUser(), "", row.getDate().format(CHART_HOUR_FORMATTER) ) );  //$NON-NLS-1$
				break;
				
			case DAY:
				table.forEach( row -> dataSet.setValue( row.getUser(), "", row.getDate().format(CHART_DAY_FORMATTER) ) ); //$NON-NLS-1$
				break;
				
			case MONTH:
				table.forEach( row -> dataSet.setValue( row.getUser(), "", row.getDate().format(CHART_MONTH_FORMATTER) ) ); //$NON-NLS-1$
				break;
				
			case YEAR:
				table.forEach( row -> dataSet.setValue( row.getUser(), "", row.getDate().format(CHART_YEAR_FORMATTER) ) ); //$NON-NLS-1$
				break;
		}
		
		//Generowanie nowego wykresu słupkowego
		JFreeChart chart = ChartFactory.createBarChart(
				"", "", "", dataSet, PlotOrientation.VERTICAL, false, true, false);		 //$NON-NLS-1$ //$NON-NLS-2$
		chart.setBackgroundPaint(Color.WHITE);
		
		//Ustawienia dotyczące kolorów wykresu
    	CategoryPlot plot = chart.getCategoryPlot();    
    	// Index 0 is the only series, because every value uses the row key "".
    	plot.getRenderer().setSeriesPaint( 0, Settings.getExonBlue());
		
		//Obsługa wyświetlania etykiet na osiach
		CategoryAxis axis = plot.getDomainAxis();
		java.awt.Font font = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9); //$NON-NLS-1$
		axis.setTickLabelFont(font);
		
		//Ustawienia dla osi Y na wykresie
		ValueAxis vaxis = plot.getRangeAxis();
		vaxis.setTickLabelFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12)); //$NON-NLS-1$
		
		//Ustawienia zakresu osi Y na wykresie
		long maxValue = table.stream().mapToLong(e -> e.getUser()).max().getAsLong();
		// With a maximum below 20 the axis is fixed at 0..20, so a few counts do not fill the
		// chart height. From 20 up the range is automatic.
		if( maxValue < 20 ){ plot.getRangeAxis().setRange( 0, 20 ); }
		
		//Ustawienia stylu wykresu
		plot.setBackgroundPaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.DARK_GRAY);	
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlineStroke(new BasicStroke(0.5f));
		BarRenderer br = (BarRenderer) plot.getRenderer();
		br.setShadowVisible(false);
		// The bar width is capped as a fraction of the plot width.
		br.setMaximumBarWidth( 0.03 );
		
		//Zwrócenie gotowego wykresu
		return chart;
	}

	/**
	 * Tworzenie raportu PDF
	 */
	protected File generateReport(LocalDateTime from, LocalDateTime to, ReportResolution resolution, ReportType type)
	{
		//Utworzenie odpowiednich struktur dla otrzymanych od użytkownika informacji
		List<CounterStruct> validEntries = FileController.getEntries(from, to);
		List<TableRow> table = createTable(from, to, validEntries, resolution);
		
		//Usunięcie istniejącego pliku o tej samej nazwie
		File file = new File("temp/" + genFileName(type, resolution, from, to)); //$NON-NLS-1$
		if(file.exists()) file.delete();
		
		try
		{
			//Utworzenie nowego Dokumentu, wraz z plikiem, do którego będzie zapisywana zawartość
			Document document = new Document();
			PdfWriter.getInstance(document, new FileOutputStream(file));
			
			//Rozpocczecie pisania zawartości dokumentu
			document.open();
			
			//Wygenerowanie tytułu całego pliku
			document.add(new Paragraph(genTitleText(type, from, to), biggerFont));
			
			//Dodanie informacji o czasie wygenerowania raportu
			document.add(new Paragraph(Messages.getString("PdfProcessor.16") + LocalDateTime.now().format(GENERATION_TIME_FORMATTER), smallerFont)); //$NON-NLS-1$
			
			//Utworzenie tabeli z wynikami
			PdfPTable pdfTable = createPdfTable(table, resolution);
			
			//Kolejne kroki to stworzenie oraz dodanie wykresu
			if( table.size() <= 31 ) //Tylko dla tabel o co najwyżej 31 wierszach
			{	JFreeChart chart = createChart(table, resolution);
				// The chart is drawn at 500 x 245 pixels before being embedded.
				BufferedImage bufferedChartImage = chart.createBufferedImage(500, 245);
				Image chartImage = Image.getInstance (bufferedChartImage, Color.white);
				document.add(chartImage);
			}
			
			//Dodajemy tabelę do dokumentu
			document.add(pdfTable);
			
			//Na sam dół dodajemy adnotację z wyjaśnieniem co oznaczają kolumny tabeli
			document.add( new Paragraph( Messages.getString("PdfProcessor.17"), smallerFont ) ); //$NON-NLS-1$
			
			//Zakończenie tworzenia dokumentu PDF.
			document.close();

			//Zwrócenie wygenerowanej raportu
			return file;
		}
		catch (DocumentException e)
		{} 
		catch (IOException e)
		{}
		// Returned on any iText or I/O error, so callers must handle null.
		return null;
	}	
	
	
	/**
	 * Na podstawie typu i rozdzielczości generuje nazwę pliku bez żadnej ścieżki katalogowej.
	 * @param type Typ genereowanego raportu	
	 * @param resolution Rozdzielczość generowanego raportu
	 * @param from Data startowa raportu
	 * @param to Data końcowa raportu
	 * @return Specjalnie wygenerowana nazwa pliku dla tego raportu
	 */
	protected String genFileName(ReportType type, ReportResolution resolution,	LocalDateTime from, LocalDateTime to)
	{
		return super.genFileName(type, resolution, from, to) + ".pdf"; //$NON-NLS-1$
	}

	/**
	 * Generuje tabelę PDF, gotową do dodania do dokumentu.
	 */
	private PdfPTable createPdfTable(List<TableRow> table, ReportResolution resolution) throws DocumentException, IOException
	{
		//Utworzenie treści tabeli
		float[] widths = {0.4f, 0.8f, 0.8f, 0.1f, 0.1f, 0.1f }; //Wielkości pod każdą z kolumn
		// The six columns must match the length of widths and the six header cells. The widths are
		// relative: 0.4 of a total of 2.3 is about 17% for the label column.
		PdfPTable pdfTable = new PdfPTable(6);
		pdfTable.setSpacingBefore(15f);
		pdfTable.setWidthPercentage(100);
		pdfTable.setWidths(widths);
		pdfTable.addCell( headerCell( Messages.getString("PdfProcessor.19") ) ); //$NON-NLS-1$
		pdfTable.addCell( headerCell( Messages.getString("PdfProcessor.20") ) ); //$NON-NLS-1$
		pdfTable.addCell( headerCell( Messages.getString("PdfProcessor.21") ) ); //$NON-NLS-1$
		pdfTable.addCell( headerCell( Messages.getString("PdfProcessor.22") ) ); //$NON-NLS-1$
		pdfTable.addCell( headerCell( Messages.getString("PdfProcessor.23") ) ); //$NON-NLS-1$
		pdfTable.addCell( headerCell( Messages.getString("PdfProcessor.24") ) ); //$NON-NLS-1$
		
		//Uzupełnienie tabeli kolejnymi rekordami
		for( TableRow row : table )
		{
			pdfTable.addCell( dataCell( row.getLabel(resolution) ) );
			pdfTable.addCell( dataCell( "" + row.getUser() ) ); //$NON-NLS-1$
			pdfTable.addCell( dataCell( "" + row.getTotal() ) ); //$NON-NLS-1$
			pdfTable.addCell( dataCell( row.isDisconnectProblem() ? "x" : "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			pdfTable.addCell( dataCell( row.isBarrierProblem() ? "x" : "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			pdfTable.addCell( dataCell( row.isOverflowProblem() ? "x" : "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		//Uzupełnienie tabeli o wiersz sumary u
		long sum = table.stream().mapToLong( row -> row.getUser() ).sum();
		pdfTable.addCell( dataCell( Messages.getString("PdfProcessor.0") ) ); //$NON-NLS-1$
		pdfTable.addCell( dataCell( sum + "" ) ); //$NON-NLS-1$
		pdfTable.addCell( "" ); //$NON-NLS-1$
		// An incomplete last row is not printed, so the summary row is filled up.
		pdfTable.completeRow();
		return pdfTable;
	}
	
	/**
	 * Generuje i zwraca na podstawie podanego tekstu obramowaną komórkę z kolorowym tłem jako komórkę nagłówka tabeli.
	 */
	private PdfPCell headerCell(String cellText) throws DocumentException, IOException {
		PdfPCell cell = new PdfPCell();
		
		//Ustawienie parametrów czcionki używanej w komórce
		BaseFont helvetica = BaseFont.createFont( "Helvetica", "Cp1250", true ); //$NON-NLS-1$ //$NON-NLS-2$
		Font cellFont = new Font(helvetica, 12);
		cellFont.setColor(BaseColor.WHITE);
		cell.setPhrase( new Phrase( cellText, cellFont ) ); 
		
		//Ustawienie parametrów wyglądu komórki
		cell.setBackgroundColor( Settings.getExonBlueBaseColor() );
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setPaddingTop(5f);
		cell.setPaddingBottom(5f);
		return cell;
	}
	
	
	/**
	 * Generuje i zwraca komórkę z obramowaniem i zwykłym tłem na podstawie podanego tekstu.
	 */
	private PdfPCell dataCell(String cellText) throws DocumentException, IOException
	{
		PdfPCell cell = new PdfPCell();
		
		//Ustawienie parametrów czcionki używanej w komórce
		BaseFont helvetica = BaseFont.createFont( "Helvetica", "Cp1250", true ); //$NON-NLS-1$, //$NON-NLS-2$
		Font cellFont = new Font(helvetica, 10);
		cell.setPhrase(new Phrase(cellText, cellFont));
		
		//Ustawienie parametrów wyglądu komórki
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		// The fixed height is 14 points, and text taller than that does not enlarge the cell.
		cell.setFixedHeight(14f);
		return cell;
	}
	
	
	/**
	 * Generowanie tekstu nagłówkowego dla raportu
	 */
	public String genTitleText(ReportType type, LocalDateTime from, LocalDateTime to)
	{
		// Any type not listed gives null.
		switch(type)
		{
			case DAY:
				return Messages.getString("PdfProcessor.36")  + from.format(DAY_REPORT_FORMATTER); //$NON-NLS-1$
				
			case WEEK:
				return Messages.getString("PdfProcessor.37")  + from.format(DAY_REPORT_FORMATTER) //$NON-NLS-1$
								+ Messages.getString("PdfProcessor.38")  + to.format(DAY_REPORT_FORMATTER); //$NON-NLS-1$
								
			case MONTH:
				// A month report is titled from 'from' alone, using the default locale's month
				// name.
				return Messages.getString("PdfProcessor.41")   + from.format(MONTH_REPORT_FORMATTER); //$NON-NLS-1$
				
			case PERIOD:
				return Messages.getString("PdfProcessor.39")  + from.format(DAY_REPORT_FORMATTER) //$NON-NLS-1$
				+ Messages.getString("PdfProcessor.40")  + to.format(DAY_REPORT_FORMATTER);	 //$NON-NLS-1$
		}
		return null;
	}
}
