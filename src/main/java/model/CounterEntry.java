package model;

/**
 * One reading of the barrel: the user and total counters at the record's date. Entries are
 * ordered by date.
 */
public class CounterEntry extends CounterStruct implements Comparable<CounterEntry> {
	private static final long serialVersionUID = 1L;

	private long user;
	private long total;

	public CounterEntry(long _user, long _total) {
		user = _user;
		total = _total;
	}

	public long getTotal() {
		return total;
	}

	@Override
	public int compareTo(CounterEntry other) {
		return getDate().compareTo(other.getDate());
	}
}
