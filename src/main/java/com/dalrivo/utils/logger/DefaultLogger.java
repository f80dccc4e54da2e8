/*
 * Writes each log message as one line "[LEVEL] message" to the console, with the throwable's stack
 * trace after it on the same stream when one is given. Each one-argument method passes a null
 * throwable to its two-argument form. Each two-argument form calls log with its own stream and
 * level name.
 */
package com.dalrivo.utils.logger;

import java.io.PrintStream;

/**
 * Logger used when Log4J is not available: fatal, error and warn go to System.err, the others to
 * System.out
 */
public class DefaultLogger implements ZLogger {

	@Override
	public void fatal(String pMsg) {
		fatal(pMsg, null);
	}

	@Override
	public void fatal(String pMsg, Throwable pEx) {
		log(System.err, "FATAL", pMsg, pEx);
	}

	@Override
	public void info(String pMsg) {
		info(pMsg, null);
	}

	@Override
	public void info(String pMsg, Throwable pEx) {
		log(System.out, "INFO", pMsg, pEx);
	}

	@Override
	public void debug(String pMsg) {
		debug(pMsg, null);
	}

	@Override
	public void debug(String pMsg, Throwable pEx) {
		log(System.out, "DEBUG", pMsg, pEx);
	}

	@Override
	public void error(String pMsg) {
		error(pMsg, null);
	}

	@Override
	public void error(String pMsg, Throwable pEx) {
		log(System.err, "ERROR", pMsg, pEx);
	}

	@Override
	public void warn(String pMsg) {
		warn(pMsg, null);
	}

	@Override
	public void warn(String pMsg, Throwable pEx) {
		log(System.err, "WARN", pMsg, pEx);
	}

	@Override
	public void trace(String pMsg) {
		trace(pMsg, null);
	}

	@Override
	public void trace(String pMsg, Throwable pEx) {
		log(System.out, "TRACE", pMsg, pEx);
	}

	/**
	 * With a null pEx only the tagged line is printed; error("failed", ex) prints "[ERROR] failed"
	 * and then ex's stack trace to System.err. The stream is read from System at each call, so a
	 * System.setErr made earlier takes effect here.
	 */
	private void log(PrintStream pStream, String pLevel, String pMsg, Throwable pEx) {
		pStream.println("[" + pLevel + "] " + pMsg);
		if (pEx != null) {
			pEx.printStackTrace(pStream);
		}
	}

}
