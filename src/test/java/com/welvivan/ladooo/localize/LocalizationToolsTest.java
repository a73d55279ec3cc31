package com.welvivan.ladooo.localize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The localisation tools run through their own entry points; they write under the working folder. */
public class LocalizationToolsTest {

	private static final File OUT = new File("C:/Users/user/Desktop/translations");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void cleanOutput() throws Exception {
		deleteTree(new File("C:"));
		OUT.mkdirs();
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteTree(c);
		f.delete();
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void stringsXmlBecomesCsvPerLanguage() throws Exception {
		File project = tmp.newFolder("project");
		write(new File(project, "res/values/strings.xml"), "<resources>"
				+ "<string name=\"hello\">Hello</string>"
				+ "<string-array name=\"days\"><item>Mon</item><item>Tue</item></string-array>"
				+ "<plurals name=\"offers\"><item quantity=\"one\">one offer</item></plurals>"
				+ "</resources>");
		write(new File(project, "res/values-hi/strings.xml"),
				"<resources><string name=\"hello\">Namaste</string></resources>");

		LocalizationTest.main(new String[] { "export", project.getPath() });

		assertEquals(List.of("KEY,default", "hello,Hello", "Array days,Mon", ",Tue", "one offer"),
				lines(new File(OUT, "values.csv")));
		assertEquals(List.of("KEY,hi", "hello,Namaste"), lines(new File(OUT, "values-hi.csv")));
	}

	@Test
	public void csvBecomesPropertiesXmlAndProperties() throws Exception {
		File csv = tmp.newFolder("csv");
		write(new File(csv, "values-hi.csv"), "KEY,hi\nhello,Namaste\nempty,\n//note\ntip,Pick the values, then save\n");
		write(new File(csv, "ignored.txt"), "KEY,xx\n");

		LocalizationTest.main(new String[] { "", csv.getPath() });

		File dir = new File(OUT, "app/src/main/res/example-platform");
		String xml = new String(Files.readAllBytes(new File(dir, "messages_hi.properties.xml").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(xml.contains("<entry key=\"hello\">Namaste</entry>"));
		assertTrue(xml.contains("TODO: string name=\"empty\""));
		Properties props = new Properties();
		props.load(Files.newInputStream(new File(dir, "messages_hi.properties").toPath()));
		assertEquals("Namaste", props.getProperty("hello"));
		assertEquals("Pick the values, then save", props.getProperty("tip"));
		assertEquals(2, props.size());
		assertEquals(1, dir.list().length / 2);
	}

	@Test
	public void propertiesBecomeXmlAndCsv() throws Exception {
		File project = tmp.newFolder("props");
		write(new File(project, "classes/messages.properties"), "hello=Hello\n");
		write(new File(project, "classes/messages_hi.properties"), "hello=Namaste\n");
		write(new File(project, "classes/other.properties"), "x=y\n");

		PropExport.explode(project.getPath());

		Properties xml = new Properties();
		xml.loadFromXML(Files.newInputStream(new File(OUT, "messages.properties.xml").toPath()));
		assertEquals("Hello", xml.getProperty("hello"));
		assertEquals(List.of("KEY,default", "hello,Hello"), lines(new File(OUT, "messages.properties.csv")));
		assertEquals(List.of("KEY,hi", "hello,Namaste"), lines(new File(OUT, "messages_hi.properties.csv")));
		assertEquals(4, OUT.list().length);
	}
}
