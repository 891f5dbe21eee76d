/*
 * Checks that bug chart data posted as JSON is filled into compiled report templates and returned
 * as PDF or RTF. setUp compiles the templates into a temporary web root and builds one signed-in
 * request there, which every dispatch reuses. PDF output is checked through the text operators
 * that TestEnv.pdfText extracts.
 */
package com.lormeria.cbod.flex.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import testsupport.TestEnv;

/** C4：/manualBugReport.do、/manualBugReportSet.do 把前台的缺陷图表数据填入 ireport 模板，输出 PDF / Word (RTF)。项目 9303，用户 930030。 */
public class ManualBugReportActionTest {
	/**
	 * One request, signed in as user 930030 on project 9303 at the temporary root, shared by all
	 * tests.
	 */
	private static MockHttpServletRequest signedIn;
	/**
	 * Two chart rows, each with num, subNum, rate, series and subSeries.
	 */
	private static final String ROWS = "[{\"num\":5,\"subNum\":2,\"rate\":\"40%\",\"series\":\"Critical\",\"subSeries\":\"Open\"},"
			+ "{\"num\":3,\"subNum\":1,\"rate\":\"33%\",\"series\":\"Minor\",\"subSeries\":\"Open\"}]";

	@BeforeClass
	public static void setUp() throws Exception {
		TestEnv.start();
		File root = Files.createTempDirectory("c4root").toFile();
		TestEnv.compileReports(root);
		signedIn = TestEnv.atWebRoot(root, TestEnv.signedIn(9303, 930030, "u930030", 10));
	}

	@Test
	public void chartRowsAsPdfAndWord() throws Exception {
		// report_chart_type picks the template, and the same rows feed both the PDF and the Word
		// output.
		MockHttpServletResponse pdf = TestEnv.dispatch(new ManualBugReportAction(), "/manualBugReport", "oper=readPDF", signedIn,
				"report_chart_type", "3", "reportArrStr", ROWS, "arrList", "azb");
		assertEquals("%PDF", new String(pdf.getContentAsByteArray(), 0, 4));
		// NUL characters are stripped from the extracted text; the first row must appear as
		// Critical, Open, 5, 2, 40% in that order.
		assertTrue(TestEnv.pdfText(pdf.getContentAsByteArray()).replace("\0", "").contains("(Critical)Tj (Open)Tj (5)Tj (2)Tj (40%)Tj"));
		MockHttpServletResponse word = TestEnv.dispatch(new ManualBugReportAction(), "/manualBugReport", "oper=readWord", signedIn,
				"report_chart_type", "1", "reportArrStr", ROWS);
		String rtf = word.getContentAsString();
		assertTrue(rtf.startsWith("{\\rtf"));
		assertTrue(rtf.contains("Minor"));
	}

	@Test
	public void severalChartsInOneReport() throws Exception {
		// Each chart carries a name, a chart_type and chart_Data; the second chart has no rows,
		// but its name must still be printed.
		String charts = "[{\"name\":\"ByStatus\",\"chart_type\":4,\"chart_Data\":" + ROWS + "},{\"name\":\"BySeverity\",\"chart_type\":2,\"chart_Data\":[]}]";
		MockHttpServletResponse pdf = TestEnv.dispatch(new ManualBugReportSetAction(), "/manualBugReportSet", "oper=readPDF", signedIn,
				"reportArrStr", charts, "description", "firstzsecond");
		String text = TestEnv.pdfText(pdf.getContentAsByteArray()).replace("\0", "");
		assertTrue(text, text.contains("(ByStatus)Tj") && text.contains("(Minor)Tj") && text.contains("(BySeverity)Tj"));
		// The description text must appear after the last chart's name.
		assertTrue("the description block comes last", text.indexOf("(second)Tj") > text.indexOf("(BySeverity)Tj"));
	}

	@Test
	public void unknownChartTypeGivesNoReport() throws Exception {
		try {
			// Chart type 6 ends in an ArrayIndexOutOfBoundsException, which the test treats as the
			// expected outcome.
			TestEnv.dispatch(new ManualBugReportAction(), "/manualBugReport", "oper=readPDF", signedIn,
					"report_chart_type", "6", "reportArrStr", ROWS, "arrList", "");
		} catch (ArrayIndexOutOfBoundsException expected) {
			return; // chart types run 1 to 5
		}
		// Reached only when the dispatch returns normally.
		throw new AssertionError("chart type 6 has no template");
	}
}
