/*
 * Implements ZLogger by handing each call to the Log4J Logger of the class given to the
 * constructor. Each method calls the Log4J method of the same level, with or without the
 * throwable, so the Log4J configuration decides the threshold and where output goes.
 */
package com.dalrivo.utils.logger;

import org.apache.log4j.Logger;

/**
 * Logger handing on to Log4J
 */
public class Log4JLogger implements ZLogger {

	/**
	 * Obtained once in the constructor; Log4J hands out the same Logger for the same class name.
	 */
	private final Logger logger;

	public Log4JLogger(Class pClass) {
		logger = Logger.getLogger(pClass);
	}

	@Override
	public void fatal(String pMsg) {
		logger.fatal(pMsg);
	}

	@Override
	public void fatal(String pMsg, Throwable pEx) {
		logger.fatal(pMsg, pEx);
	}

	@Override
	public void info(String pMsg) {
		logger.info(pMsg);
	}

	@Override
	public void info(String pMsg, Throwable pEx) {
		logger.info(pMsg, pEx);
	}

	@Override
	public void debug(String pMsg) {
		logger.debug(pMsg);
	}

	@Override
	public void debug(String pMsg, Throwable pEx) {
		logger.debug(pMsg, pEx);
	}

	@Override
	public void error(String pMsg) {
		logger.error(pMsg);
	}

	@Override
	public void error(String pMsg, Throwable pEx) {
		logger.error(pMsg, pEx);
	}

	@Override
	public void warn(String pMsg) {
		logger.warn(pMsg);
	}

	@Override
	public void warn(String pMsg, Throwable pEx) {
		logger.warn(pMsg, pEx);
	}

	@Override
	public void trace(String pMsg) {
		logger.trace(pMsg);
	}

	@Override
	public void trace(String pMsg, Throwable pEx) {
		logger.trace(pMsg, pEx);
	}

}
