package model;

/**
 * Simple logger, it logs problems in system.
 * In case of nasated problems, use breaks or syoout :)
 *
 */
public class Logger {
	//TODO Maybe log should have log levels
	//with log levels it can be specified
	//for example how much information in becoming
	//in console.
	private static boolean log = false;
	public static void log(String s) {
		if (log) {
			System.out.println("Logger: "+s); //$NON-NLS-1$
		}
	}
	
	//TODO Where programmaticaly lof feature
	//is used, it should be able to disable.
	//This solves in which scope (file, directory,
	//division, project..) Logger should be disabled.
	public static void setLog(boolean _log) {
		log = _log;
	}
}
