/*
 * Builds a JasperReports design for a manual-test run report in code, compiles it and fills it
 * into a JasperPrint. preview is the entry point: it adds two subreport paths to the caller's
 * parameter map, takes the requirement and case arrays from the first fillData record, and passes
 * them to getJasperReport, which runs the band builders in order on one shared JasperDesign and
 * then compiles it. The requirement and failed-case tables are written into the design as static
 * text, so the template is rebuilt and recompiled on every call. The other values are declared as
 * fields and read from each fillData record at fill time. The detail band and the page height grow
 * with the table rows, and the summary embeds two chart subreports fed from list fields.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.ReportRunForm;

import java.awt.Color;
import java.util.ArrayList;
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
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Holds the page geometry that every builder method reads; nothing in the class changes these
 * fields, and setDetail enlarges the design's own page height rather than pageHeigth.
 */
public class ReportProcess {
	private int pageWidth = 1000;
	/**
	 * Starting page height only; setDetail adds each data table's height to the design's page
	 * height, so this value is the minimum for a report with no table rows.
	 */
	private int pageHeigth = 1000;
	/**
	 * Section layouts divide this width: halves of 450, thirds of 300, fifths of 180 and eighths
	 * rounded down to 112.
	 */
	private int columnWidth = 900;
	/**
	 * Field initializers run in declaration order, so both widths are already set here: (1000 -
	 * 900) / 2 gives 50 per side, and 50 + 900 + 50 fills the 1000 width exactly. The column stays
	 * centred only while the difference is even, because integer division drops an odd unit.
	 */
	private int pageMargin = (pageWidth - columnWidth) / 2;
	// pageHeader*
	private int pageHanderHeight = 45;
	// columnHeader*
	private int columnHeaderHeight = 0;

	/**
	 * Each step adds its band and fields to the same design, and setDetail must run after the
	 * no-argument overload because it enlarges the page height set there. Compilation comes last,
	 * once every field and parameter named in an expression is declared; an expression naming an
	 * undeclared field would make compileReport throw a JRException.
	 */
	private JasperReport getJasperReport(List<Object> reqDataList, List<Object> caseDataList) throws JRException {
		// The no-argument overload only creates and sizes the design; the setters below attach the
		// bands to it.
		JasperDesign design = getJasperReport();
		setTitle(design);
		setPageHeader(design);
		setColumnHeader(design);
		// Both lists are written in as static text during this step, so the compiled report
		// carries the table rows of this call only.
		setDetail(design, reqDataList, caseDataList);
		setSummary(design);
		// 编译模板
		return JasperCompileManager.compileReport(design);
	}

	/**
	 * Creates the design shell only: the name, a portrait page of the field sizes, margins of 50
	 * left and right, 60 top and 30 bottom, and page-level flags. It adds no bands or fields.
	 */
	private JasperDesign getJasperReport() {
		// 设置主体报表样式
		JasperDesign design = new JasperDesign();
		design.setName("statistics"); // 报表的名字
		design.setPrintOrder((byte) 1);// 纵向打印，水平打印的话用2;
		design.setOrientation((byte) 1);// 纵向打印
		// 页面大小
		design.setPageWidth(pageWidth);
		// The printable height is this value minus the 60 top and 30 bottom margins, so 910 before
		// setDetail raises it.
		design.setPageHeight(pageHeigth);
		// 列宽度
		design.setColumnWidth(columnWidth);
		// 列间隔
		design.setColumnSpacing(0);
		// 左边距
		design.setLeftMargin(pageMargin);
		// 右边距
		design.setRightMargin(pageMargin);
		// 顶距
		design.setTopMargin(60);
		// 底距
		design.setBottomMargin(30);
		// 在没有数据的情况下返回指定样式的信息
		design.setWhenNoDataType((byte) 2);
		// 页标表头是否独占一页
		design.setTitleNewPage(false);
		// 页标表尾是否独占一页
		design.setSummaryNewPage(false);

		return design;
	}

	/**
	 * Adds a 50-high title band, printed once at the start of the report, with a 30-high centred
	 * heading between a line at y 0 and a line at y 30. The design is changed in place and also
	 * returned; getJasperReport ignores the return value.
	 */
	private JasperDesign setTitle(JasperDesign design) {
		// 标题
		JRDesignBand title = new JRDesignBand();
		title.setHeight(50);
		// 线
		JRDesignLine titleTopLine = new JRDesignLine();
		// Both lines span the full 900 column width, matching the width of the heading text.
		titleTopLine.setWidth(columnWidth);
		title.addElement(titleTopLine);

		JRDesignStaticText titleText = new JRDesignStaticText();
		titleText.setWidth(columnWidth);
		titleText.setHeight(30);
		// STSong-Light with UniGB-UCS2-H is the iText Asian font and CMap pairing for Simplified
		// Chinese. Every text element with Chinese text in this class sets the same three
		// properties so the text renders in PDF export.
		titleText.setPdfFontName("STSong-Light");
		titleText.setPdfEmbedded(true);
		titleText.setPdfEncoding("UniGB-UCS2-H");
		titleText.setText("手工测试报告");
		titleText.setFontSize(20);
		titleText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		title.addElement(titleText);
		// 线
		JRDesignLine titleBottomLine = new JRDesignLine();
		titleBottomLine.setWidth(columnWidth);
		// y 30 places this line directly under the 30-high heading, leaving 20 of the 50-high band
		// below it.
		titleBottomLine.setY(30);
		title.addElement(titleBottomLine);
		design.setTitle(title);

		return design;
	}

	/**
	 * Builds the page header, which prints at the top of every page: a bold label at x 0, width
	 * 80, followed by the projectName value at x 80, width 200. The method declares projectName
	 * itself, so it must run once per design; a second run would add the same field name twice.
	 */
	private void setPageHeader(JasperDesign design) {
		JRDesignBand pageHeader = new JRDesignBand();
		pageHeader.setHeight(pageHanderHeight);
		// 项目名称字段
		JRDesignField projectNameField = new JRDesignField();
		projectNameField.setName("projectName"); // 对应java中的方法
		projectNameField.setValueClass(String.class); // 方法的返回类型
		try {
			// A JRException from addField is only printed and the build continues; setDetail, by
			// contrast, lets its addField exceptions reach the caller.
			design.addField(projectNameField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		// pageHeader上的静态文字
		JRDesignStaticText staticText = new JRDesignStaticText();
		staticText.setText("项目名称 : ");
		staticText.setFontSize(15);
		staticText.setBold(true);
		staticText.setWidth(80);
		staticText.setHeight(35);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		pageHeader.addElement(staticText);
		// pageHander上动态的文本
		JRDesignTextField textField = new JRDesignTextField();
		textField.setFontSize(15);
		textField.setWidth(200);
		textField.setHeight(30);
		textField.setX(80);
		// Offsets the 30-high value by 2 inside the 35-high label's row.
		textField.setY(2);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		JRDesignExpression projectNameExpression = new JRDesignExpression();
		projectNameExpression.setValueClass(String.class);
		// Evaluated against the current record at fill time, so every fillData bean is read for a
		// property named projectName.
		projectNameExpression.setText("$F{projectName}");
		textField.setExpression(projectNameExpression);
		pageHeader.addElement(textField);
		design.setPageHeader(pageHeader);
	}

	/**
	 * Adds an empty column header of height columnHeaderHeight, which is 0, so it takes no space;
	 * raising that field only adds blank space until elements are placed in the band.
	 */
	private void setColumnHeader(JasperDesign design) {
		JRDesignBand columnHeader = new JRDesignBand();
		columnHeader.setHeight(columnHeaderHeight);
		design.setColumnHeader(columnHeader);
	}

	/**
	 * Builds the single detail band from top to bottom with one repeated step: raise the band
	 * height by the next section's size, then place each element at the band height minus its
	 * offset, so the newest section always sits at the band's bottom edge. The fixed part ends 275
	 * high. Each of the two tables then adds 45 for its heading, 35 for its column titles and 30
	 * per row. Run values are fields read at fill time, while table cells are static text taken
	 * from the two lists.
	 */
	private void setDetail(JasperDesign design, List<Object> reqDataList, List<Object> caseDataList)
			throws JRException {
		// incremental_width is the running x of the next cell in a row; incremental_height is
		// reused in each section for that section's height or its remaining offset from the band
		// bottom.
		int incremental_width = 0;
		int incremental_height = 0;
		// Detail1*****************************************************************************
		// 用来统一增加标签在bband中的高度和每行方格里的数据
		JRDesignBand detail = new JRDesignBand();
		// A fresh band becomes 35 high here, the height of the heading bar placed at y 0 below.
		detail.setHeight(detail.getHeight() + 35);

		// 填充方格,作为"运行基本信息"标题****************************************************************************
		JRDesignRectangle runBaseRectangle = new JRDesignRectangle();
		runBaseRectangle.setWidth(columnWidth);
		runBaseRectangle.setHeight(35);
		runBaseRectangle.setX(0);
		runBaseRectangle.setY(0);
		// The same RGB colour fills every section heading bar in both the detail and the summary
		// bands.
		runBaseRectangle.setBackcolor(new Color(180, 176, 235));
		detail.addElement(runBaseRectangle);

		// 文字,"运行基本信息"*******************************************************************************
		JRDesignStaticText runBaseText = new JRDesignStaticText();
		// The leading space keeps the text off the bar's left edge; the other heading texts start
		// with a space for the same reason.
		runBaseText.setText(" 运行基本信息");
		runBaseText.setWidth(200);
		runBaseText.setHeight(30);
		runBaseText.setX(0);
		runBaseText.setY(0);
		runBaseText.setFontSize(15);
		runBaseText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		runBaseText.setPdfFontName("STSong-Light");
		runBaseText.setPdfEmbedded(true);
		runBaseText.setPdfEncoding("UniGB-UCS2-H");
		detail.addElement(runBaseText);
		// The band is now 70, so the first run-info row uses y = 70 - 30 = 40 and occupies 40 to
		// 70, 5 below the heading bar.
		detail.setHeight(detail.getHeight() + 35);

		// 文字,"测试集名称"*******************************************************************************
		runBaseText = new JRDesignStaticText();
		runBaseText.setText("测试集名称 : ");
		runBaseText.setWidth(90);
		runBaseText.setHeight(30);
		runBaseText.setX(0);
		// The label's y is the band height minus the label height, 40 here; the value field on the
		// same row adds 1 to that.
		runBaseText.setY(detail.getHeight() - runBaseText.getHeight());
		runBaseText.setFontSize(15);
		runBaseText.setPdfFontName("STSong-Light");
		runBaseText.setPdfEmbedded(true);
		runBaseText.setPdfEncoding("UniGB-UCS2-H");
		detail.addElement(runBaseText);

		// 测试集名称 查询*************************************************************************
		JRDesignField field = new JRDesignField();
		field.setName("planName"); // 对应java中的方法
		field.setValueClass(String.class); // 方法的返回类型
		// A JRException from addField, for example on a duplicate name, leaves this method, and
		// compileReport is never reached.
		design.addField(field);
		JRDesignTextField textField = new JRDesignTextField();
		// 900 / 2 - 90 = 360 wide from x 90 ends at 450, where the 运行名称 label starts, so this row
		// splits the column into two halves.
		textField.setWidth(columnWidth / 2 - 90);
		textField.setHeight(30);
		textField.setX(90);
		textField.setY(detail.getHeight() - runBaseText.getHeight() + 1);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		JRDesignExpression textFieldExpression = new JRDesignExpression();
		textFieldExpression.setText("$F{planName}");
		textFieldExpression.setValueClass(String.class);
		textField.setExpression(textFieldExpression);
		detail.addElement(textField);

		// 文字,"运行名称"*******************************************************************************
		runBaseText = new JRDesignStaticText();
		runBaseText.setText("运行名称 : ");
		runBaseText.setWidth(75);
		runBaseText.setHeight(30);
		// x 450 starts the right half; the 75-wide label is followed by its value at 525.
		runBaseText.setX(columnWidth / 2);
		runBaseText.setY(detail.getHeight() - runBaseText.getHeight());
		runBaseText.setFontSize(15);
		runBaseText.setPdfFontName("STSong-Light");
		runBaseText.setPdfEmbedded(true);
		runBaseText.setPdfEncoding("UniGB-UCS2-H");
		detail.addElement(runBaseText);

		// 运行名称 查询
		field = new JRDesignField();
		field.setName("runName"); // 对应java中的方法
		field.setValueClass(String.class); // 方法的返回类型
		design.addField(field);
		textField = new JRDesignTextField();
		// Uses the same 360 width as the left value, so from x 525 it ends at 885, inside the 900
		// column.
		textField.setWidth(columnWidth / 2 - 90);
		textField.setHeight(30);
		textField.setX(columnWidth / 2 + 75);
		textField.setY(detail.getHeight() - runBaseText.getHeight() + 1);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textFieldExpression = new JRDesignExpression();
		textFieldExpression.setText("$F{runName}");
		textFieldExpression.setValueClass(String.class);
		textField.setExpression(textFieldExpression);
		detail.addElement(textField);

		// 文字,"运行人"*******************************************************************************
		detail.setHeight(detail.getHeight() + 30);
		runBaseText = new JRDesignStaticText();
		runBaseText.setText("运行人 : ");
		runBaseText.setWidth(65);
		runBaseText.setHeight(30);
		runBaseText.setX(0);
		runBaseText.setY(detail.getHeight() - runBaseText.getHeight());
		runBaseText.setFontSize(15);
		runBaseText.setPdfFontName("STSong-Light");
		runBaseText.setPdfEmbedded(true);
		runBaseText.setPdfEncoding("UniGB-UCS2-H");
		detail.addElement(runBaseText);

		// 文字,"运行人"查询 *******************************************************************************
		field = new JRDesignField();
		field.setName("userName"); // 对应java中的方法
		field.setValueClass(String.class); // 方法的返回类型
		design.addField(field);
		textField = new JRDesignTextField();
		// 900 / 3 - 65 = 235, so from x 65 the value ends at 300, where the 运行时间 label begins.
		textField.setWidth(columnWidth / 3 - 65);
		textField.setHeight(30);
		textField.setX(65);
		textField.setY(detail.getHeight() - runBaseText.getHeight() + 1);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textFieldExpression = new JRDesignExpression();
		textFieldExpression.setText("$F{userName}");
		textFieldExpression.setValueClass(String.class);
		textField.setExpression(textFieldExpression);
		detail.addElement(textField);

		// 文字,"运行时间"*****************************************************************************
		runBaseText = new JRDesignStaticText();
		runBaseText.setText("运行时间 : ");
		runBaseText.setWidth(75);
		runBaseText.setHeight(30);
		runBaseText.setX(columnWidth / 3);
		runBaseText.setY(detail.getHeight() - runBaseText.getHeight());
		runBaseText.setFontSize(15);
		runBaseText.setPdfFontName("STSong-Light");
		runBaseText.setPdfEmbedded(true);
		runBaseText.setPdfEncoding("UniGB-UCS2-H");
		detail.addElement(runBaseText);

		// 运行时间查询 *******************************************************************************
		field = new JRDesignField();
		field.setName("runStartDate"); // 对应java中的方法
		field.setValueClass(String.class); // 方法的返回类型
		design.addField(field);
		textField = new JRDesignTextField();
		textField.setWidth(columnWidth / 3 - 65);
		textField.setHeight(30);
		textField.setX(columnWidth / 3 + 75);
		textField.setY(detail.getHeight() - runBaseText.getHeight() + 1);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textFieldExpression = new JRDesignExpression();
		textFieldExpression.setText("$F{runStartDate}");
		textFieldExpression.setValueClass(String.class);
		textField.setExpression(textFieldExpression);
		detail.addElement(textField);

		// 文本,"结束时间"*******************************************************************************
		runBaseText = new JRDesignStaticText();
		runBaseText.setText("结束时间 : ");
		runBaseText.setWidth(75);
		runBaseText.setHeight(30);
		// 900 / 3 * 2 divides first and gives 600, the same result as 900 * 2 / 3 for this width.
		runBaseText.setX(columnWidth / 3 * 2);
		runBaseText.setY(detail.getHeight() - runBaseText.getHeight());
		runBaseText.setFontSize(15);
		runBaseText.setPdfFontName("STSong-Light");
		runBaseText.setPdfEmbedded(true);
		runBaseText.setPdfEncoding("UniGB-UCS2-H");
		detail.addElement(runBaseText);

		// 结束时间查询
		field = new JRDesignField();
		field.setName("runEndDate"); // 对应java中的方法
		field.setValueClass(String.class); // 方法的返回类型
		design.addField(field);
		textField = new JRDesignTextField();
		// 900 / 3 - 75 = 225, so from x 675 this value ends exactly at the 900 edge.
		textField.setWidth(columnWidth / 3 - 75);
		textField.setHeight(30);
		textField.setX(columnWidth / 3 * 2 + 75);
		textField.setY(detail.getHeight() - runBaseText.getHeight() + 1);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textFieldExpression = new JRDesignExpression();
		textFieldExpression.setText("$F{runEndDate}");
		textFieldExpression.setValueClass(String.class);
		textField.setExpression(textFieldExpression);
		detail.addElement(textField);

		// Detail2*****************************************************************************
		// 增加Detail2在bband中的高度
		detail.setHeight(detail.getHeight() + 35);
		// 填充方格,作为"手工运行状况"标题****************************************************************************
		JRDesignRectangle rectangle = new JRDesignRectangle();
		rectangle.setWidth(columnWidth);
		rectangle.setHeight(35);
		rectangle.setX(0);
		rectangle.setY(detail.getHeight() - rectangle.getHeight());
		rectangle.setBackcolor(new Color(180, 176, 235));
		detail.addElement(rectangle);
		// 文字,"手工运行状况"*******************************************************************************
		JRDesignStaticText rectangleText = new JRDesignStaticText();

		rectangleText.setText(" 手工运行状况");
		rectangleText.setWidth(200);
		// The text is 33 high inside the 35-high bar and middle-aligned, so it stays vertically
		// centred on the bar.
		rectangleText.setHeight(33);
		rectangleText.setX(0);
		rectangleText.setY(detail.getHeight() - rectangle.getHeight());
		rectangleText.setFontSize(15);
		rectangleText.setPdfFontName("STSong-Light");
		rectangleText.setPdfEmbedded(true);
		rectangleText.setPdfEncoding("UniGB-UCS2-H");
		rectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);// 调整到垂直居中
		detail.addElement(rectangleText);

		// Detail3*****************************************************************************
		// 增加Detail3在bband中的高度
		incremental_height = 95;
		// The statistics grid is 95 high: the band becomes 230, the border runs from y 135, and
		// three 30-high rows sit at y 140, 170 and 200, leaving 5 above the first row.
		detail.setHeight(detail.getHeight() + incremental_height);
		// 填充方格,作为运行统计显示的区域
		JRDesignRectangle rectangle2 = new JRDesignRectangle();
		rectangle2.setWidth(columnWidth);
		rectangle2.setHeight(95);
		rectangle2.setY(detail.getHeight() - rectangle2.getHeight());
		detail.addElement(rectangle2);

		// 空格的静态表头文字
		JRDesignStaticText staticText = new JRDesignStaticText();
		// An empty cell at x 0 fills the corner above the 用例 and 需求 row labels; it sets no PDF
		// font because it shows no text.
		staticText.setText("");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		// The band height minus three row heights puts this header row first of the three, at y
		// 140.
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		detail.addElement(staticText);

		// 运行总数的静态表头文字
		incremental_width = 112;
		// 运行总数用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("运行总数");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		// x steps by 112 for each header, giving 112, 224, 336, 448, 560, 672 and 784; eight cells
		// of 112 take 896 of the 900 width.
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 成功数的静态表头文字
		incremental_width += 112;
		// 成功数用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("成功数");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 失败数的静态表头文字
		incremental_width += 112;
		// 失败数用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("失败数");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 未执行数的静态表头文字
		incremental_width += 112;
		// 未执行数用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("未执行数");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 项目需求总数的静态表头文字
		incremental_width += 112;
		// 项目需求总数用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("项目需求总数");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 成功率的静态表头文字
		incremental_width += 112;
		// 成功率用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("成功率");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 覆盖率的静态表头文字
		incremental_width += 112;
		// 覆盖率用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("覆盖率");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 3);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);

		// 用例的静态表头文字
		// 用例用列宽/8
		staticText = new JRDesignStaticText();
		staticText.setText("用例");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		// The band height minus two row heights is the middle row, y 170, which holds the case
		// counts; its label sits at x 0.
		staticText.setY(detail.getHeight() - staticText.getHeight() * 2);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);
		// 运行总数列的值
		incremental_width = 112;
		// Each numeric cell declares its field as Integer and uses an expression of the same
		// class, so the record property with this name is treated as an Integer at fill time.
		JRDesignField textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("caseTotal");
		design.addField(textfield);
		// 文本域表达式
		JRDesignExpression textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{caseTotal}");
		JRDesignTextField text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		// Uses staticText's height, which is the same 30 as this text field, so the result is the
		// 170 row either way.
		text.setY(detail.getHeight() - staticText.getHeight() * 2);
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 成功数列的值
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("successCase");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{successCase}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight() * 2);
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 失败数列的值
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		// The field name fialCase is the exact property name looked up on each record; renaming it
		// here alone would break that lookup at fill time.
		textfield.setName("fialCase");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{fialCase}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight() * 2);
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 未执行数列的值
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("notexecuteCase");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{notexecuteCase}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight() * 2);
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 项目需求总数值
		incremental_width += 112;

		// A static -- fills the 项目需求总数 column in the case row, which has no field behind it; the
		// 覆盖率 cell below gets the same treatment.
		staticText = new JRDesignStaticText();
		staticText.setText("--");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 2);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);

		// 成功率
		incremental_width += 112;
		textfield = new JRDesignField();
		// caseRate is a String field, so the value must reach the report already formatted as
		// text.
		textfield.setValueClass(String.class);
		textfield.setName("caseRate");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(String.class);
		textExp.setText("$F{caseRate}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight() * 2);
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 覆盖率
		incremental_width += 112;
		staticText = new JRDesignStaticText();
		staticText.setText("--");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight() * 2);
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);

		// 需求的静态表头文字
		staticText = new JRDesignStaticText();
		staticText.setText("需求");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		// The band height minus one row height is the last row, y 200, which holds the requirement
		// counts.
		staticText.setY(detail.getHeight() - staticText.getHeight());
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);

		// 运行总数列的值
		incremental_width = 112;
		// Resets x to the first data column for the requirement row, which reads rundem,
		// demsuccess and demfail, shows -- for the not-run column, then reads projectdem, demsuccV
		// and requirementCoverageRate.
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("rundem");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{rundem}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight());
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 成功数列的值
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("demsuccess");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{demsuccess}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight());
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 失败数列的值
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("demfail");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{demfail}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight());
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 未执行数的值
		incremental_width += 112;
		staticText = new JRDesignStaticText();
		staticText.setText("--");
		staticText.setWidth(112);
		staticText.setHeight(30);
		staticText.setFontSize(12);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setY(detail.getHeight() - staticText.getHeight());
		staticText.setX(incremental_width);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		detail.addElement(staticText);

		// 项目需求总数列的值
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(Integer.class);
		textfield.setName("projectdem");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(Integer.class);
		textExp.setText("$F{projectdem}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight());
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 成功率
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(String.class);
		textfield.setName("demsuccV");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(String.class);
		textExp.setText("$F{demsuccV}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight());
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 覆盖率
		incremental_width += 112;
		textfield = new JRDesignField();
		textfield.setValueClass(String.class);
		textfield.setName("requirementCoverageRate");
		design.addField(textfield);
		// 文本域表达式
		textExp = new JRDesignExpression();
		textExp.setValueClass(String.class);
		textExp.setText("$F{requirementCoverageRate}");
		text = new JRDesignTextField();
		text.setWidth(112);
		text.setHeight(30);
		text.setFontSize(12);
		text.setPdfFontName("STSong-Light");
		text.setPdfEmbedded(true);
		text.setPdfEncoding("UniGB-UCS2-H");
		text.setY(detail.getHeight() - text.getHeight());
		text.setX(incremental_width);
		text.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		// 指定表达式
		text.setExpression(textExp);
		detail.addElement(text);

		// 需求运行明细***************************************************************************
		incremental_height = 45;
		// Adds 45 for the 需求运行明细 heading: the band becomes 275, and the 35-high bar runs from y
		// 240, leaving 10 below the grid, which ended at 230.
		detail.setHeight(detail.getHeight() + incremental_height);
		// 填充方格,作为"需求运行明细"标题****************************************************************************
		JRDesignRectangle reqRectangle = new JRDesignRectangle();
		reqRectangle.setWidth(columnWidth);
		reqRectangle.setHeight(incremental_height - 10);
		reqRectangle.setBackcolor(new Color(180, 176, 235));
		reqRectangle.setY(detail.getHeight() - reqRectangle.getHeight());
		detail.addElement(reqRectangle);
		// 文字,"需求运行明细"*******************************************************************************
		JRDesignStaticText reqRectangleText = new JRDesignStaticText();
		reqRectangleText.setText(" 需求运行明细");
		reqRectangleText.setWidth(200);
		reqRectangleText.setHeight(33);
		reqRectangleText.setPdfFontName("STSong-Light");
		reqRectangleText.setPdfEmbedded(true);
		reqRectangleText.setPdfEncoding("UniGB-UCS2-H");
		// The literal 35 equals the bar height of 45 - 10, so the text top aligns with the bar;
		// changing that height means keeping this value in step.
		reqRectangleText.setY(detail.getHeight() - 35);
		reqRectangleText.setFontSize(15);
		reqRectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		detail.addElement(reqRectangleText);

		// A null list becomes empty, so the table still draws its border and column titles, with
		// no data rows.
		if (reqDataList == null) {
			reqDataList = new ArrayList<Object>();
		}
		int len = reqDataList.size();

		// 35 covers the title row and its padding, and each entry adds a 30-high row; with 2
		// entries this is 95, taking the band from 275 to 370.
		incremental_height = len * 30 + 35;
		detail.setHeight(detail.getHeight() + incremental_height);
		// The page grows by the same amount as the band, so the printable height, page height
		// minus the 60 and 30 margins, stays ahead of the detail band for any row count. The fixed
		// 390 of the band (275, two table title rows and the second 45 heading) already fits
		// within the base 910.
		design.setPageHeight(design.getPageHeight() + incremental_height);
		// 填充方格,作为表格背景 *******************************************************************************
		JRDesignRectangle reqDataRectangle = new JRDesignRectangle();
		reqDataRectangle.setWidth(columnWidth);
		reqDataRectangle.setHeight(incremental_height);
		// The border spans the whole table, from y 275 to 370 in the two-entry example.
		reqDataRectangle.setY(detail.getHeight() - reqDataRectangle.getHeight());
		detail.addElement(reqDataRectangle);

		// Becomes 90 in the example: the distance from the band bottom to the title row, which
		// starts 5 below the border top, at y 280.
		incremental_height -= 5;
		String[] reqColumn = {"需求名称", "需求编号", "失败用例数", "成功用例数", "未执行用例数"};
		int reqColumnLen = reqColumn.length;
		incremental_width = 0;
		for (int i = 0; i < reqColumnLen; i++) {

			staticText = new JRDesignStaticText();
			staticText.setText(reqColumn[i]);
			// Five columns of 900 / 5 = 180 fill the column exactly; the titles and the cells
			// below share this width, so they line up.
			staticText.setWidth(columnWidth / 5);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);
			incremental_width += staticText.getWidth();
		}

		// Each entry moves the offset up by 30, so with two entries the rows land at y 310 and
		// 340, and the last row ends at the band bottom, 370.
		for (int i = 0; i < len; i++) {
			incremental_width = 0;
			incremental_height -= 30;
			// Entries must be JSONObject instances or this cast throws ClassCastException.
			// json-lib's getString throws JSONException when a key is absent, which ends the
			// build, and it turns numeric values into their text.
			JSONObject obj = (JSONObject) reqDataList.get(i);

			// 需求名称
			staticText = new JRDesignStaticText();
			// The value is fixed into the compiled template, so it prints unchanged in every
			// detail band instance, whatever record is current.
			staticText.setText(obj.getString("reqName"));
			staticText.setWidth(columnWidth / 5);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);

			// 需求编号
			incremental_width += staticText.getWidth();
			staticText = new JRDesignStaticText();
			staticText.setText(obj.getString("reqId"));
			staticText.setWidth(columnWidth / 5);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);

			// 失败用例数
			incremental_width += staticText.getWidth();
			staticText = new JRDesignStaticText();
			staticText.setText(obj.getString("failed"));
			staticText.setWidth(columnWidth / 5);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);

			// 成功用例数
			incremental_width += staticText.getWidth();
			staticText = new JRDesignStaticText();
			staticText.setText(obj.getString("success"));
			staticText.setWidth(columnWidth / 5);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);

			// 未执行用例数
			incremental_width += staticText.getWidth();
			staticText = new JRDesignStaticText();
			staticText.setText(obj.getString("notRun"));
			staticText.setWidth(columnWidth / 5);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);
			incremental_width += staticText.getWidth();
		}

		// 错误用例***************************************************************************
		incremental_height = 45;
		// Same pattern as the requirement table: a 45 heading, then 35 plus 30 per failed case.
		// After the two-entry example above, the band goes from 370 to 415 and the bar sits at
		// 380.
		detail.setHeight(detail.getHeight() + incremental_height);
		// 填充方格,错误用例*******************************************************
		JRDesignRectangle caseRectangle = new JRDesignRectangle();
		caseRectangle.setWidth(columnWidth);
		caseRectangle.setHeight(incremental_height - 10);
		caseRectangle.setBackcolor(new Color(180, 176, 235));
		caseRectangle.setY(detail.getHeight() - caseRectangle.getHeight());
		detail.addElement(caseRectangle);

		// 文字,"所有错误用例" *******************************************************************************
		JRDesignStaticText caseRectangleText = new JRDesignStaticText();
		caseRectangleText.setText(" 所有错误用例");
		caseRectangleText.setFontSize(15);
		caseRectangleText.setWidth(200);
		caseRectangleText.setHeight(33);
		caseRectangleText.setPdfFontName("STSong-Light");
		caseRectangleText.setPdfEmbedded(true);
		caseRectangleText.setPdfEncoding("UniGB-UCS2-H");
		caseRectangleText.setY(detail.getHeight() - 35);
		caseRectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		detail.addElement(caseRectangleText);

		// As with the requirement list, null yields a table with only its title row.
		if (caseDataList == null) {
			caseDataList = new ArrayList<Object>();
		}
		int caseDataListlen = caseDataList.size();

		// With one failed case this is 65: the band goes from 415 to 480, the titles sit at y 420
		// and the single row at 450.
		incremental_height = caseDataListlen * 30 + 35;
		detail.setHeight(detail.getHeight() + incremental_height);
		// Grows the page by the table's height, as for the requirement table, keeping the
		// printable height ahead of the band.
		design.setPageHeight(design.getPageHeight() + incremental_height);
		// 填充方格,作为表格背景 *******************************************************************************
		JRDesignRectangle caseDataRectangle = new JRDesignRectangle();
		caseDataRectangle.setWidth(columnWidth);
		caseDataRectangle.setHeight(incremental_height);
		caseDataRectangle.setY(detail.getHeight() - caseDataRectangle.getHeight());
		detail.addElement(caseDataRectangle);

		incremental_height -= 5;
		String[] caseColumn = {"用例名称", "用例编号"};
		int caseColumnLen = caseColumn.length;
		incremental_width = 0;
		for (int i = 0; i < caseColumnLen; i++) {

			staticText = new JRDesignStaticText();
			staticText.setText(caseColumn[i]);
			// Two columns of 900 / 2 = 450 each.
			staticText.setWidth(columnWidth / 2);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);
			incremental_width += staticText.getWidth();
		}

		for (int i = 0; i < caseDataListlen; i++) {
			incremental_width = 0;
			incremental_height -= 30;
			// Each JSONObject needs caseName and caseId keys, under the same cast and getString
			// rules as the requirement rows.
			JSONObject obj = (JSONObject) caseDataList.get(i);

			// 用例名称
			staticText = new JRDesignStaticText();
			staticText.setText(obj.getString("caseName"));
			staticText.setWidth(columnWidth / 2);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);

			// 编号
			incremental_width += columnWidth / 2;
			staticText = new JRDesignStaticText();
			staticText.setText(obj.getString("caseId"));
			staticText.setWidth(columnWidth / 2);
			staticText.setHeight(30);
			staticText.setFontSize(12);
			staticText.setPdfFontName("STSong-Light");
			staticText.setPdfEmbedded(true);
			staticText.setPdfEncoding("UniGB-UCS2-H");
			staticText.setY(detail.getHeight() - incremental_height);
			staticText.setX(incremental_width);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			detail.addElement(staticText);
			incremental_width += columnWidth / 2;
		}

		// 设置detail
		design.setDetail(detail);

	}

	/**
	 * Adds the summary band, printed once after the last detail band: a 45 heading, a 45 row of
	 * two chart titles, then 210 holding two 150-high subreports side by side, 300 in all. Each
	 * subreport is fed by a List field wrapped in a JRBeanCollectionDataSource, and its compiled
	 * template location comes from a String parameter that preview fills in. Fields read in the
	 * summary hold the last record's values.
	 */
	private void setSummary(JasperDesign design) {
		// Summary1*******************************************************************************************
		// 标题
		JRDesignBand summary = new JRDesignBand();
		// The heading section is 45 high: the bar runs from y 10 and is 35 high.
		summary.setHeight(45);
		// 填充方格,作为图表标题****************************************************************************
		JRDesignRectangle chartRectangle = new JRDesignRectangle();
		chartRectangle.setWidth(columnWidth);
		chartRectangle.setHeight(summary.getHeight() - 10);
		chartRectangle.setBackcolor(new Color(180, 176, 235));
		chartRectangle.setY(summary.getHeight() - chartRectangle.getHeight());
		summary.addElement(chartRectangle);

		// 文字,图表*************************************************************************************
		JRDesignStaticText chartRectangleText = new JRDesignStaticText();
		chartRectangleText.setText(" 手工运行报表图");
		chartRectangleText.setFontSize(15);
		chartRectangleText.setWidth(200);
		chartRectangleText.setHeight(33);
		chartRectangleText.setPdfFontName("STSong-Light");
		chartRectangleText.setPdfEmbedded(true);
		chartRectangleText.setPdfEncoding("UniGB-UCS2-H");
		chartRectangleText.setY(summary.getHeight() - 35);
		chartRectangleText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		summary.addElement(chartRectangleText);

		// Summary2*******************************************************************************************
		// 标题
		summary.setHeight(summary.getHeight() + 45);

		// 用例运行图标题
		JRDesignStaticText caseRunChartText = new JRDesignStaticText();
		caseRunChartText.setText(" 用例运行图");
		caseRunChartText.setFontSize(15);
		// The two chart titles each take half the column, 450 wide at x 0 and x 450, on a 30-high
		// row at y 60 of the then 90-high band.
		caseRunChartText.setWidth(columnWidth / 2);
		caseRunChartText.setHeight(30);
		caseRunChartText.setPdfFontName("STSong-Light");
		caseRunChartText.setPdfEmbedded(true);
		caseRunChartText.setPdfEncoding("UniGB-UCS2-H");
		caseRunChartText.setX(0);
		caseRunChartText.setY(summary.getHeight() - caseRunChartText.getHeight());
		caseRunChartText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		caseRunChartText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		summary.addElement(caseRunChartText);
		// 需求运行图标题
		JRDesignStaticText reqRunChartText = new JRDesignStaticText();
		reqRunChartText.setText(" 需求运行图");
		reqRunChartText.setFontSize(15);
		reqRunChartText.setWidth(columnWidth / 2);
		reqRunChartText.setHeight(30);
		reqRunChartText.setPdfFontName("STSong-Light");
		reqRunChartText.setPdfEmbedded(true);
		reqRunChartText.setPdfEncoding("UniGB-UCS2-H");
		reqRunChartText.setX(columnWidth / 2);
		reqRunChartText.setY(summary.getHeight() - reqRunChartText.getHeight());
		reqRunChartText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		reqRunChartText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		summary.addElement(reqRunChartText);

		// chart Summary3*******************************************************************************************
		// 图表区域
		summary.setHeight(summary.getHeight() + 210);
		// Chart组件用子报表的形式导入（带数据源）
		// 子报表
		JRDesignSubreport caseSubreport = new JRDesignSubreport(null);
		// The key only identifies the element inside the design; the template that runs is chosen
		// by the expression set below.
		caseSubreport.setKey("caseSubReport");
		caseSubreport.setWidth(400);// 子报表宽度
		caseSubreport.setHeight(150);// 子报表高度
		caseSubreport.setX(0);// 子报表位置
		// The band is now 300 high, so y = 300 - 150 = 150, leaving 60 empty between the chart
		// titles, which end at 90, and the subreport.
		caseSubreport.setY(summary.getHeight() - caseSubreport.getHeight());

		// 子报表的数据源**************************************************************
		// 设置数据源，添加的字段名（子报表用到的值必须传递）
		JRDesignField caseListField = new JRDesignField();
		// caseList must be a List-valued property of the records; its elements become the rows the
		// subreport iterates over.
		caseListField.setName("caseList");// 对应java中的方法
		caseListField.setValueClass(List.class);// 方法的返回类型

		try {
			design.addField(caseListField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		// 设置子报表数据源表达式,由caseList集合生成JRBeanCollectionDataSource
		JRDesignExpression dataSourceExpression = new JRDesignExpression();
		dataSourceExpression.setValueClass(JRBeanCollectionDataSource.class);
		// $F{caseList}的F表示Field, caseList对应java中的方法
		dataSourceExpression.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})");
		caseSubreport.setDataSourceExpression(dataSourceExpression);
		// 子报表模板为.jasper文件，通过参数传入文件路径*********************************************************************************
		JRDesignParameter caseDir = new JRDesignParameter();
		// 添加的参数名
		caseDir.setName("caseSubReport");
		// 类型
		caseDir.setValueClass(String.class);
		try {
			// Declares the parameter the path expression reads; its value arrives in the map
			// passed to fillReport, which preview prepares.
			design.addParameter(caseDir);
		} catch (JRException e) {
			e.printStackTrace();
		}
		// 子报表的路径表达式
		JRDesignExpression caseExpression = new JRDesignExpression();
		// 类型
		caseExpression.setValueClass(String.class);
		// 运行时参数在preview中指定，为.jasper文件的路径
		caseExpression.setText("$P{caseSubReport}");
		// With a String expression JasperReports loads the compiled subreport from that location
		// at fill time, so the .jasper file must exist there when preview fills.
		caseSubreport.setExpression(caseExpression);

		// 将子报表添加进入bband主报表中
		summary.addElement(caseSubreport);

		// **********************************************************************************************
		// 子报表
		JRDesignSubreport reqSubreport = new JRDesignSubreport(null);
		reqSubreport.setKey("reqSubReport");
		reqSubreport.setWidth(400);// 子报表宽度
		reqSubreport.setHeight(150);// 子报表高度
		// x 500 with width 400 ends at the 900 edge, while the case subreport spans 0 to 400,
		// leaving 100 between them.
		reqSubreport.setX(500);// 子报表位置
		reqSubreport.setY(summary.getHeight() - reqSubreport.getHeight());

		// 子报表的数据源**************************************************************
		// 设置数据源，添加的字段名（子报表用到的值必须传递）
		JRDesignField reqListField = new JRDesignField();
		reqListField.setName("reqList");// 对应java中的方法
		reqListField.setValueClass(List.class);// 方法的返回类型
		try {
			design.addField(reqListField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		// 设置子报表数据源表达式,由reqList集合生成JRBeanCollectionDataSource
		JRDesignExpression reqDataSourceExpression = new JRDesignExpression();
		reqDataSourceExpression.setValueClass(JRBeanCollectionDataSource.class);
		// $F{reqList}的F表示Field, reqList对应java中的方法
		reqDataSourceExpression.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})");
		reqSubreport.setDataSourceExpression(reqDataSourceExpression);
		// 子报表模板为.jasper文件，通过参数传入文件路径*********************************************************************************
		JRDesignParameter reqDir = new JRDesignParameter();
		// 添加的参数名
		reqDir.setName("reqSubReport");
		// 类型
		reqDir.setValueClass(String.class);
		try {
			design.addParameter(reqDir);
		} catch (JRException e) {
			e.printStackTrace();
		}
		// 子报表的路径表达式
		JRDesignExpression reqExpression = new JRDesignExpression();
		// 类型
		reqExpression.setValueClass(String.class);
		// 运行时参数在preview中指定，为.jasper文件的路径
		reqExpression.setText("$P{reqSubReport}");
		reqSubreport.setExpression(reqExpression);

		// 将子报表添加进入bband主报表中
		summary.addElement(reqSubreport);
		// 将设置好的Summary加入到报表中
		design.setSummary(summary);
	}

	/**
	 * <p>
	 * 获取基础数据源,支持动态javaBean<br>
	 * </p>
	 *
	 * @param headers 字段标题
	 * @param list    jasper填充的实际数据
	 * @return List<Object> 填充好的的数据源
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private List<Object> getBaseList(String[] headers, List<String[]> list) throws Exception {
		// Builds one dynamic bean per row of list, with one String property per header, so the
		// header names become the property names looked up on each bean.
		List<Object> result = new ArrayList<Object>();
		// A row shorter than headers throws ArrayIndexOutOfBoundsException in the inner loop;
		// extra trailing values in a row are ignored.
		int length = headers.length;
		// 设置字段属性
		DynaProperty[] dynaProps = new DynaProperty[length];
		for (int i = 0; i < length; i++) {
			// Every property is typed String to match the String[] rows; if a header name repeats,
			// both columns write to one property and the later column's value remains.
			dynaProps[i] = new DynaProperty(headers[i], String.class);
		}
		// 通过字段属性,创建bean对象
		BasicDynaClass dynaClass = new BasicDynaClass("first", BasicDynaBean.class, dynaProps);
		// 迭代添加数据
		for (Object[] obj : list) {
			// Each row gets its own instance of the shared class; for example, headers {"a","b"}
			// and a row {"1","2"} yield a bean with a = "1" and b = "2".
			DynaBean employee = dynaClass.newInstance();
			for (int i = 0; i < length; i++) {
				employee.set(headers[i], obj[i]);
			}
			// An empty list gives an empty result; a null list or null headers throws
			// NullPointerException.
			result.add(employee);
		}
		return result;
	}

	/**
	 * 判断该字符串是否为数字
	 *
	 * @param temp 需要判断的字符串
	 * @return true 代表是数字 false代表不是数字
	 */
	public boolean validateNum(String temp) {
		// Any text Double.parseDouble accepts counts as a number: surrounding whitespace is
		// trimmed, and forms such as "1e3", "NaN", "Infinity" and "2.5d" pass, while "1,000"
		// fails.
		try {
			Double.parseDouble(temp);//不用做任何事情，能转换成功就是数字，否则抛失败
		} catch (Exception e) {
			// Catching Exception also covers the NullPointerException that parseDouble throws for
			// null, so null returns false instead of propagating.
			return false;
		}
		return true;
	}

	/**
	 * parameters must be mutable, since two entries are added to it and remain after the call.
	 * fillData must be non-empty with a ReportRunForm first, or get(0) or the cast throws. The
	 * detail band prints once per fillData record and every record is read through the same field
	 * names, but the table rows written into the design come from the first record only.
	 */
	public JasperPrint preview(Map<String, Object> parameters, List fillData) throws Exception {
		// Concatenation appends the file name directly, so SUBREPORT_DIR must end with a path
		// separator; if the key is absent, the path starts with the text null.
		parameters.put("caseSubReport", parameters.get("SUBREPORT_DIR") + "bug_report_baseinfo_subreport0.jasper");
		parameters.put("reqSubReport", parameters.get("SUBREPORT_DIR") + "manual_report_classicT_subreport1.jasper");

		ReportRunForm reportRunForm = (ReportRunForm) fillData.get(0);
		// json-lib's JSONArray implements java.util.List, so both arrays pass as the List<Object>
		// arguments; their elements must be JSONObject for the table rows.
		JSONArray reqDataArr = reportRunForm.getReqDataArr();
		JSONArray caseDataArr = reportRunForm.getCaseDataArr();
		// Rebuilt and recompiled on every call because the tables are part of the design, so the
		// compilation cost recurs with each preview.
		JasperReport jasperReport = getJasperReport(reqDataArr, caseDataArr);
		// fillData itself becomes the main data source, so its records supply projectName, the run
		// fields and the two chart lists by property name.
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters,
				new JRBeanCollectionDataSource(fillData));
		return jasperPrint;
	}

}
