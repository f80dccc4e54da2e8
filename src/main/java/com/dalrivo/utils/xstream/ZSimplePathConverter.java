/*
 * Lets XStream turn XML text into java.nio Path values for Path and any subtype. A string that
 * Paths.get rejects is logged and yields null.
 */
package com.dalrivo.utils.xstream;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.dalrivo.utils.logger.ZLogger;
import com.dalrivo.utils.logger.ZLoggerFactory;

import java.nio.file.Path;
import java.nio.file.Paths;

public class ZSimplePathConverter extends AbstractSingleValueConverter {

	private static ZLogger logger = ZLoggerFactory.build(ZSimplePathConverter.class);

	// ----------------------
	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") final Class pClass) {
		return Path.class.isAssignableFrom(pClass);
	}

	@Override
	public Object fromString(final String pString) {
		Path path = null;
		try {
			path = Paths.get(pString);
		} catch (Exception ex) {
			logger.error("While converting path object from xml", ex);
		}
		// Failures are reported by this null rather than by an exception, so the target field is
		// left null.
		return path;
	}

}
