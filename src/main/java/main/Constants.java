/*
 * Shared constants: process exit codes numbered as in sysexits.h, plus the program's name, version
 * and a language string.
 */
package main;

import controllers.Messages;

public interface Constants {
	//SYSEXIT return values
	//Like in sysexits.h
	public static final int EX_USAGE       =   64;
	public static final int EX_DATAERR     =   65;
	public static final int EX_NOINPUT     =   66;
	public static final int EX_NOUSER      =   67;
	public static final int EX_NOHOST      =   68;
	public static final int EX_UNAVAILABLE =   69;
	public static final int EX_SOFTWARE    =   70;
	public static final int EX_OSERR       =   71;
	public static final int EX_OSFILE      =   72;
	public static final int EX_CANTCREAT   =   73;
	public static final int EX_IOERR       =   74;
	public static final int EX_TEMPFAIL    =   75;
	public static final int EX_PROTOCOL    =   76;
	public static final int EX_NOPERM      =   77;
	public static final int EX_CONFIG      =   78;
	
	public static final String NAME = "Exon";
	public static final String VERSION = "v1.1";
	/**
	 * Unlike the other fields this is not a compile-time constant; it is looked up through
	 * Messages when the interface is first initialized.
	 */
	public static final String LANGUAGE = Messages.getString("Constants.2");
}
