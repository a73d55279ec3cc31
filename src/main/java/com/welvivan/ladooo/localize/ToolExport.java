/*
 * Exports Android string resources into CSV translation sheets, one sheet per values folder.
 * explode walks the project's res subfolder and parses each strings.xml found in a folder whose
 * name starts with "values". For each one it opens the shared languageFile writer for that
 * folder's CSV. The three explode helpers then append strings, string arrays and plurals, and the
 * writer is closed after all three. The rows use the same layout that PropImport.generateLang
 * reads.
 */
package com.welvivan.ladooo.localize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ToolExport {
	/**
	 * CSV writer for the current strings.xml; explode sets it before the helpers write to it.
	 */
	static PrintWriter languageFile;

	public static void explode(String projectPath) throws IOException,
			ParserConfigurationException, SAXException {

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setIgnoringElementContentWhitespace(true);
		dbFactory.setNamespaceAware(true);
		// keep the parser from resolving external entities and DTDs
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		File projectFolder = new File(projectPath, "res");
		File[] projectFiles = projectFolder.listFiles();

		for (File proj_file : projectFiles) {
			if (proj_file.isDirectory()
					&& proj_file.getName().startsWith("values")) {
				File[] resFiles = proj_file.listFiles();
				for (File res_file : resFiles) {
					if (res_file.getName().equals("strings.xml")) {
						Document doc = dBuilder.parse(res_file);

						OutputStream out = new FileOutputStream(
								"C:/Users/user/Desktop/translations/"
										+ proj_file.getName() + ".csv");
						out.write(new byte[] {});
						// Written as UTF-8 so that translated text outside ASCII is kept intact.
						languageFile = new PrintWriter(
								new OutputStreamWriter(out, "UTF-8"));
						// language name
						if (!proj_file.getName().contains("-")) {
							// A plain values folder is the default language; a qualified folder
							// such as values-in uses the text after the first hyphen, giving "in".
							languageFile.println("KEY,default");

						} else
							languageFile
									.println("KEY,"
											+ proj_file.getName().substring(
													proj_file.getName()
															.indexOf('-') + 1));

						explodeString(doc.getElementsByTagName("string"));
						explodeStringArray(doc
								.getElementsByTagName("string-array"));
						explodePlurals(doc.getElementsByTagName("plurals"));
						languageFile.close();

					}
				}
			}

		}

	}

	/**
	 * Android string elements carry their key in the name attribute; each one becomes a name,text
	 * line.
	 */
	private static void explodeString(NodeList strings) {

		for (int i = 0; i < strings.getLength(); i++) {
			Element string = (Element) strings.item(i);
			languageFile.print(string.getAttribute("name") + ","
					+ string.getTextContent() + "\n");
		}

	}

	/**
	 * Same row layout as PropExport: "Array <name>" followed by ",item" lines, with the first item
	 * on the name's line.
	 */
	private static void explodeStringArray(NodeList stringArrays) {

		for (int i = 0; i < stringArrays.getLength(); i++) {
			Element stringArray = (Element) stringArrays.item(i);
			NodeList items = stringArray.getElementsByTagName("item");
			languageFile.print("Array " + stringArray.getAttribute("name"));

			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				languageFile
						.print("," + item.getTextContent() + "\n");
			}
		}

	}

	/**
	 * Plural items are written one per line, with no key column.
	 */
	private static void explodePlurals(NodeList plurals) {

		for (int i = 0; i < plurals.getLength(); i++) {
			Element plural = (Element) plurals.item(i);
			NodeList items = plural.getElementsByTagName("item");

			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				languageFile.println(item.getTextContent());
			}
		}

	}

}
