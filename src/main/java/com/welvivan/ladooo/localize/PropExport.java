/*
 * Converts the messages property files found in a project's classes folders into CSV translation
 * sheets. explode loads each such file as Properties and writes it out as a Properties XML file
 * through storeXmlPropertiesToFile. It then hands that XML file to xmlToCsvFile. xmlToCsvFile
 * opens the CSV writer in the shared static languageFile field, and the explode helpers append to
 * that writer, so they can only run after it has been set.
 */
package com.welvivan.ladooo.localize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PropExport {
	/**
	 * CSV writer for the file currently being converted; reassigned for each XML file.
	 */
	static PrintWriter languageFile;

	public static void explode(String projectPath) {
		File projectFolder = new File(projectPath, "");
		File[] projectFiles = projectFolder.listFiles();

		for (File proj_file : projectFiles) {
			// Only directories whose names start with "classes" are searched, and inside them only
			// files whose names contain "messages".
			if (proj_file.isDirectory()
					&& proj_file.getName().startsWith("classes")) {
				File[] classFiles = proj_file.listFiles();
				for (File class_file : classFiles) {
					if (class_file.getName().contains("messages")) {
						// The returned path is always the target name, because
						// storeXmlPropertiesToFile returns its filename argument whether or not
						// the write succeeded.
						String xml = storeXmlPropertiesToFile(
								loadTraditionalProperties(class_file
										.getAbsolutePath()),
								"C:/Users/user/Desktop/translations/"
										+ class_file.getName() + ".xml");
						xmlToCsvFile(new File(xml));
					}
				}
			}
		}
	}

	public static void xmlToCsvFile(File xmlFile) {

		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setNamespaceAware(true);
			// keep the parser from resolving external entities and DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(xmlFile);

			// The CSV path removes every match of the regex ".xml" (the dot matches any character)
			// and appends ".csv", so messages_in.properties.xml becomes
			// messages_in.properties.csv.
			OutputStream out = new FileOutputStream(xmlFile.getAbsolutePath()
					.replaceAll(".xml", "") + ".csv");
			out.write(new byte[] {});
			languageFile = new PrintWriter(
					new OutputStreamWriter(out));
			// A file name without an underscore is the default language. Otherwise the column name
			// is the text between the first underscore and the first dot, so
			// messages_in.properties.xml gives "in".
			if (!xmlFile.getName().contains("_")) {
				languageFile.println("KEY,default");
				System.out.println(xmlFile.getAbsolutePath() + " default");

			}

			else {
				System.out.println(xmlFile.getAbsolutePath());

				languageFile.println("KEY,"
						+ xmlFile
								.getName()
								.substring(xmlFile.getName().indexOf('_') + 1, xmlFile.getName().indexOf('.')));
			}

			// Properties XML stores each pair as an entry element with a key attribute, which is
			// what explodeString reads.
			explodeString(doc.getElementsByTagName("entry"));
			explodeStringArray(doc
					.getElementsByTagName("string-array"));
			explodePlurals(doc.getElementsByTagName("plurals"));

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		catch (SAXException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A missing or unreadable file only prints an error, so the caller gets an empty or partly
	 * filled Properties object instead of an exception.
	 */
	public static Properties loadTraditionalProperties(String filename) {
		Properties props = new Properties();
		try {
			FileInputStream fis = new FileInputStream(filename);
			props.load(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			System.err
					.println("Could not read properties from file " + filename);
		} catch (IOException e) {
			System.err
					.println("IOException encountered while reading from "
							+ filename);
		}
		return props;

	}

	public static String storeXmlPropertiesToFile(Properties p, String filename) {

		try {
			FileOutputStream fos = new FileOutputStream(filename);
			storeXmlProperties(p, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			System.err.println("ERROR writing to " + filename);
		} catch (IOException e) {
			System.err
					.println("ERROR trying to write XML properties to file "
							+ filename);
		}
		return filename;

	}

	public static void storeXmlProperties(Properties p, OutputStream os) {
		try {
			p.storeToXML(os, "This is easy!");
		} catch (IOException e) {
			System.err.println("ERROR trying to store properties in XML!");
		}

	}

	/**
	 * Writes one key,value line per entry, with the value text written as it is, without quoting.
	 */
	private static void explodeString(NodeList entryElements) {

		for (int i = 0; i < entryElements.getLength(); i++) {
			Element string = (Element) entryElements.item(i);
			languageFile.print(string.getAttribute("key") + ","
					+ string.getTextContent() + "\n");
		}

	}

	/**
	 * Each array starts a line with "Array <name>" and then writes ",item" plus a newline for
	 * every item. The first item therefore shares the name's line and each later item gets its own
	 * line, which is the layout PropImport reads back.
	 */
	private static void explodeStringArray(NodeList stringArrays) {

		for (int i = 0; i < stringArrays.getLength(); i++) {
			Element stringArray = (Element) stringArrays.item(i);
			NodeList items = stringArray.getElementsByTagName("item");
			languageFile.print("Array "
					+ stringArray.getAttribute("name"));

			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				languageFile.print("," + item.getTextContent()
						+ "\n");
			}
		}
		languageFile.close();

	}

	/**
	 * Writes the text of each plural item on its own line, with no key column.
	 */
	private static void explodePlurals(NodeList plurals) {

		for (int i = 0; i < plurals.getLength(); i++) {
			Element plural = (Element) plurals.item(i);
			NodeList items = plural.getElementsByTagName("item");

			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				languageFile.println(item.getTextContent());
			}
			languageFile.close();
		}

	}

}
