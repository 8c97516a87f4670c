/*
 * Holds a problem code as a bit set: NONE is zero, while BARRIER, OVERFLOW and DISCONNECT are
 * separate bits that can be combined.
 */
package model;

public class CounterProblem extends CounterStruct {
	public static final int NONE       = 0;
	public static final int BARRIER    = 1;
	public static final int OVERFLOW   = 2;
	public static final int DISCONNECT = 4;
	
	private int problem;
	
	public CounterProblem(int _problem) {
		problem = _problem;
	}
	
	public int getProblem() {
		return problem;
	}
	
	public void setProblem(int _problem) {
		problem = _problem;
	}
	
	public boolean isBarrierProblem() {
		// Example: problem 6 (OVERFLOW|DISCONNECT) masked with BARRIER gives 0, so this returns
		// false.
		if ((problem&BARRIER)!=0) return true;
		return false;
	}
	
	public boolean isOverflowProblem() {
		if ((problem&OVERFLOW)!=0) return true;
		return false;
	}
	
	public boolean isDisconnectProblem() {
		if ((problem&DISCONNECT)!=0) return true;
		return false;
	}
}
