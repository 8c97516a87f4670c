/*
 * Checks the static Settings store: rejected input leaves the earlier value in place, and the
 * generic getValue and setValue reach the same values as the typed accessors. Every test works on
 * the same shared store, so each sets the values it checks before reading them back.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class SettingsTest {
	@Test
	void emailMustBeValidOrEmpty() {
		Settings.setEmail("owner@example.com");
		assertThrows(IllegalArgumentException.class, () -> Settings.setEmail("owner@example"));
		// The empty string is accepted, but null is rejected even through the generic setter.
		assertThrows(IllegalArgumentException.class, () -> Settings.setValue(Settings.E_MAIL, null));
		assertEquals("owner@example.com", Settings.getEmail());
		Settings.setEmail("");
		assertEquals("", Settings.getEmail());
	}

	@Test
	void sensitivityStaysBetweenZeroAndThree() {
		Settings.setSensitivity(3);
		assertThrows(IllegalArgumentException.class, () -> Settings.setSensitivity(4));
		assertThrows(IllegalArgumentException.class, () -> Settings.setSensitivity(-1));
		assertEquals(3, Settings.getSensitivity());
	}

	@Test
	void countersCopyThroughGetValueAndSetValue() {
		// Three billion is above the int range, so the copy must keep the full long.
		Settings.setTotal(3_000_000_000L);
		Settings.setValue(Settings.USER_VALUE, Settings.getValue(Settings.TOTAL_VALUE));
		assertEquals(3_000_000_000L, Settings.getUser());
	}

	@Test
	void sendTimeAndLastSentDates() {
		Settings.setSendTime(LocalTime.of(18, 45));
		// Setting only the hour key keeps the earlier minutes: 18:45 becomes 7:45.
		Settings.setValue(Settings.SEND_AUTO_DAY_HOUR, 7);
		assertEquals(LocalTime.of(7, 45), Settings.getSendTime());
		Settings.setLastSendWeekReport(LocalDateTime.parse("2020-03-04T10:15:30.750"));
		// The .750 seconds are cut off, not rounded up.
		assertEquals(LocalDateTime.parse("2020-03-04T10:15:30"), Settings.getLastSentWeekReport());
		Settings.setLastSendDayReport(LocalDateTime.parse("1979-12-31T23:00"));
		assertNull(Settings.getLastSentDayReport());
		Settings.setLastSendDayReport(LocalDateTime.now());
	}
}
