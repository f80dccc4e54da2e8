package com.dalrivo.utils.logger;

public class ZLoggerFactory {
	// Private constructor to prevent instantiation
	private ZLoggerFactory() {
	}

	public static ZLogger build(final Class pClass) {
		ZLogger log = null;
		try {
			Class.forName("org.apache.log4j.Logger");
			log = new Log4JLogger(pClass);
		} catch (Exception ex) {
			// Fallback to default Logger when Log4J is not available
			log = new DefaultLogger();
		}
		return log;
	}

}
