package model;

/**
 * Enum type for report types.
 *
 */
public enum ReportType {
	/**
	 * Declaration order fixes ordinal() and values(); reordering changes both.
	 */
	DAY,
	WEEK,
	MONTH,
	PERIOD;
}
