/*
 * Pairs an int with a label, also returned by toString, zero-padded below 10: 7 gives "07", 12
 * gives "12".
 */
package model;

public class ComboElement {
	private int value;
	private String label;
	
	public ComboElement(int _value) {
		value = _value;
		if (value < 10) label = "0"+value; //$NON-NLS-1$
		else label = ""+value; //$NON-NLS-1$
	}
	
	public int getValue() {
		return value;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String toString() {
		return label;
	}
}
