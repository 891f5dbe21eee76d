/*
 * Builds a JasperReports layout entirely in code for a manual-test report, compiles it and fills
 * it from a list of beans. `preview` stores the sub-report paths in the parameter map and calls
 * `compile`. `compile` makes a bare design from `getJasperReport`, then runs the band builders in
 * order: `title`, then `detail`, then `summary`. The page geometry fields are shared by every
 * builder, so all widths come from the same 800-wide column. `detail` grows its band downward one
 * row at a time and places each element relative to the current bottom edge. Every field and
 * parameter that an expression uses must be added to the design before `compileReport` runs.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;

import it.businesslogic.ireport.chart.Dataset;
import it.businesslogic.ireport.chart.Pie3DChart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * 功能描述：手工报告action类  
 */
public class HandReportPDFCycle_ZN {

	// JasperDesign配置
	private int pageWidth = 900;
	/**
	 * Base page height. `detail` adds 30 for each table row it draws, plus 30 for each table
	 * header, so the page grows with any requirement or failed-case list it is given.
	 */
	private int pageHeigth = 600;
	/**
	 * Full printable width. Every row in every band is split from this value: halves of 400,
	 * fifths of 160, and a 100-wide label column with seven columns of 100.
	 */
	private int columnWidth = 800;
	/**
	 * Worked from the two fields above at construction: (900 - 800) / 2 = 50 on each side.
	 * Changing either field requires no edit here, because this initializer runs after theirs.
	 */
	private int pageMargin = (pageWidth - columnWidth) / 2;
	
	
	/**
	 * 初始化JasperDesign
	 */
	private JasperDesign getJasperReport() {
		// Sets only the page geometry. The design has no bands until the builder methods attach
		// them, and `compile` must call those builders before compiling.
		JasperDesign design = new JasperDesign();
		design.setName("statistics");
		design.setPrintOrder((byte) 1);
		design.setOrientation((byte) 1);
		// Page width 900 minus left and right margins of 50 leaves exactly the 800-wide column
		// used for every element.
		design.setPageWidth(pageWidth);
		design.setIgnorePagination(false);
		design.setPageHeight(pageHeigth);
		design.setColumnWidth(columnWidth);
		design.setColumnSpacing(0);
		design.setLeftMargin(pageMargin);
		design.setRightMargin(pageMargin);
		// A top margin of 60 and a bottom margin of 30 leave 510 of the initial 600 for bands.
		// `detail` later raises the page height by the same amounts it adds to its band, for the
		// optional tables.
		design.setTopMargin(60);
		design.setBottomMargin(30);
		design.setWhenNoDataType((byte) 2);
		design.setTitleNewPage(false);
		design.setSummaryNewPage(false);

		return design;
	}
	
	/**
	 * 初始化jasperReport title
	 */
	private void title(JasperDesign design) {
		// Title band, 50 high. The rule, heading and second rule below all fit within its top 32
		// units.
		JRDesignBand title = new JRDesignBand();
		title.setHeight(50);
		
		// A 1-unit-high line across the full column, marking the top edge of the heading.
		JRDesignLine topTitleLine = new JRDesignLine();
		topTitleLine.setWidth(columnWidth);
		topTitleLine.setHeight(1);
		topTitleLine.setX(0);
		topTitleLine.setY(0);
		title.addElement(topTitleLine);
		
		// The heading spans the full 800 width, so the alignment settings below center it within
		// the whole page column.
		JRDesignStaticText titleText = new JRDesignStaticText();
		titleText.setWidth(columnWidth);
		titleText.setHeight(30);
		titleText.setX(0);
		titleText.setY(0);
		// An Asian CID font with a Unicode horizontal encoding, so the Chinese heading can render
		// in an exported PDF. The same trio is repeated on almost every text element in this
		// class.
		titleText.setPdfFontName("STSong-Light");
		titleText.setPdfEmbedded(true);
		titleText.setPdfEncoding("UniGB-UCS2-H");
		titleText.setFontSize(18);
		titleText.setBold(true);
		titleText.setText("手工测试报告");
		titleText.setHorizontalAlignment((byte) 2);
		titleText.setVerticalAlignment((byte) 2);
		title.addElement(titleText);
		
		// Drawn at y = 31, just under the 30-high heading (y 0–30), so the heading sits between
		// two rules.
		JRDesignLine bottomTitleLine = new JRDesignLine();
		bottomTitleLine.setWidth(columnWidth);
		bottomTitleLine.setHeight(1);
		bottomTitleLine.setX(0);
		bottomTitleLine.setY(31);
		title.addElement(bottomTitleLine);

		design.setTitle(title);
	}
	
	/**
	 * 初始化jasperReport pageHeader
	 */
	private void pageHeader(JasperDesign design) {
		
	}
	
	/**
	 * 初始化jasperReport columnHeader
	 */
	private void columnHeader(JasperDesign design) {
		
	}
	
	/**
	 * 初始化jasperReport detail
	 */
	@SuppressWarnings("unchecked")
	private void detail(JasperDesign design, List<Object> reqDetailList, List<Object> caseDetailList) {
		// `ascendingWidth` is the horizontal cursor. Each element takes its X from it, and the
		// cursor then advances by that element's width. `ascendingHeigth` holds the height step
		// for some rows.
		int ascendingWidth=0;
		int ascendingHeigth=0;
		
		//detail
		JRDesignBand detail = new JRDesignBand();
		// The band starts at 35, exactly enough for the first row: 30-high cells placed at y = 5.
		detail.setHeight(35);
		
		//项目及版本信息
		//1、项目名称title
		JRDesignStaticText projectNameTextTitle = new JRDesignStaticText();
		// The label width is read back right away to advance the cursor to 70, where the value
		// field starts.
		projectNameTextTitle.setWidth(70);
		ascendingWidth+=projectNameTextTitle.getWidth();
		projectNameTextTitle.setHeight(30);
		projectNameTextTitle.setX(0);
		// Uses y = 5 rather than the bottom-anchored placement used later. This works because the
		// band height is still the initial 35 at this point.
		projectNameTextTitle.setY(5);
		projectNameTextTitle.setFontSize(15);
		projectNameTextTitle.setPdfFontName("STSong-Light");
		projectNameTextTitle.setPdfEmbedded(true);
		projectNameTextTitle.setPdfEncoding("UniGB-UCS2-H");
		projectNameTextTitle.setText("项目名称:");
		detail.addElement(projectNameTextTitle);
		//2、项目名称text
		JRDesignField projectNameTextField = new JRDesignField();
		projectNameTextField.setValueClass(String.class);
		projectNameTextField.setName("projectName");
		// `addField` throws `JRException` when a field name is already registered. That exception
		// is only printed and building continues. `compile` builds a fresh design on each call, so
		// each name is added once per design.
		try {
			design.addField(projectNameTextField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression projectNameTextExpression = new JRDesignExpression();
		projectNameTextExpression.setValueClass(String.class);
		projectNameTextExpression.setText("$F{projectName}");
		JRDesignTextField projectNameText = new JRDesignTextField();
		// Width 800/2 - 70 = 330, so the label and value together fill the left half, ending at x
		// = 400.
		projectNameText.setWidth(columnWidth/2-projectNameTextTitle.getWidth());
		projectNameText.setHeight(30);
		projectNameText.setX(ascendingWidth);
		ascendingWidth+=projectNameText.getWidth();
		projectNameText.setY(5);
		projectNameText.setFontSize(15);
		projectNameText.setPdfFontName("STSong-Light");
		projectNameText.setPdfEmbedded(true);
		projectNameText.setPdfEncoding("UniGB-UCS2-H");
		projectNameText.setExpression(projectNameTextExpression);
		detail.addElement(projectNameText);
		//3、版本名称Title
		JRDesignStaticText versionTextTitle = new JRDesignStaticText();
		versionTextTitle.setWidth(70);
		versionTextTitle.setHeight(30);
		// The cursor is at 400 here, so the version label opens the right half of the row.
		versionTextTitle.setX(ascendingWidth);
		ascendingWidth+=versionTextTitle.getWidth();
		versionTextTitle.setY(5);
		versionTextTitle.setFontSize(15);
		versionTextTitle.setPdfFontName("STSong-Light");
		versionTextTitle.setPdfEmbedded(true);
		versionTextTitle.setPdfEncoding("UniGB-UCS2-H");
		versionTextTitle.setText("版本名称:");
		detail.addElement(versionTextTitle);
		//4、版本名称text
		JRDesignField versionTextField = new JRDesignField();
		versionTextField.setValueClass(String.class);
		versionTextField.setName("versionName");
		try {
			design.addField(versionTextField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression versionTextExpression = new JRDesignExpression();
		versionTextExpression.setValueClass(String.class);
		versionTextExpression.setText("$F{versionName}");
		JRDesignTextField versionNameText = new JRDesignTextField();
		// The same 330 width as the project value. Starting at x = 470, it ends exactly at the 800
		// column edge.
		versionNameText.setWidth(columnWidth/2-versionTextTitle.getWidth());
		versionNameText.setHeight(30);
		versionNameText.setX(ascendingWidth);
		versionNameText.setY(5);
		versionNameText.setFontSize(15);
		versionNameText.setPdfFontName("STSong-Light");
		versionNameText.setPdfEmbedded(true);
		versionNameText.setPdfEncoding("UniGB-UCS2-H");
		versionNameText.setExpression(versionTextExpression);
		detail.addElement(versionNameText);
		// The band grows from 35 to 70. Every later element is placed by subtracting its height
		// from the new band height.
		ascendingHeigth=35;
		detail.setHeight(detail.getHeight()+ascendingHeigth);
		
		//主体框架
		//5、运行基本信息主体框架及Title	
		JRDesignRectangle baseRectangle = new JRDesignRectangle();
		// A full-width shaded bar for the "basic run info" heading, at y = 70 - 30 = 40. This
		// leaves a 5-unit gap under the name row.
		baseRectangle.setWidth(columnWidth);
		baseRectangle.setHeight(30);
		baseRectangle.setX(0);
		baseRectangle.setY(detail.getHeight()-baseRectangle.getHeight());
		baseRectangle.setBackcolor(new Color(180,176,235));
		detail.addElement(baseRectangle);
		//6、运行基本信息主体框架文本标签
		JRDesignStaticText baseTitle = new JRDesignStaticText();
		baseTitle.setWidth(100);
		baseTitle.setHeight(30);
		baseTitle.setX(0);
		baseTitle.setY(detail.getHeight()-baseTitle.getHeight());
		baseTitle.setFontSize(15);
		baseTitle.setPdfFontName("STSong-Light");
		baseTitle.setPdfEmbedded(true);
		baseTitle.setPdfEncoding("UniGB-UCS2-H");
		baseTitle.setVerticalAlignment((byte) 2);
		baseTitle.setText("运行基本信息");
		detail.addElement(baseTitle);
		
		
		// Starts a new row: the cursor returns to 0 and the band grows by 65 to 135. The 60-high
		// cells that follow sit at y = 75, leaving a 5-unit gap above them.
		ascendingWidth=0;
		ascendingHeigth=65;
		detail.setHeight(detail.getHeight()+ascendingHeigth);
		//1、测试目标与范围标签
		JRDesignStaticText mubiaoFWTitle = new JRDesignStaticText();
		mubiaoFWTitle.setWidth(70);
		mubiaoFWTitle.setHeight(60);
		mubiaoFWTitle.setX(ascendingWidth);
		mubiaoFWTitle.setY(detail.getHeight()-mubiaoFWTitle.getHeight());
		mubiaoFWTitle.setFontSize(15);
		mubiaoFWTitle.setPdfFontName("STSong-Light");
		mubiaoFWTitle.setPdfEmbedded(true);
		mubiaoFWTitle.setPdfEncoding("UniGB-UCS2-H");
		mubiaoFWTitle.setVerticalAlignment((byte) 2);
		mubiaoFWTitle.setText("测试目标与范围:");
		detail.addElement(mubiaoFWTitle);
		//2、测试目标与范围正文	
		ascendingWidth+=mubiaoFWTitle.getWidth();
		JRDesignField mubiaoFWField = new JRDesignField();
		mubiaoFWField.setValueClass(String.class);
		mubiaoFWField.setName("mubiaoFW");
		try {
			design.addField(mubiaoFWField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression mubiaoFWExpression = new JRDesignExpression();
		mubiaoFWExpression.setValueClass(String.class);
		mubiaoFWExpression.setText("$F{mubiaoFW}");
		JRDesignTextField mubiaoFWTextField = new JRDesignTextField();
		// Width 800/2 - 70 = 330, so this label and value pair ends at x = 400. The strategy pair
		// then fills 400 to 800.
		mubiaoFWTextField.setWidth(columnWidth/2-mubiaoFWTitle.getWidth());
		mubiaoFWTextField.setHeight(60);
		mubiaoFWTextField.setX(ascendingWidth);
		mubiaoFWTextField.setY(detail.getHeight()-mubiaoFWTextField.getHeight());
		mubiaoFWTextField.setFontSize(15);
		mubiaoFWTextField.setPdfFontName("STSong-Light");
		mubiaoFWTextField.setPdfEmbedded(true);
		mubiaoFWTextField.setPdfEncoding("UniGB-UCS2-H");
		mubiaoFWTextField.setVerticalAlignment((byte) 2);
		mubiaoFWTextField.setExpression(mubiaoFWExpression);
		detail.addElement(mubiaoFWTextField);
		//3、测试策略标签
		ascendingWidth+=mubiaoFWTextField.getWidth();
		JRDesignStaticText ceshiCLTitle = new JRDesignStaticText();
		ceshiCLTitle.setWidth(70);
		ceshiCLTitle.setHeight(60);
		ceshiCLTitle.setX(ascendingWidth);
		ceshiCLTitle.setY(detail.getHeight()-ceshiCLTitle.getHeight());
		ceshiCLTitle.setFontSize(15);
		ceshiCLTitle.setPdfFontName("STSong-Light");
		ceshiCLTitle.setPdfEmbedded(true);
		ceshiCLTitle.setPdfEncoding("UniGB-UCS2-H");
		ceshiCLTitle.setVerticalAlignment((byte) 2);
		ceshiCLTitle.setText("测试策略:");
		detail.addElement(ceshiCLTitle);
		//4、测试策略正文	
		ascendingWidth+=ceshiCLTitle.getWidth();
		JRDesignField ceshiCLField = new JRDesignField();
		ceshiCLField.setValueClass(String.class);
		ceshiCLField.setName("ceshiCL");
		try {
			design.addField(ceshiCLField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression ceshiCLExpression = new JRDesignExpression();
		ceshiCLExpression.setValueClass(String.class);
		ceshiCLExpression.setText("$F{ceshiCL}");
		JRDesignTextField ceshiCLTextField = new JRDesignTextField();
		ceshiCLTextField.setWidth(columnWidth/2-ceshiCLTitle.getWidth());
		ceshiCLTextField.setHeight(60);
		ceshiCLTextField.setX(ascendingWidth);
		ceshiCLTextField.setY(detail.getHeight()-ceshiCLTextField.getHeight());
		ceshiCLTextField.setFontSize(15);
		ceshiCLTextField.setPdfFontName("STSong-Light");
		ceshiCLTextField.setPdfEmbedded(true);
		ceshiCLTextField.setPdfEncoding("UniGB-UCS2-H");
		ceshiCLTextField.setVerticalAlignment((byte) 2);
		ceshiCLTextField.setExpression(ceshiCLExpression);
		detail.addElement(ceshiCLTextField);
		
		// Reuses the 65 step from the row above: the band goes from 135 to 200, and this row's
		// 60-high cells sit at y = 140.
		ascendingWidth=0;
		detail.setHeight(detail.getHeight()+ascendingHeigth);
		//5、测试环境标签
		JRDesignStaticText ceshiHJTitle = new JRDesignStaticText();
		ceshiHJTitle.setWidth(70);
		ceshiHJTitle.setHeight(60);
		ceshiHJTitle.setX(ascendingWidth);
		ceshiHJTitle.setY(detail.getHeight()-ceshiHJTitle.getHeight());
		ceshiHJTitle.setFontSize(15);
		ceshiHJTitle.setPdfFontName("STSong-Light");
		ceshiHJTitle.setPdfEmbedded(true);
		ceshiHJTitle.setPdfEncoding("UniGB-UCS2-H");
		ceshiHJTitle.setVerticalAlignment((byte) 2);
		ceshiHJTitle.setText("测试环境:");
		detail.addElement(ceshiHJTitle);
		//6、测试环境正文
		ascendingWidth+=ceshiHJTitle.getWidth();	
		JRDesignField ceshiHJField = new JRDesignField();
		ceshiHJField.setValueClass(String.class);
		ceshiHJField.setName("ceshiHJ");
		try {
			design.addField(ceshiHJField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression ceshiHJExpression = new JRDesignExpression();
		ceshiHJExpression.setValueClass(String.class);
		ceshiHJExpression.setText("$F{ceshiHJ}");
		JRDesignTextField ceshiHJTextField = new JRDesignTextField();
		ceshiHJTextField.setWidth(columnWidth/2-ceshiHJTitle.getWidth());
		ceshiHJTextField.setHeight(60);
		ceshiHJTextField.setX(ascendingWidth);
		ceshiHJTextField.setY(detail.getHeight()-ceshiHJTextField.getHeight());
		ceshiHJTextField.setFontSize(15);
		ceshiHJTextField.setVerticalAlignment((byte) 2);
		ceshiHJTextField.setExpression(ceshiHJExpression);
		detail.addElement(ceshiHJTextField);		
		
		//7、测试描述标签
		ascendingWidth+=ceshiHJTextField.getWidth();
		JRDesignStaticText ceshiMSTitle = new JRDesignStaticText();
		ceshiMSTitle.setWidth(70);
		ceshiMSTitle.setHeight(60);
		ceshiMSTitle.setX(ascendingWidth);
		ceshiMSTitle.setY(detail.getHeight()-ceshiMSTitle.getHeight());
		ceshiMSTitle.setFontSize(15);
		ceshiMSTitle.setPdfFontName("STSong-Light");
		ceshiMSTitle.setPdfEmbedded(true);
		ceshiMSTitle.setPdfEncoding("UniGB-UCS2-H");
		ceshiMSTitle.setVerticalAlignment((byte) 2);
		ceshiMSTitle.setText("测试描述:");
		detail.addElement(ceshiMSTitle);
		//8、测试描述正文	
		ascendingWidth+=ceshiMSTitle.getWidth();
		JRDesignField ceshiMSField = new JRDesignField();
		ceshiMSField.setValueClass(String.class);
		ceshiMSField.setName("ceshiMS");
		try {
			design.addField(ceshiMSField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression ceshiMSExpression = new JRDesignExpression();
		ceshiMSExpression.setValueClass(String.class);
		ceshiMSExpression.setText("$F{ceshiMS}");
		JRDesignTextField ceshiMSTextField = new JRDesignTextField();
		ceshiMSTextField.setWidth(columnWidth/2-ceshiMSTitle.getWidth());
		ceshiMSTextField.setHeight(60);
		ceshiMSTextField.setX(ascendingWidth);
		ceshiMSTextField.setY(detail.getHeight()-ceshiMSTextField.getHeight());
		ceshiMSTextField.setFontSize(15);
		ceshiMSTextField.setVerticalAlignment((byte) 2);
		ceshiMSTextField.setExpression(ceshiMSExpression);
		detail.addElement(ceshiMSTextField);
		
		//测试日期
		ascendingWidth=0;
		// The date row adds 35, bringing the band to 235. Its cells are only 30 high, at y = 205.
		detail.setHeight(detail.getHeight()+35);
		//1、测试开始日期
		JRDesignStaticText startTimeTitle = new JRDesignStaticText();
		startTimeTitle.setWidth(70);
		startTimeTitle.setHeight(30);
		startTimeTitle.setX(ascendingWidth);
		startTimeTitle.setY(detail.getHeight()-startTimeTitle.getHeight());
		startTimeTitle.setFontSize(15);
		startTimeTitle.setPdfFontName("STSong-Light");
		startTimeTitle.setPdfEmbedded(true);
		startTimeTitle.setPdfEncoding("UniGB-UCS2-H");
		startTimeTitle.setVerticalAlignment((byte) 2);
		startTimeTitle.setText("开始时间:");
		detail.addElement(startTimeTitle);
		//2、测试开始日期正文
		ascendingWidth+=startTimeTitle.getWidth();	
		// The start and end times are declared as `String` fields, so they print exactly as the
		// bean supplies them, with no date pattern applied here.
		JRDesignField startTimeField = new JRDesignField();
		startTimeField.setValueClass(String.class);
		startTimeField.setName("reportstartTime");
		try {
			design.addField(startTimeField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression startTimeExpression = new JRDesignExpression();
		startTimeExpression.setValueClass(String.class);
		startTimeExpression.setText("$F{reportstartTime}");
		JRDesignTextField startTimeTextField = new JRDesignTextField();
		startTimeTextField.setWidth(columnWidth/2-startTimeTitle.getWidth());
		startTimeTextField.setHeight(30);
		startTimeTextField.setX(ascendingWidth);
		startTimeTextField.setY(detail.getHeight()-startTimeTextField.getHeight());
		startTimeTextField.setFontSize(15);
		startTimeTextField.setVerticalAlignment((byte) 2);
		startTimeTextField.setExpression(startTimeExpression);
		detail.addElement(startTimeTextField);
		//3、测试结束日期
		ascendingWidth+=startTimeTextField.getWidth();
		JRDesignStaticText endTimeTitle = new JRDesignStaticText();
		endTimeTitle.setWidth(70);
		endTimeTitle.setHeight(30);
		endTimeTitle.setX(ascendingWidth);
		endTimeTitle.setY(detail.getHeight()-endTimeTitle.getHeight());
		endTimeTitle.setFontSize(15);
		endTimeTitle.setPdfFontName("STSong-Light");
		endTimeTitle.setPdfEmbedded(true);
		endTimeTitle.setPdfEncoding("UniGB-UCS2-H");
		endTimeTitle.setVerticalAlignment((byte) 2);
		endTimeTitle.setText("结束时间:");
		detail.addElement(endTimeTitle);
		//4、测试结束日期正文
		ascendingWidth+=endTimeTitle.getWidth();	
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
		// The width is 800/2 - 70 = 330, because this title is also 70 wide. Starting at x = 470,
		// the end-time value reaches the column edge at 800.
		endTimeTextField.setWidth(columnWidth/2-ceshiMSTitle.getWidth());
		endTimeTextField.setHeight(30);
		endTimeTextField.setX(ascendingWidth);
		endTimeTextField.setY(detail.getHeight()-endTimeTextField.getHeight());
		endTimeTextField.setFontSize(15);
		endTimeTextField.setVerticalAlignment((byte) 2);
		endTimeTextField.setExpression(endTimeExpression);
		detail.addElement(endTimeTextField);
		
		//测试结果与分析
		//1.手工运行测试结果与分析
		ascendingWidth=0;
		// Opens the results section: the band goes from 235 to 270, and the shaded heading bar
		// sits at y = 240.
		detail.setHeight(detail.getHeight()+35);
		//手工运行状况（横向表格）
		JRDesignRectangle runSummaryRectangle = new JRDesignRectangle();
		runSummaryRectangle.setWidth(columnWidth);
		runSummaryRectangle.setHeight(30);
		runSummaryRectangle.setX(0);
		runSummaryRectangle.setY(detail.getHeight()-runSummaryRectangle.getHeight());
		runSummaryRectangle.setBackcolor(new Color(180,176,235));
		detail.addElement(runSummaryRectangle);
		JRDesignStaticText runSummaryTitle = new JRDesignStaticText();
		runSummaryTitle.setWidth(150);
		runSummaryTitle.setHeight(30);
		runSummaryTitle.setX(ascendingWidth);
		runSummaryTitle.setY(detail.getHeight()-runSummaryTitle.getHeight());
		runSummaryTitle.setFontSize(15);
		runSummaryTitle.setPdfFontName("STSong-Light");
		runSummaryTitle.setPdfEmbedded(true);
		runSummaryTitle.setPdfEncoding("UniGB-UCS2-H");
		runSummaryTitle.setVerticalAlignment((byte) 2);
		runSummaryTitle.setText("手工运行状况");
		detail.addElement(runSummaryTitle);	
		
		//设置行高
		detail.setHeight(detail.getHeight()+90);
		JRDesignRectangle runSummaryDataRectangle = new JRDesignRectangle();
		runSummaryDataRectangle.setWidth(columnWidth);
		runSummaryDataRectangle.setHeight(90);
		runSummaryDataRectangle.setX(0);
		runSummaryDataRectangle.setY(detail.getHeight()-runSummaryDataRectangle.getHeight());
		detail.addElement(runSummaryDataRectangle);
		
		// `dataRawNum` counts the table rows still below the current one. Y = 360 - 30*3 = 270 for
		// the header row. Each later decrement moves Y down by 30, to 300 and then 330.
		int dataRawHeight=30;
		int dataRawNum=3;
		int Y=detail.getHeight()-dataRawHeight*dataRawNum;
		// An empty 100-wide corner cell. It sits above the row labels and shifts the header cells
		// right, so they line up with the data columns.
		JRDesignStaticText runSummaryDataBlank = new JRDesignStaticText();
		runSummaryDataBlank.setWidth(100);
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
		
		//运行总数			
		ascendingWidth+=runSummaryDataBlank.getWidth();
		JRDesignStaticText runSummaryDataNum = new JRDesignStaticText();
		// Each column is (800 - 100) / 7 = 100 wide. Seven columns starting at x = 100 fill the
		// row to 800.
		runSummaryDataNum.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		runSummaryDataNum.setHeight(dataRawHeight);
		runSummaryDataNum.setX(ascendingWidth);
		runSummaryDataNum.setY(Y);
		runSummaryDataNum.setFontSize(15);
		runSummaryDataNum.setPdfFontName("STSong-Light");
		runSummaryDataNum.setPdfEmbedded(true);
		runSummaryDataNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataNum.setVerticalAlignment((byte) 2);
		runSummaryDataNum.setText("运行总数");
		detail.addElement(runSummaryDataNum);
		
		//成功数	
		ascendingWidth+=runSummaryDataNum.getWidth();				
		JRDesignStaticText runSummaryDataSuccessNum = new JRDesignStaticText();
		runSummaryDataSuccessNum.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		runSummaryDataSuccessNum.setHeight(dataRawHeight);
		runSummaryDataSuccessNum.setX(ascendingWidth);
		runSummaryDataSuccessNum.setY(Y);
		runSummaryDataSuccessNum.setFontSize(15);
		runSummaryDataSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataSuccessNum.setPdfEmbedded(true);
		runSummaryDataSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataSuccessNum.setVerticalAlignment((byte) 2);
		runSummaryDataSuccessNum.setText("成功数");
		detail.addElement(runSummaryDataSuccessNum);
		
		//失败数	
		ascendingWidth+=runSummaryDataSuccessNum.getWidth();				
		JRDesignStaticText runSummaryDataFailedNum = new JRDesignStaticText();
		runSummaryDataFailedNum.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		runSummaryDataFailedNum.setHeight(dataRawHeight);
		runSummaryDataFailedNum.setX(ascendingWidth);
		runSummaryDataFailedNum.setY(Y);
		runSummaryDataFailedNum.setFontSize(15);
		runSummaryDataFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataFailedNum.setPdfEmbedded(true);
		runSummaryDataFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataFailedNum.setVerticalAlignment((byte) 2);
		runSummaryDataFailedNum.setText("失败数");
		detail.addElement(runSummaryDataFailedNum);

		
		//未执行数	
		ascendingWidth+=runSummaryDataFailedNum.getWidth();				
		JRDesignStaticText runSummaryDataNoRunNum = new JRDesignStaticText();
		runSummaryDataNoRunNum.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		runSummaryDataNoRunNum.setHeight(dataRawHeight);
		runSummaryDataNoRunNum.setX(ascendingWidth);
		runSummaryDataNoRunNum.setY(Y);
		runSummaryDataNoRunNum.setFontSize(15);
		runSummaryDataNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataNoRunNum.setPdfEmbedded(true);
		runSummaryDataNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataNoRunNum.setVerticalAlignment((byte) 2);
		runSummaryDataNoRunNum.setText("未执行数");
		detail.addElement(runSummaryDataNoRunNum);
		

		//成功率			
		ascendingWidth+=runSummaryDataNoRunNum.getWidth();
		JRDesignStaticText runSummaryDataSuccessRate = new JRDesignStaticText();
		runSummaryDataSuccessRate.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		runSummaryDataSuccessRate.setHeight(dataRawHeight);
		runSummaryDataSuccessRate.setX(ascendingWidth);
		runSummaryDataSuccessRate.setY(Y);
		runSummaryDataSuccessRate.setFontSize(15);
		runSummaryDataSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataSuccessRate.setPdfEmbedded(true);
		runSummaryDataSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataSuccessRate.setVerticalAlignment((byte) 2);
		runSummaryDataSuccessRate.setText("成功率");
		detail.addElement(runSummaryDataSuccessRate);
		// Advances by one more column width (100, the same as the success-rate cell just placed),
		// moving the cursor from 500 to 600. The two requirement headers therefore land at 600 and
		// 700.
		ascendingWidth+=runSummaryDataNoRunNum.getWidth();

		//需求总数			
		JRDesignStaticText reqSummary = new JRDesignStaticText();
		reqSummary.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		reqSummary.setHeight(dataRawHeight);
		reqSummary.setX(ascendingWidth);
		reqSummary.setY(Y);
		reqSummary.setFontSize(15);
		reqSummary.setPdfFontName("STSong-Light");
		reqSummary.setPdfEmbedded(true);
		reqSummary.setPdfEncoding("UniGB-UCS2-H");
		reqSummary.setVerticalAlignment((byte) 2);
		reqSummary.setText("需求总数");
		detail.addElement(reqSummary);
		ascendingWidth+=reqSummary.getWidth();
		//需求覆盖率
		JRDesignStaticText reqCoverSummary = new JRDesignStaticText();
		reqCoverSummary.setWidth((columnWidth-runSummaryDataBlank.getWidth())/7);
		reqCoverSummary.setHeight(dataRawHeight);
		reqCoverSummary.setX(ascendingWidth);
		reqCoverSummary.setY(Y);
		reqCoverSummary.setFontSize(15);
		reqCoverSummary.setPdfFontName("STSong-Light");
		reqCoverSummary.setPdfEmbedded(true);
		reqCoverSummary.setPdfEncoding("UniGB-UCS2-H");
		reqCoverSummary.setVerticalAlignment((byte) 2);
		reqCoverSummary.setText("需求覆盖率");
		detail.addElement(reqCoverSummary);
		
		// The case row starts: the cursor goes back to 0 and `dataRawNum` becomes 2. Y = 360 - 60
		// = 300.
		ascendingWidth=0;
		dataRawNum--;
		Y=detail.getHeight()-dataRawHeight*dataRawNum;
		
		//用例行数据		
		//用例标签
		JRDesignStaticText runSummaryDataCase = new JRDesignStaticText();
		runSummaryDataCase.setWidth(100);
		runSummaryDataCase.setHeight(dataRawHeight);
		runSummaryDataCase.setX(ascendingWidth);
		runSummaryDataCase.setY(Y);
		runSummaryDataCase.setFontSize(15);
		runSummaryDataCase.setPdfFontName("STSong-Light");
		runSummaryDataCase.setPdfEmbedded(true);
		runSummaryDataCase.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCase.setHorizontalAlignment((byte) 2);
		runSummaryDataCase.setVerticalAlignment((byte) 2);
		runSummaryDataCase.setText("用例");	
		detail.addElement(runSummaryDataCase);
		
		//用例运行总数			
		ascendingWidth+=runSummaryDataCase.getWidth();
		// Declared as `Integer`, so the matching expression below must also be `Integer`. Each
		// numeric cell in this row and the next follows the same field, expression and text-field
		// triple.
		JRDesignField runSumDataCaseRunNumField = new JRDesignField();
		runSumDataCaseRunNumField.setValueClass(Integer.class);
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
		// The case row fills the five columns at x = 100, 200, 300, 400 and 500. The cells under
		// the two requirement headers at 600 and 700 stay empty in this row.
		runSummaryDataCaseNum.setWidth((columnWidth-runSummaryDataCase.getWidth())/7);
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
		
		//用例成功数	
		ascendingWidth+=runSummaryDataCaseNum.getWidth();				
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
		runSummaryDataCaseSuccessNum.setWidth((columnWidth-runSummaryDataCase.getWidth())/7);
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
		
		//用例失败数	
		ascendingWidth+=runSummaryDataCaseSuccessNum.getWidth();				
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
		runSummaryDataCaseFailedNum.setWidth((columnWidth-runSummaryDataCase.getWidth())/7);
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
		
		//用例未执行数	
		ascendingWidth+=runSummaryDataCaseFailedNum.getWidth();				
		JRDesignField runSummaryDataCaseNoRunNumField = new JRDesignField();
		runSummaryDataCaseNoRunNumField.setValueClass(Integer.class);
		// The bean property `caseRead` supplies the not-run count shown under the fourth header.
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
		runSummaryDataCaseNoRunNum.setWidth((columnWidth-runSummaryDataCase.getWidth())/7);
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
		
		
		//用例成功率			
		ascendingWidth+=runSummaryDataCaseNoRunNum.getWidth();
		JRDesignField runSummaryDataCaseSucRateField = new JRDesignField();
		// The rate is a `String` field, so it is printed as the bean formats it rather than
		// computed from the counts in this row.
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
		runSummaryDataCaseSuccessRate.setWidth((columnWidth-runSummaryDataCase.getWidth())/7);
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
		
		// The requirement row starts: `dataRawNum` becomes 1, so Y = 360 - 30 = 330. That is the
		// last 30 units of the 90-high frame.
		ascendingWidth=0;
		dataRawNum--;
		Y=detail.getHeight()-dataRawHeight*dataRawNum;
		
		//需求行数据		
		//需求标签
		JRDesignStaticText runSummaryDataReq = new JRDesignStaticText();
		runSummaryDataReq.setWidth(100);
		runSummaryDataReq.setHeight(dataRawHeight);
		runSummaryDataReq.setX(ascendingWidth);
		runSummaryDataReq.setY(Y);
		runSummaryDataReq.setFontSize(15);
		runSummaryDataReq.setPdfFontName("STSong-Light");
		runSummaryDataReq.setPdfEmbedded(true);
		runSummaryDataReq.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReq.setHorizontalAlignment((byte) 2);
		runSummaryDataReq.setVerticalAlignment((byte) 2);
		runSummaryDataReq.setText("需求");	
		detail.addElement(runSummaryDataReq);		
		
		//需求走查总数			
		ascendingWidth+=runSummaryDataReq.getWidth();
		// The first requirement value goes at x = 100, under the run-total header. It reads
		// `dembyRuntotal`, which is separate from the project-wide total placed further right.
		JRDesignField runSummaryDataReqNumField = new JRDesignField();
		runSummaryDataReqNumField.setValueClass(Integer.class);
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
		runSummaryDataReqNum.setWidth((columnWidth-runSummaryDataReq.getWidth())/7);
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
		
		//需求走查成功数	
		ascendingWidth+=runSummaryDataReqNum.getWidth();				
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
		runSummaryDataReqSuccessNum.setWidth((columnWidth-runSummaryDataReq.getWidth())/7);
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
		
		//需求走查失败数	
		ascendingWidth+=runSummaryDataReqSuccessNum.getWidth();				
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
		runSummaryDataReqFailedNum.setWidth((columnWidth-runSummaryDataReq.getWidth())/7);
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
		
		

		
		//需求走查成功率（跳过未执行数一列）			
		ascendingWidth+=runSummaryDataReqFailedNum.getWidth()*2;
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
		runSummaryDataReqSuccessRate.setWidth((columnWidth-runSummaryDataReq.getWidth())/7);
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
		

		//需求总数			
		ascendingWidth+=runSummaryDataReqSuccessRate.getWidth();
		// The cursor is at 600 here, so the project-wide requirement total lands under the
		// requirement-total header.
		JRDesignField runSummaryField = new JRDesignField();
		runSummaryField.setValueClass(Integer.class);
		runSummaryField.setName("dembyProjecttotal");
		try {
			design.addField(runSummaryField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryExp = new JRDesignExpression();
		runSummaryExp.setValueClass(Integer.class);
		runSummaryExp.setText("$F{dembyProjecttotal}");
		JRDesignTextField runSummaryNum = new JRDesignTextField();
		runSummaryNum.setWidth((columnWidth-runSummaryDataReq.getWidth())/7);
		runSummaryNum.setHeight(dataRawHeight);
		runSummaryNum.setX(ascendingWidth);
		runSummaryNum.setY(Y);
		runSummaryNum.setFontSize(15);
		runSummaryNum.setPdfFontName("STSong-Light");
		runSummaryNum.setPdfEmbedded(true);
		runSummaryNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryNum.setVerticalAlignment((byte) 2);
		runSummaryNum.setExpression(runSummaryExp);
		detail.addElement(runSummaryNum);
		
		//需求覆盖率		
		ascendingWidth+=runSummaryNum.getWidth();				
		// The coverage rate goes at x = 700, the last column. It ends exactly at the 800 column
		// edge.
		JRDesignField runReqCovSummaryField = new JRDesignField();
		runReqCovSummaryField.setValueClass(String.class);
		runReqCovSummaryField.setName("demCovRate");
		try {
			design.addField(runReqCovSummaryField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression runREQCovSummaryExp = new JRDesignExpression();
		runREQCovSummaryExp.setValueClass(String.class);
		runREQCovSummaryExp.setText("$F{demCovRate}");
		JRDesignTextField runREQCovSummary = new JRDesignTextField();
		runREQCovSummary.setWidth((columnWidth-runSummaryDataReq.getWidth())/7);
		runREQCovSummary.setHeight(dataRawHeight);
		runREQCovSummary.setX(ascendingWidth);
		runREQCovSummary.setY(Y);
		runREQCovSummary.setFontSize(15);
		runREQCovSummary.setPdfFontName("STSong-Light");
		runREQCovSummary.setPdfEmbedded(true);
		runREQCovSummary.setPdfEncoding("UniGB-UCS2-H");
		runREQCovSummary.setVerticalAlignment((byte) 2);
		runREQCovSummary.setExpression(runREQCovSummaryExp);
		detail.addElement(runREQCovSummary);
		
		// A 35-unit gap is added whether or not the optional tables follow. With neither list, the
		// band ends at 395.
		ascendingWidth=0;
		//3.需求运行明细
		detail.setHeight(detail.getHeight()+35);
		// The requirement table appears only for a non-null, non-empty list. Otherwise neither the
		// band nor the page grows here.
		if(reqDetailList!=null && reqDetailList.size()>0){
			// Adds another 35 for the section bar: the band reaches 430 and the bar sits at y =
			// 400.
			detail.setHeight(detail.getHeight()+35);
			JRDesignRectangle reqDetailRectangle = new JRDesignRectangle();
			reqDetailRectangle.setWidth(columnWidth);
			reqDetailRectangle.setHeight(30);
			reqDetailRectangle.setX(0);
			reqDetailRectangle.setY(detail.getHeight()-reqDetailRectangle.getHeight());
			reqDetailRectangle.setBackcolor(new Color(180,176,235));
			detail.addElement(reqDetailRectangle);		
			JRDesignStaticText reqDetailRectangleText = new JRDesignStaticText();
			reqDetailRectangleText.setWidth(100);
			reqDetailRectangleText.setHeight(30);
			reqDetailRectangleText.setX(0);
			reqDetailRectangleText.setFontSize(15);
			reqDetailRectangleText.setPdfFontName("STSong-Light");
			reqDetailRectangleText.setPdfEmbedded(true);
			reqDetailRectangleText.setPdfEncoding("UniGB-UCS2-H");
			reqDetailRectangleText.setY(detail.getHeight()-reqDetailRectangleText.getHeight());
			reqDetailRectangleText.setVerticalAlignment((byte) 2);
			reqDetailRectangleText.setText("需求运行明细");
			detail.addElement(reqDetailRectangleText);
			
	
			// The band and the page grow by the same amount, 30 per data row plus 30 for the
			// header row, so the taller band still fits the page. For 2 rows both grow by 90: the
			// band reaches 520 and the page reaches 690.
			int reqDetailListLen=reqDetailList.size();
			design.setPageHeight(design.getPageHeight()+reqDetailListLen*30+30);
			detail.setHeight(detail.getHeight()+reqDetailListLen*30+30);
			
			// An outline frame around the header and all data rows, placed at the top of the space
			// just added. For 2 rows it spans 430 to 520.
			JRDesignRectangle reqDateRectangle = new JRDesignRectangle();
			reqDateRectangle.setWidth(columnWidth);
			reqDateRectangle.setHeight(reqDetailListLen*30+30);
			reqDateRectangle.setX(0);
			reqDateRectangle.setY(detail.getHeight()-reqDateRectangle.getHeight());
			detail.addElement(reqDateRectangle);
			
			
			ascendingWidth=0;
			// `reqYHeigth` is the distance from the band bottom to the top of the current row. It
			// starts at the full table height, so the header row lands at y = 520 - 90 = 430 in
			// the 2-row example.
			int reqYHeigth=reqDetailListLen*30+30;
			JRDesignStaticText reqNameTextCol = new JRDesignStaticText();
			// Five columns of 800 / 5 = 160 each fill the whole width. The header cells are placed
			// at x = 0, 160, 320, 480 and 640.
			reqNameTextCol.setWidth(columnWidth/5);
			reqNameTextCol.setHeight(30);
			reqNameTextCol.setX(ascendingWidth);
			reqNameTextCol.setY(detail.getHeight()-reqYHeigth);
			reqNameTextCol.setFontSize(15);
			reqNameTextCol.setPdfFontName("STSong-Light");
			reqNameTextCol.setPdfEmbedded(true);
			reqNameTextCol.setPdfEncoding("UniGB-UCS2-H");
			reqNameTextCol.setVerticalAlignment((byte) 2);
			reqNameTextCol.setHorizontalAlignment((byte) 2);
			reqNameTextCol.setText("需求名称");
			detail.addElement(reqNameTextCol);	
			
			ascendingWidth+=reqNameTextCol.getWidth();
			JRDesignStaticText reqIDTextCol = new JRDesignStaticText();
			reqIDTextCol.setWidth(columnWidth/5);
			reqIDTextCol.setHeight(30);
			reqIDTextCol.setX(ascendingWidth);
			reqIDTextCol.setY(detail.getHeight()-reqYHeigth);
			reqIDTextCol.setFontSize(15);
			reqIDTextCol.setPdfFontName("STSong-Light");
			reqIDTextCol.setPdfEmbedded(true);
			reqIDTextCol.setPdfEncoding("UniGB-UCS2-H");
			reqIDTextCol.setVerticalAlignment((byte) 2);
			reqIDTextCol.setHorizontalAlignment((byte) 2);
			reqIDTextCol.setText("需求编号");
			detail.addElement(reqIDTextCol);	
			
			ascendingWidth+=reqIDTextCol.getWidth();
			JRDesignStaticText 	failedCaseNumCol = new JRDesignStaticText();
			failedCaseNumCol.setWidth(columnWidth/5);
			failedCaseNumCol.setHeight(30);
			failedCaseNumCol.setX(ascendingWidth);
			failedCaseNumCol.setY(detail.getHeight()-reqYHeigth);
			failedCaseNumCol.setFontSize(15);
			failedCaseNumCol.setPdfFontName("STSong-Light");
			failedCaseNumCol.setPdfEmbedded(true);
			failedCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			failedCaseNumCol.setVerticalAlignment((byte) 2);
			failedCaseNumCol.setHorizontalAlignment((byte) 2);
			failedCaseNumCol.setText("失败用例数");
			detail.addElement(failedCaseNumCol);	
			
			ascendingWidth+=failedCaseNumCol.getWidth();
			JRDesignStaticText 	successCaseNumCol = new JRDesignStaticText();
			successCaseNumCol.setWidth(columnWidth/5);
			successCaseNumCol.setHeight(30);
			successCaseNumCol.setX(ascendingWidth);
			successCaseNumCol.setY(detail.getHeight()-reqYHeigth);
			successCaseNumCol.setFontSize(15);
			successCaseNumCol.setPdfFontName("STSong-Light");
			successCaseNumCol.setPdfEmbedded(true);
			successCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			successCaseNumCol.setVerticalAlignment((byte) 2);
			successCaseNumCol.setHorizontalAlignment((byte) 2);
			successCaseNumCol.setText("成功用例数");
			detail.addElement(successCaseNumCol);	
			
			ascendingWidth+=successCaseNumCol.getWidth();
			JRDesignStaticText 	noRunCaseNumCol = new JRDesignStaticText();
			noRunCaseNumCol.setWidth(columnWidth/5);
			noRunCaseNumCol.setHeight(30);
			noRunCaseNumCol.setX(ascendingWidth);
			noRunCaseNumCol.setY(detail.getHeight()-reqYHeigth);
			noRunCaseNumCol.setFontSize(15);
			noRunCaseNumCol.setPdfFontName("STSong-Light");
			noRunCaseNumCol.setPdfEmbedded(true);
			noRunCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			noRunCaseNumCol.setVerticalAlignment((byte) 2);
			noRunCaseNumCol.setHorizontalAlignment((byte) 2);
			noRunCaseNumCol.setText("未执行用例数");
			detail.addElement(noRunCaseNumCol);					
			
			// Each pass subtracts 30 before placing its cells, so row i sits at band height - (n -
			// i) * 30. For n = 2 that is y = 460 and then 490, and the last row ends exactly at
			// the band bottom, 520.
			for(int i=0;i<reqDetailListLen;i++){
				ascendingWidth=0;
				reqYHeigth-=30;
				// Every list element is cast to `JSONObject`. The element must carry the keys read
				// below: `runReqName`, `runReqID`, `failedCaseNum`, `successCaseNum` and
				// `noRunCaseNum`.
				JSONObject runReqDetailJson= (JSONObject) reqDetailList.get(i);
				
				JRDesignStaticText reqNameText = new JRDesignStaticText();
				reqNameText.setWidth(columnWidth/5);
				reqNameText.setHeight(30);
				reqNameText.setX(ascendingWidth);
				reqNameText.setY(detail.getHeight()-reqYHeigth);
				reqNameText.setFontSize(15);
				reqNameText.setPdfFontName("STSong-Light");
				reqNameText.setPdfEmbedded(true);
				reqNameText.setPdfEncoding("UniGB-UCS2-H");
				reqNameText.setHorizontalAlignment((byte) 2);
				// The value is stored as static text in the compiled design, not as a field. These
				// rows are therefore fixed at compile time and print the same way for every record
				// filled into the detail band.
				reqNameText.setText(runReqDetailJson.getString("runReqName"));
				detail.addElement(reqNameText);
				
				ascendingWidth+=reqNameText.getWidth();				
				JRDesignStaticText reqIDText = new JRDesignStaticText();
				reqIDText.setWidth(columnWidth/5);
				reqIDText.setHeight(30);
				reqIDText.setX(ascendingWidth);
				reqIDText.setY(detail.getHeight()-reqYHeigth);
				reqIDText.setFontSize(15);
				reqIDText.setPdfFontName("STSong-Light");
				reqIDText.setPdfEmbedded(true);
				reqIDText.setPdfEncoding("UniGB-UCS2-H");
				reqIDText.setHorizontalAlignment((byte) 2);
				reqIDText.setText(runReqDetailJson.getString("runReqID"));
				detail.addElement(reqIDText);
				
				ascendingWidth+=reqIDText.getWidth();				
				JRDesignStaticText failedCaseNum = new JRDesignStaticText();
				failedCaseNum.setWidth(columnWidth/5);
				failedCaseNum.setHeight(30);
				failedCaseNum.setX(ascendingWidth);
				failedCaseNum.setY(detail.getHeight()-reqYHeigth);
				failedCaseNum.setFontSize(15);
				failedCaseNum.setPdfFontName("STSong-Light");
				failedCaseNum.setPdfEmbedded(true);
				failedCaseNum.setPdfEncoding("UniGB-UCS2-H");
				failedCaseNum.setHorizontalAlignment((byte) 2);
				// Counts are read with `getString` and shown as text, so no numeric formatting is
				// applied to them.
				failedCaseNum.setText(runReqDetailJson.getString("failedCaseNum"));
				detail.addElement(failedCaseNum);
				
				ascendingWidth+=failedCaseNum.getWidth();				
				JRDesignStaticText successCaseNum = new JRDesignStaticText();
				successCaseNum.setWidth(columnWidth/5);
				successCaseNum.setHeight(30);
				successCaseNum.setX(ascendingWidth);
				successCaseNum.setY(detail.getHeight()-reqYHeigth);
				successCaseNum.setFontSize(15);
				successCaseNum.setPdfFontName("STSong-Light");
				successCaseNum.setPdfEmbedded(true);
				successCaseNum.setPdfEncoding("UniGB-UCS2-H");
				successCaseNum.setHorizontalAlignment((byte) 2);
				successCaseNum.setText(runReqDetailJson.getString("successCaseNum"));
				detail.addElement(successCaseNum);
				
				ascendingWidth+=successCaseNum.getWidth();				
				JRDesignStaticText noRunCaseNum = new JRDesignStaticText();
				noRunCaseNum.setWidth(columnWidth/5);
				noRunCaseNum.setHeight(30);
				noRunCaseNum.setX(ascendingWidth);
				noRunCaseNum.setY(detail.getHeight()-reqYHeigth);
				noRunCaseNum.setFontSize(15);
				noRunCaseNum.setPdfFontName("STSong-Light");
				noRunCaseNum.setPdfEmbedded(true);
				noRunCaseNum.setPdfEncoding("UniGB-UCS2-H");
				noRunCaseNum.setHorizontalAlignment((byte) 2);
				noRunCaseNum.setText(runReqDetailJson.getString("noRunCaseNum"));
				detail.addElement(noRunCaseNum);
				
				ascendingWidth+=noRunCaseNum.getWidth();	
			}
		}
		
		//4.错误用例明细
		if(caseDetailList!=null && caseDetailList.size()>0){
			detail.setHeight(detail.getHeight()+45);
			JRDesignRectangle caseDetailRectangle = new JRDesignRectangle();
			caseDetailRectangle.setWidth(columnWidth);
			caseDetailRectangle.setHeight(30);
			caseDetailRectangle.setX(0);
			caseDetailRectangle.setY(detail.getHeight()-caseDetailRectangle.getHeight());
			caseDetailRectangle.setBackcolor(new Color(180,176,235));
			detail.addElement(caseDetailRectangle);		
			JRDesignStaticText caseDetailRectangleText = new JRDesignStaticText();
			caseDetailRectangleText.setWidth(100);
			caseDetailRectangleText.setHeight(30);
			caseDetailRectangleText.setX(0);
			caseDetailRectangleText.setFontSize(15);
			caseDetailRectangleText.setPdfFontName("STSong-Light");
			caseDetailRectangleText.setPdfEmbedded(true);
			caseDetailRectangleText.setPdfEncoding("UniGB-UCS2-H");
			caseDetailRectangleText.setY(detail.getHeight()-caseDetailRectangleText.getHeight());
			caseDetailRectangleText.setVerticalAlignment((byte) 2);
			caseDetailRectangleText.setText("所有错误用例");
			detail.addElement(caseDetailRectangleText);
			
	
			int caseDetailListLen=caseDetailList.size();
			// Grows the band and the page exactly like the requirement table: 30 per case plus 30
			// for the header. For 3 cases both grow by 120.
			design.setPageHeight(design.getPageHeight()+caseDetailListLen*30+30);
			detail.setHeight(detail.getHeight()+caseDetailListLen*30+30);
			
			// The frame spans the full 800 width, although this table places only two 160-wide
			// columns, at x = 0 and 160.
			JRDesignRectangle caseDateRectangle = new JRDesignRectangle();
			caseDateRectangle.setWidth(columnWidth);
			caseDateRectangle.setHeight(caseDetailListLen*30+30);
			caseDateRectangle.setX(0);
			caseDateRectangle.setY(detail.getHeight()-caseDateRectangle.getHeight());
			detail.addElement(caseDateRectangle);
			
			
			ascendingWidth=0;
			// The same bottom-up cursor as the requirement table: the header row sits at band
			// height minus the full table height.
			int caseYHeigth=caseDetailListLen*30+30;
			JRDesignStaticText caseNameTextCol = new JRDesignStaticText();
			caseNameTextCol.setWidth(columnWidth/5);
			caseNameTextCol.setHeight(30);
			caseNameTextCol.setX(ascendingWidth);
			caseNameTextCol.setY(detail.getHeight()-caseYHeigth);
			caseNameTextCol.setFontSize(15);
			caseNameTextCol.setPdfFontName("STSong-Light");
			caseNameTextCol.setPdfEmbedded(true);
			caseNameTextCol.setPdfEncoding("UniGB-UCS2-H");
			caseNameTextCol.setVerticalAlignment((byte) 2);
			caseNameTextCol.setHorizontalAlignment((byte) 2);
			caseNameTextCol.setText("用例名称");
			detail.addElement(caseNameTextCol);	
			
			ascendingWidth+=caseNameTextCol.getWidth();
			JRDesignStaticText caseIDTextCol = new JRDesignStaticText();
			caseIDTextCol.setWidth(columnWidth/5);
			caseIDTextCol.setHeight(30);
			caseIDTextCol.setX(ascendingWidth);
			caseIDTextCol.setY(detail.getHeight()-caseYHeigth);
			caseIDTextCol.setFontSize(15);
			caseIDTextCol.setPdfFontName("STSong-Light");
			caseIDTextCol.setPdfEmbedded(true);
			caseIDTextCol.setPdfEncoding("UniGB-UCS2-H");
			caseIDTextCol.setVerticalAlignment((byte) 2);
			caseIDTextCol.setHorizontalAlignment((byte) 2);
			caseIDTextCol.setText("用例编号");
			detail.addElement(caseIDTextCol);	
			
		
			
			// Each pass steps down 30 before placing its cells, so the last case row ends exactly
			// at the band bottom.
			for(int i=0;i<caseDetailListLen;i++){
				ascendingWidth=0;
				caseYHeigth-=30;
				// Each element must be a `JSONObject` carrying the keys `runCaseName` and
				// `runCaseId`.
				JSONObject runCaseDetail= (JSONObject) caseDetailList.get(i);
				
				JRDesignStaticText caseNameText = new JRDesignStaticText();
				caseNameText.setWidth(columnWidth/5);
				caseNameText.setHeight(30);
				caseNameText.setX(ascendingWidth);
				caseNameText.setY(detail.getHeight()-caseYHeigth);
				caseNameText.setFontSize(15);
				caseNameText.setPdfFontName("STSong-Light");
				caseNameText.setPdfEmbedded(true);
				caseNameText.setPdfEncoding("UniGB-UCS2-H");
				caseNameText.setHorizontalAlignment((byte) 2);
				caseNameText.setText(runCaseDetail.getString("runCaseName"));
				detail.addElement(caseNameText);	
				
				ascendingWidth+=caseNameText.getWidth();
				JRDesignStaticText caseIDText = new JRDesignStaticText();
				caseIDText.setWidth(columnWidth/5);
				caseIDText.setHeight(30);
				caseIDText.setX(ascendingWidth);
				caseIDText.setY(detail.getHeight()-caseYHeigth);
				caseIDText.setFontSize(15);
				caseIDText.setPdfFontName("STSong-Light");
				caseIDText.setPdfEmbedded(true);
				caseIDText.setPdfEncoding("UniGB-UCS2-H");
				caseIDText.setHorizontalAlignment((byte) 2);
				caseIDText.setText(runCaseDetail.getString("runCaseId"));
				detail.addElement(caseIDText);
				
			}
		}			
		// The band is attached only after all growth, so the height checked at compile time
		// includes any optional tables.
		design.setDetail(detail);
		
	}
	
	/**
	 * 初始化jasperReport columnFooter
	 */
	private void columnFooter() {
	
	}
	
	/**
	 * 初始化jasperReport pageFooter
	 */
	private void pageFooter() {
		
	}
	
	/**
	 * 初始化jasperReport lastPageFooter
	 */
	private void lastPageFooter() {
		
	}
	/**
	 * 初始化jasperReport summary
	 */
	private void summary(JasperDesign design) {
		// A horizontal cursor used to split the summary into two halves for the chart titles and
		// sub-reports.
		int ascendingWidth=0;
		
		JRDesignBand summary = new JRDesignBand();
		// Starts at 45, so the 30-high heading bar below sits at y = 15.
		summary.setHeight(45);
		//报表图标题
		JRDesignRectangle subReportTitleRectangle = new JRDesignRectangle();
		subReportTitleRectangle.setWidth(columnWidth);
		subReportTitleRectangle.setHeight(30);
		subReportTitleRectangle.setX(0);		
		subReportTitleRectangle.setBackcolor(new Color(180,176,235));
		subReportTitleRectangle.setY(summary.getHeight()-subReportTitleRectangle.getHeight());
		summary.addElement(subReportTitleRectangle);
		JRDesignStaticText subReportTitleRectangleText = new JRDesignStaticText();
		subReportTitleRectangleText.setWidth(150);
		subReportTitleRectangleText.setHeight(30);
		subReportTitleRectangleText.setX(0);
		subReportTitleRectangleText.setY(summary.getHeight()-subReportTitleRectangleText.getHeight());
		subReportTitleRectangleText.setFontSize(15);
		subReportTitleRectangleText.setPdfFontName("STSong-Light");
		subReportTitleRectangleText.setPdfEmbedded(true);
		subReportTitleRectangleText.setPdfEncoding("UniGB-UCS2-H");
		subReportTitleRectangleText.setVerticalAlignment((byte) 2);
		subReportTitleRectangleText.setText("自动运行报表图");
		summary.addElement(subReportTitleRectangleText);	
		
		// Adds 35 for the chart title row: the band reaches 80, and both 30-high titles sit at y =
		// 50.
		summary.setHeight(summary.getHeight()+35);
		JRDesignStaticText caseSubReportTitle = new JRDesignStaticText();
		// Each title takes half the column, 400 wide, and is centered. The case title covers 0 to
		// 400 and the requirement title covers 400 to 800.
		caseSubReportTitle.setWidth(columnWidth/2);
		caseSubReportTitle.setHeight(30);
		caseSubReportTitle.setX(ascendingWidth);
		caseSubReportTitle.setY(summary.getHeight()-caseSubReportTitle.getHeight());
		caseSubReportTitle.setFontSize(15);
		caseSubReportTitle.setPdfFontName("STSong-Light");
		caseSubReportTitle.setPdfEmbedded(true);
		caseSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		caseSubReportTitle.setHorizontalAlignment((byte) 2);
		caseSubReportTitle.setText("用例报表图");
		summary.addElement(caseSubReportTitle);	
		ascendingWidth+=caseSubReportTitle.getWidth();		
		
		JRDesignStaticText reqSubReportTitle = new JRDesignStaticText();
		reqSubReportTitle.setWidth(columnWidth/2);
		reqSubReportTitle.setHeight(30);
		reqSubReportTitle.setX(ascendingWidth);
		reqSubReportTitle.setY(summary.getHeight()-reqSubReportTitle.getHeight());
		reqSubReportTitle.setFontSize(15);
		reqSubReportTitle.setPdfFontName("STSong-Light");
		reqSubReportTitle.setPdfEmbedded(true);
		reqSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		reqSubReportTitle.setHorizontalAlignment((byte) 2);
		reqSubReportTitle.setText("需求报表图");
		summary.addElement(reqSubReportTitle);	
		
		// A 50-unit left inset for the first sub-report. The band grows by 175 to 255, so the
		// 170-high sub-reports sit at y = 85, 5 units below the titles.
		ascendingWidth=50;
		summary.setHeight(summary.getHeight()+175);
		//用例报表子报表
		//参数
		JRDesignParameter caseReportParameter = new JRDesignParameter();
		caseReportParameter.setValueClass(String.class);
		caseReportParameter.setName("caseReportPath");
		try {
			design.addParameter(caseReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		//路径表达式	
		JRDesignExpression caseReportPathExp = new JRDesignExpression();
		caseReportPathExp.setValueClass(String.class);	
		caseReportPathExp.setText("$P{caseReportPath}");
		//数据源表达式
		JRDesignField caseReportField = new JRDesignField();
		caseReportField.setValueClass(java.util.List.class);
		caseReportField.setName("caseList");
		try {
			design.addField(caseReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression caseReportDataExp = new JRDesignExpression();
		caseReportDataExp.setValueClass(JRBeanCollectionDataSource.class);	
		// The text is a Java expression compiled into the report. It wraps the current record's
		// list in a new bean data source each time the sub-report is evaluated.
		caseReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})");
		//子报表
		JRDesignSubreport caseReport = new JRDesignSubreport(null);
		// Width 800/2 - 50 = 350. At x = 50 the case sub-report spans 50 to 400.
		caseReport.setWidth(columnWidth/2-50);
		caseReport.setHeight(170);
		caseReport.setX(ascendingWidth);
		caseReport.setY(summary.getHeight()-caseReport.getHeight());
		// The sub-report's compiled file is located through the path parameter at fill time, not
		// at compile time.
		caseReport.setExpression(caseReportPathExp);
		caseReport.setDataSourceExpression(caseReportDataExp);
		summary.addElement(caseReport);
		
		// The cursor becomes 50 + 350 + 50 = 450, so the requirement sub-report spans 450 to 800.
		// This mirrors the left one's inset inside the right half.
		ascendingWidth+=caseReport.getWidth()+50;
		//需求报表子报表
		//参数
		JRDesignParameter reqReportParameter = new JRDesignParameter();
		reqReportParameter.setValueClass(String.class);
		reqReportParameter.setName("reqReportPath");
		try {
			design.addParameter(reqReportParameter);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		//路径表达式	
		JRDesignExpression reqReportPathExp = new JRDesignExpression();
		reqReportPathExp.setValueClass(String.class);	
		reqReportPathExp.setText("$P{reqReportPath}");
		//数据源表达式
		JRDesignField reqReportField = new JRDesignField();
		// Each record must likewise expose a `reqList` property of type `List` for the requirement
		// sub-report.
		reqReportField.setValueClass(java.util.List.class);
		reqReportField.setName("reqList");
		try {
			design.addField(reqReportField);
		} catch (JRException e) {
			e.printStackTrace();
		}	
		JRDesignExpression reqReportDataExp = new JRDesignExpression();
		reqReportDataExp.setValueClass(JRBeanCollectionDataSource.class);	
		reqReportDataExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})");
		//子报表
		JRDesignSubreport reqReport = new JRDesignSubreport(null);
		reqReport.setWidth(columnWidth/2-50);
		reqReport.setHeight(170);
		reqReport.setX(ascendingWidth);
		// The same y = 255 - 170 = 85 as the case sub-report, so both charts align.
		reqReport.setY(summary.getHeight()-reqReport.getHeight());
		reqReport.setExpression(reqReportPathExp);
		
		Pie3DChart pie3DChart = new Pie3DChart();		
		pie3DChart.setDataset(new Dataset());
		// The requirement sub-report reads from the current record's `reqList` wrapped in its own
		// bean data source.
		reqReport.setDataSourceExpression(reqReportDataExp);
		summary.addElement(reqReport);		

		ascendingWidth=0;
		// Attached last. The summary prints once, after all detail records.
		design.setSummary(summary);
	}
	/**
	 * 编译
	 */
	private JasperReport compile(List<Object> reqDetailList, List<Object> caseDetailList) throws JRException {
		// Each call starts from a fresh design, so fields and parameters are never registered
		// twice across calls.
		JasperDesign design = getJasperReport();
		// The band builders must run before compiling. `detail` and `summary` register every field
		// and parameter that their expressions refer to.
		title(design);
		pageHeader(design);
		columnHeader(design);
		// The two lists decide whether the requirement and failed-case tables exist, and how far
		// the band and page grow.
		detail(design, reqDetailList, caseDetailList);
		summary(design);
		// Compilation throws `JRException` if an expression refers to an undeclared field or
		// parameter, or if the bands do not fit the page. That exception propagates to the caller.
		return JasperCompileManager.compileReport(design);
	}
	/**
	 * 预览
	 */
	public JasperPrint preview(Map<String, Object> parameters, List<Object> list) throws Exception {
    	
    	//组件各子报表路径
		String subReportName4 = "auto_report_classicT_subreport4";
		// The path is formed by plain concatenation with no separator added, so `SUBREPORT_DIR`
		// must end with one. For example, "/r/" gives "/r/auto_report_classicT_subreport4.jasper".
		// If the key is absent, Java concatenation yields a path starting with "null". The
		// caller's own map is modified.
		parameters.put("comReportPath", parameters.get("SUBREPORT_DIR") + subReportName4 + ".jasper");
		//用例子报表路径
		String subReportName2 = "auto_report_classicT_subreport2";
		// This key matches the `caseReportPath` parameter declared in `summary`, so the case
		// sub-report loads this file.
		parameters.put("caseReportPath", parameters.get("SUBREPORT_DIR") + subReportName2 + ".jasper");
		//需求子报表路径
		String subReportName3 = "auto_report_classicT_subreport3";
		// This key matches the `reqReportPath` parameter declared in `summary`, so the requirement
		// sub-report loads this file.
		parameters.put("reqReportPath", parameters.get("SUBREPORT_DIR") + subReportName3 + ".jasper");
		if(list!=null){
			LogReportForm logReportForm=(LogReportForm)list.get(0);
		}
    	
		// Compiled with two empty lists, so the requirement-detail and failed-case tables are
		// never added here. The page keeps its 600 height.
		JasperReport jasperReport = compile(new ArrayList<Object>(), new ArrayList<Object>());
		
		// Each element of `list` is one record. Every field in the detail and summary bands is
		// read from that bean's same-named property, and the whole detail band repeats once per
		// element.
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters, new JRBeanCollectionDataSource(list));
    	// Returns the filled report, not yet exported. The caller decides how to display or save
    	// it.
    	return jasperPrint;
    }
	
}
