/*
 * Turns CSV translation sheets back into properties files. run creates the output resource folder
 * and calls generateLang for every .csv file in the given folder. generateLang reads the header
 * row for the language name, then turns each later row into a DOM of Properties XML entries,
 * comments and string arrays. save writes that DOM as a .properties.xml file, then reloads it to
 * store a plain .properties file as well. The builder field is created once per instance and
 * reused for every sheet.
 */
package com.welvivan.ladooo.localize;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PropImport {

	/**
	 * Target folder for generated files; run sets it before any generateLang call reaches save.
	 */
	private File outResDir;
	private PrintStream out;
	private DocumentBuilder builder = DocumentBuilderFactory.newInstance()
			.newDocumentBuilder();

	/**
	 * Constructor with print stream
	 * 
	 * @param out
	 * @throws ParserConfigurationException
	 */
	public PropImport(PrintStream out) throws ParserConfigurationException {
		this.out = out != null ? out : System.out;
	}

	/**
	 * Entry point; imports the CSV files of the given folder
	 * 
	 * @param args
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static void main(String[] args) throws IOException,
			ParserConfigurationException, TransformerException {
		if (args != null && args.length != 0) {
			PropImport.run(args[0]);
		} else
			System.out.println("File name is missed");

	}

	/**
	 * Generates property files from every CSV file in the given folder
	 * 
	 * @param csvFolder
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 */
	public static void run(String csvFolder) throws IOException,
			ParserConfigurationException, TransformerException {
		// A null or empty folder name only prints a message and generates nothing.
		if (csvFolder != null && !"".equals(csvFolder)) {
			File file = new File(csvFolder);
			PropImport languagePack = new PropImport(null);
			languagePack.outResDir = new File(
					"C:/Users/user/Desktop/translations/app/src/main/res/example-platform");
			languagePack.outResDir.mkdirs();

			File files[] = file.listFiles();

			for (File lang : files) {
				if (lang.getName().endsWith(".csv")) {
					languagePack.generateLang(lang.getAbsolutePath());
				}
			}
		} else
			System.out.println("File name is missed");

	}

	/**
	 * 
	 * @param langFilePath
	 * @throws IOException
	 * @throws TransformerException
	 */
	private void generateLang(String langFilePath) throws IOException,
			TransformerException {

		String line;
		Document doc = builder.newDocument();
		Element properties = doc.createElement("properties");
		doc.appendChild(properties);
		Element stringsArray = null;

		BufferedReader reader = new BufferedReader(new FileReader(langFilePath));
		// The header row has the form "KEY,<language>", and everything after the first comma
		// becomes the language name, so "KEY,in" gives "in".
		String langName = reader.readLine();
		int index = langName.indexOf(',');

		langName = langName.substring(index + 1);

		while ((line = reader.readLine()) != null) {

			// A limit of 2 splits only on the first comma, so commas inside a value stay part of
			// the value.
			String[] keyValue = line.split(",", 2);
			String key = keyValue[0].replaceAll("KEY", "");

			if (key.startsWith("/**")) {

				Comment comment = doc.createComment(key.substring(3,
						key.length() - 3));
				properties.appendChild(comment);

			} else if (key.startsWith("//")) {
				Comment comment = doc.createComment(key.substring(2));
				properties.appendChild(comment);
			} else if (key.startsWith("Array")) {

				stringsArray = doc.createElement("string-array");
				// substring(6) skips "Array " (five letters and a space), so "Array planets" names
				// the array "planets".
				stringsArray.setAttribute("name", key.substring(6));
				properties.appendChild(stringsArray);
				Element item = doc.createElement("item");
				item.setTextContent(keyValue[1]);
				stringsArray.appendChild(item);

			} else if ("".equals(key)) {
				// Continuation items attach to the array opened by the most recent Array row, so
				// they must come after one.
				Element item = doc.createElement("item");
				item.setTextContent(keyValue[1]);
				stringsArray.appendChild(item);

			}

			else if (key.indexOf("#") == -1) {

				String value = keyValue[1];

				if (value.length() <= 0) {
					addEmptyKeyValue(doc, properties, key);
				} else {

					Element entry = doc.createElement("entry");
					entry.setAttribute("key", key);
					entry.setTextContent(value);
					properties.appendChild(entry);
				}

			}
		}

		// Any "KEY" text left in the language name is removed before it is used to choose the file
		// name.
		save(doc, langName.replaceAll("KEY", ""));
		reader.close();
	}

	/**
	 * 
	 * @param doc
	 * @param properties
	 * @param key
	 */
	private static void addEmptyKeyValue(Document doc, Element properties,
			String key) {

		Comment comment = doc.createComment(String.format(
				" TODO: string name=\"%s\" ", key));
		properties.appendChild(comment);

	}

	/**
	 * 
	 * @param doc
	 * @param name
	 * @throws TransformerException
	 */
	private void save(Document doc, String name) throws TransformerException {

		String filename = "";
		// A language name of "default", null or empty gives messages.properties.xml. Any other
		// name has its commas removed and is placed after messages_, so "in" gives
		// messages_in.properties.xml.
		if ("default".equals(name) || name == null || "".equals(name)) {
			filename = "messages.properties.xml";
		} else {
			filename = "messages_" + name.replaceAll(",", "")
					+ ".properties.xml";
		}

		try {

			Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "2");
			// The properties DTD system id is written because Properties.loadFromXML, used just
			// below, requires that DOCTYPE declaration.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
					"http://java.sun.com/dtd/properties.dtd");

			transformer.transform(new DOMSource(doc), new StreamResult(new File(
					outResDir, filename)));

			// The XML just written is read back as Properties and stored again beside it, with
			// regex ".xml" matches removed from the name, so messages_in.properties.xml also
			// produces messages_in.properties.
			Properties xmlproperties = new Properties();

			xmlproperties.loadFromXML(new FileInputStream(outResDir + "/"
					+ filename));
			FileOutputStream fos = new FileOutputStream(outResDir + "/"
					+ filename.replaceAll(".xml", ""));
			xmlproperties.store(fos,
					"Testing import function for localization");
			fos.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
