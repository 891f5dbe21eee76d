/*
 * Builds a JasperReports layout entirely in code for an automated test run report, compiles it,
 * and fills it into a JasperPrint. preview is the entry point: it adds three subreport paths to
 * the caller's parameter map and takes the requirement and case detail lists from the first
 * LogReportForm in the list. It then calls compile, which creates one design and passes it in turn
 * to title, pageHeader, columnHeader, detail and summary before compiling it. The detail and
 * summary bands declare fields that are read from each record of the bean list at fill time, while
 * the requirement and error-case tables are written from the two lists as fixed static text when
 * the design is built. Layout depends on the shared pageWidth, columnWidth and pageMargin fields,
 * and each band grows downward as rows are added, with each element's y taken from the band's
 * current height.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;

import it.businesslogic.ireport.chart.Dataset;
import it.businesslogic.ireport.chart.Pie3DChart;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignRectangle;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.json.JSONObject;

/**
 * Builds the English automated test report as a PDF-ready JasperPrint.
 */
public class AutoReportPDF_EN {

	private int pageWidth = 900;
	/**
	 * Starting page height only. detail raises the height of the built design when a requirement
	 * or error-case table is added, and this field stays unchanged.
	 */
	private int pageHeigth = 860;
	/**
	 * Width that every band lays its elements across. Most rows split it into halves, thirds or
	 * fifths with integer division, so some rows end a few units short of 800.
	 */
	private int columnWidth = 800;
	/**
	 * Instance initializers run in textual order, so both fields above are already set: (900 -
	 * 800) / 2 = 50. This value is used for both the left and the right margin, which centres the
	 * 800-wide column on the 900-wide page.
	 */
	private int pageMargin = (pageWidth - columnWidth) / 2;


	/**
	 * @return JasperDesign
	 */
	private JasperDesign getJasperReport() {

		// A fresh design is created on every call, so the fields and parameters that detail and
		// summary declare later start from an empty list each time.
		JasperDesign jasperDesign = new JasperDesign();
		jasperDesign.setName("statistics");
		jasperDesign.setPrintOrder(JRReport.PRINT_ORDER_VERTICAL);
		jasperDesign.setOrientation(JRReport.ORIENTATION_PORTRAIT);
		jasperDesign.setPageWidth(pageWidth);
		jasperDesign.setPageHeight(pageHeigth);
		jasperDesign.setColumnWidth(columnWidth);
		jasperDesign.setColumnSpacing(0);
		// Left margin 50 + column 800 + right margin 50 = 900, the full page width.
		jasperDesign.setLeftMargin(pageMargin);
		jasperDesign.setRightMargin(pageMargin);
		// Top and bottom margins are fixed at 60 and 30. The space left for bands is the page
		// height minus these 90.
		jasperDesign.setTopMargin(60);
		jasperDesign.setBottomMargin(30);
		// When the bean list gives no records, the fill produces a blank page instead of a
		// document with no pages.
		jasperDesign.setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_BLANK_PAGE);
        // The title does not start a page of its own.
		jasperDesign.setTitleNewPage(false);
        // The summary does not start a page of its own.
		jasperDesign.setSummaryNewPage(false);

		return jasperDesign;
	}


	/**
	 * @param jasperDesign
	 */
	private void title(JasperDesign jasperDesign) {

		JRDesignBand title = new JRDesignBand();
		// The title band is 50 tall. Its elements use y 0 to 32, which leaves empty space below
		// the lower rule.
		title.setHeight(50);

        // Line up top.
		JRDesignLine topTitleline = new JRDesignLine();
		// The top rule spans the whole column at y 0, the same y where the title text starts.
		topTitleline.setWidth(columnWidth);
		topTitleline.setHeight(1);
		topTitleline.setX(0);
		topTitleline.setY(0);
		title.addElement(topTitleline);

		// Topic
		JRDesignStaticText titleText = new JRDesignStaticText();
		titleText.setWidth(columnWidth);
		titleText.setHeight(30);
		titleText.setX(0);
		titleText.setY(0);
		titleText.setFontSize(18);
		titleText.setBold(true);
		// Fixed English heading. This is the only text in the title band and it uses no field.
		titleText.setText("Auto Test Report");
		titleText.setHorizontalAlignment((byte) 2);
		titleText.setVerticalAlignment((byte) 2);
		title.addElement(titleText);

        // Line up bottom.
		JRDesignLine bottomTitleline = new JRDesignLine();
		bottomTitleline.setWidth(columnWidth);
		bottomTitleline.setHeight(1);
		bottomTitleline.setX(0);
		// The lower rule sits at y 31, one unit below the 30-high title text, so the text lies
		// between the two rules.
		bottomTitleline.setY(31);
		title.addElement(bottomTitleline);

        // Set the title band of the report.
		jasperDesign.setTitle(title);
	}


	private void pageHeader(JasperDesign design) {


	}


	private void columnHeader(JasperDesign design) {
		
	}

	/**
	 * @param design
	 * @param reqDetailList
	 * @param caseDetailList
	 */
	private void detail(JasperDesign design, List<Object> reqDetailList, List<Object> caseDetailList) {

		// ascendingWidth is the x cursor across a row. Each element is placed at the cursor and
		// its width is then added, and setting the cursor back to 0 starts a new row.
		int ascendingWidth = 0;
		// Holds the step added to the band height for the first two rows. Later sections add their
		// steps inline.
		int ascendingHeigth = 0;


// 1 -----------------Base test information-----------------------------
		JRDesignBand detail = new JRDesignBand();
		// The band starts 35 tall. Each later section first raises the height and then places its
		// elements at height minus element height, so new content lands at the current bottom of
		// the band.
		detail.setHeight(35);
		// Project name
		JRDesignStaticText projectNameTextTitle = new JRDesignStaticText();
		projectNameTextTitle.setWidth(100);
		projectNameTextTitle.setHeight(30);
		projectNameTextTitle.setX(0);

		// y 5 leaves a 5-unit gap above the project name inside the band's first 35-unit slice.
		projectNameTextTitle.setY(5);
		projectNameTextTitle.setFontSize(15);
		projectNameTextTitle.setText("project name:");
		detail.addElement(projectNameTextTitle);

		// Declares a String field named projectName. At fill time the bean data source reads the
		// property of that name from each record, so the name must match a readable property on
		// the beans passed to preview.
		JRDesignField projectNameTextField = new JRDesignField();
		projectNameTextField.setValueClass(java.lang.String.class);
		projectNameTextField.setName("projectName");
		// addField reports failures such as a duplicate name as a JRException. Here the exception
		// is only printed and layout continues, so a failed declaration shows up later, when
		// compileReport meets an expression that uses the name.
		try {
			design.addField(projectNameTextField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression projectNameTextExpression = new JRDesignExpression();
		projectNameTextExpression.setValueClass(java.lang.String.class);
		// $F{name} refers to a declared field. The expression's value class is String to match the
		// field's class.
		projectNameTextExpression.setText("$F{projectName}");
		JRDesignTextField projectNameText = new JRDesignTextField();
		projectNameText.setWidth(200);
		projectNameText.setHeight(30);
		// The label covers x 0 to 100 and the value field covers x 100 to 300 on the same line.
		projectNameText.setX(100);
		projectNameText.setY(5);
		projectNameText.setFontSize(15);
		// The PDF font name, embedding flag and encoding only affect how this text is written in
		// PDF export. They are set on most elements that show record or list data and on few of
		// the fixed labels.
		projectNameText.setPdfFontName("STSong-Light");  
		projectNameText.setPdfEmbedded(true);
		projectNameText.setPdfEncoding("UniGB-UCS2-H");
		projectNameText.setExpression(projectNameTextExpression);
		detail.addElement(projectNameText);

		ascendingHeigth = 35;
		// Height 35 -> 70. The base-info header bar then sits at y 40, flush with the new bottom
		// of the band.
		detail.setHeight(detail.getHeight() + ascendingHeigth);

		// Base test information
		JRDesignRectangle baseRectangle = new JRDesignRectangle();
		baseRectangle.setWidth(columnWidth);
		baseRectangle.setHeight(30);
		baseRectangle.setX(0);
		// y = 70 - 30 = 40. Each element in this file takes its y from the band height this way,
		// so the order of setHeight and setY calls matters.
		baseRectangle.setY(detail.getHeight() - baseRectangle.getHeight());
		// Each section header bar uses this same fill colour and the full column width, with its
		// title text placed over the left part.
		baseRectangle.setBackcolor(new Color(180, 176, 235));
		detail.addElement(baseRectangle);

		JRDesignStaticText baseTitle = new JRDesignStaticText();
		baseTitle.setWidth(100);
		baseTitle.setHeight(30);
		baseTitle.setX(0);
		baseTitle.setY(detail.getHeight() - baseTitle.getHeight());
		baseTitle.setFontSize(15);
		baseTitle.setVerticalAlignment((byte) 2);
		baseTitle.setText("Run Base Info");
		detail.addElement(baseTitle);


		ascendingHeigth = 35;
		// 70 -> 105. The run name and run user row covers y 75 to 105.
		detail.setHeight(detail.getHeight() + ascendingHeigth);

		// Test name
		JRDesignStaticText runNameTitle = new JRDesignStaticText();
		runNameTitle.setWidth(90);
		runNameTitle.setHeight(30);
		runNameTitle.setX(ascendingWidth);
		runNameTitle.setY(detail.getHeight() - runNameTitle.getHeight());
		runNameTitle.setFontSize(15);
		runNameTitle.setVerticalAlignment((byte) 2);
		runNameTitle.setText("run name:");
		detail.addElement(runNameTitle);

		// The cursor jumps to 90, the label width, so the value field starts right after its
		// label.
		ascendingWidth = runNameTitle.getWidth();
		JRDesignField runNameField = new JRDesignField();
		runNameField.setValueClass(java.lang.String.class);
		runNameField.setName("runName");
		try {
			design.addField(runNameField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runNameExpression = new JRDesignExpression();
		runNameExpression.setValueClass(java.lang.String.class);
		runNameExpression.setText("$F{runName}");
		JRDesignTextField runNameTextField = new JRDesignTextField();
		// Half the column minus the label: 800 / 2 - 90 = 310. The label and value together fill x
		// 0 to 400.
		runNameTextField.setWidth(columnWidth / 2 - runNameTitle.getWidth());
		runNameTextField.setHeight(30);
		runNameTextField.setX(ascendingWidth);
		runNameTextField.setY(detail.getHeight() - runNameTextField.getHeight());
		runNameTextField.setFontSize(15);
		runNameTextField.setPdfFontName("STSong-Light");  
		runNameTextField.setPdfEmbedded(true);
		runNameTextField.setPdfEncoding("UniGB-UCS2-H");  
		runNameTextField.setVerticalAlignment((byte) 2);
		runNameTextField.setExpression(runNameExpression);
		detail.addElement(runNameTextField);

		// Cursor is now 400, the middle of the column, where the run user label begins.
		ascendingWidth += runNameTextField.getWidth();
		// Run user
		JRDesignStaticText runUserTitle = new JRDesignStaticText();
		runUserTitle.setWidth(90);
		runUserTitle.setHeight(30);
		runUserTitle.setX(ascendingWidth);
		runUserTitle.setY(detail.getHeight() - runUserTitle.getHeight());
		runUserTitle.setFontSize(15);
		runUserTitle.setVerticalAlignment((byte) 2);
		runUserTitle.setText("run parson:");
		detail.addElement(runUserTitle);

		// Cursor is now 490, just past the 90-wide user label.
		ascendingWidth += runUserTitle.getWidth();
		JRDesignField runUserField = new JRDesignField();
		runUserField.setValueClass(java.lang.String.class);
		runUserField.setName("runUserName");
		try {
			design.addField(runUserField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runUserExpression = new JRDesignExpression();
		runUserExpression.setValueClass(java.lang.String.class);
		runUserExpression.setText("$F{runUserName}");
		JRDesignTextField runUserTextField = new JRDesignTextField();
		// A quarter of the column minus its label: 800 / 4 - 90 = 110, ending at x 600. The last
		// 200 units of this row stay empty.
		runUserTextField.setWidth(columnWidth / 4 - runUserTitle.getWidth());
		runUserTextField.setHeight(30);
		runUserTextField.setX(ascendingWidth);
		runUserTextField.setY(detail.getHeight() - runUserTextField.getHeight());
		runUserTextField.setFontSize(15);
		runUserTextField.setPdfFontName("STSong-Light");  
		runUserTextField.setPdfEmbedded(true);
		runUserTextField.setPdfEncoding("UniGB-UCS2-H");
		runUserTextField.setVerticalAlignment((byte) 2);
		runUserTextField.setExpression(runUserExpression);
		detail.addElement(runUserTextField);

		// Line feed
		ascendingWidth = 0;
		// New row: the height goes 135 and the time row sits at y 105.
		detail.setHeight(detail.getHeight() + 30);

		// Start time
		JRDesignStaticText runTimeTitle = new JRDesignStaticText();
		runTimeTitle.setWidth(80);
		runTimeTitle.setHeight(30);
		runTimeTitle.setX(ascendingWidth);
		runTimeTitle.setY(detail.getHeight() - runTimeTitle.getHeight());
		runTimeTitle.setFontSize(15);
		runTimeTitle.setVerticalAlignment((byte) 2);
		runTimeTitle.setText("start time:");
		detail.addElement(runTimeTitle);

		// Cursor is now 80, the width of the start-time label.
		ascendingWidth += runTimeTitle.getWidth();
		JRDesignField runTimeField = new JRDesignField();
		runTimeField.setValueClass(java.lang.String.class);
		runTimeField.setName("reportstartTime");
		try {
			design.addField(runTimeField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runTimeExpression = new JRDesignExpression();
		runTimeExpression.setValueClass(java.lang.String.class);
		runTimeExpression.setText("$F{reportstartTime}");
		JRDesignTextField runTimeTextField = new JRDesignTextField();
		// 800 / 2 - 80 = 320, so start time fills x 0 to 400. The end-time pair mirrors it from x
		// 400 to 800.
		runTimeTextField.setWidth(columnWidth / 2 - runTimeTitle.getWidth());
		runTimeTextField.setHeight(30);
		runTimeTextField.setX(ascendingWidth);
		runTimeTextField.setY(detail.getHeight() - runTimeTextField.getHeight());
		runTimeTextField.setFontSize(15);
		runTimeTextField.setVerticalAlignment((byte) 2);
		runTimeTextField.setExpression(runTimeExpression);
		detail.addElement(runTimeTextField);

		// Cursor is now 400, where the end-time label begins.
		ascendingWidth += runTimeTextField.getWidth();
		// End time
		JRDesignStaticText endTimeTitle = new JRDesignStaticText();
		endTimeTitle.setWidth(80);
		endTimeTitle.setHeight(30);
		endTimeTitle.setX(ascendingWidth);
		endTimeTitle.setY(detail.getHeight() - endTimeTitle.getHeight());
		endTimeTitle.setFontSize(15);
		endTimeTitle.setVerticalAlignment((byte) 2);
		endTimeTitle.setText("end time:");
		detail.addElement(endTimeTitle);

		// Cursor is now 480, the start of the end-time value field.
		ascendingWidth += endTimeTitle.getWidth();
		JRDesignField endTimeField = new JRDesignField();
		endTimeField.setValueClass(java.lang.String.class);
		endTimeField.setName("reportendTime");
		try {
			design.addField(endTimeField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression endTimeExpression = new JRDesignExpression();
		endTimeExpression.setValueClass(java.lang.String.class);
		endTimeExpression.setText("$F{reportendTime}");
		JRDesignTextField endTimeTextField = new JRDesignTextField();
		// Same 320 width as the start time field, ending at x 480 + 320 = 800.
		endTimeTextField.setWidth(columnWidth / 2 - endTimeTitle.getWidth());
		endTimeTextField.setHeight(30);
		endTimeTextField.setX(ascendingWidth);
		endTimeTextField.setY(detail.getHeight() - endTimeTextField.getHeight());
		endTimeTextField.setFontSize(15);
		endTimeTextField.setVerticalAlignment((byte) 2);
		endTimeTextField.setExpression(endTimeExpression);
		detail.addElement(endTimeTextField);

// ---------------------Test result information--------------------------------------------

		// Line feed
		ascendingWidth = 0;
		// 135 -> 170. The results header bar then covers y 140 to 170.
		detail.setHeight(detail.getHeight() + 35);
		JRDesignRectangle runSummaryRectangle = new JRDesignRectangle();
		runSummaryRectangle.setWidth(columnWidth);
		runSummaryRectangle.setHeight(30);
		runSummaryRectangle.setX(0);
		runSummaryRectangle.setY(detail.getHeight() - runSummaryRectangle.getHeight());
		runSummaryRectangle.setBackcolor(new Color(180, 176, 235));
		detail.addElement(runSummaryRectangle);

		JRDesignStaticText runSummaryTitle = new JRDesignStaticText();
		runSummaryTitle.setWidth(150);
		runSummaryTitle.setHeight(30);
		runSummaryTitle.setX(0);
		runSummaryTitle.setY(detail.getHeight() - runSummaryTitle.getHeight());
		runSummaryTitle.setFontSize(15);
		runSummaryTitle.setVerticalAlignment((byte) 2);
		runSummaryTitle.setText("Run Results Info");
		detail.addElement(runSummaryTitle);

        // Increase the space.
		detail.setHeight(detail.getHeight() + 120);
		// The band is now 290 tall. This bordered box covers y 170 to 290, which holds the four
		// 30-high table rows placed below.
		JRDesignRectangle runSummaryDataRectangle = new JRDesignRectangle();
		runSummaryDataRectangle.setWidth(columnWidth);
		runSummaryDataRectangle.setHeight(120);
		runSummaryDataRectangle.setX(0);
		runSummaryDataRectangle.setY(detail.getHeight() - runSummaryDataRectangle.getHeight());
		detail.addElement(runSummaryDataRectangle);

		// Header row
		int dataRawHeight = 30;
		// dataRawNum counts the rows still to place, and Y = height - 30 * dataRawNum. The header
		// row gets 290 - 120 = 170. As the count drops by one per row, the component row gets 200,
		// the case row 230 and the requirement row 260.
		int dataRawNum = 4;
		int Y = detail.getHeight() - dataRawHeight * dataRawNum;
		// The empty top-left cell keeps the 150-wide label column lined up with the row labels
		// beneath it.
		JRDesignStaticText runSummaryDataBlank = new JRDesignStaticText();
		runSummaryDataBlank.setWidth(150);
		runSummaryDataBlank.setHeight(dataRawHeight);
		runSummaryDataBlank.setX(ascendingWidth);
		runSummaryDataBlank.setY(Y);
		runSummaryDataBlank.setFontSize(15);
		runSummaryDataBlank.setPdfFontName("STSong-Light");  
		runSummaryDataBlank.setPdfEmbedded(true);
		runSummaryDataBlank.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataBlank.setHorizontalAlignment((byte) 2);
		runSummaryDataBlank.setVerticalAlignment((byte) 2);
		runSummaryDataBlank.setText("");
		detail.addElement(runSummaryDataBlank);

		ascendingWidth += runSummaryDataBlank.getWidth();
		JRDesignStaticText runSummaryDataNum = new JRDesignStaticText();
		// Five equal columns share the space left after the 150-wide label column: (800 - 150) / 5
		// = 130. The columns start at 150, 280, 410, 540 and 670 and end at 800.
		runSummaryDataNum.setWidth((columnWidth - runSummaryDataBlank.getWidth()) / 5);
		runSummaryDataNum.setHeight(dataRawHeight);
		runSummaryDataNum.setX(ascendingWidth);
		runSummaryDataNum.setY(Y);
		runSummaryDataNum.setFontSize(15);
		runSummaryDataNum.setVerticalAlignment((byte) 2);
		runSummaryDataNum.setText("Total");
		detail.addElement(runSummaryDataNum);

		ascendingWidth += runSummaryDataNum.getWidth();
		JRDesignStaticText runSummaryDataSuccessNum = new JRDesignStaticText();
		runSummaryDataSuccessNum.setWidth((columnWidth - runSummaryDataBlank.getWidth()) / 5);
		runSummaryDataSuccessNum.setHeight(dataRawHeight);
		runSummaryDataSuccessNum.setX(ascendingWidth);
		runSummaryDataSuccessNum.setY(Y);
		runSummaryDataSuccessNum.setFontSize(15);
		runSummaryDataSuccessNum.setVerticalAlignment((byte) 2);
		runSummaryDataSuccessNum.setText("Success");
		detail.addElement(runSummaryDataSuccessNum);

		ascendingWidth += runSummaryDataSuccessNum.getWidth();
		JRDesignStaticText runSummaryDataFailedNum = new JRDesignStaticText();
		runSummaryDataFailedNum.setWidth((columnWidth - runSummaryDataBlank.getWidth()) / 5);
		runSummaryDataFailedNum.setHeight(dataRawHeight);
		runSummaryDataFailedNum.setX(ascendingWidth);
		runSummaryDataFailedNum.setY(Y);
		runSummaryDataFailedNum.setFontSize(15);
		runSummaryDataFailedNum.setVerticalAlignment((byte) 2);
		runSummaryDataFailedNum.setText("Failed");
		detail.addElement(runSummaryDataFailedNum);

		ascendingWidth += runSummaryDataFailedNum.getWidth();
		JRDesignStaticText runSummaryDataNoRunNum = new JRDesignStaticText();
		runSummaryDataNoRunNum.setWidth((columnWidth - runSummaryDataBlank.getWidth()) / 5);
		runSummaryDataNoRunNum.setHeight(dataRawHeight);
		runSummaryDataNoRunNum.setX(ascendingWidth);
		runSummaryDataNoRunNum.setY(Y);
		runSummaryDataNoRunNum.setFontSize(15);
		runSummaryDataNoRunNum.setVerticalAlignment((byte) 2);
		runSummaryDataNoRunNum.setText("Not Run");
		detail.addElement(runSummaryDataNoRunNum);

		ascendingWidth += runSummaryDataNoRunNum.getWidth();
		JRDesignStaticText runSummaryDataSuccessRate = new JRDesignStaticText();
		runSummaryDataSuccessRate.setWidth((columnWidth - runSummaryDataBlank.getWidth()) / 5);
		runSummaryDataSuccessRate.setHeight(dataRawHeight);
		runSummaryDataSuccessRate.setX(ascendingWidth);
		runSummaryDataSuccessRate.setY(Y);
		runSummaryDataSuccessRate.setFontSize(15);
		runSummaryDataSuccessRate.setVerticalAlignment((byte) 2);
		runSummaryDataSuccessRate.setText("Success Rate");
		detail.addElement(runSummaryDataSuccessRate);

		// Component row
		ascendingWidth = 0;
		// Component row: the count drops to 3, so Y = 290 - 90 = 200.
		dataRawNum--;
		Y = detail.getHeight() - dataRawHeight * dataRawNum;
		JRDesignStaticText runSummaryDataCom = new JRDesignStaticText();
		runSummaryDataCom.setWidth(150);
		runSummaryDataCom.setHeight(dataRawHeight);
		runSummaryDataCom.setX(ascendingWidth);
		runSummaryDataCom.setY(Y);
		runSummaryDataCom.setFontSize(15);
		runSummaryDataCom.setHorizontalAlignment((byte) 2);
		runSummaryDataCom.setVerticalAlignment((byte) 2);
		runSummaryDataCom.setText("component");
		detail.addElement(runSummaryDataCom);

		ascendingWidth += runSummaryDataCom.getWidth();
		JRDesignField runSummaryDataComNumField = new JRDesignField();
		// Counts are Integer fields, so the matching bean properties must give Integer values. The
		// rate column at the end of the row uses a String field instead.
		runSummaryDataComNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataComNumField.setName("dembycomtotal");
		try {
			design.addField(runSummaryDataComNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComNumExp = new JRDesignExpression();
		runSumDataComNumExp.setValueClass(java.lang.Integer.class);
		runSumDataComNumExp.setText("$F{dembycomtotal}");
		JRDesignTextField runSummaryDataComNum = new JRDesignTextField();
		// Same 130 width as the header columns, because this label is also 150 wide. The columns
		// stay lined up only while the label widths in all four rows match.
		runSummaryDataComNum.setWidth((columnWidth - runSummaryDataCom.getWidth()) / 5);
		runSummaryDataComNum.setHeight(dataRawHeight);
		runSummaryDataComNum.setX(ascendingWidth);
		runSummaryDataComNum.setY(Y);
		runSummaryDataComNum.setFontSize(15);
		runSummaryDataComNum.setPdfFontName("STSong-Light");  
		runSummaryDataComNum.setPdfEmbedded(true);
		runSummaryDataComNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataComNum.setVerticalAlignment((byte) 2);
		runSummaryDataComNum.setExpression(runSumDataComNumExp);
		detail.addElement(runSummaryDataComNum);

		ascendingWidth += runSummaryDataComNum.getWidth();
		JRDesignField runSumDataComSucNumField = new JRDesignField();
		runSumDataComSucNumField.setValueClass(java.lang.Integer.class);
		runSumDataComSucNumField.setName("comSuccess");
		try {
			design.addField(runSumDataComSucNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComSucNumExp = new JRDesignExpression();
		runSumDataComSucNumExp.setValueClass(java.lang.Integer.class);
		runSumDataComSucNumExp.setText("$F{comSuccess}");
		JRDesignTextField runSummaryDataComSuccessNum = new JRDesignTextField();
		runSummaryDataComSuccessNum.setWidth((columnWidth - runSummaryDataCom.getWidth()) / 5);
		runSummaryDataComSuccessNum.setHeight(dataRawHeight);
		runSummaryDataComSuccessNum.setX(ascendingWidth);
		runSummaryDataComSuccessNum.setY(Y);
		runSummaryDataComSuccessNum.setFontSize(15);
		runSummaryDataComSuccessNum.setPdfFontName("STSong-Light");  
		runSummaryDataComSuccessNum.setPdfEmbedded(true);
		runSummaryDataComSuccessNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataComSuccessNum.setVerticalAlignment((byte) 2);
		runSummaryDataComSuccessNum.setExpression(runSumDataComSucNumExp);
		detail.addElement(runSummaryDataComSuccessNum);

		ascendingWidth += runSummaryDataComSuccessNum.getWidth();
		JRDesignField runSumDataComFaildNumField = new JRDesignField();
		runSumDataComFaildNumField.setValueClass(java.lang.Integer.class);
		runSumDataComFaildNumField.setName("comFail");
		try {
			design.addField(runSumDataComFaildNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComFaildNumExp = new JRDesignExpression();
		runSumDataComFaildNumExp.setValueClass(java.lang.Integer.class);
		runSumDataComFaildNumExp.setText("$F{comFail}");
		JRDesignTextField runSummaryDataComFailedNum = new JRDesignTextField();
		runSummaryDataComFailedNum.setWidth((columnWidth - runSummaryDataCom.getWidth()) / 5);
		runSummaryDataComFailedNum.setHeight(dataRawHeight);
		runSummaryDataComFailedNum.setX(ascendingWidth);
		runSummaryDataComFailedNum.setY(Y);
		runSummaryDataComFailedNum.setFontSize(15);
		runSummaryDataComFailedNum.setPdfFontName("STSong-Light");  
		runSummaryDataComFailedNum.setPdfEmbedded(true);
		runSummaryDataComFailedNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataComFailedNum.setVerticalAlignment((byte) 2);
		runSummaryDataComFailedNum.setExpression(runSumDataComFaildNumExp);
		detail.addElement(runSummaryDataComFailedNum);

		ascendingWidth += runSummaryDataComFailedNum.getWidth();
		JRDesignField runSumDataComNoNumField = new JRDesignField();
		runSumDataComNoNumField.setValueClass(java.lang.Integer.class);
		runSumDataComNoNumField.setName("comRead");
		try {
			design.addField(runSumDataComNoNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComNoNumExp = new JRDesignExpression();
		runSumDataComNoNumExp.setValueClass(java.lang.Integer.class);
		runSumDataComNoNumExp.setText("$F{comRead}");
		JRDesignTextField runSummaryDataComNoRunNum = new JRDesignTextField();
		runSummaryDataComNoRunNum.setWidth((columnWidth - runSummaryDataCom.getWidth()) / 5);
		runSummaryDataComNoRunNum.setHeight(dataRawHeight);
		runSummaryDataComNoRunNum.setX(ascendingWidth);
		runSummaryDataComNoRunNum.setY(Y);
		runSummaryDataComNoRunNum.setFontSize(15);
		runSummaryDataComNoRunNum.setPdfFontName("STSong-Light");  
		runSummaryDataComNoRunNum.setPdfEmbedded(true);
		runSummaryDataComNoRunNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataComNoRunNum.setVerticalAlignment((byte) 2);
		runSummaryDataComNoRunNum.setExpression(runSumDataComNoNumExp);
		detail.addElement(runSummaryDataComNoRunNum);

		ascendingWidth += runSummaryDataComNoRunNum.getWidth();
		JRDesignField runSumDataComSucRateField = new JRDesignField();
		runSumDataComSucRateField.setValueClass(java.lang.String.class);
		// The rate is declared as a String, so it is printed exactly as the bean supplies it, with
		// no number formatting applied here.
		runSumDataComSucRateField.setName("comRate");
		try {
			design.addField(runSumDataComSucRateField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComSucRateExp = new JRDesignExpression();
		runSumDataComSucRateExp.setValueClass(java.lang.String.class);
		runSumDataComSucRateExp.setText("$F{comRate}");
		JRDesignTextField runSummaryDataComSuccessRate = new JRDesignTextField();
		runSummaryDataComSuccessRate.setWidth((columnWidth - runSummaryDataCom.getWidth()) / 5);
		runSummaryDataComSuccessRate.setHeight(dataRawHeight);
		runSummaryDataComSuccessRate.setX(ascendingWidth);
		runSummaryDataComSuccessRate.setY(Y);
		runSummaryDataComSuccessRate.setFontSize(15);
		runSummaryDataComSuccessRate.setPdfFontName("STSong-Light");  
		runSummaryDataComSuccessRate.setPdfEmbedded(true);
		runSummaryDataComSuccessRate.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataComSuccessRate.setVerticalAlignment((byte) 2);
		runSummaryDataComSuccessRate.setExpression(runSumDataComSucRateExp);
		detail.addElement(runSummaryDataComSuccessRate);

		// Case row
		ascendingWidth = 0;
		// Case row: the count drops to 2, so Y = 290 - 60 = 230.
		dataRawNum--;
		Y = detail.getHeight() - dataRawHeight * dataRawNum;
		JRDesignStaticText runSummaryDataCase = new JRDesignStaticText();
		runSummaryDataCase.setWidth(150);
		runSummaryDataCase.setHeight(dataRawHeight);
		runSummaryDataCase.setX(ascendingWidth);
		runSummaryDataCase.setY(Y);
		runSummaryDataCase.setFontSize(15);
		runSummaryDataCase.setHorizontalAlignment((byte) 2);
		runSummaryDataCase.setVerticalAlignment((byte) 2);
		runSummaryDataCase.setText("case");
		detail.addElement(runSummaryDataCase);

		ascendingWidth += runSummaryDataCase.getWidth();
		JRDesignField runSumDataCaseRunNumField = new JRDesignField();
		runSumDataCaseRunNumField.setValueClass(java.lang.Integer.class);
		runSumDataCaseRunNumField.setName("dembycasetotal");
		try {
			design.addField(runSumDataCaseRunNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataCaseNumExp = new JRDesignExpression();
		runSumDataCaseNumExp.setValueClass(java.lang.Integer.class);
		runSumDataCaseNumExp.setText("$F{dembycasetotal}");
		JRDesignTextField runSummaryDataCaseNum = new JRDesignTextField();
		runSummaryDataCaseNum.setWidth((columnWidth - runSummaryDataCase.getWidth()) / 5);
		runSummaryDataCaseNum.setHeight(dataRawHeight);
		runSummaryDataCaseNum.setX(ascendingWidth);
		runSummaryDataCaseNum.setY(Y);
		runSummaryDataCaseNum.setFontSize(15);
		runSummaryDataCaseNum.setPdfFontName("STSong-Light");  
		runSummaryDataCaseNum.setPdfEmbedded(true);
		runSummaryDataCaseNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataCaseNum.setVerticalAlignment((byte) 2);
		runSummaryDataCaseNum.setExpression(runSumDataCaseNumExp);
		detail.addElement(runSummaryDataCaseNum);

		ascendingWidth += runSummaryDataCaseNum.getWidth();
		JRDesignField runSummaryDataCaseSucNumField = new JRDesignField();
		runSummaryDataCaseSucNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataCaseSucNumField.setName("caseSuccess");
		try {
			design.addField(runSummaryDataCaseSucNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseSucNumExp = new JRDesignExpression();
		runSummaryDataCaseSucNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataCaseSucNumExp.setText("$F{caseSuccess}");
		JRDesignTextField runSummaryDataCaseSuccessNum = new JRDesignTextField();
		runSummaryDataCaseSuccessNum.setWidth((columnWidth - runSummaryDataCase.getWidth()) / 5);
		runSummaryDataCaseSuccessNum.setHeight(dataRawHeight);
		runSummaryDataCaseSuccessNum.setX(ascendingWidth);
		runSummaryDataCaseSuccessNum.setY(Y);
		runSummaryDataCaseSuccessNum.setFontSize(15);
		runSummaryDataCaseSuccessNum.setPdfFontName("STSong-Light");  
		runSummaryDataCaseSuccessNum.setPdfEmbedded(true);
		runSummaryDataCaseSuccessNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataCaseSuccessNum.setVerticalAlignment((byte) 2);
		runSummaryDataCaseSuccessNum.setExpression(runSummaryDataCaseSucNumExp);
		detail.addElement(runSummaryDataCaseSuccessNum);

		ascendingWidth += runSummaryDataCaseSuccessNum.getWidth();
		JRDesignField runSummaryDataCaseFaildNumField = new JRDesignField();
		runSummaryDataCaseFaildNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataCaseFaildNumField.setName("caseFail");
		try {
			design.addField(runSummaryDataCaseFaildNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseFaildNumExp = new JRDesignExpression();
		runSummaryDataCaseFaildNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataCaseFaildNumExp.setText("$F{caseFail}");
		JRDesignTextField runSummaryDataCaseFailedNum = new JRDesignTextField();
		runSummaryDataCaseFailedNum.setWidth((columnWidth - runSummaryDataCase.getWidth()) / 5);
		runSummaryDataCaseFailedNum.setHeight(dataRawHeight);
		runSummaryDataCaseFailedNum.setX(ascendingWidth);
		runSummaryDataCaseFailedNum.setY(Y);
		runSummaryDataCaseFailedNum.setFontSize(15);
		runSummaryDataCaseFailedNum.setPdfFontName("STSong-Light");  
		runSummaryDataCaseFailedNum.setPdfEmbedded(true);
		runSummaryDataCaseFailedNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataCaseFailedNum.setVerticalAlignment((byte) 2);
		runSummaryDataCaseFailedNum.setExpression(runSummaryDataCaseFaildNumExp);
		detail.addElement(runSummaryDataCaseFailedNum);

		ascendingWidth += runSummaryDataCaseFailedNum.getWidth();
		JRDesignField runSummaryDataCaseNoRunNumField = new JRDesignField();
		runSummaryDataCaseNoRunNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataCaseNoRunNumField.setName("caseRead");
		try {
			design.addField(runSummaryDataCaseNoRunNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseNoRunNumExp = new JRDesignExpression();
		runSummaryDataCaseNoRunNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataCaseNoRunNumExp.setText("$F{caseRead}");
		JRDesignTextField runSummaryDataCaseNoRunNum = new JRDesignTextField();
		runSummaryDataCaseNoRunNum.setWidth((columnWidth - runSummaryDataCase.getWidth()) / 5);
		runSummaryDataCaseNoRunNum.setHeight(dataRawHeight);
		runSummaryDataCaseNoRunNum.setX(ascendingWidth);
		runSummaryDataCaseNoRunNum.setY(Y);
		runSummaryDataCaseNoRunNum.setFontSize(15);
		runSummaryDataCaseNoRunNum.setPdfFontName("STSong-Light");  
		runSummaryDataCaseNoRunNum.setPdfEmbedded(true);
		runSummaryDataCaseNoRunNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataCaseNoRunNum.setVerticalAlignment((byte) 2);
		runSummaryDataCaseNoRunNum.setExpression(runSummaryDataCaseNoRunNumExp);
		detail.addElement(runSummaryDataCaseNoRunNum);

		ascendingWidth += runSummaryDataCaseNoRunNum.getWidth();
		JRDesignField runSummaryDataCaseSucRateField = new JRDesignField();
		runSummaryDataCaseSucRateField.setValueClass(java.lang.String.class);
		runSummaryDataCaseSucRateField.setName("caseRate");
		try {
			design.addField(runSummaryDataCaseSucRateField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseSucRateExp = new JRDesignExpression();
		runSummaryDataCaseSucRateExp.setValueClass(java.lang.String.class);
		runSummaryDataCaseSucRateExp.setText("$F{caseRate}");
		JRDesignTextField runSummaryDataCaseSuccessRate = new JRDesignTextField();
		runSummaryDataCaseSuccessRate.setWidth((columnWidth - runSummaryDataCase.getWidth()) / 5);
		runSummaryDataCaseSuccessRate.setHeight(dataRawHeight);
		runSummaryDataCaseSuccessRate.setX(ascendingWidth);
		runSummaryDataCaseSuccessRate.setY(Y);
		runSummaryDataCaseSuccessRate.setFontSize(15);
		runSummaryDataCaseSuccessRate.setPdfFontName("STSong-Light");  
		runSummaryDataCaseSuccessRate.setPdfEmbedded(true);
		runSummaryDataCaseSuccessRate.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataCaseSuccessRate.setVerticalAlignment((byte) 2);
		runSummaryDataCaseSuccessRate.setExpression(runSummaryDataCaseSucRateExp);
		detail.addElement(runSummaryDataCaseSuccessRate);

		// Requirement row
		ascendingWidth = 0;
		// Requirement row: the count drops to 1, so Y = 290 - 30 = 260, the last 30 units of the
		// box.
		dataRawNum--;
		Y = detail.getHeight() - dataRawHeight * dataRawNum;
		JRDesignStaticText runSummaryDataReq = new JRDesignStaticText();
		runSummaryDataReq.setWidth(150);
		runSummaryDataReq.setHeight(dataRawHeight);
		runSummaryDataReq.setX(ascendingWidth);
		runSummaryDataReq.setY(Y);
		runSummaryDataReq.setFontSize(15);
		runSummaryDataReq.setHorizontalAlignment((byte) 2);
		runSummaryDataReq.setVerticalAlignment((byte) 2);
		runSummaryDataReq.setText("requirement");
		detail.addElement(runSummaryDataReq);

		ascendingWidth += runSummaryDataReq.getWidth();
		JRDesignField runSummaryDataReqNumField = new JRDesignField();
		runSummaryDataReqNumField.setValueClass(java.lang.Integer.class);
		// dembyRuntotal is declared once here. The first value field of the coverage table further
		// down reads it again.
		runSummaryDataReqNumField.setName("dembyRuntotal");
		try {
			design.addField(runSummaryDataReqNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqNumExp = new JRDesignExpression();
		runSummaryDataReqNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataReqNumExp.setText("$F{dembyRuntotal}");
		JRDesignTextField runSummaryDataReqNum = new JRDesignTextField();
		runSummaryDataReqNum.setWidth((columnWidth - runSummaryDataReq.getWidth()) / 5);
		runSummaryDataReqNum.setHeight(dataRawHeight);
		runSummaryDataReqNum.setX(ascendingWidth);
		runSummaryDataReqNum.setY(Y);
		runSummaryDataReqNum.setFontSize(15);
		runSummaryDataReqNum.setPdfFontName("STSong-Light");  
		runSummaryDataReqNum.setPdfEmbedded(true);
		runSummaryDataReqNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataReqNum.setVerticalAlignment((byte) 2);
		runSummaryDataReqNum.setExpression(runSummaryDataReqNumExp);
		detail.addElement(runSummaryDataReqNum);

		ascendingWidth += runSummaryDataReqNum.getWidth();
		JRDesignField runSummaryDataReqSucNumField = new JRDesignField();
		runSummaryDataReqSucNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataReqSucNumField.setName("demSuccess");
		try {
			design.addField(runSummaryDataReqSucNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqSucNumExp = new JRDesignExpression();
		runSummaryDataReqSucNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataReqSucNumExp.setText("$F{demSuccess}");
		JRDesignTextField runSummaryDataReqSuccessNum = new JRDesignTextField();
		runSummaryDataReqSuccessNum.setWidth((columnWidth - runSummaryDataReq.getWidth()) / 5);
		runSummaryDataReqSuccessNum.setHeight(dataRawHeight);
		runSummaryDataReqSuccessNum.setX(ascendingWidth);
		runSummaryDataReqSuccessNum.setY(Y);
		runSummaryDataReqSuccessNum.setFontSize(15);
		runSummaryDataReqSuccessNum.setPdfFontName("STSong-Light");  
		runSummaryDataReqSuccessNum.setPdfEmbedded(true);
		runSummaryDataReqSuccessNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataReqSuccessNum.setVerticalAlignment((byte) 2);
		runSummaryDataReqSuccessNum.setExpression(runSummaryDataReqSucNumExp);
		detail.addElement(runSummaryDataReqSuccessNum);

		ascendingWidth += runSummaryDataReqSuccessNum.getWidth();
		JRDesignField runSummaryDataReqFailedNumField = new JRDesignField();
		runSummaryDataReqFailedNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataReqFailedNumField.setName("demFail");
		try {
			design.addField(runSummaryDataReqFailedNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqFailedNumExp = new JRDesignExpression();
		runSummaryDataReqFailedNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataReqFailedNumExp.setText("$F{demFail}");
		JRDesignTextField runSummaryDataReqFailedNum = new JRDesignTextField();
		runSummaryDataReqFailedNum.setWidth((columnWidth - runSummaryDataReq.getWidth()) / 5);
		runSummaryDataReqFailedNum.setHeight(dataRawHeight);
		runSummaryDataReqFailedNum.setX(ascendingWidth);
		runSummaryDataReqFailedNum.setY(Y);
		runSummaryDataReqFailedNum.setFontSize(15);
		runSummaryDataReqFailedNum.setPdfFontName("STSong-Light");  
		runSummaryDataReqFailedNum.setPdfEmbedded(true);
		runSummaryDataReqFailedNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataReqFailedNum.setVerticalAlignment((byte) 2);
		runSummaryDataReqFailedNum.setExpression(runSummaryDataReqFailedNumExp);
		detail.addElement(runSummaryDataReqFailedNum);

		ascendingWidth += runSummaryDataReqFailedNum.getWidth();
		JRDesignField runSummaryDataReqNoRunNumField = new JRDesignField();
		runSummaryDataReqNoRunNumField.setValueClass(java.lang.Integer.class);
		runSummaryDataReqNoRunNumField.setName("demRead");
		try {
			design.addField(runSummaryDataReqNoRunNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqNoRunNumExp = new JRDesignExpression();
		runSummaryDataReqNoRunNumExp.setValueClass(java.lang.Integer.class);
		runSummaryDataReqNoRunNumExp.setText("$F{demRead}");
		JRDesignTextField runSummaryDataReqNoRunNum = new JRDesignTextField();
		runSummaryDataReqNoRunNum.setWidth((columnWidth - runSummaryDataReq.getWidth()) / 5);
		runSummaryDataReqNoRunNum.setHeight(dataRawHeight);
		runSummaryDataReqNoRunNum.setX(ascendingWidth);
		runSummaryDataReqNoRunNum.setY(Y);
		runSummaryDataReqNoRunNum.setFontSize(15);
		runSummaryDataReqNoRunNum.setPdfFontName("STSong-Light");  
		runSummaryDataReqNoRunNum.setPdfEmbedded(true);
		runSummaryDataReqNoRunNum.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataReqNoRunNum.setVerticalAlignment((byte) 2);
		runSummaryDataReqNoRunNum.setExpression(runSummaryDataReqNoRunNumExp);
		detail.addElement(runSummaryDataReqNoRunNum);

		ascendingWidth += runSummaryDataReqNoRunNum.getWidth();
		JRDesignField runSummaryDataReqSucRateField = new JRDesignField();
		runSummaryDataReqSucRateField.setValueClass(java.lang.String.class);
		runSummaryDataReqSucRateField.setName("requirementRate");
		try {
			design.addField(runSummaryDataReqSucRateField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqSucRateExp = new JRDesignExpression();
		runSummaryDataReqSucRateExp.setValueClass(java.lang.String.class);
		runSummaryDataReqSucRateExp.setText("$F{requirementRate}");
		JRDesignTextField runSummaryDataReqSuccessRate = new JRDesignTextField();
		runSummaryDataReqSuccessRate.setWidth((columnWidth - runSummaryDataReq.getWidth()) / 5);
		runSummaryDataReqSuccessRate.setHeight(dataRawHeight);
		runSummaryDataReqSuccessRate.setX(ascendingWidth);
		runSummaryDataReqSuccessRate.setY(Y);
		runSummaryDataReqSuccessRate.setFontSize(15);
		runSummaryDataReqSuccessRate.setPdfFontName("STSong-Light");  
		runSummaryDataReqSuccessRate.setPdfEmbedded(true);
		runSummaryDataReqSuccessRate.setPdfEncoding("UniGB-UCS2-H");  
		runSummaryDataReqSuccessRate.setVerticalAlignment((byte) 2);
		runSummaryDataReqSuccessRate.setExpression(runSummaryDataReqSucRateExp);
		detail.addElement(runSummaryDataReqSuccessRate);

		ascendingWidth = 0;
// -----------------Project requirements coverage information------------------------------------------------
		// Line feed
		detail.setHeight(detail.getHeight() + 35);
		// Number of requirements in this run
		JRDesignStaticText reqRunNumCol = new JRDesignStaticText();
		// The height has gone from 290 to 325, so these headers sit at y 295. Three equal columns
		// of 800 / 3 = 266 each (integer division) cover x 0 to 798.
		reqRunNumCol.setWidth(columnWidth / 3);
		reqRunNumCol.setHeight(30);
		reqRunNumCol.setX(ascendingWidth);
		reqRunNumCol.setY(detail.getHeight() - reqRunNumCol.getHeight());
		reqRunNumCol.setFontSize(15);
		reqRunNumCol.setVerticalAlignment((byte) 2);
		reqRunNumCol.setHorizontalAlignment((byte) 2);
		reqRunNumCol.setText("Req-Run-Number");
		detail.addElement(reqRunNumCol);

		ascendingWidth += reqRunNumCol.getWidth();
		// Project requirements
		JRDesignStaticText projectReqNumCol = new JRDesignStaticText();
		projectReqNumCol.setWidth(columnWidth / 3);
		projectReqNumCol.setHeight(30);
		projectReqNumCol.setX(ascendingWidth);
		projectReqNumCol.setY(detail.getHeight() - projectReqNumCol.getHeight());
		projectReqNumCol.setFontSize(15);
		projectReqNumCol.setVerticalAlignment((byte) 2);
		projectReqNumCol.setHorizontalAlignment((byte) 2);
		projectReqNumCol.setText("Req-Total");
		detail.addElement(projectReqNumCol);

		// The cursor steps by reqRunNumCol's width. All three columns share that width of 266, so
		// the third column starts at 532.
		ascendingWidth += reqRunNumCol.getWidth();
		// Project requirement coverage
		JRDesignStaticText reqCoverageCol = new JRDesignStaticText();
		reqCoverageCol.setWidth(columnWidth / 3);
		reqCoverageCol.setHeight(30);
		reqCoverageCol.setX(ascendingWidth);
		reqCoverageCol.setY(detail.getHeight() - reqCoverageCol.getHeight());
		reqCoverageCol.setFontSize(15);
		reqCoverageCol.setVerticalAlignment((byte) 2);
		reqCoverageCol.setHorizontalAlignment((byte) 2);
		reqCoverageCol.setText("Req-Cover-Rate");
		detail.addElement(reqCoverageCol);

		ascendingWidth = 0;
		// 325 -> 355. The value row sits at y 325, directly below its headers.
		detail.setHeight(detail.getHeight() + 30);
		// Number of requirements in this run
		JRDesignExpression reqRunNumExp = new JRDesignExpression();
		// Reuses the field declared in the requirement summary row instead of declaring it again,
		// which addField would reject as a duplicate name.
		reqRunNumExp.setValueClass(java.lang.Integer.class);
		reqRunNumExp.setText("$F{dembyRuntotal}");
		JRDesignTextField reqRunNumTextField = new JRDesignTextField();
		reqRunNumTextField.setWidth(columnWidth / 3);
		reqRunNumTextField.setHeight(30);
		reqRunNumTextField.setX(ascendingWidth);
		// Takes its y from the header's height, which is also 30, giving 355 - 30 = 325.
		reqRunNumTextField.setY(detail.getHeight() - reqRunNumCol.getHeight());
		reqRunNumTextField.setFontSize(15);
		reqRunNumTextField.setPdfFontName("STSong-Light");  
		reqRunNumTextField.setPdfEmbedded(true);
		reqRunNumTextField.setPdfEncoding("UniGB-UCS2-H");  
		reqRunNumTextField.setVerticalAlignment((byte) 2);
		reqRunNumTextField.setHorizontalAlignment((byte) 2);
		reqRunNumTextField.setExpression(reqRunNumExp);
		detail.addElement(reqRunNumTextField);

		ascendingWidth += reqRunNumCol.getWidth();
		// Project requirements
		JRDesignField projectReqNumField = new JRDesignField();
		projectReqNumField.setValueClass(java.lang.Integer.class);
		projectReqNumField.setName("dembyProjecttotal");
		try {
			design.addField(projectReqNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression projectReqNumExp = new JRDesignExpression();
		projectReqNumExp.setValueClass(java.lang.Integer.class);
		projectReqNumExp.setText("$F{dembyProjecttotal}");
		JRDesignTextField projectReqNum = new JRDesignTextField();
		projectReqNum.setWidth(columnWidth / 3);
		projectReqNum.setHeight(30);
		projectReqNum.setX(ascendingWidth);
		projectReqNum.setY(detail.getHeight() - projectReqNum.getHeight());
		projectReqNum.setFontSize(15);
		projectReqNum.setPdfFontName("STSong-Light");  
		projectReqNum.setPdfEmbedded(true);
		projectReqNum.setPdfEncoding("UniGB-UCS2-H");  
		projectReqNum.setVerticalAlignment((byte) 2);
		projectReqNum.setHorizontalAlignment((byte) 2);
		projectReqNum.setExpression(projectReqNumExp);
		detail.addElement(projectReqNum);

		ascendingWidth += reqRunNumCol.getWidth();
		// Project requirement coverage
		JRDesignField reqCoverageField = new JRDesignField();
		reqCoverageField.setValueClass(java.lang.String.class);
		// The coverage rate is a String field and is printed as supplied.
		reqCoverageField.setName("demCovRate");
		try {
			design.addField(reqCoverageField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression reqCoverageExp = new JRDesignExpression();
		reqCoverageExp.setValueClass(java.lang.String.class);
		reqCoverageExp.setText("$F{demCovRate}");
		JRDesignTextField reqCoverage = new JRDesignTextField();
		reqCoverage.setWidth(columnWidth / 3);
		reqCoverage.setHeight(30);
		reqCoverage.setX(ascendingWidth);
		reqCoverage.setY(detail.getHeight() - reqCoverage.getHeight());
		reqCoverage.setFontSize(15);
		reqCoverage.setPdfFontName("STSong-Light");  
		reqCoverage.setPdfEmbedded(true);
		reqCoverage.setPdfEncoding("UniGB-UCS2-H");  
		reqCoverage.setVerticalAlignment((byte) 2);
		reqCoverage.setHorizontalAlignment((byte) 2);
		reqCoverage.setExpression(reqCoverageExp);
		detail.addElement(reqCoverage);
		
		ascendingWidth = 0;
// ---------------------------requirement run details------------------------------------------------------

		if ((reqDetailList != null) && reqDetailList.size() > 0) {
			// 355 -> 390. The requirement header bar covers y 360 to 390.
			detail.setHeight(detail.getHeight() + 35);

			// requirement run details
			JRDesignRectangle reqDetailRectangle = new JRDesignRectangle();
			reqDetailRectangle.setWidth(columnWidth);
			reqDetailRectangle.setHeight(30);
			reqDetailRectangle.setX(0);
			reqDetailRectangle.setY(detail.getHeight() - reqDetailRectangle.getHeight());
			reqDetailRectangle.setBackcolor(new Color(180, 176, 235));
			detail.addElement(reqDetailRectangle);

			JRDesignStaticText reqDetailRectangleText = new JRDesignStaticText();
			reqDetailRectangleText.setWidth(100);
			reqDetailRectangleText.setHeight(30);
			reqDetailRectangleText.setX(0);
			reqDetailRectangleText.setFontSize(15);
			reqDetailRectangleText.setY(detail.getHeight() - reqDetailRectangleText.getHeight());
			reqDetailRectangleText.setVerticalAlignment((byte) 2);
			reqDetailRectangleText.setText("requirement details");
			detail.addElement(reqDetailRectangleText);

			int reqDetailListLen = reqDetailList.size();
			// Raises the design's page height by the same n * 30 + 30 that the band grows by next,
			// which keeps the difference between page and band height the same. With 2
			// requirements the page goes from 860 to 950.
			design.setPageHeight(design.getPageHeight() + reqDetailListLen * 30 + 30);

			// Increase the space for the requirements
			detail.setHeight(detail.getHeight() + reqDetailListLen * 30 + 30);
			// One 30-high header row plus one 30-high row per entry. With 2 entries the band goes
			// from 390 to 480, and this box covers y 390 to 480.
			JRDesignRectangle reqDateRectangle = new JRDesignRectangle();
			reqDateRectangle.setWidth(columnWidth);
			reqDateRectangle.setHeight(reqDetailListLen * 30 + 30);
			reqDateRectangle.setX(0);
			reqDateRectangle.setY(detail.getHeight() - reqDateRectangle.getHeight());
			detail.addElement(reqDateRectangle);

			ascendingWidth = 0;
			// reqYHeigth is the distance from the bottom of the band to the top of the next row.
			// It starts at the full table height for the header row and drops by 30 before each
			// entry row.
			int reqYHeigth = reqDetailListLen * 30 + 30;

			// Requirement column headers
			JRDesignStaticText reqNameTextCol = new JRDesignStaticText();
			// Five columns of 800 / 5 = 160 each, unlike the 150 + 5 x 130 split of the results
			// table.
			reqNameTextCol.setWidth(columnWidth / 5);
			reqNameTextCol.setHeight(30);
			reqNameTextCol.setX(ascendingWidth);
			reqNameTextCol.setY(detail.getHeight() - reqYHeigth);
			reqNameTextCol.setFontSize(15);
			reqNameTextCol.setVerticalAlignment((byte) 2);
			reqNameTextCol.setHorizontalAlignment((byte) 2);
			reqNameTextCol.setText("Req-Name");
			detail.addElement(reqNameTextCol);

			ascendingWidth += reqNameTextCol.getWidth();
			JRDesignStaticText reqIDTextCol = new JRDesignStaticText();
			reqIDTextCol.setWidth(columnWidth / 5);
			reqIDTextCol.setHeight(30);
			reqIDTextCol.setX(ascendingWidth);
			reqIDTextCol.setY(detail.getHeight() - reqYHeigth);
			reqIDTextCol.setFontSize(15);
			reqIDTextCol.setVerticalAlignment((byte) 2);
			reqIDTextCol.setHorizontalAlignment((byte) 2);
			reqIDTextCol.setText("Req-ID");
			detail.addElement(reqIDTextCol);

			ascendingWidth += reqIDTextCol.getWidth();
			JRDesignStaticText failedCaseNumCol = new JRDesignStaticText();
			failedCaseNumCol.setWidth(columnWidth / 5);
			failedCaseNumCol.setHeight(30);
			failedCaseNumCol.setX(ascendingWidth);
			failedCaseNumCol.setY(detail.getHeight() - reqYHeigth);
			failedCaseNumCol.setFontSize(15);
			failedCaseNumCol.setVerticalAlignment((byte) 2);
			failedCaseNumCol.setHorizontalAlignment((byte) 2);
			failedCaseNumCol.setText("Failed Case");
			detail.addElement(failedCaseNumCol);

			ascendingWidth += failedCaseNumCol.getWidth();
			JRDesignStaticText successCaseNumCol = new JRDesignStaticText();
			successCaseNumCol.setWidth(columnWidth / 5);
			successCaseNumCol.setHeight(30);
			successCaseNumCol.setX(ascendingWidth);
			successCaseNumCol.setY(detail.getHeight() - reqYHeigth);
			successCaseNumCol.setFontSize(15);
			successCaseNumCol.setVerticalAlignment((byte) 2);
			successCaseNumCol.setHorizontalAlignment((byte) 2);
			successCaseNumCol.setText("Success Case");
			detail.addElement(successCaseNumCol);

			ascendingWidth += successCaseNumCol.getWidth();
			JRDesignStaticText noRunCaseNumCol = new JRDesignStaticText();
			noRunCaseNumCol.setWidth(columnWidth / 5);
			noRunCaseNumCol.setHeight(30);
			noRunCaseNumCol.setX(ascendingWidth);
			noRunCaseNumCol.setY(detail.getHeight() - reqYHeigth);
			noRunCaseNumCol.setFontSize(15);
			noRunCaseNumCol.setVerticalAlignment((byte) 2);
			noRunCaseNumCol.setHorizontalAlignment((byte) 2);
			noRunCaseNumCol.setText("Not Run Case");
			detail.addElement(noRunCaseNumCol);

			// With 2 entries and a band height of 480, the header sits at 480 - 90 = 390, the
			// first entry at 480 - 60 = 420 and the second at 480 - 30 = 450. The last row ends at
			// the bottom of the band.
			for (int i = 0; i < reqDetailListLen; i++) {
				ascendingWidth = 0;
				reqYHeigth -= 30;
				// Each element must be a json-lib JSONObject. Any other type fails the cast with a
				// ClassCastException, and building the design stops.
				JSONObject runReqDetailJson = (JSONObject) reqDetailList.get(i);

				// One row per requirement
				JRDesignStaticText reqNameText = new JRDesignStaticText();
				reqNameText.setWidth(columnWidth / 5);
				reqNameText.setHeight(30);
				reqNameText.setX(ascendingWidth);
				reqNameText.setY(detail.getHeight() - reqYHeigth);
				reqNameText.setFontSize(15);
				reqNameText.setPdfFontName("STSong-Light");  
				reqNameText.setPdfEmbedded(true);
				reqNameText.setPdfEncoding("UniGB-UCS2-H");  
				reqNameText.setHorizontalAlignment((byte) 2);
				// The value is copied into static text while the design is built. These rows
				// therefore show the first record's lists on every pass of the detail band instead
				// of reading fields per record.
				reqNameText.setText(runReqDetailJson.getString("runReqName"));
				detail.addElement(reqNameText);

				ascendingWidth += reqNameText.getWidth();
				JRDesignStaticText reqIDText = new JRDesignStaticText();
				reqIDText.setWidth(columnWidth / 5);
				reqIDText.setHeight(30);
				reqIDText.setX(ascendingWidth);
				reqIDText.setY(detail.getHeight() - reqYHeigth);
				reqIDText.setFontSize(15);
				reqIDText.setPdfFontName("STSong-Light");  
				reqIDText.setPdfEmbedded(true);
				reqIDText.setPdfEncoding("UniGB-UCS2-H");  
				reqIDText.setHorizontalAlignment((byte) 2);
				reqIDText.setText(runReqDetailJson.getString("runReqID"));
				detail.addElement(reqIDText);

				ascendingWidth += reqIDText.getWidth();
				JRDesignStaticText failedCaseNum = new JRDesignStaticText();
				failedCaseNum.setWidth(columnWidth / 5);
				failedCaseNum.setHeight(30);
				failedCaseNum.setX(ascendingWidth);
				failedCaseNum.setY(detail.getHeight() - reqYHeigth);
				failedCaseNum.setFontSize(15);
				failedCaseNum.setPdfFontName("STSong-Light");  
				failedCaseNum.setPdfEmbedded(true);
				failedCaseNum.setPdfEncoding("UniGB-UCS2-H");  
				failedCaseNum.setHorizontalAlignment((byte) 2);
				// The counts are read with getString, so the value is shown as text. In json-lib,
				// getString on a missing key throws JSONException, so each entry needs all five
				// keys used in this loop.
				failedCaseNum.setText(runReqDetailJson.getString("failedCaseNum"));
				detail.addElement(failedCaseNum);

				ascendingWidth += failedCaseNum.getWidth();
				JRDesignStaticText successCaseNum = new JRDesignStaticText();
				successCaseNum.setWidth(columnWidth / 5);
				successCaseNum.setHeight(30);
				successCaseNum.setX(ascendingWidth);
				successCaseNum.setY(detail.getHeight() - reqYHeigth);
				successCaseNum.setFontSize(15);
				successCaseNum.setPdfFontName("STSong-Light");  
				successCaseNum.setPdfEmbedded(true);
				successCaseNum.setPdfEncoding("UniGB-UCS2-H");  
				successCaseNum.setHorizontalAlignment((byte) 2);
				successCaseNum.setText(runReqDetailJson.getString("successCaseNum"));
				detail.addElement(successCaseNum);

				ascendingWidth += successCaseNum.getWidth();
				JRDesignStaticText noRunCaseNum = new JRDesignStaticText();
				noRunCaseNum.setWidth(columnWidth / 5);
				noRunCaseNum.setHeight(30);
				noRunCaseNum.setX(ascendingWidth);
				noRunCaseNum.setY(detail.getHeight() - reqYHeigth);
				noRunCaseNum.setFontSize(15);
				noRunCaseNum.setPdfFontName("STSong-Light");  
				noRunCaseNum.setPdfEmbedded(true);
				noRunCaseNum.setPdfEncoding("UniGB-UCS2-H");  
				noRunCaseNum.setHorizontalAlignment((byte) 2);
				noRunCaseNum.setText(runReqDetailJson.getString("noRunCaseNum"));
				detail.addElement(noRunCaseNum);

				ascendingWidth += noRunCaseNum.getWidth();
			}
		}
// ---------------------------All error use cases------------------------------------------------------

		if ((caseDetailList != null) && caseDetailList.size() > 0) {
			detail.setHeight(detail.getHeight() + 45);

			// All error cases
			JRDesignRectangle caseDetailRectangle = new JRDesignRectangle();
			caseDetailRectangle.setWidth(columnWidth);
			caseDetailRectangle.setHeight(30);
			caseDetailRectangle.setX(0);
			caseDetailRectangle.setY(detail.getHeight() - caseDetailRectangle.getHeight());
			caseDetailRectangle.setBackcolor(new Color(180, 176, 235));
			detail.addElement(caseDetailRectangle);

			
			JRDesignStaticText caseDetailRectangleText = new JRDesignStaticText();
			caseDetailRectangleText.setWidth(100);
			caseDetailRectangleText.setHeight(30);
			caseDetailRectangleText.setX(0);
			caseDetailRectangleText.setFontSize(15);
			caseDetailRectangleText.setY(detail.getHeight() - caseDetailRectangleText.getHeight());
			caseDetailRectangleText.setVerticalAlignment((byte) 2);
			caseDetailRectangleText.setText("All Error Case");
			detail.addElement(caseDetailRectangleText);

			int caseDetailListLen = caseDetailList.size();
			// Grows the page height the same way as the requirement table. With 2 requirements and
			// 3 error cases the page goes from 860 to 860 + 90 + 120 = 1070.
			design.setPageHeight(design.getPageHeight() + caseDetailListLen * 30 + 30);

			// Increase the space required
			detail.setHeight(detail.getHeight() + caseDetailListLen * 30 + 30);
			JRDesignRectangle caseDateRectangle = new JRDesignRectangle();
			caseDateRectangle.setWidth(columnWidth);
			caseDateRectangle.setHeight(caseDetailListLen * 30 + 30);
			caseDateRectangle.setX(0);
			caseDateRectangle.setY(detail.getHeight() - caseDateRectangle.getHeight());
			detail.addElement(caseDateRectangle);

			ascendingWidth = 0;
			// Uses the same row scheme as the requirement table, but only two 160-wide columns are
			// filled, so x 320 to 800 of each row is empty.
			int caseYHeigth = caseDetailListLen * 30 + 30;

			// Case column headers
			JRDesignStaticText caseNameTextCol = new JRDesignStaticText();
			caseNameTextCol.setWidth(columnWidth / 5);
			caseNameTextCol.setHeight(30);
			caseNameTextCol.setX(ascendingWidth);
			caseNameTextCol.setY(detail.getHeight() - caseYHeigth);
			caseNameTextCol.setFontSize(15);
			caseNameTextCol.setVerticalAlignment((byte) 2);
			caseNameTextCol.setHorizontalAlignment((byte) 2);
			caseNameTextCol.setText("Case name");
			detail.addElement(caseNameTextCol);

			ascendingWidth += caseNameTextCol.getWidth();
			JRDesignStaticText caseIDTextCol = new JRDesignStaticText();
			caseIDTextCol.setWidth(columnWidth / 5);
			caseIDTextCol.setHeight(30);
			caseIDTextCol.setX(ascendingWidth);
			caseIDTextCol.setY(detail.getHeight() - caseYHeigth);
			caseIDTextCol.setFontSize(15);
			caseIDTextCol.setVerticalAlignment((byte) 2);
			caseIDTextCol.setHorizontalAlignment((byte) 2);
			caseIDTextCol.setText("Case ID");
			detail.addElement(caseIDTextCol);

			for (int i = 0; i < caseDetailListLen; i++) {
				ascendingWidth = 0;
				caseYHeigth -= 30;
				// Same cast rule as above. Each entry needs the keys runCaseName and runCaseId,
				// read with getString.
				JSONObject runCaseDetail = (JSONObject) caseDetailList.get(i);

				JRDesignStaticText caseNameText = new JRDesignStaticText();
				caseNameText.setWidth(columnWidth / 5);
				caseNameText.setHeight(30);
				caseNameText.setX(ascendingWidth);
				caseNameText.setY(detail.getHeight() - caseYHeigth);
				caseNameText.setFontSize(15);
				caseNameText.setPdfFontName("STSong-Light");  
				caseNameText.setPdfEmbedded(true);
				caseNameText.setPdfEncoding("UniGB-UCS2-H");  
				caseNameText.setHorizontalAlignment((byte) 2);
				caseNameText.setText(runCaseDetail.getString("runCaseName"));
				detail.addElement(caseNameText);

				ascendingWidth += caseNameText.getWidth();
				JRDesignStaticText caseIDText = new JRDesignStaticText();
				caseIDText.setWidth(columnWidth / 5);
				caseIDText.setHeight(30);
				caseIDText.setX(ascendingWidth);
				caseIDText.setY(detail.getHeight() - caseYHeigth);
				caseIDText.setFontSize(15);
				caseIDText.setPdfFontName("STSong-Light");  
				caseIDText.setPdfEmbedded(true);
				caseIDText.setPdfEncoding("UniGB-UCS2-H");  
				caseIDText.setHorizontalAlignment((byte) 2);
				caseIDText.setText(runCaseDetail.getString("runCaseId"));
				detail.addElement(caseIDText);
			}
		}

		// Set the detail band.
		design.setDetail(detail);
	}


	private void columnFooter() {

	}


	private void pageFooter() {

	}


	private void lastPageFooter() {

	}

	/**
	 * @param jasperDesign
	 */
	private void summary(JasperDesign jasperDesign) {

		// x cursor for the three chart columns, reset after the last one is placed.
		int ascendingWidth = 0;

		JRDesignBand summary = new JRDesignBand();
		// Starts 45 tall, so the 30-high header bar sits at y 15 with a 15-unit gap above it.
		summary.setHeight(45);

		JRDesignRectangle subReportTitleRectangle = new JRDesignRectangle();
		subReportTitleRectangle.setWidth(columnWidth);
		subReportTitleRectangle.setHeight(30);
		subReportTitleRectangle.setX(0);
		// Same header colour and full width as the section bars in the detail band.
		subReportTitleRectangle.setBackcolor(new Color(180, 176, 235));
		subReportTitleRectangle.setY(summary.getHeight() - subReportTitleRectangle.getHeight());
		summary.addElement(subReportTitleRectangle);

		JRDesignStaticText subReportTitleRectangleText = new JRDesignStaticText();
		subReportTitleRectangleText.setWidth(150);
		subReportTitleRectangleText.setHeight(30);
		subReportTitleRectangleText.setX(0);
		subReportTitleRectangleText.setY(summary.getHeight() - subReportTitleRectangleText.getHeight());
		subReportTitleRectangleText.setFontSize(15);
		subReportTitleRectangleText.setVerticalAlignment((byte) 2);
		subReportTitleRectangleText.setText("Run Chart");
		summary.addElement(subReportTitleRectangleText);

		// line feed
		summary.setHeight(summary.getHeight() + 35);
		// The height has gone from 45 to 80, so the chart captions sit at y 50 in three 266-wide
		// columns at x 0, 266 and 532.
		JRDesignStaticText comSubReportTitle = new JRDesignStaticText();
		comSubReportTitle.setWidth(columnWidth / 3);
		comSubReportTitle.setHeight(30);
		comSubReportTitle.setX(ascendingWidth);
		comSubReportTitle.setY(summary.getHeight() - comSubReportTitle.getHeight());
		comSubReportTitle.setFontSize(15);
		comSubReportTitle.setHorizontalAlignment((byte) 2);
		comSubReportTitle.setText("Component Chart");
		summary.addElement(comSubReportTitle);

		ascendingWidth += comSubReportTitle.getWidth();
		JRDesignStaticText caseSubReportTitle = new JRDesignStaticText();
		caseSubReportTitle.setWidth(columnWidth / 3);
		caseSubReportTitle.setHeight(30);
		caseSubReportTitle.setX(ascendingWidth);
		caseSubReportTitle.setY(summary.getHeight() - caseSubReportTitle.getHeight());
		caseSubReportTitle.setFontSize(15);
		caseSubReportTitle.setHorizontalAlignment((byte) 2);
		caseSubReportTitle.setText("Case Chart");
		summary.addElement(caseSubReportTitle);

		ascendingWidth += caseSubReportTitle.getWidth();
		JRDesignStaticText reqSubReportTitle = new JRDesignStaticText();
		reqSubReportTitle.setWidth(columnWidth / 3);
		reqSubReportTitle.setHeight(30);
		reqSubReportTitle.setX(ascendingWidth);
		reqSubReportTitle.setY(summary.getHeight() - reqSubReportTitle.getHeight());
		reqSubReportTitle.setFontSize(15);
		reqSubReportTitle.setHorizontalAlignment((byte) 2);
		reqSubReportTitle.setText("Requirement Chart");
		summary.addElement(reqSubReportTitle);

		ascendingWidth = 0;
		// Line feed
		summary.setHeight(summary.getHeight() + 180);

		// The band is now 260 tall. Each subreport is 170 high at y 260 - 170 = 90, below the
		// captions, and 266 wide at x 0, 266 and 532. This String parameter gets its value from
		// the path that preview puts into the parameter map.
		JRDesignParameter comReportParameter = new JRDesignParameter();
		comReportParameter.setValueClass(java.lang.String.class);
		comReportParameter.setName("comReportPath");
		try {
			jasperDesign.addParameter(comReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}

		JRDesignExpression comReportPathExp = new JRDesignExpression();
		comReportPathExp.setValueClass(java.lang.String.class);
		comReportPathExp.setText("$P{comReportPath}");
		// comList is a List field read from each record. The data source expression wraps it for
		// the subreport, so the bean property of that name must return a List.
		JRDesignField comReportField = new JRDesignField();
		comReportField.setValueClass(java.util.List.class);
		comReportField.setName("comList");
		try {
			jasperDesign.addField(comReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}

		JRDesignExpression comReportDataExp = new JRDesignExpression();
		comReportDataExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);
		comReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{comList})");
		// The subreport is built without a default style provider. Only its size, position,
		// location expression and data source expression are set.
		JRDesignSubreport comReport = new JRDesignSubreport(null);
		comReport.setWidth(columnWidth / 3);
		comReport.setHeight(170);
		comReport.setX(ascendingWidth);
		comReport.setY(summary.getHeight() - comReport.getHeight());
		
		// The subreport file is found from the comReportPath parameter at fill time, not from
		// anything fixed in the design.
		comReport.setExpression(comReportPathExp);
		comReport.setDataSourceExpression(comReportDataExp);

		summary.addElement(comReport);

		ascendingWidth += comReport.getWidth();
		// The case chart repeats the component pattern at x 266, with its own path parameter and
		// list field.
		JRDesignParameter caseReportParameter = new JRDesignParameter();
		caseReportParameter.setValueClass(java.lang.String.class);
		caseReportParameter.setName("caseReportPath");
		try {
			jasperDesign.addParameter(caseReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression caseReportPathExp = new JRDesignExpression();
		caseReportPathExp.setValueClass(java.lang.String.class);
		caseReportPathExp.setText("$P{caseReportPath}");
		// caseList is read from each record and must be a List, like comList.
		JRDesignField caseReportField = new JRDesignField();
		caseReportField.setValueClass(java.util.List.class);
		caseReportField.setName("caseList");
		try {
			jasperDesign.addField(caseReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression caseReportDataExp = new JRDesignExpression();
		caseReportDataExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);
		caseReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})");
		JRDesignSubreport caseReport = new JRDesignSubreport(null);
		caseReport.setWidth(columnWidth / 3);
		caseReport.setHeight(170);
		caseReport.setX(ascendingWidth);
		caseReport.setY(summary.getHeight() - caseReport.getHeight());
		caseReport.setExpression(caseReportPathExp);
		caseReport.setDataSourceExpression(caseReportDataExp);
		summary.addElement(caseReport);

		ascendingWidth += caseReport.getWidth();
		// The requirement chart repeats the same pattern at x 532, the last 266-wide column.
		JRDesignParameter reqReportParameter = new JRDesignParameter();
		reqReportParameter.setValueClass(java.lang.String.class);
		reqReportParameter.setName("reqReportPath");
		try {
			jasperDesign.addParameter(reqReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression reqReportPathExp = new JRDesignExpression();
		reqReportPathExp.setValueClass(java.lang.String.class);
		reqReportPathExp.setText("$P{reqReportPath}");
		// reqList is read from each record and must be a List, like the other two chart fields.
		JRDesignField reqReportField = new JRDesignField();
		reqReportField.setValueClass(java.util.List.class);
		reqReportField.setName("reqList");
		try {
			jasperDesign.addField(reqReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression reqReportDataExp = new JRDesignExpression();
		reqReportDataExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);
		reqReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})");
		JRDesignSubreport reqReport = new JRDesignSubreport(null);
		reqReport.setWidth(columnWidth / 3);
		reqReport.setHeight(170);
		reqReport.setX(ascendingWidth);
		reqReport.setY(summary.getHeight() - reqReport.getHeight());
		reqReport.setExpression(reqReportPathExp);
		Pie3DChart pie3DChart = new Pie3DChart();
		Dataset dataset = new Dataset();
		pie3DChart.setDataset(dataset);
		reqReport.setDataSourceExpression(reqReportDataExp);
		summary.addElement(reqReport);

		ascendingWidth = 0;
		// Set the summary band.
		jasperDesign.setSummary(summary);
	}

	/**
	 * @param reqDetailList
	 * @param caseDetailList
	 * @return JasperReport
	 * @throws JRException
	 */
	private JasperReport compile(List<Object> reqDetailList, List<Object> caseDetailList) throws JRException {

		// Each band method adds fields, parameters and a band to this single design. compileReport
		// then checks it and builds the report, and any JRException it throws reaches the caller.
		JasperDesign jasperDesign = getJasperReport();

		// Report header information
		title(jasperDesign);

		// Page header
		pageHeader(jasperDesign);

		// Column header
		columnHeader(jasperDesign);

		// Detail band
		detail(jasperDesign, reqDetailList, caseDetailList);

		// Summary
		summary(jasperDesign);

		// Compile the design into a JasperReport.
		return JasperCompileManager.compileReport(jasperDesign);
	}


	/**
	 * Changes the caller's parameters map, builds and compiles a new design on each call, then
	 * fills it with list as the record source. Any exception from compiling or filling is passed
	 * on to the caller.
	 */
	public JasperPrint preview(Map<String, Object> parameters, List<Object> list) throws Exception {
		// Set the sub-report path
		parameters.put("comReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport4.jasper");
		// Each path is the value of SUBREPORT_DIR followed by a fixed file name, joined by plain
		// string concatenation. The directory value must already end with a separator, and a
		// missing SUBREPORT_DIR entry gives a path that begins with the text null.
		parameters.put("caseReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport2.jasper");
		parameters.put("reqReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport3.jasper");
		
		List<Object> reqDetailList = null;
		List<Object> caseDetailList = null;
		// Only the first element supplies the two detail lists. With a null or empty list, both
		// stay null and detail leaves out both tables.
		if(list != null && !list.isEmpty()){
			// The first element must be a LogReportForm; any other type fails this cast with a
			// ClassCastException.
			LogReportForm objLogReportForm = (LogReportForm)list.get(0);
			reqDetailList = objLogReportForm.getReqDetailList();
			caseDetailList = objLogReportForm.getCaseDetailList();
		}
		
		// The design is compiled on every call because its layout and page height depend on the
		// sizes and contents of the two detail lists.
		JasperReport jasperReport = compile(reqDetailList, caseDetailList);

		// The same list is the record source. The detail band is filled once per element, each
		// element supplies the $F values by property name, and the parameters map supplies the
		// three $P path values.
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(
				list));

		return jasperPrint;
	}
}
