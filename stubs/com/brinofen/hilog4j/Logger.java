package com.brinofen.hilog4j;

/** Stand-in for the host's logger: it writes to standard error. */
public class Logger {
	public boolean isInfoEnabled() { return true; }

	public void info(Object text) { System.err.println("INFO " + text); }

	public void error(Object text) { System.err.println("ERROR " + text); }
}
