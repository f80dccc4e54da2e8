/*
 * Starts a ZApplHelper for this class with preference creation allowed, then prints the configured
 * name and stored preferences. It counts runs in the "runs" preference and prints a formatted
 * welcome label. Finally it writes a two-item list to an XML file under the application folder,
 * prints what is read back, and calls exit.
 */
package com.dalrivo.example;

import com.dalrivo.utils.ZApplHelper;
import com.dalrivo.utils.xstream.ZXMLSerializer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small application using ZApplHelper; its preferences are kept in its classes folder.
 */
public class ExampleApplication {

	public static void main(String[] pArgs) throws Exception {
		ZApplHelper helper = new ZApplHelper(ExampleApplication.class, true);
		String name = helper.getConfig("application.name");
		// On the first run there is no "runs" preference, so the default "0" gives runs = 1; a
		// stored "4" gives 5.
		int runs = Integer.parseInt(helper.getPreference("runs", "0")) + 1;
		System.out.println("Application: " + name + ", preferences created now: " + helper.isPreferencesCreated());
		System.out.println("Preferred color: " + helper.getPreference("color"));

		helper.setRessourceBundle("labels", helper.getLocale());
		System.out.println(helper.getFormattedLabel("welcome", name, runs));
		helper.setPreference("runs", String.valueOf(runs));

		Path file = helper.getApplicationPath("data", "history.xml");
		List<String> history = new ArrayList<>(Arrays.asList(name, "run " + runs));
		ZXMLSerializer.encodeToXMLFile(history, file);
		System.out.println("Read back from " + file + ": " + ZXMLSerializer.decodeFromXMLFile(file));

		helper.exit();
	}

}
