package controllers;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import main.Constants;

import model.CounterStruct;

/**
 * Kontroler obsługujący zapis danych i raportów
 */
public class FileController 
{
	/** Format dat używany przy tworzeniu nazw plików */
	private static final DateTimeFormatter FILE_NAME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
	
	/** Nazwa katalogu zawierającego pliki z danymi */
	private static final String DIR_NAME = "data";
	
	/** Katalog zawierający pliki z danymi */
	private static File directory = new File(DIR_NAME);
	/**
	 * Runs once when the class loads, before any report is written into temp/. mkdir creates only
	 * the last level, relative to the working directory.
	 */
	static
	{ if(!directory.exists()) directory.mkdir(); new File("temp").mkdir(); }
	
	/** Rozszerzenie używane w plikach z danymi */
	private static final String EXTENSION = "exn";
	
		
	/**
	 * Zapisuje przekazaną strukturę danych do pliku.
	 * @param newEntry Nowa struktura, która ma być dodana do pliku 
	 */
	public static synchronized void saveStruct(CounterStruct newEntry)
	{
		//Pobranie numeru dnia, do którego należy struktura.
		LocalDate date = newEntry.getDate().toLocalDate();
		
		//Jeśli to potrzebne, tworzenie katalogu ze strukturami przetwarzającymi
		if(!directory.exists()) directory.mkdir();
		
		//Wczytanie pliku zawierającego struktury dla dnia, do którego należy struktura
		File file = new File(DIR_NAME + "/" + date.format(FILE_NAME_FORMATTER) + "." + EXTENSION);
		try
		{	//Wczytanie z pliku listy istniejących struktur
			// On a read error readFile shows a dialog and returns null; the file is then left as it
			// is, so its earlier entries are kept and the new entry is not stored.
			List<CounterStruct> entries = null;
			if(file.exists())
			{
				entries = readFile(file);
				if(entries == null) return;
				entries.add(newEntry);
			}
			else
			{
				// If the write below fails, this empty file stays behind. readFile treats it as an
				// empty list through EOFException.
				file.createNewFile();
				entries = new ArrayList<>();
				entries.add(newEntry);
			}
			
			//Zapisanie do pliku nowego zestawu struktur
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			// Each day file holds exactly one serialized List. The whole list is rewritten on
			// every save, so readFile needs only one readObject.
			out.writeObject(entries);
			out.flush();
			out.close();
		}
		catch(IOException exc)
		{
			//Obsługa błędu dostępu do pliku przy użyciu okna z informacja o błędzie.
			JOptionPane.showMessageDialog(null, Messages.getString("FileController.5"), //$NON-NLS-1$
					Messages.getString("FileController.6"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			System.exit(Constants.EX_IOERR);
		}
	}
	
	/**
	 * Wczytuje z przekazanego pliku listę struktur i zwraca ją.
	 */
	private static synchronized List<CounterStruct> readFile(File file)
	{
		List<CounterStruct> entries = new ArrayList<>();
		try
		{
			if(file.exists())
			{	FileInputStream fileIn = new FileInputStream(file);
				try
				{	ObjectInputStream in = new ObjectInputStream(fileIn);
					// Unchecked cast: the file must hold a List written by saveStruct. An empty
					// file raises EOFException and leaves the list empty; a cut-off one is an error.
					entries = (List<CounterStruct>) in.readObject();
				}
				catch(EOFException e)
				{ if(file.length() > 0) throw e; }
				finally
				{ fileIn.close(); }
			}
		}
		catch(IOException | ClassNotFoundException exc)
		{
			//Obsługa błędu dostępu do pliku przy użyciu okna z informacja o błędzie.
			JOptionPane.showMessageDialog(null, Messages.getString("FileController.7"), //$NON-NLS-1$
					Messages.getString("FileController.8"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return null;
		}
		// A missing or empty file yields an empty list; after the dialog, an unreadable file, or
		// one with an unknown class, yields null.
		return entries;
	}
	
	/**
	 * Zwraca listę struktur z plików dla zadanego przedziału czasowego.
	 * @param from Czas, od którego będą zwracane struktury
	 * @param to Czas, do którego będą zwracane struktury
	 * @return lista zawierająca struktury z danymi z przedziału czasowego [from, to]
	 */
	public static List<CounterStruct> getEntries(LocalDateTime from, LocalDateTime to)
	{	//Wyliczenie dnia [od] oraz dnia bezpośrednio po dniu [do]
		// Only dates are used, so whole days are returned whatever the times. For example, 10:00
		// on day D to 09:00 on day D+2 reads three complete day files.
		LocalDate begin = from.toLocalDate();
		// The loop bound is exclusive, so one day is added to include the 'to' day.
		LocalDate end = to.toLocalDate().plusDays(1);
		LocalDate current = begin;
		List<CounterStruct> entries = new ArrayList<>();
		
		//Wczytywanie do listy z listy zawartości każdego z plików, jeden po drugim
		while(current.isBefore(end))
		{	File file = new File(DIR_NAME + "/" + current.format(FILE_NAME_FORMATTER) + "." + EXTENSION); //$NON-NLS-1$ //$NON-NLS-2$
			List<CounterStruct> dayEntries = readFile(file);
			if(dayEntries != null) entries.addAll(dayEntries);
			current = current.plusDays(1);
		}
		return entries;
	}
	
	/**
	 * Metoda kopiująca wygenerowany raport do wskazanego przez użytkownika katalogu.
	 * @param report Plik zawierający rapotr
	 * @param targetDirPath Ścieżka do katalogu, do którego ma zostać skopiowany raport
	 * @param name Nazwa, którą plik ma zostać zapisany w nowej lokalizacji
	 */
	public static void saveReport(File report, String targetDirPath, String name)
	{
		//Tworzenie katalogu reprezentującego katalog zapisu, jeśli nie istnieje 
		File targetDir = new File(targetDirPath);
		// mkdirs also creates any missing parent directories.
		if(!targetDir.exists()) targetDir.mkdirs();
		
		//Tworzenie pliku, do którego ma zostać skopiowany raport, jeśli już istnieje - zastępuje go		
		File destination = new File(targetDir.getAbsolutePath() + "/" + name); //$NON-NLS-1$
		// Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException when the target
		// exists, so the target is removed first.
		if(destination.exists()) destination.delete();
		
		//Kopiowanie pliku bez zachowywania atrybutów (domyślnie w Java)
		try { Files.copy( report.toPath(), destination.toPath() ); }
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, Messages.getString("FileController.12"), //$NON-NLS-1$
					Messages.getString("FileController.13"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}
	
	/**
	 * Usuwa wszystkie pliki z katalogu z danymi
	 */
	public static void clearDataFile()
	{
		if(directory.exists())
		{
			// A subdirectory that is not empty cannot be deleted by File.delete, and the failure
			// is ignored.
			for(File file : directory.listFiles())
				file.delete();
		}
		else directory.mkdir();
	}
}
