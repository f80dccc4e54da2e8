package com.dalrivo.utils.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Default settings for configuring XSTREAM serializer.
 * Also contains global serialization / deserialization functions
 *
 */
public class ZXMLSerializer {
	private ZXMLSerializer() {
	};

	/**
	 * Serialize Object to XML file with default Xstream file
	 *
	 * @param pObject
	 * @param pPath   Path to XML file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void encodeToXMLFile(final Object pObject, final Path pPath)
			throws FileNotFoundException, IOException {
		ZXMLSerializer.encodeToXMLFile(new XStream(), pObject, pPath);
	}

	/**
	 * Serialize Object to XML file with the given XStream
	 *
	 * @param pXstream
	 * @param pObject
	 * @param pPath   Path to XML file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void encodeToXMLFile(final XStream pXstream, final Object pObject, final Path pPath)
			throws FileNotFoundException, IOException {
		// If Path parent folder doesn't exit, then create it
		if (pPath.getParent() != null && !Files.exists(pPath.getParent())) {
			Files.createDirectories(pPath.getParent());
		}

		try (BufferedWriter fos = Files.newBufferedWriter(pPath, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
			pXstream.toXML(pObject, fos);
		}
	}

	/**
	 * Unserialize Object from XML file with default Xstream file
	 *
	 * @param pPath
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Object decodeFromXMLFile(final Path pPath) throws FileNotFoundException, IOException {
		return ZXMLSerializer.decodeFromXMLFile(new XStream(), pPath);
	}

	public static Object decodeFromXMLFile(final InputStream pStream) throws FileNotFoundException, IOException {
		return ZXMLSerializer.decodeFromXMLFile(new XStream(), pStream);
	}

	/**
	 * Unserialize Object from XML file with the given XStream
	 *
	 * @param pXStream
	 * @param pPath
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Object decodeFromXMLFile(final XStream pXStream, final Path pPath)
			throws XStreamException, FileNotFoundException, IOException {
		return ZXMLSerializer.decodeFromXMLFile(pXStream, pPath, null);
	}

	public static Object decodeFromXMLFile(final XStream pXStream, final InputStream pStream)
			throws XStreamException, FileNotFoundException, IOException {
		return ZXMLSerializer.decodeFromXMLFile(pXStream, pStream, null);
	}

	/**
	 * Unserialize Object from XML file with the given XStream
	 *
	 * @param pXStream
	 * @param pPath
	 * @param pInto   Optional root object to fill
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Object decodeFromXMLFile(final XStream pXStream, final Path pPath, final Object pInto)
			throws XStreamException, FileNotFoundException, IOException {

		try (Reader fis = Files.newBufferedReader(pPath, StandardCharsets.UTF_8)) {
			if (pInto != null) {
				return pXStream.fromXML(fis, pInto);
			}
			return pXStream.fromXML(fis);
		}
	}

	public static Object decodeFromXMLFile(final XStream pXStream, final InputStream pStream, final Object pInto)
			throws XStreamException, FileNotFoundException, IOException {

		try ( Reader fis = new InputStreamReader(pStream, StandardCharsets.UTF_8)) {
			if (pInto != null) {
				return pXStream.fromXML(fis, pInto);
			}
			return pXStream.fromXML(fis);
		}
	}

}
