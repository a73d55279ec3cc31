/*
 * Command-line switch between the two localization tools. The first argument chooses between
 * PropImport.run and ToolExport.explode, and the second names the folder passed to whichever one
 * runs.
 */
package com.welvivan.ladooo.localize;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class LocalizationTest {

	public static void main(String[] args) throws IOException, ParserConfigurationException, TransformerException {
		if("".equals(args[0]))
			PropImport.run(args[1]);
		else {
			try {
				ToolExport.explode(args[1]);
			} catch (Exception e) {
				System.err.println("Fail: "+e.getMessage());
			}
		}
	}

}
