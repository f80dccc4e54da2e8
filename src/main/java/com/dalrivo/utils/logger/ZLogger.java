/*
 * Logging contract with six levels, from trace to fatal, each taking a message with an optional
 * Throwable; implementations are obtained through ZLoggerFactory.
 */
package com.dalrivo.utils.logger;

/**
 * Logger
 */
public interface ZLogger {

	void fatal(String pMsg);

	void fatal(String pMsg, Throwable pEx);

	void info(String pMsg);

	void info(String pMsg, Throwable pEx);

	void debug(String pMsg);

	void debug(String pMsg, Throwable pEx);

	void error(String pMsg);

	void error(String pMsg, Throwable pEx);

	void warn(String pMsg);

	void warn(String pMsg, Throwable pEx);

	void trace(String pMsg);

	void trace(String pMsg, Throwable pEx);

}
