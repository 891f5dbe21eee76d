/*
 * Builds a JasperReports layout in code for a Chinese-language automatic test report, compiles it,
 * and fills it with bean data, so each call to preview yields a JasperPrint ready for export.
 * preview sets three subreport path parameters, takes the requirement and case detail lists from
 * the first LogReportForm in the list, and passes them to compile. compile then calls
 * getJasperReport, title, pageHeader, columnHeader, detail and summary in that order on one new
 * JasperDesign. The title, detail and summary methods each build a band and install it on that
 * design. Every element is placed by hand from the shared page-geometry fields, and detail also
 * makes the page taller when the detail lists add rows. Field names declared in the design must
 * match readable properties of the beans in the filled list, while the two detail lists are
 * written into the layout as fixed text.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;

import flex.messaging.io.ArrayList;

import it.businesslogic.ireport.chart.Dataset;
import it.businesslogic.ireport.chart.Pie3DChart;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRException;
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
 * Holds only fixed page geometry, so one instance can serve many preview calls; each call builds,
 * compiles and fills a fresh design, and no report state carries over between calls.
 */
public class AutoReportPDF_ZN {
	
	/**
	 * 定义页面宽度
	 */
	private int pageWidth = 900;
	/**
	 * 定义页面高度
	 */
	private int pageHeigth = 600;
	/**
	 * 定义列宽度
	 */
	private int columnWidth = 800;
	/**
	 * 定义页边空白
	 */
	private int pageMargin = (pageWidth - columnWidth)/2;
	
	/**
	 * 获取JasperDesign实例，并设置相关属性的值
	 * @return
	 */	
	private JasperDesign getJasperReport() {
		// Margins come from the geometry fields, (900 - 800) / 2 = 50 on each side, so the
		// 800-wide column plus both margins exactly fills the 900-wide page.
		JasperDesign design = new JasperDesign();
		design.setName("statistics");
		// The raw byte codes for print order, orientation and, further down, the no-data mode are
		// JasperReports design constants passed straight to the setters.
		design.setPrintOrder((byte) 1);
		design.setOrientation((byte) 1);
		design.setPageWidth(pageWidth);
		design.setIgnorePagination(false);
		// 600 is only the starting height; detail() adds the height of each detail table it
		// builds, so the page height must be set here before detail runs.
		design.setPageHeight(pageHeigth);
		design.setColumnWidth(columnWidth);
		design.setColumnSpacing(0);
		design.setLeftMargin(pageMargin);
		design.setRightMargin(pageMargin);
		// Together the fixed parts of the page use 60 top + 50 title + 355 base detail + 30 bottom
		// = 495 of the 600 points, which leaves 105 points of slack for detail() to consume.
		design.setTopMargin(60);
		design.setBottomMargin(30);
		design.setWhenNoDataType((byte) 2);
		design.setTitleNewPage(false);
		design.setSummaryNewPage(false);
		return design;
	}
	
	/**
	 * Builds the 50-point title band: a rule at y 0, a centred bold heading in the top 30 points,
	 * and a second rule at y 31, just under the text.
	 */
	private void title(JasperDesign design) {
		JRDesignBand title = new JRDesignBand();
		title.setHeight(50);
		JRDesignLine topTitleLine = new JRDesignLine();
		topTitleLine.setWidth(columnWidth);
		topTitleLine.setHeight(1);
		topTitleLine.setX(0);
		topTitleLine.setY(0);
		title.addElement(topTitleLine);
		JRDesignStaticText titleText = new JRDesignStaticText();
		titleText.setWidth(columnWidth);
		titleText.setHeight(30);
		titleText.setX(0);
		titleText.setY(0);
		// The STSong-Light font with the UniGB-UCS2-H encoding, marked as embedded, lets the PDF
		// exporter draw the Chinese label text; every Chinese text element in this class sets the
		// same three values.
		titleText.setPdfFontName("STSong-Light");
		titleText.setPdfEmbedded(true);
		titleText.setPdfEncoding("UniGB-UCS2-H");
		titleText.setFontSize(18);
		titleText.setBold(true);
		titleText.setText("自动测试报告");
		titleText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		titleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		title.addElement(titleText);
		JRDesignLine bottomTitleLine = new JRDesignLine();
		bottomTitleLine.setWidth(columnWidth);
		bottomTitleLine.setHeight(1);
		bottomTitleLine.setX(0);
		// y 31 puts the lower rule one point below the 30-point heading box, so the two lines
		// frame the text without touching it.
		bottomTitleLine.setY(31);
		title.addElement(bottomTitleLine);		
		// The band only takes effect once it is set on the design; elements added to it before
		// this call are kept as they were added.
		design.setTitle(title);
	}
	
	private void pageHeader(JasperDesign design) {
	}
	
	private void columnHeader(JasperDesign design) {
	}
	
	/**
	 * Builds the single detail band, which is printed once for each bean in the data source. The
	 * band is laid out from the top down: each section first raises the band height, then puts its
	 * elements at the new height minus their own height, so they fill the strip just added. A
	 * local x cursor walks across each row. The two lists are read only here; their rows are baked
	 * in as static text, so every record shows the same requirement and case tables.
	 */
	private void detail(JasperDesign design, List<Object> reqDetailList, List<Object> caseDetailList) {
		// The horizontal cursor for the current row; it is reset to 0 at the start of each new
		// row.
		int ascendingWidth = 0;
		// Holds the vertical step for the next section; only two sections use it, and most later
		// steps add a literal to the band height instead.
		int ascendingHeigth = 0;
		JRDesignBand detail = new JRDesignBand();
		// The first strip is 35 points: the project-name row sits at y 5 with a height of 30, so
		// it ends flush with the band's bottom edge.
		detail.setHeight(35);
		
		//begin 项目及项目名称
		JRDesignStaticText projectNameTextTitle = new JRDesignStaticText();
		projectNameTextTitle.setWidth(70);
		projectNameTextTitle.setHeight(30);
		projectNameTextTitle.setX(0);
		projectNameTextTitle.setY(5);
		projectNameTextTitle.setFontSize(15);
		projectNameTextTitle.setPdfFontName("STSong-Light");
		projectNameTextTitle.setPdfEmbedded(true);
		projectNameTextTitle.setPdfEncoding("UniGB-UCS2-H");
		projectNameTextTitle.setText("项目名称:");
		detail.addElement(projectNameTextTitle);
		
		// Declaring the field on the design is what lets the $F{projectName} expression below
		// compile; the name has to match a readable bean property of each record, or filling
		// fails.
		JRDesignField projectNameTextField = new JRDesignField();
		projectNameTextField.setValueClass(String.class);
		projectNameTextField.setName("projectName");
		// Since compile builds a fresh design on every call, each field name is added once; if
		// addField throws, the stack trace is printed and layout goes on without that field.
		try {
			design.addField(projectNameTextField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		// The expression's value class matches the field's String type; a mismatch would surface
		// as a compile error in JasperCompileManager.
		JRDesignExpression projectNameTextExpression = new JRDesignExpression();
		projectNameTextExpression.setValueClass(String.class);
		projectNameTextExpression.setText("$F{projectName}");
		
		JRDesignTextField projectNameText = new JRDesignTextField();
		projectNameText.setWidth(200);
		projectNameText.setHeight(30);
		// The value box starts at x 70, right where the 70-wide label ends, and is 200 wide.
		projectNameText.setX(70);
		projectNameText.setY(5);
		projectNameText.setFontSize(15);
		projectNameText.setPdfFontName("STSong-Light");
		projectNameText.setPdfEmbedded(true);
		projectNameText.setPdfEncoding("UniGB-UCS2-H");
		projectNameText.setExpression(projectNameTextExpression);
		detail.addElement(projectNameText);

		// The band grows from 35 to 70, so the heading strip below lands at y 70 - 30 = 40,
		// leaving a 5-point gap under the project row.
		ascendingHeigth =  35;
		detail.setHeight(detail.getHeight() + ascendingHeigth);
		//end 项目及项目名称
		
		//运行基本信息
		JRDesignRectangle baseRectangle = new JRDesignRectangle();
		// A full-width shaded rectangle draws the section heading bar; the label that follows sits
		// on top of it because it is added later.
		baseRectangle.setWidth(columnWidth);
		baseRectangle.setHeight(30);
		baseRectangle.setX(0);
		baseRectangle.setY(detail.getHeight() - baseRectangle.getHeight());
		baseRectangle.setBackcolor(new Color(180, 176, 235));
		detail.addElement(baseRectangle);	
		JRDesignStaticText baseTitle = new JRDesignStaticText();
		baseTitle.setWidth(100);
		baseTitle.setHeight(30);
		baseTitle.setX(0);
		// Y is taken from the band height after the increase, so the label shares the rectangle's
		// strip at y 40.
		baseTitle.setY(detail.getHeight() - baseTitle.getHeight());
		baseTitle.setFontSize(15);
		baseTitle.setPdfFontName("STSong-Light");
		baseTitle.setPdfEmbedded(true);
		baseTitle.setPdfEncoding("UniGB-UCS2-H");
		baseTitle.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		baseTitle.setText("运行基本信息");
		detail.addElement(baseTitle);		
	
		// The band goes to 105, which puts the run-name row at y 75.
		ascendingHeigth =  35;
		detail.setHeight(detail.getHeight() + ascendingHeigth);
	
		//三个字段项
		//字段1； 运行名称
		JRDesignStaticText runNameTitle = new JRDesignStaticText();
		runNameTitle.setWidth(70);
		runNameTitle.setHeight(30);
		// The cursor is still 0 here, so the row starts at the left edge; after this label it
		// moves to 70.
		runNameTitle.setX(ascendingWidth);
		runNameTitle.setY(detail.getHeight() - runNameTitle.getHeight());
		runNameTitle.setFontSize(15);
		runNameTitle.setPdfFontName("STSong-Light");
		runNameTitle.setPdfEmbedded(true);
		runNameTitle.setPdfEncoding("UniGB-UCS2-H");
		runNameTitle.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runNameTitle.setText("运行名称:");
		detail.addElement(runNameTitle);
		
		// Assignment rather than += because the cursor is 0 here; it is the same as adding the
		// label's width.
		ascendingWidth = runNameTitle.getWidth();
		JRDesignField runNameField = new JRDesignField();
		runNameField.setValueClass(String.class);
		runNameField.setName("runName");
		try {
			design.addField(runNameField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runNameExpression = new JRDesignExpression();
		runNameExpression.setValueClass(String.class);
		runNameExpression.setText("$F{runName}");
		
		JRDesignTextField runNameTextField = new JRDesignTextField();
		// Width 800 / 2 - 70 = 330 with x 70, so label plus value take up exactly the left half of
		// the column, from 0 to 400.
		runNameTextField.setWidth(columnWidth/2 - runNameTitle.getWidth());
		runNameTextField.setHeight(30);
		runNameTextField.setX(ascendingWidth);
		runNameTextField.setY(detail.getHeight() - runNameTextField.getHeight());
		runNameTextField.setFontSize(15);
		runNameTextField.setPdfFontName("STSong-Light");
		runNameTextField.setPdfEmbedded(true);
		runNameTextField.setPdfEncoding("UniGB-UCS2-H");
		runNameTextField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runNameTextField.setExpression(runNameExpression);
		detail.addElement(runNameTextField);
		
		//字段2： 运行人
		ascendingWidth += runNameTextField.getWidth();	
		
		// The cursor is now 70 + 330 = 400, so the run-user label opens the right half of the row.
		JRDesignStaticText runUserTitle = new JRDesignStaticText();
		runUserTitle.setWidth(60);
		runUserTitle.setHeight(30);
		runUserTitle.setX(ascendingWidth);
		runUserTitle.setY(detail.getHeight() - runUserTitle.getHeight());
		runUserTitle.setFontSize(15);
		runUserTitle.setPdfFontName("STSong-Light");
		runUserTitle.setPdfEmbedded(true);
		runUserTitle.setPdfEncoding("UniGB-UCS2-H");
		runUserTitle.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runUserTitle.setText("运行人:");
		detail.addElement(runUserTitle);
		
		// The value box starts at 400 + 60 = 460.
		ascendingWidth += runUserTitle.getWidth();
		JRDesignField runUserField = new JRDesignField();
		runUserField.setValueClass(String.class);
		runUserField.setName("runUserName");
		try {
			design.addField(runUserField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runUserExpression = new JRDesignExpression();
		runUserExpression.setValueClass(String.class);
		runUserExpression.setText("$F{runUserName}");
		
		JRDesignTextField runUserTextField = new JRDesignTextField();
		// Width 800 / 4 - 60 = 140, so the user block spans 400 to 600 and the last quarter of
		// this row stays empty.
		runUserTextField.setWidth(columnWidth/4 - runUserTitle.getWidth());
		runUserTextField.setHeight(30);
		runUserTextField.setX(ascendingWidth);
		runUserTextField.setY(detail.getHeight() - runUserTextField.getHeight());
		runUserTextField.setFontSize(15);
		runUserTextField.setPdfFontName("STSong-Light");
		runUserTextField.setPdfEmbedded(true);
		runUserTextField.setPdfEncoding("UniGB-UCS2-H");
		runUserTextField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runUserTextField.setExpression(runUserExpression);
		detail.addElement(runUserTextField);
		
		//下一行
		ascendingWidth = 0;	
		// A fresh 30-point row: the band becomes 135 and the time row sits at y 105, with no gap
		// under the run row.
		detail.setHeight(detail.getHeight() + 30);

		//字段3；开始时间，结束时间
		JRDesignStaticText runTimeTitle = new JRDesignStaticText();
		runTimeTitle.setWidth(70);
		runTimeTitle.setHeight(30);
		runTimeTitle.setX(ascendingWidth);
		// The label is placed with the same height-minus-own-height rule, at 135 - 30 = 105.
		runTimeTitle.setY(detail.getHeight() - runTimeTitle.getHeight());
		runTimeTitle.setFontSize(15);
		runTimeTitle.setPdfFontName("STSong-Light");
		runTimeTitle.setPdfEmbedded(true);
		runTimeTitle.setPdfEncoding("UniGB-UCS2-H");
		runTimeTitle.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runTimeTitle.setText("运行时间:");
		detail.addElement(runTimeTitle);
		
		ascendingWidth += runTimeTitle.getWidth();
		JRDesignField runTimeField = new JRDesignField();
		runTimeField.setValueClass(String.class);
		runTimeField.setName("reportstartTime");
		try {
			design.addField(runTimeField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runTimeExpression = new JRDesignExpression();
		runTimeExpression.setValueClass(String.class);
		runTimeExpression.setText("$F{reportstartTime}");
		
		JRDesignTextField runTimeTextField = new JRDesignTextField();
		// Width 400 - 70 = 330 from x 70 again, so the start-time block mirrors the run-name block
		// above it.
		runTimeTextField.setWidth(columnWidth/2 - runTimeTitle.getWidth());
		runTimeTextField.setHeight(30);
		runTimeTextField.setX(ascendingWidth);
		runTimeTextField.setY(detail.getHeight() - runTimeTextField.getHeight());
		runTimeTextField.setFontSize(15);
		runTimeTextField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runTimeTextField.setExpression(runTimeExpression);
		detail.addElement(runTimeTextField);
		
		
		//结束时间
		ascendingWidth += runTimeTextField.getWidth();
		
		// The cursor has reached 70 + 330 = 400 by this point.
		JRDesignStaticText endTimeTitle = new JRDesignStaticText();
		endTimeTitle.setWidth(70);
		endTimeTitle.setHeight(30);
		endTimeTitle.setX(ascendingWidth);
		endTimeTitle.setY(detail.getHeight() - endTimeTitle.getHeight());
		endTimeTitle.setFontSize(15);
		endTimeTitle.setPdfFontName("STSong-Light");
		endTimeTitle.setPdfEmbedded(true);
		endTimeTitle.setPdfEncoding("UniGB-UCS2-H");
		endTimeTitle.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		endTimeTitle.setText("结束时间:");
		detail.addElement(endTimeTitle);
		
		ascendingWidth += endTimeTitle.getWidth();
		JRDesignField endTimeField = new JRDesignField();
		endTimeField.setValueClass(String.class);
		endTimeField.setName("reportendTime");
		try {
			design.addField(endTimeField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression endTimeExpression = new JRDesignExpression();
		endTimeExpression.setValueClass(String.class);
		endTimeExpression.setText("$F{reportendTime}");
		
		JRDesignTextField endTimeTextField = new JRDesignTextField();
		// x 470 plus width 330 ends at 800, so the end-time block closes the row exactly at the
		// column's right edge.
		endTimeTextField.setWidth(columnWidth/2 - endTimeTitle.getWidth());
		endTimeTextField.setHeight(30);
		endTimeTextField.setX(ascendingWidth);
		endTimeTextField.setY(detail.getHeight() - endTimeTextField.getHeight());
		endTimeTextField.setFontSize(15);
		endTimeTextField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		endTimeTextField.setExpression(endTimeExpression);
		detail.addElement(endTimeTextField);
		
		ascendingWidth = 0;
		// Resetting the cursor and adding 35 (30 for the heading plus a 5-point gap) moves the
		// band to 170, so the next heading bar sits at y 140.
		detail.setHeight(detail.getHeight() + 35);
		//end 运行基本信息
		
		//begin 自动运行状况数据统计
        JRDesignRectangle runSummaryRectangle = new JRDesignRectangle();
		// Another full-width shaded bar, in the same colour as the other section headings.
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
		runSummaryTitle.setPdfFontName("STSong-Light");
		runSummaryTitle.setPdfEmbedded(true);
		runSummaryTitle.setPdfEncoding("UniGB-UCS2-H");
		runSummaryTitle.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryTitle.setText("自动运行状况");
		detail.addElement(runSummaryTitle);
		
		// The band grows by 120 to 290 to make room for a grid of four 30-point rows.
		detail.setHeight(detail.getHeight() + 120);
		
        JRDesignRectangle runSummaryDataRectangle = new JRDesignRectangle();
		runSummaryDataRectangle.setWidth(columnWidth);
		runSummaryDataRectangle.setHeight(120);     
		runSummaryDataRectangle.setX(0);
		// The outlined box starts at 290 - 120 = 170 and spans all four grid rows.
		runSummaryDataRectangle.setY(detail.getHeight() - runSummaryDataRectangle.getHeight());
		detail.addElement(runSummaryDataRectangle);
		
		// dataRawNum counts the grid rows still left below the current one; Y = height - 30 *
		// remaining, so the rows fall at 170, 200, 230 and 260 as the count goes 4, 3, 2, 1.
		int dataRawHeight = 30;
		int dataRawNum = 4;
		int Y = detail.getHeight() - dataRawHeight*dataRawNum;
		

		// The empty 100-wide cell fills the row-label column of the header row, so the five column
		// headings line up with the data columns below.
		JRDesignStaticText runSummaryDataBlank = new JRDesignStaticText();
		runSummaryDataBlank.setWidth(100);
		runSummaryDataBlank.setHeight(dataRawHeight);
		runSummaryDataBlank.setX(ascendingWidth);
		runSummaryDataBlank.setY(Y);
		runSummaryDataBlank.setFontSize(15);		
		runSummaryDataBlank.setPdfFontName("STSong-Light");
		runSummaryDataBlank.setPdfEmbedded(true);
		runSummaryDataBlank.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataBlank.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		runSummaryDataBlank.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataBlank.setText("");
		detail.addElement(runSummaryDataBlank);
		
		//运行数据1
		ascendingWidth += runSummaryDataBlank.getWidth();
		JRDesignStaticText runSummaryDataNum = new JRDesignStaticText();
		// Each of the five data columns is (800 - 100) / 5 = 140 wide, so they start at 100, 240,
		// 380, 520 and 660 and the last one ends at 800.
		runSummaryDataNum.setWidth((columnWidth - runSummaryDataBlank.getWidth())/5);
		runSummaryDataNum.setHeight(dataRawHeight);
		runSummaryDataNum.setX(ascendingWidth);
		runSummaryDataNum.setY(Y);
		runSummaryDataNum.setFontSize(15);
		runSummaryDataNum.setPdfFontName("STSong-Light");
		runSummaryDataNum.setPdfEmbedded(true);
		runSummaryDataNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataNum.setText("总数");
		detail.addElement(runSummaryDataNum);
		
		//运行数据2
		ascendingWidth += runSummaryDataNum.getWidth();
		JRDesignStaticText runSummaryDataSuccessNum = new JRDesignStaticText();
		runSummaryDataSuccessNum.setWidth((columnWidth - runSummaryDataBlank.getWidth())/5);
		runSummaryDataSuccessNum.setHeight(dataRawHeight);
		runSummaryDataSuccessNum.setX(ascendingWidth);
		runSummaryDataSuccessNum.setY(Y);
		runSummaryDataSuccessNum.setFontSize(15);
		runSummaryDataSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataSuccessNum.setPdfEmbedded(true);
		runSummaryDataSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataSuccessNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataSuccessNum.setText("成功数");
		detail.addElement(runSummaryDataSuccessNum);
		
		//运行数据3
		ascendingWidth += runSummaryDataSuccessNum.getWidth();
		JRDesignStaticText runSummaryDataFailedNum = new JRDesignStaticText();
		runSummaryDataFailedNum.setWidth((columnWidth - runSummaryDataBlank.getWidth())/5);
		runSummaryDataFailedNum.setHeight(dataRawHeight);
		runSummaryDataFailedNum.setX(ascendingWidth);
		runSummaryDataFailedNum.setY(Y);
		runSummaryDataFailedNum.setFontSize(15);
		runSummaryDataFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataFailedNum.setPdfEmbedded(true);
		runSummaryDataFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataFailedNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataFailedNum.setText("失败数");
		detail.addElement(runSummaryDataFailedNum);
		
		//运行数据4
		ascendingWidth += runSummaryDataFailedNum.getWidth();
		JRDesignStaticText runSummaryDataNoRunNum = new JRDesignStaticText();
		runSummaryDataNoRunNum.setWidth((columnWidth - runSummaryDataBlank.getWidth())/5);
		runSummaryDataNoRunNum.setHeight(dataRawHeight);
		runSummaryDataNoRunNum.setX(ascendingWidth);
		runSummaryDataNoRunNum.setY(Y);
		runSummaryDataNoRunNum.setFontSize(15);
		runSummaryDataNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataNoRunNum.setPdfEmbedded(true);
		runSummaryDataNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataNoRunNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataNoRunNum.setText("未执行数");
		detail.addElement(runSummaryDataNoRunNum);
		
		//运行数据5
		ascendingWidth += runSummaryDataNoRunNum.getWidth();
		JRDesignStaticText runSummaryDataSuccessRate = new JRDesignStaticText();
		runSummaryDataSuccessRate.setWidth((columnWidth - runSummaryDataBlank.getWidth())/5);
		runSummaryDataSuccessRate.setHeight(dataRawHeight);
		runSummaryDataSuccessRate.setX(ascendingWidth);
		runSummaryDataSuccessRate.setY(Y);
		runSummaryDataSuccessRate.setFontSize(15);
		runSummaryDataSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataSuccessRate.setPdfEmbedded(true);
		runSummaryDataSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataSuccessRate.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataSuccessRate.setText("成功率");
		detail.addElement(runSummaryDataSuccessRate);
				
		//按组件的运行结果
		ascendingWidth = 0;
		// Moving to the next grid row: the remaining count goes 4 to 3, so Y becomes 290 - 90 =
		// 200.
		dataRawNum--;
		
		Y = detail.getHeight() - dataRawHeight*dataRawNum;
		JRDesignStaticText runSummaryDataCom = new JRDesignStaticText();
		runSummaryDataCom.setWidth(100);
		runSummaryDataCom.setHeight(dataRawHeight);
		runSummaryDataCom.setX(ascendingWidth);
		runSummaryDataCom.setY(Y);
		runSummaryDataCom.setFontSize(15);		
		runSummaryDataCom.setPdfFontName("STSong-Light");
		runSummaryDataCom.setPdfEmbedded(true);
		runSummaryDataCom.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCom.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		runSummaryDataCom.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCom.setText("组件");
		detail.addElement(runSummaryDataCom);
	
		//组件数量1
		ascendingWidth += runSummaryDataCom.getWidth();
		JRDesignField runSummaryDataComNumField = new JRDesignField();
		// The count fields are declared as Integer, so the matching bean properties must yield
		// Integer values; the rate fields further on are String.
		runSummaryDataComNumField.setValueClass(Integer.class);
		runSummaryDataComNumField.setName("dembycomtotal");
		try {
			design.addField(runSummaryDataComNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSumDataComNumExp = new JRDesignExpression();
		runSumDataComNumExp.setValueClass(Integer.class);
		// This and the four text fields that follow read numbers from the current record, in the
		// same order as the header cells: total, success, failure, not-run, rate.
		runSumDataComNumExp.setText("$F{dembycomtotal}");
		
		JRDesignTextField runSummaryDataComNum = new JRDesignTextField();
		// The width is computed from the 100-wide row label, which gives the same 140 as the
		// header row, so the columns stay aligned.
		runSummaryDataComNum.setWidth((columnWidth - runSummaryDataCom.getWidth())/5);
		runSummaryDataComNum.setHeight(dataRawHeight);
		runSummaryDataComNum.setX(ascendingWidth);
		runSummaryDataComNum.setY(Y);
		runSummaryDataComNum.setFontSize(15);
		runSummaryDataComNum.setPdfFontName("STSong-Light");
		runSummaryDataComNum.setPdfEmbedded(true);
		runSummaryDataComNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataComNum.setExpression(runSumDataComNumExp);
		detail.addElement(runSummaryDataComNum);
		
		//成功数量2
		ascendingWidth += runSummaryDataComNum.getWidth();
		JRDesignField runSumDataComSucNumField = new JRDesignField();
		runSumDataComSucNumField.setValueClass(Integer.class);
		runSumDataComSucNumField.setName("comSuccess");
		try {
			design.addField(runSumDataComSucNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSumDataComSucNumExp = new JRDesignExpression();
		runSumDataComSucNumExp.setValueClass(Integer.class);
		runSumDataComSucNumExp.setText("$F{comSuccess}");
		
		JRDesignTextField runSummaryDataComSuccessNum = new JRDesignTextField();
		runSummaryDataComSuccessNum.setWidth((columnWidth - runSummaryDataCom.getWidth())/5);
		runSummaryDataComSuccessNum.setHeight(dataRawHeight);
		runSummaryDataComSuccessNum.setX(ascendingWidth);
		runSummaryDataComSuccessNum.setY(Y);
		runSummaryDataComSuccessNum.setFontSize(15);
		runSummaryDataComSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataComSuccessNum.setPdfEmbedded(true);
		runSummaryDataComSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComSuccessNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataComSuccessNum.setExpression(runSumDataComSucNumExp);
		detail.addElement(runSummaryDataComSuccessNum);
		
		//失败数量 3
		ascendingWidth += runSummaryDataComSuccessNum.getWidth();
		JRDesignField runSumDataComFaildNumField = new JRDesignField();
		runSumDataComFaildNumField.setValueClass(Integer.class);
		runSumDataComFaildNumField.setName("comFail");
		try {
			design.addField(runSumDataComFaildNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSumDataComFaildNumExp = new JRDesignExpression();
		runSumDataComFaildNumExp.setValueClass(Integer.class);
		runSumDataComFaildNumExp.setText("$F{comFail}");
		
		JRDesignTextField runSummaryDataComFailedNum = new JRDesignTextField();
		runSummaryDataComFailedNum.setWidth((columnWidth - runSummaryDataCom.getWidth())/5);
		runSummaryDataComFailedNum.setHeight(dataRawHeight);
		runSummaryDataComFailedNum.setX(ascendingWidth);
		runSummaryDataComFailedNum.setY(Y);
		runSummaryDataComFailedNum.setFontSize(15);
		runSummaryDataComFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataComFailedNum.setPdfEmbedded(true);
		runSummaryDataComFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComFailedNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataComFailedNum.setExpression(runSumDataComFaildNumExp);
		detail.addElement(runSummaryDataComFailedNum);
		
		//未执行数量4
		ascendingWidth += runSummaryDataComFailedNum.getWidth();
		JRDesignField runSumDataComNoNumField = new JRDesignField();
		runSumDataComNoNumField.setValueClass(Integer.class);
		runSumDataComNoNumField.setName("comRead");
		try {
			design.addField(runSumDataComNoNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSumDataComNoNumExp = new JRDesignExpression();
		runSumDataComNoNumExp.setValueClass(Integer.class);
		runSumDataComNoNumExp.setText("$F{comRead}");
		
		JRDesignTextField runSummaryDataComNoRunNum = new JRDesignTextField();
		runSummaryDataComNoRunNum.setWidth((columnWidth - runSummaryDataCom.getWidth())/5);
		runSummaryDataComNoRunNum.setHeight(dataRawHeight);
		runSummaryDataComNoRunNum.setX(ascendingWidth);
		runSummaryDataComNoRunNum.setY(Y);
		runSummaryDataComNoRunNum.setFontSize(15);
		runSummaryDataComNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataComNoRunNum.setPdfEmbedded(true);
		runSummaryDataComNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComNoRunNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataComNoRunNum.setExpression(runSumDataComNoNumExp);
		detail.addElement(runSummaryDataComNoRunNum);
		
		//成功率5
		ascendingWidth += runSummaryDataComNoRunNum.getWidth();
		
		JRDesignField runSumDataComSucRateField = new JRDesignField();
		// The rate is a String, so any formatting such as a percent sign has to be done before the
		// bean reaches the report.
		runSumDataComSucRateField.setValueClass(String.class);
		runSumDataComSucRateField.setName("comRate");
		try {
			design.addField(runSumDataComSucRateField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSumDataComSucRateExp = new JRDesignExpression();
		runSumDataComSucRateExp.setValueClass(String.class);
		runSumDataComSucRateExp.setText("$F{comRate}");
		
		JRDesignTextField runSummaryDataComSuccessRate = new JRDesignTextField();
		runSummaryDataComSuccessRate.setWidth((columnWidth - runSummaryDataCom.getWidth())/5);
		runSummaryDataComSuccessRate.setHeight(dataRawHeight);
		runSummaryDataComSuccessRate.setX(ascendingWidth);
		runSummaryDataComSuccessRate.setY(Y);
		runSummaryDataComSuccessRate.setFontSize(15);
		runSummaryDataComSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataComSuccessRate.setPdfEmbedded(true);
		runSummaryDataComSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComSuccessRate.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataComSuccessRate.setExpression(runSumDataComSucRateExp);
		detail.addElement(runSummaryDataComSuccessRate);
		
		//按用例的运行结果
		ascendingWidth = 0;
		dataRawNum--;
		
		// The count drops to 2, so the case row sits at 290 - 60 = 230.
		Y = detail.getHeight() - dataRawHeight*dataRawNum;
		JRDesignStaticText runSummaryDataCase = new JRDesignStaticText();
		runSummaryDataCase.setWidth(100);
		runSummaryDataCase.setHeight(dataRawHeight);
		runSummaryDataCase.setX(ascendingWidth);
		runSummaryDataCase.setY(Y);
		runSummaryDataCase.setFontSize(15);		
		runSummaryDataCase.setPdfFontName("STSong-Light");
		runSummaryDataCase.setPdfEmbedded(true);
		runSummaryDataCase.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCase.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		runSummaryDataCase.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCase.setText("用例");
		detail.addElement(runSummaryDataCase);
	
		//运行数量
		ascendingWidth += runSummaryDataCase.getWidth();
		JRDesignField runSumDataCaseRunNumField = new JRDesignField();
		runSumDataCaseRunNumField.setValueClass(Integer.class);
		// The five case fields repeat the component row's pattern under different names; each name
		// must exist as a property on the bean.
		runSumDataCaseRunNumField.setName("dembycasetotal");
		try {
			design.addField(runSumDataCaseRunNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataCaseNumExp = new JRDesignExpression();
		runSumDataCaseNumExp.setValueClass(Integer.class);
		runSumDataCaseNumExp.setText("$F{dembycasetotal}");
		
		JRDesignTextField runSummaryDataCaseNum = new JRDesignTextField();
		runSummaryDataCaseNum.setWidth((columnWidth - runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseNum.setHeight(dataRawHeight);
		runSummaryDataCaseNum.setX(ascendingWidth);
		runSummaryDataCaseNum.setY(Y);
		runSummaryDataCaseNum.setFontSize(15);
		runSummaryDataCaseNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseNum.setPdfEmbedded(true);
		runSummaryDataCaseNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCaseNum.setExpression(runSumDataCaseNumExp);
		detail.addElement(runSummaryDataCaseNum);
		
		//成功数量
		ascendingWidth += runSummaryDataCaseNum.getWidth();
		JRDesignField runSummaryDataCaseSucNumField = new JRDesignField();
		runSummaryDataCaseSucNumField.setValueClass(Integer.class);
		runSummaryDataCaseSucNumField.setName("caseSuccess");
		try {
			design.addField(runSummaryDataCaseSucNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataCaseSucNumExp = new JRDesignExpression();
		runSummaryDataCaseSucNumExp.setValueClass(Integer.class);
		runSummaryDataCaseSucNumExp.setText("$F{caseSuccess}");
		
		JRDesignTextField runSummaryDataCaseSuccessNum = new JRDesignTextField();
		runSummaryDataCaseSuccessNum.setWidth((columnWidth - runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseSuccessNum.setHeight(dataRawHeight);
		runSummaryDataCaseSuccessNum.setX(ascendingWidth);
		runSummaryDataCaseSuccessNum.setY(Y);
		runSummaryDataCaseSuccessNum.setFontSize(15);
		runSummaryDataCaseSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseSuccessNum.setPdfEmbedded(true);
		runSummaryDataCaseSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseSuccessNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCaseSuccessNum.setExpression(runSummaryDataCaseSucNumExp);
		detail.addElement(runSummaryDataCaseSuccessNum);
		
		//失败数量
		ascendingWidth += runSummaryDataCaseSuccessNum.getWidth();
		JRDesignField runSummaryDataCaseFaildNumField = new JRDesignField();
		runSummaryDataCaseFaildNumField.setValueClass(Integer.class);
		runSummaryDataCaseFaildNumField.setName("caseFail");
		try {
			design.addField(runSummaryDataCaseFaildNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataCaseFaildNumExp = new JRDesignExpression();
		runSummaryDataCaseFaildNumExp.setValueClass(Integer.class);
		runSummaryDataCaseFaildNumExp.setText("$F{caseFail}");
		
		JRDesignTextField runSummaryDataCaseFailedNum = new JRDesignTextField();
		runSummaryDataCaseFailedNum.setWidth((columnWidth - runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseFailedNum.setHeight(dataRawHeight);
		runSummaryDataCaseFailedNum.setX(ascendingWidth);
		runSummaryDataCaseFailedNum.setY(Y);
		runSummaryDataCaseFailedNum.setFontSize(15);
		runSummaryDataCaseFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseFailedNum.setPdfEmbedded(true);
		runSummaryDataCaseFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseFailedNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCaseFailedNum.setExpression(runSummaryDataCaseFaildNumExp);
		detail.addElement(runSummaryDataCaseFailedNum);
		
		//未执行数量
		ascendingWidth += runSummaryDataCaseFailedNum.getWidth();
		JRDesignField runSummaryDataCaseNoRunNumField = new JRDesignField();
		runSummaryDataCaseNoRunNumField.setValueClass(Integer.class);
		runSummaryDataCaseNoRunNumField.setName("caseRead");
		try {
			design.addField(runSummaryDataCaseNoRunNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataCaseNoRunNumExp = new JRDesignExpression();
		runSummaryDataCaseNoRunNumExp.setValueClass(Integer.class);
		runSummaryDataCaseNoRunNumExp.setText("$F{caseRead}");
		
		JRDesignTextField runSummaryDataCaseNoRunNum = new JRDesignTextField();
		runSummaryDataCaseNoRunNum.setWidth((columnWidth - runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseNoRunNum.setHeight(dataRawHeight);
		runSummaryDataCaseNoRunNum.setX(ascendingWidth);
		runSummaryDataCaseNoRunNum.setY(Y);
		runSummaryDataCaseNoRunNum.setFontSize(15);
		runSummaryDataCaseNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseNoRunNum.setPdfEmbedded(true);
		runSummaryDataCaseNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseNoRunNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCaseNoRunNum.setExpression(runSummaryDataCaseNoRunNumExp);
		detail.addElement(runSummaryDataCaseNoRunNum);
		
		//成功率
		ascendingWidth += runSummaryDataCaseNoRunNum.getWidth();		
		JRDesignField runSummaryDataCaseSucRateField = new JRDesignField();
		runSummaryDataCaseSucRateField.setValueClass(String.class);
		runSummaryDataCaseSucRateField.setName("caseRate");
		try {
			design.addField(runSummaryDataCaseSucRateField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataCaseSucRateExp = new JRDesignExpression();
		runSummaryDataCaseSucRateExp.setValueClass(String.class);
		runSummaryDataCaseSucRateExp.setText("$F{caseRate}");
		
		JRDesignTextField runSummaryDataCaseSuccessRate = new JRDesignTextField();
		runSummaryDataCaseSuccessRate.setWidth((columnWidth - runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseSuccessRate.setHeight(dataRawHeight);
		runSummaryDataCaseSuccessRate.setX(ascendingWidth);
		runSummaryDataCaseSuccessRate.setY(Y);
		runSummaryDataCaseSuccessRate.setFontSize(15);
		runSummaryDataCaseSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataCaseSuccessRate.setPdfEmbedded(true);
		runSummaryDataCaseSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseSuccessRate.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataCaseSuccessRate.setExpression(runSummaryDataCaseSucRateExp);
		detail.addElement(runSummaryDataCaseSuccessRate);
		
		//按需求的运行数据统计
		ascendingWidth = 0;
		dataRawNum--;
		
		// The count drops to 1, so the requirement row sits at 290 - 30 = 260 and ends at the
		// bottom of the 120-point box.
		Y = detail.getHeight() - dataRawHeight*dataRawNum;
		JRDesignStaticText runSummaryDataReq = new JRDesignStaticText();
		runSummaryDataReq.setWidth(100);
		runSummaryDataReq.setHeight(dataRawHeight);
		runSummaryDataReq.setX(ascendingWidth);
		runSummaryDataReq.setY(Y);
		runSummaryDataReq.setFontSize(15);		
		runSummaryDataReq.setPdfFontName("STSong-Light");
		runSummaryDataReq.setPdfEmbedded(true);
		runSummaryDataReq.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReq.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		runSummaryDataReq.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataReq.setText("需求");
		detail.addElement(runSummaryDataReq);
	
		//运行数量
		ascendingWidth += runSummaryDataReq.getWidth();
		JRDesignField runSummaryDataReqNumField = new JRDesignField();
		runSummaryDataReqNumField.setValueClass(Integer.class);
		// This field is declared only here; the run-count cell in the block below reuses it
		// through a new expression and does not add it to the design again.
		runSummaryDataReqNumField.setName("dembyRuntotal");
		try {
			design.addField(runSummaryDataReqNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqNumExp = new JRDesignExpression();
		runSummaryDataReqNumExp.setValueClass(Integer.class);
		runSummaryDataReqNumExp.setText("$F{dembyRuntotal}");
		
		JRDesignTextField runSummaryDataReqNum = new JRDesignTextField();
		runSummaryDataReqNum.setWidth((columnWidth - runSummaryDataReq.getWidth())/5);
		runSummaryDataReqNum.setHeight(dataRawHeight);
		runSummaryDataReqNum.setX(ascendingWidth);
		runSummaryDataReqNum.setY(Y);
		runSummaryDataReqNum.setFontSize(15);
		runSummaryDataReqNum.setPdfFontName("STSong-Light");
		runSummaryDataReqNum.setPdfEmbedded(true);
		runSummaryDataReqNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataReqNum.setExpression(runSummaryDataReqNumExp);
		detail.addElement(runSummaryDataReqNum);
		
		//成功数量
		ascendingWidth += runSummaryDataReqNum.getWidth();
		JRDesignField runSummaryDataReqSucNumField = new JRDesignField();
		runSummaryDataReqSucNumField.setValueClass(Integer.class);
		runSummaryDataReqSucNumField.setName("demSuccess");
		try {
			design.addField(runSummaryDataReqSucNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataReqSucNumExp = new JRDesignExpression();
		runSummaryDataReqSucNumExp.setValueClass(Integer.class);
		runSummaryDataReqSucNumExp.setText("$F{demSuccess}");
		
		JRDesignTextField runSummaryDataReqSuccessNum = new JRDesignTextField();
		runSummaryDataReqSuccessNum.setWidth((columnWidth - runSummaryDataReq.getWidth())/5);
		runSummaryDataReqSuccessNum.setHeight(dataRawHeight);
		runSummaryDataReqSuccessNum.setX(ascendingWidth);
		runSummaryDataReqSuccessNum.setY(Y);
		runSummaryDataReqSuccessNum.setFontSize(15);
		runSummaryDataReqSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataReqSuccessNum.setPdfEmbedded(true);
		runSummaryDataReqSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqSuccessNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataReqSuccessNum.setExpression(runSummaryDataReqSucNumExp);
		detail.addElement(runSummaryDataReqSuccessNum);
		
		//失败数量
		ascendingWidth += runSummaryDataReqSuccessNum.getWidth();
		JRDesignField runSummaryDataReqFailedNumField = new JRDesignField();
		runSummaryDataReqFailedNumField.setValueClass(Integer.class);
		runSummaryDataReqFailedNumField.setName("demFail");
		try {
			design.addField(runSummaryDataReqFailedNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataReqFailedNumExp = new JRDesignExpression();
		runSummaryDataReqFailedNumExp.setValueClass(Integer.class);
		runSummaryDataReqFailedNumExp.setText("$F{demFail}");
		
		JRDesignTextField runSummaryDataReqFailedNum = new JRDesignTextField();
		runSummaryDataReqFailedNum.setWidth((columnWidth - runSummaryDataReq.getWidth())/5);
		runSummaryDataReqFailedNum.setHeight(dataRawHeight);
		runSummaryDataReqFailedNum.setX(ascendingWidth);
		runSummaryDataReqFailedNum.setY(Y);
		runSummaryDataReqFailedNum.setFontSize(15);
		runSummaryDataReqFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataReqFailedNum.setPdfEmbedded(true);
		runSummaryDataReqFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqFailedNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataReqFailedNum.setExpression(runSummaryDataReqFailedNumExp);
		detail.addElement(runSummaryDataReqFailedNum);
		
		//未执行数量
		ascendingWidth += runSummaryDataReqFailedNum.getWidth();
		JRDesignField runSummaryDataReqNoRunNumField = new JRDesignField();
		runSummaryDataReqNoRunNumField.setValueClass(Integer.class);
		runSummaryDataReqNoRunNumField.setName("demRead");
		try {
			design.addField(runSummaryDataReqNoRunNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataReqNoRunNumExp = new JRDesignExpression();
		runSummaryDataReqNoRunNumExp.setValueClass(Integer.class);
		runSummaryDataReqNoRunNumExp.setText("$F{demRead}");
		
		JRDesignTextField runSummaryDataReqNoRunNum = new JRDesignTextField();
		runSummaryDataReqNoRunNum.setWidth((columnWidth - runSummaryDataReq.getWidth())/5);
		runSummaryDataReqNoRunNum.setHeight(dataRawHeight);
		runSummaryDataReqNoRunNum.setX(ascendingWidth);
		runSummaryDataReqNoRunNum.setY(Y);
		runSummaryDataReqNoRunNum.setFontSize(15);
		runSummaryDataReqNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataReqNoRunNum.setPdfEmbedded(true);
		runSummaryDataReqNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqNoRunNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataReqNoRunNum.setExpression(runSummaryDataReqNoRunNumExp);
		detail.addElement(runSummaryDataReqNoRunNum);
		
		//成功率
		ascendingWidth += runSummaryDataReqNoRunNum.getWidth();		
		JRDesignField runSummaryDataReqSucRateField = new JRDesignField();
		runSummaryDataReqSucRateField.setValueClass(String.class);
		runSummaryDataReqSucRateField.setName("requirementRate");
		try {
			design.addField(runSummaryDataReqSucRateField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression runSummaryDataReqSucRateExp = new JRDesignExpression();
		runSummaryDataReqSucRateExp.setValueClass(String.class);
		runSummaryDataReqSucRateExp.setText("$F{requirementRate}");
		
		JRDesignTextField runSummaryDataReqSuccessRate = new JRDesignTextField();
		runSummaryDataReqSuccessRate.setWidth((columnWidth - runSummaryDataReq.getWidth())/5);
		runSummaryDataReqSuccessRate.setHeight(dataRawHeight);
		runSummaryDataReqSuccessRate.setX(ascendingWidth);
		runSummaryDataReqSuccessRate.setY(Y);
		runSummaryDataReqSuccessRate.setFontSize(15);
		runSummaryDataReqSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataReqSuccessRate.setPdfEmbedded(true);
		runSummaryDataReqSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqSuccessRate.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runSummaryDataReqSuccessRate.setExpression(runSummaryDataReqSucRateExp);
		detail.addElement(runSummaryDataReqSuccessRate);
		//end 自动运行状况数据统计
		
		//begin 需求和计划用例统计
		ascendingWidth = 0;
		// The band grows to 325 for the three-column header row at y 295, with a 5-point gap under
		// the grid.
		detail.setHeight(detail.getHeight() + 35);
		
		JRDesignStaticText reqRunNumCol = new JRDesignStaticText();
		// Integer division gives 800 / 3 = 266, so the three columns start at 0, 266 and 532 and
		// end at 798, two points short of the column.
		reqRunNumCol.setWidth(columnWidth/3);
		reqRunNumCol.setHeight(30);
		reqRunNumCol.setX(ascendingWidth);
		reqRunNumCol.setY(detail.getHeight() - reqRunNumCol.getHeight());
		reqRunNumCol.setFontSize(15);
		reqRunNumCol.setPdfFontName("STSong-Light");
		reqRunNumCol.setPdfEmbedded(true);
		reqRunNumCol.setPdfEncoding("UniGB-UCS2-H");
		reqRunNumCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		reqRunNumCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		reqRunNumCol.setText("需求运行总数");
		detail.addElement(reqRunNumCol);
		
		ascendingWidth += reqRunNumCol.getWidth();
		JRDesignStaticText projectReqNumCol = new JRDesignStaticText();
		projectReqNumCol.setWidth(columnWidth/3);
		projectReqNumCol.setHeight(30);
		projectReqNumCol.setX(ascendingWidth);
		projectReqNumCol.setY(detail.getHeight() - projectReqNumCol.getHeight());
		projectReqNumCol.setFontSize(15);
		projectReqNumCol.setPdfFontName("STSong-Light");
		projectReqNumCol.setPdfEmbedded(true);
		projectReqNumCol.setPdfEncoding("UniGB-UCS2-H");
		projectReqNumCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		projectReqNumCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		projectReqNumCol.setText("项目需求总数");
		detail.addElement(projectReqNumCol);
		
		// It advances by the first column's width, which is the same as this column's width, so
		// the result matches.
		ascendingWidth += reqRunNumCol.getWidth();
		JRDesignStaticText reqCoverageCol = new JRDesignStaticText();
		reqCoverageCol.setWidth(columnWidth/3);
		reqCoverageCol.setHeight(30);
		reqCoverageCol.setX(ascendingWidth);
		reqCoverageCol.setY(detail.getHeight() - reqCoverageCol.getHeight());
		reqCoverageCol.setFontSize(15);
		reqCoverageCol.setPdfFontName("STSong-Light");
		reqCoverageCol.setPdfEmbedded(true);
		reqCoverageCol.setPdfEncoding("UniGB-UCS2-H");
		reqCoverageCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		reqCoverageCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		reqCoverageCol.setText("需求覆盖率");
		detail.addElement(reqCoverageCol);
		
		//显示数字
		ascendingWidth=0;
		// The values row adds 30 more, making the band 355 with the values at y 325; 355 is the
		// band height when neither detail list is given.
		detail.setHeight(detail.getHeight() + 30);
		// Only a new expression is made here, because dembyRuntotal was already added to the
		// design in the grid; adding it a second time would fail the addField call.
		JRDesignExpression reqRunNumExp = new JRDesignExpression();
		reqRunNumExp.setValueClass(Integer.class);
		reqRunNumExp.setText("$F{dembyRuntotal}");
		
		JRDesignTextField reqRunNumTextField = new JRDesignTextField();
		reqRunNumTextField.setWidth(columnWidth/3);
		reqRunNumTextField.setHeight(30);
		reqRunNumTextField.setX(ascendingWidth);
		// The y comes from the header label's height, which is also 30, so the value still lands
		// at 325.
		reqRunNumTextField.setY(detail.getHeight() - reqRunNumCol.getHeight());
		reqRunNumTextField.setFontSize(15);
		reqRunNumTextField.setPdfFontName("STSong-Light");
		reqRunNumTextField.setPdfEmbedded(true);
		reqRunNumTextField.setPdfEncoding("UniGB-UCS2-H");
		reqRunNumTextField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		reqRunNumTextField.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		reqRunNumTextField.setExpression(reqRunNumExp);
		detail.addElement(reqRunNumTextField);
		
		//项目需求总数
		ascendingWidth += reqRunNumCol.getWidth();
		JRDesignField projectReqNumField = new JRDesignField();
		projectReqNumField.setValueClass(Integer.class);
		// Unlike the run total, the project total has no earlier declaration, so this is the only
		// place it is added.
		projectReqNumField.setName("dembyProjecttotal");
		try {
			design.addField(projectReqNumField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression projectReqNumExp = new JRDesignExpression();
		projectReqNumExp.setValueClass(Integer.class);
		projectReqNumExp.setText("$F{dembyProjecttotal}");
		
		JRDesignTextField projectReqNum = new JRDesignTextField();
		projectReqNum.setWidth(columnWidth/3);
		projectReqNum.setHeight(30);
		projectReqNum.setX(ascendingWidth);
		projectReqNum.setY(detail.getHeight() - projectReqNum.getHeight());
		projectReqNum.setFontSize(15);
		projectReqNum.setPdfFontName("STSong-Light");
		projectReqNum.setPdfEmbedded(true);
		projectReqNum.setPdfEncoding("UniGB-UCS2-H");
		projectReqNum.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		projectReqNum.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		projectReqNum.setExpression(projectReqNumExp);
		detail.addElement(projectReqNum);
		
		//覆盖率
		ascendingWidth += reqRunNumCol.getWidth();
		JRDesignField reqCoverageField = new JRDesignField();
		reqCoverageField.setValueClass(String.class);
		reqCoverageField.setName("demCovRate");
		try {
			design.addField(reqCoverageField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression reqCoverageExp = new JRDesignExpression();
		reqCoverageExp.setValueClass(String.class);
		reqCoverageExp.setText("$F{demCovRate}");
		
		JRDesignTextField reqCoverage = new JRDesignTextField();
		reqCoverage.setWidth(columnWidth/3);
		reqCoverage.setHeight(30);
		reqCoverage.setX(ascendingWidth);
		reqCoverage.setY(detail.getHeight() - reqCoverage.getHeight());
		reqCoverage.setFontSize(15);
		reqCoverage.setPdfFontName("STSong-Light");
		reqCoverage.setPdfEmbedded(true);
		reqCoverage.setPdfEncoding("UniGB-UCS2-H");
		reqCoverage.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		reqCoverage.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		reqCoverage.setExpression(reqCoverageExp);
		detail.addElement(reqCoverage);
		// The cursor is reset before the optional tables so that each of them starts at the left
		// edge.
		ascendingWidth = 0;

		//begin需求明细
		if( reqDetailList != null && reqDetailList.size() > 0) {
			// 30 for the heading bar plus a 5-point gap: the band goes from 355 to 390 and the bar
			// sits at y 360.
			detail.setHeight(detail.getHeight() + 35);
	    	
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
			reqDetailRectangleText.setPdfFontName("STSong-Light");
			reqDetailRectangleText.setPdfEmbedded(true);
			reqDetailRectangleText.setPdfEncoding("UniGB-UCS2-H");
			reqDetailRectangleText.setY(detail.getHeight() - reqDetailRectangleText.getHeight());
			reqDetailRectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			reqDetailRectangleText.setText("需求运行明细");
			detail.addElement(reqDetailRectangleText);
			
			// Each element is later cast to JSONObject, so the list must contain only JSON objects
			// or the cast throws ClassCastException.
			int reqDetailListLen = reqDetailList.size();
			// The page grows by the table height, 30 per row plus a 30-point header row, so the
			// taller band still fits on one page; JasperReports checks at compile time that bands
			// fit the page. For example, 3 rows add 120, taking the page from 600 to 720.
			design.setPageHeight(design.getPageHeight()+reqDetailListLen*30 + 30);
			
			// The band takes exactly the table height, so with n rows it ends at 420 + 30n; for n
			// = 2 that is 480.
			detail.setHeight(detail.getHeight()+reqDetailListLen*30 + 30);
			JRDesignRectangle reqDateRectangle = new JRDesignRectangle();     //定义矩形框记录需求数据
			reqDateRectangle.setWidth(columnWidth );
			// The outline matches the table height and starts at the band height minus that
			// height, which is 390 in every case.
			reqDateRectangle.setHeight(reqDetailListLen*30 + 30);
			reqDateRectangle.setX(0);
			reqDateRectangle.setY(detail.getHeight() - reqDateRectangle.getHeight());
			detail.addElement(reqDateRectangle);
			ascendingWidth = 0;
			// This counter holds the distance from the band's bottom edge to the next row's top;
			// it starts at the full table height, so the header lands at y 390.
			int reqYHeigth = reqDetailListLen*30 + 30;
			//设置记录的每列表头
			JRDesignStaticText reqNameTextCol = new JRDesignStaticText();
			// Five columns of 800 / 5 = 160 fill the full column width exactly.
			reqNameTextCol.setWidth(columnWidth/5);
			reqNameTextCol.setHeight(30);
			reqNameTextCol.setX(ascendingWidth);
			reqNameTextCol.setY(detail.getHeight() - reqYHeigth);
			reqNameTextCol.setFontSize(15);	
			reqNameTextCol.setPdfFontName("STSong-Light");
			reqNameTextCol.setPdfEmbedded(true);
			reqNameTextCol.setPdfEncoding("UniGB-UCS2-H");
			reqNameTextCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			reqNameTextCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			reqNameTextCol.setText("需求名称");
			detail.addElement(reqNameTextCol);
			
			//编号
			ascendingWidth += reqNameTextCol.getWidth();
			JRDesignStaticText reqIDTextCol = new JRDesignStaticText();
			reqIDTextCol.setWidth(columnWidth/5);
			reqIDTextCol.setHeight(30);
			reqIDTextCol.setX(ascendingWidth);
			reqIDTextCol.setY(detail.getHeight() - reqYHeigth);
			reqIDTextCol.setFontSize(15);	
			reqIDTextCol.setPdfFontName("STSong-Light");
			reqIDTextCol.setPdfEmbedded(true);
			reqIDTextCol.setPdfEncoding("UniGB-UCS2-H");
			reqIDTextCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			reqIDTextCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			reqIDTextCol.setText("需求编号");
			detail.addElement(reqIDTextCol);
			
			//失败用例数
			ascendingWidth += reqIDTextCol.getWidth();
			JRDesignStaticText failedCaseNumCol = new JRDesignStaticText();
			failedCaseNumCol.setWidth(columnWidth/5);
			failedCaseNumCol.setHeight(30);
			failedCaseNumCol.setX(ascendingWidth);
			failedCaseNumCol.setY(detail.getHeight() - reqYHeigth);
			failedCaseNumCol.setFontSize(15);	
			failedCaseNumCol.setPdfFontName("STSong-Light");
			failedCaseNumCol.setPdfEmbedded(true);
			failedCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			failedCaseNumCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			failedCaseNumCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			failedCaseNumCol.setText("失败用例数");
			detail.addElement(failedCaseNumCol);
	
			//成功用例数
			ascendingWidth += failedCaseNumCol.getWidth();
			JRDesignStaticText successCaseNumCol = new JRDesignStaticText();
			successCaseNumCol.setWidth(columnWidth/5);
			successCaseNumCol.setHeight(30);
			successCaseNumCol.setX(ascendingWidth);
			successCaseNumCol.setY(detail.getHeight() - reqYHeigth);
			successCaseNumCol.setFontSize(15);	
			successCaseNumCol.setPdfFontName("STSong-Light");
			successCaseNumCol.setPdfEmbedded(true);
			successCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			successCaseNumCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			successCaseNumCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			successCaseNumCol.setText("成功用例数");
			detail.addElement(successCaseNumCol);
			
			//未执行用例数
			ascendingWidth += successCaseNumCol.getWidth();
			JRDesignStaticText noRunCaseNumCol = new JRDesignStaticText();
			noRunCaseNumCol.setWidth(columnWidth/5);
			noRunCaseNumCol.setHeight(30);
			noRunCaseNumCol.setX(ascendingWidth);
			noRunCaseNumCol.setY(detail.getHeight() - reqYHeigth);
			noRunCaseNumCol.setFontSize(15);	
			noRunCaseNumCol.setPdfFontName("STSong-Light");
			noRunCaseNumCol.setPdfEmbedded(true);
			noRunCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			noRunCaseNumCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			noRunCaseNumCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			noRunCaseNumCol.setText("未执行用例数");
			detail.addElement(noRunCaseNumCol);
			
			//循环显示数据
			for(int i =0;i<reqDetailListLen;i++){
				ascendingWidth = 0;
				reqYHeigth -= 30;
				// Reads the element as a JSON object; the keys used below are runReqName,
				// runReqID, failedCaseNum, successCaseNum and noRunCaseNum.
				JSONObject runReqDetailJson = (JSONObject)reqDetailList.get(i);
				JRDesignStaticText reqNameText = new JRDesignStaticText();
				reqNameText.setWidth(columnWidth/5);
				reqNameText.setHeight(30);
				reqNameText.setX(ascendingWidth);
				reqNameText.setY(detail.getHeight() - reqYHeigth);
				reqNameText.setFontSize(15);	
				reqNameText.setPdfFontName("STSong-Light");
				reqNameText.setPdfEmbedded(true);
				reqNameText.setPdfEncoding("UniGB-UCS2-H");
				reqNameText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				// The value is copied into a static text element while the design is built, so it
				// appears the same for every record the detail band prints.
				reqNameText.setText(runReqDetailJson.getString("runReqName"));
				detail.addElement(reqNameText);
				
				ascendingWidth += reqNameText.getWidth();
				JRDesignStaticText reqIDText = new JRDesignStaticText();
				reqIDText.setWidth(columnWidth/5);
				reqIDText.setHeight(30);
				reqIDText.setX(ascendingWidth);
				reqIDText.setY(detail.getHeight() - reqYHeigth);
				reqIDText.setFontSize(15);	
				reqIDText.setPdfFontName("STSong-Light");
				reqIDText.setPdfEmbedded(true);
				reqIDText.setPdfEncoding("UniGB-UCS2-H");
				reqIDText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				reqIDText.setText(runReqDetailJson.getString("runReqID"));
				detail.addElement(reqIDText);
				
				ascendingWidth += reqIDText.getWidth();
				JRDesignStaticText failedCaseNum = new JRDesignStaticText();
				failedCaseNum.setWidth(columnWidth/5);
				failedCaseNum.setHeight(30);
				failedCaseNum.setX(ascendingWidth);
				failedCaseNum.setY(detail.getHeight() - reqYHeigth);
				failedCaseNum.setFontSize(15);	
				failedCaseNum.setPdfFontName("STSong-Light");
				failedCaseNum.setPdfEmbedded(true);
				failedCaseNum.setPdfEncoding("UniGB-UCS2-H");
				failedCaseNum.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				failedCaseNum.setText(runReqDetailJson.getString("failedCaseNum"));
				detail.addElement(failedCaseNum);
				
				ascendingWidth += failedCaseNum.getWidth();
				JRDesignStaticText successCaseNum = new JRDesignStaticText();
				successCaseNum.setWidth(columnWidth/5);
				successCaseNum.setHeight(30);
				successCaseNum.setX(ascendingWidth);
				successCaseNum.setY(detail.getHeight() - reqYHeigth);
				successCaseNum.setFontSize(15);	
				successCaseNum.setPdfFontName("STSong-Light");
				successCaseNum.setPdfEmbedded(true);
				successCaseNum.setPdfEncoding("UniGB-UCS2-H");
				successCaseNum.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				successCaseNum.setText(runReqDetailJson.getString("successCaseNum"));
				detail.addElement(successCaseNum);
				
				ascendingWidth += successCaseNum.getWidth();
				JRDesignStaticText noRunCaseNum = new JRDesignStaticText();
				noRunCaseNum.setWidth(columnWidth/5);
				noRunCaseNum.setHeight(30);
				noRunCaseNum.setX(ascendingWidth);
				noRunCaseNum.setY(detail.getHeight() - reqYHeigth);
				noRunCaseNum.setFontSize(15);	
				noRunCaseNum.setPdfFontName("STSong-Light");
				noRunCaseNum.setPdfEmbedded(true);
				noRunCaseNum.setPdfEncoding("UniGB-UCS2-H");
				noRunCaseNum.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				noRunCaseNum.setText(runReqDetailJson.getString("noRunCaseNum"));
				detail.addElement(noRunCaseNum);
				
				ascendingWidth += noRunCaseNum.getWidth();
			}
			//end需求明细
		}
		//begin用例明细
		if( caseDetailList != null && caseDetailList.size() > 0) {
			// A 45-point step (30 for the bar plus a 15-point gap) sets the heading bar 15 points
			// below whatever ended the band before, whether that was the values row or the
			// requirement table.
			detail.setHeight(detail.getHeight() + 45);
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
			caseDetailRectangleText.setPdfFontName("STSong-Light");
			caseDetailRectangleText.setPdfEmbedded(true);
			caseDetailRectangleText.setPdfEncoding("UniGB-UCS2-H");
			caseDetailRectangleText.setY(detail.getHeight() - caseDetailRectangleText.getHeight());
			caseDetailRectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			caseDetailRectangleText.setText("所有错误用例");
			detail.addElement(caseDetailRectangleText);
			
			int caseDetailListLen = caseDetailList.size();
			// The page grows by 30 per case row plus 30 for the header, the same formula the
			// requirement table uses; both increases add up when both lists are present.
			design.setPageHeight(design.getPageHeight()+caseDetailListLen*30 + 30);
			
			detail.setHeight(detail.getHeight()+caseDetailListLen*30 + 30);
			JRDesignRectangle caseDateRectangle = new JRDesignRectangle();     //定义矩形框记录用例数据
			caseDateRectangle.setWidth(columnWidth );
			caseDateRectangle.setHeight(caseDetailListLen*30 + 30);
			caseDateRectangle.setX(0);
			caseDateRectangle.setY(detail.getHeight() - caseDateRectangle.getHeight());
			detail.addElement(caseDateRectangle);
			ascendingWidth = 0;
			// The counter starts at the full table height, so the header row sits at the top of
			// the outlined box and each row after it moves 30 points down.
			int caseYHeigth = caseDetailListLen*30 + 30;
			//设置记录的每列表头
			JRDesignStaticText caseNameTextCol = new JRDesignStaticText();
			// Only two 160-wide columns are drawn, so the case table's text takes up x 0 to 320
			// while the outline spans the full 800.
			caseNameTextCol.setWidth(columnWidth/5);
			caseNameTextCol.setHeight(30);
			caseNameTextCol.setX(ascendingWidth);
			caseNameTextCol.setY(detail.getHeight() - caseYHeigth);
			caseNameTextCol.setFontSize(15);	
			caseNameTextCol.setPdfFontName("STSong-Light");
			caseNameTextCol.setPdfEmbedded(true);
			caseNameTextCol.setPdfEncoding("UniGB-UCS2-H");
			caseNameTextCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			caseNameTextCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			caseNameTextCol.setText("用例名称");
			detail.addElement(caseNameTextCol);
			
			//编号
			ascendingWidth += caseNameTextCol.getWidth();
			JRDesignStaticText caseIDTextCol = new JRDesignStaticText();
			caseIDTextCol.setWidth(columnWidth/5);
			caseIDTextCol.setHeight(30);
			caseIDTextCol.setX(ascendingWidth);
			caseIDTextCol.setY(detail.getHeight() - caseYHeigth);
			caseIDTextCol.setFontSize(15);	
			caseIDTextCol.setPdfFontName("STSong-Light");
			caseIDTextCol.setPdfEmbedded(true);
			caseIDTextCol.setPdfEncoding("UniGB-UCS2-H");
			caseIDTextCol.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			caseIDTextCol.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			caseIDTextCol.setText("用例编号");
			detail.addElement(caseIDTextCol);
			
			//循环显示数据
			for(int i =0;i<caseDetailListLen;i++){
				ascendingWidth = 0;
				caseYHeigth -= 30;
				// The keys read are runCaseName and runCaseId; each element must be a JSON object
				// for the cast to succeed.
				JSONObject runCaseDetail = (JSONObject)caseDetailList.get(i);
				JRDesignStaticText caseNameText = new JRDesignStaticText();
				caseNameText.setWidth(columnWidth/5);
				caseNameText.setHeight(30);
				caseNameText.setX(ascendingWidth);
				caseNameText.setY(detail.getHeight() - caseYHeigth);
				caseNameText.setFontSize(15);	
				caseNameText.setPdfFontName("STSong-Light");
				caseNameText.setPdfEmbedded(true);
				caseNameText.setPdfEncoding("UniGB-UCS2-H");
				caseNameText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				caseNameText.setText(runCaseDetail.getString("runCaseName"));
				detail.addElement(caseNameText);
				
				ascendingWidth += caseNameText.getWidth();
				JRDesignStaticText caseIDText = new JRDesignStaticText();
				caseIDText.setWidth(columnWidth/5);
				caseIDText.setHeight(30);
				caseIDText.setX(ascendingWidth);
				caseIDText.setY(detail.getHeight() - caseYHeigth);
				caseIDText.setFontSize(15);	
				caseIDText.setPdfFontName("STSong-Light");
				caseIDText.setPdfEmbedded(true);
				caseIDText.setPdfEncoding("UniGB-UCS2-H");
				caseIDText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				caseIDText.setText(runCaseDetail.getString("runCaseId"));
				detail.addElement(caseIDText);
			}
			//end用例明细
		}
		// The detail band is set on the design only after all sections are added, when its final
		// height is known.
		design.setDetail(detail);
	}
	
	private void columnFooter(){
		
	}
	
	
	private void pageFooter() {	
	}
	
	private void lastPageFooter() {
		
	}
	
	/**
	 * 报表摘要部分：组件、用例、需求的子报表
	 * @param design 
	 */
	private void summary(JasperDesign design) {
		// Builds the summary band, which is printed once after all records: a heading bar, three
		// captions, and three side-by-side subreports. Each subreport gets its file location from
		// a parameter and its rows from a List field turned into a bean data source. Fields read
		// here hold the values of the last record processed.
		int ascendingWidth = 0;
		JRDesignBand summary = new JRDesignBand();
		// The band starts at 45 so that the heading bar at 45 - 30 = 15 has a 15-point gap above
		// it.
		summary.setHeight(45);
		JRDesignRectangle subReportTitleRectangle = new JRDesignRectangle();
		subReportTitleRectangle.setWidth(columnWidth);
		subReportTitleRectangle.setHeight(30);
		subReportTitleRectangle.setX(0);
		subReportTitleRectangle.setBackcolor(new Color(180, 176, 235));
		subReportTitleRectangle.setY(summary.getHeight() - subReportTitleRectangle.getHeight());
		summary.addElement(subReportTitleRectangle);
		
		JRDesignStaticText subReportTitleRectangleText = new JRDesignStaticText();
		subReportTitleRectangleText.setWidth(150);
		subReportTitleRectangleText.setHeight(30);
		subReportTitleRectangleText.setX(0);
		subReportTitleRectangleText.setY(summary.getHeight() - subReportTitleRectangleText.getHeight());
		subReportTitleRectangleText.setFontSize(15);
		subReportTitleRectangleText.setPdfFontName("STSong-Light");
		subReportTitleRectangleText.setPdfEmbedded(true);
		subReportTitleRectangleText.setPdfEncoding("UniGB-UCS2-H");
		subReportTitleRectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		subReportTitleRectangleText.setText("自动运行报表图");
		summary.addElement(subReportTitleRectangleText);
		 ///////////添加组件，用例，需求子报表begain
		summary.setHeight(summary.getHeight() + 35);

		// After the 35-point step the band is 80, so the three captions sit at y 50; each is 800 /
		// 3 = 266 wide, at x 0, 266 and 532.
		JRDesignStaticText comSubReportTitle = new JRDesignStaticText();
		comSubReportTitle.setWidth(columnWidth/3);
		comSubReportTitle.setHeight(30);
		comSubReportTitle.setX(ascendingWidth);
		comSubReportTitle.setY(summary.getHeight() - comSubReportTitle.getHeight());
		comSubReportTitle.setFontSize(15);
		comSubReportTitle.setPdfFontName("STSong-Light");
		comSubReportTitle.setPdfEmbedded(true);
		comSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		comSubReportTitle.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		comSubReportTitle.setText("组件报表图");
		summary.addElement(comSubReportTitle);
		
		ascendingWidth += comSubReportTitle.getWidth();
		JRDesignStaticText caseSubReportTitle = new JRDesignStaticText();
		caseSubReportTitle.setWidth(columnWidth/3);
		caseSubReportTitle.setHeight(30);
		caseSubReportTitle.setX(ascendingWidth);
		caseSubReportTitle.setY(summary.getHeight() - caseSubReportTitle.getHeight());
		caseSubReportTitle.setFontSize(15);
		caseSubReportTitle.setPdfFontName("STSong-Light");
		caseSubReportTitle.setPdfEmbedded(true);
		caseSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		caseSubReportTitle.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		caseSubReportTitle.setText("用例报表图");
		summary.addElement(caseSubReportTitle);
		
		ascendingWidth += caseSubReportTitle.getWidth();
		JRDesignStaticText reqSubReportTitle = new JRDesignStaticText();
		reqSubReportTitle.setWidth(columnWidth/3);
		reqSubReportTitle.setHeight(30);
		reqSubReportTitle.setX(ascendingWidth);
		reqSubReportTitle.setY(summary.getHeight() - reqSubReportTitle.getHeight());
		reqSubReportTitle.setFontSize(15);
		reqSubReportTitle.setPdfFontName("STSong-Light");
		reqSubReportTitle.setPdfEmbedded(true);
		reqSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		reqSubReportTitle.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		reqSubReportTitle.setText("需求报表图");
		summary.addElement(reqSubReportTitle);
		
		ascendingWidth = 0;
		// The band grows by 180 to 260; the 170-high subreports then sit at 260 - 170 = 90, 10
		// points below the captions.
		summary.setHeight(summary.getHeight() + 180);
		
		//组件子报表拼装
		JRDesignParameter comReportParameter = new JRDesignParameter();
		// The parameter is declared as a String because it holds a file location; preview puts the
		// value in under this exact name before filling.
		comReportParameter.setValueClass(String.class);
		comReportParameter.setName("comReportPath"); //子报表路径参数
		try {
			// addParameter has the same duplicate-name rule as addField, which holds here because
			// the design is new on each compile.
			design.addParameter(comReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression comReportPathExp = new JRDesignExpression();
		comReportPathExp.setValueClass(String.class);
		// A subreport whose expression yields a String is loaded from that location when the
		// report is filled, so the .jasper file must exist at the path preview builds.
		comReportPathExp.setText("$P{comReportPath}");
		
		// The field is declared as a List so that the expression below can hand it to the bean
		// data source's collection constructor; the bean must expose comList.
		JRDesignField comReportField = new JRDesignField();  //子报表数据源参数
		comReportField.setValueClass(List.class);
		comReportField.setName("comList");
		try {
			design.addField(comReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression comReportDataExp = new JRDesignExpression();
		comReportDataExp.setValueClass(JRBeanCollectionDataSource.class);
		// The expression text is compiled as Java, so it names the class in full instead of
		// relying on an import.
		comReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{comList})");
		
		// The null argument is the default style provider, so the subreport has none of its own.
		JRDesignSubreport comReport = new JRDesignSubreport(null); 
		comReport.setWidth(columnWidth/3);
		comReport.setHeight(170);
		comReport.setX(ascendingWidth);
		// x is still 0 for the first subreport; the cursor then moves by 266 for each of the next
		// two.
		comReport.setY(summary.getHeight()-comReport.getHeight());
		comReport.setExpression(comReportPathExp);  
		comReport.setDataSourceExpression(comReportDataExp);
		summary.addElement(comReport);
		
		//用例子报表拼装
		ascendingWidth += comReport.getWidth();
		// The case subreport repeats the component pattern with caseReportPath and caseList, in
		// the middle column.
		JRDesignParameter caseReportParameter = new JRDesignParameter();
		caseReportParameter.setValueClass(String.class);
		caseReportParameter.setName("caseReportPath"); //子报表路径参数
		try {
			design.addParameter(caseReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression caseReportPathExp = new JRDesignExpression();
		caseReportPathExp.setValueClass(String.class);
		caseReportPathExp.setText("$P{caseReportPath}");
		
		JRDesignField caseReportField = new JRDesignField();  //子报表数据源参数
		caseReportField.setValueClass(List.class);
		caseReportField.setName("caseList");
		try {
			design.addField(caseReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression caseReportDataExp = new JRDesignExpression();
		caseReportDataExp.setValueClass(JRBeanCollectionDataSource.class);
		caseReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})");
		
		JRDesignSubreport caseReport = new JRDesignSubreport(null);
		caseReport.setWidth(columnWidth/3);
		caseReport.setHeight(170);
		caseReport.setX(ascendingWidth);
		caseReport.setY(summary.getHeight()-caseReport.getHeight());
		caseReport.setExpression(caseReportPathExp);  
		caseReport.setDataSourceExpression(caseReportDataExp);
		summary.addElement(caseReport);

		//需求子报表拼装
		ascendingWidth += caseReport.getWidth();
		// The requirement subreport repeats the pattern with reqReportPath and reqList, in the
		// right column at x 532.
		JRDesignParameter reqReportParameter = new JRDesignParameter();
		reqReportParameter.setValueClass(String.class);
		reqReportParameter.setName("reqReportPath"); //子报表路径参数
		try {
			design.addParameter(reqReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression reqReportPathExp = new JRDesignExpression();
		reqReportPathExp.setValueClass(String.class);
		reqReportPathExp.setText("$P{reqReportPath}");
		
		JRDesignField reqReportField = new JRDesignField();  //子报表数据源参数
		reqReportField.setValueClass(List.class);
		reqReportField.setName("reqList");
		try {
			design.addField(reqReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression reqReportDataExp = new JRDesignExpression();
		reqReportDataExp.setValueClass(JRBeanCollectionDataSource.class);
		reqReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})");
		
		JRDesignSubreport reqReport = new JRDesignSubreport(null);
		reqReport.setWidth(columnWidth/3);
		reqReport.setHeight(170);
		reqReport.setX(ascendingWidth);
		reqReport.setY(summary.getHeight()-reqReport.getHeight());
		reqReport.setExpression(reqReportPathExp);
		Pie3DChart pie3DChart = new Pie3DChart();
		pie3DChart.setDataset(new Dataset());
		reqReport.setDataSourceExpression(reqReportDataExp);
		summary.addElement(reqReport);
		
		ascendingWidth = 0;
		// The band is installed last, once all its elements and the final 260-point height are in
		// place.
		design.setSummary(summary);
	}
	
	/**
	 * Builds a new design and compiles it on every call, so the detail tables always reflect the
	 * lists passed in; the sections are added in page order. A JRException from compilation is
	 * thrown to the caller, unlike the addField and addParameter exceptions, which are only
	 * printed.
	 */
	private JasperReport compile(List<Object> reqDetailList, List<Object> caseDetailList) throws JRException {
		JasperDesign design = getJasperReport();  //JasperDesign实例，相关属性的设置，包括报表的宽、高、边距等
		title(design);
		pageHeader(design);
		columnHeader(design);
		detail(design, reqDetailList, caseDetailList);
		summary(design);                    //报表的概要部分报表摘要，创建子报表
		// Compilation checks the expressions against the declared fields and parameters, so a
		// field name used in an expression but never added would fail here.
		return JasperCompileManager.compileReport(design);   //编译文件
	}
	
	/**
	 * Adds the three subreport path parameters to the caller's map, so the map must be mutable,
	 * and leaves any other entries in place. The list serves two roles: its first element supplies
	 * the detail lists baked into the layout, and the whole list is the data source whose beans
	 * fill the $F fields.
	 */
	public JasperPrint preview(Map<String, Object> parameters, List<Object> list) throws Exception {	
		// Each path is plain string concatenation, so SUBREPORT_DIR must end with a separator; if
		// it is missing, get returns null and the path begins with the text "null".
		parameters.put("comReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport4.jasper");  //对子报表路径进行赋值
		parameters.put("caseReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport2.jasper");
		parameters.put("reqReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport3.jasper");
		
		// Both lists stay null for a null or empty input, which makes detail skip both tables.
		List<Object> reqDetailList = null;
		List<Object> caseDetailList = null;
		
		if(list != null && !list.isEmpty()) {
			// Only the first element is read and cast, so it must be a LogReportForm; any other
			// elements add detail-band prints but do not change the tables.
			LogReportForm objLogReportForm = (LogReportForm)list.get(0);
			reqDetailList =  objLogReportForm.getReqDetailList();
			caseDetailList = objLogReportForm.getCaseDetailList();
		}
		// The compile step runs before filling because the tables depend on the lists taken from
		// the first form.
		JasperReport jasperReport = compile(reqDetailList, caseDetailList);
		// The same list is wrapped as the main data source, so the detail band prints once per
		// element and the summary sees the last element's field values.
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(list));
		return jasperPrint;
	}
	
	/**
	 * Runs preview with an empty parameter map and a one-element list, and prints any exception
	 * that comes back.
	 */
	public static void main(String[] args) {
		AutoReportPDF_ZN pdf = new AutoReportPDF_ZN();
		List<Object> list = new ArrayList();
		list.add(1);
		try {
			pdf.preview(new HashMap<String, Object>(), list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
}
