/*
 * Checks FileController's storage through its static methods: records go to one file per day under
 * data, named by the record's date; ranges are read by whole days; a cut day file is left as it is
 * when a save meets it; and a report overwrites an existing copy. The tests share the data folder,
 * so each starts by clearing it.
 */
package controllers;

import static controllers.TableProcessorTest.at;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;

import model.CounterEntry;
import model.CounterProblem;

import org.junit.jupiter.api.Test;

class FileControllerTest {
	@Test
	void recordsGoToDayFilesAndAreReadByWholeDays() {
		FileController.clearDataFile();
		FileController.saveStruct(at(new CounterEntry(1, 1), "2020-03-04T10:00"));
		FileController.saveStruct(at(new CounterProblem(CounterProblem.BARRIER), "2020-03-04T23:00"));
		FileController.saveStruct(at(new CounterEntry(2, 2), "2020-03-06T08:00"));
		assertTrue(new File("data/20200304.exn").exists() && new File("data/20200306.exn").exists());
		// Both bounds fall mid-day, yet all three records are expected, as whole days from the 4th
		// to the 6th are read; the empty 5th gives none.
		assertEquals(3, FileController.getEntries(LocalDateTime.parse("2020-03-04T12:00"), LocalDateTime.parse("2020-03-06T07:00")).size());
		assertEquals(0, FileController.getEntries(LocalDateTime.parse("2020-03-05T00:00"), LocalDateTime.parse("2020-03-05T23:00")).size());
		FileController.clearDataFile();
		assertFalse(new File("data/20200304.exn").exists() || new File("data/20200306.exn").exists());
	}

	@Test
	void anUnreadableDayFileIsKeptAsItIs() throws Exception {
		FileController.clearDataFile();
		FileController.saveStruct(at(new CounterEntry(1, 1), "2020-03-04T10:00"));
		FileController.saveStruct(at(new CounterEntry(2, 2), "2020-03-04T11:00"));
		File day = new File("data/20200304.exn");
		// Cutting the file to half its length leaves it unreadable for the save that follows.
		byte[] cut = Arrays.copyOf(Files.readAllBytes(day.toPath()), (int) day.length() / 2);
		Files.write(day.toPath(), cut);
		// The save runs on its own thread, as the dialog it is expected to raise would hold this
		// one; join waits for it before the bytes are compared.
		Thread save = new Thread(() -> FileController.saveStruct(at(new CounterEntry(3, 3), "2020-03-04T12:00")));
		save.start();
		Ui.answer(Messages.getString("FileController.7"), "OK");
		save.join();
		assertArrayEquals(cut, Files.readAllBytes(day.toPath()));
		FileController.clearDataFile();
	}

	@Test
	void reportIsCopiedIntoTheChosenFolderUnderTheGivenName() throws Exception {
		File report = new File("report.pdf");
		Files.writeString(report.toPath(), "new");
		File target = new File("chosen/folder/My report.pdf");
		target.getParentFile().mkdirs();
		Files.writeString(target.toPath(), "old");
		FileController.saveReport(report, "chosen/folder", "My report.pdf");
		assertEquals("new", Files.readString(target.toPath()));
		report.delete();
	}
}
