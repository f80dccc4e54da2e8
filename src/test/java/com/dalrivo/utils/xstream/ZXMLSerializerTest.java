/*
 * Tests ZXMLSerializer writing objects to XML files and reading them back, with a caller's XStream
 * and with its default one. The first test registers ZSimplePathConverter so that a Path field is
 * written as plain text, and allows the Document type. It then checks the file's content and reads
 * it back as a new object, from a stream, and into an existing object. The second test does the
 * same round trip for a list of strings.
 */
package com.dalrivo.utils.xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZXMLSerializerTest {

	/**
	 * A small target type with a String and a Path field, written and read by XStream through its
	 * fields.
	 */
	public static class Document {
		String name;
		Path path;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void objectIsWrittenWithPlainPathAndReadBack() throws Exception {
		XStream xstream = new XStream();
		xstream.registerConverter(new ZSimplePathConverter());
		// Allows Document under XStream's type permissions so that it can be read back.
		xstream.allowTypes(new Class[] { Document.class });
		Document doc = new Document();
		doc.name = "report";
		doc.path = Paths.get("/data/report.txt");
		// Its parent folders do not exist, so encoding must create them.
		Path file = tmp.getRoot().toPath().resolve("new/folder/doc.xml");

		ZXMLSerializer.encodeToXMLFile(xstream, doc, file);
		// The converter is expected to write the path as its plain text inside the path element.
		assertTrue(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).contains(">/data/report.txt</path>"));
		Document read = (Document) ZXMLSerializer.decodeFromXMLFile(xstream, file);
		assertEquals("report", read.name);
		assertEquals(doc.path, read.path);
		try (InputStream stream = Files.newInputStream(file)) {
			assertEquals(doc.path, ((Document) ZXMLSerializer.decodeFromXMLFile(xstream, stream)).path);
		}
		Document into = new Document();
		// The three-argument form fills and returns the given object instead of making a new one.
		assertSame(into, ZXMLSerializer.decodeFromXMLFile(xstream, file, into));
		assertEquals(doc.path, into.path);
	}

	@Test
	public void defaultXStreamReadsBackStandardTypes() throws Exception {
		// The é checks that a character beyond ASCII survives writing and reading the file.
		List<String> list = new ArrayList<>(Arrays.asList("caf\u00e9", "b"));
		Path file = tmp.getRoot().toPath().resolve("list.xml");
		ZXMLSerializer.encodeToXMLFile(list, file);
		assertEquals(list, ZXMLSerializer.decodeFromXMLFile(file));
		try (InputStream stream = Files.newInputStream(file)) {
			assertEquals(list, ZXMLSerializer.decodeFromXMLFile(stream));
		}
	}

}
