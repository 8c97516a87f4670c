/*
 * Report time resolutions; getLabel maps each to localized text fetched through Messages under its
 * own key.
 */
package model;

import controllers.Messages;

public enum ReportResolution {
	HOUR,
	DAY,
	MONTH,
	YEAR;
	
	public String getLabel() {
		// The switch covers all four constants, so this stays empty only for a constant added
		// without a case.
		String result = ""; //$NON-NLS-1$
		switch (this) {
		case HOUR:
			result = Messages.getString("ReportResolution.1"); //$NON-NLS-1$
			break;
		case DAY:
			result = Messages.getString("ReportResolution.2"); //$NON-NLS-1$
			break;
		case MONTH:
			result = Messages.getString("ReportResolution.3"); //$NON-NLS-1$
			break;
		case YEAR:
			result = Messages.getString("ReportResolution.4"); //$NON-NLS-1$
			break;
		}
		return result;
	}
	
}
