package model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Base of the records that FileController keeps in the day files under data/.
 */
public class CounterStruct implements Serializable {
	private static final long serialVersionUID = 1L;

	private LocalDateTime date;

	public LocalDateTime getDate() {
		return date;
	}

	public void setDate(LocalDateTime _date) {
		date = _date;
	}
}
