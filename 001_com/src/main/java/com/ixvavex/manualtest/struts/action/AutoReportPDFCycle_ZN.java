/*
 * Builds a JasperReports report layout entirely in code, compiles it and fills it to give a
 * printable test-run report whose labels are Chinese text. The public preview method sets three
 * subreport file paths in the caller's parameter map, then compile creates a fresh JasperDesign,
 * adds the title, detail and summary bands, and compiles it; the result is filled from the
 * caller's list through a bean data source. Each text field in the bands is declared as a report
 * field, so every record in the list must expose a property of that name. Layout uses a running x
 * cursor and a band height that grows before each new row, with elements placed upward from the
 * band's current bottom. The only shared state is the fixed page geometry in the instance fields,
 * which no method changes.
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
 * Holds the page geometry used by every band builder; these sizes are read by title, detail and
 * summary to size full-width elements, and nothing reassigns them, so one instance can be reused
 * across calls. Each compile starts from a new design object, so the field and parameter
 * declarations added to a design are never added twice to the same design across calls.
 */
public class AutoReportPDFCycle_ZN {

	// 页宽
	private int pageWidth = 900;
	// 页高
	private int pageHeigth = 600;
	// 列宽
	private int columnWidth = 800;
	// 页边距
	private int pageMargin = ( pageWidth - columnWidth ) / 2;
	
	// 定义JasperReport 设计对象
	private JasperDesign getJasperReport() {
		// A new design object is created on every call, which is what lets detail and summary add
		// their fields and parameters without tripping over declarations from an earlier report.
		JasperDesign jasperDesign = new JasperDesign();
		// 报表名称
		jasperDesign.setName("statistics");
		// 打印顺序
		jasperDesign.setPrintOrder( ( byte ) 1 );
		// 纸张方向，1纵向
		jasperDesign.setOrientation( ( byte ) 1 );
		// 页宽
		jasperDesign.setPageWidth( pageWidth );
		// 是否忽略分页
		jasperDesign.setIgnorePagination( false );
		// 页高
		jasperDesign.setPageHeight( pageHeigth );
		// 列宽
		jasperDesign.setColumnWidth( columnWidth );
		// 列间距
		jasperDesign.setColumnSpacing( 0 );
		// 左边距
		jasperDesign.setLeftMargin( pageMargin );
		// 右边距
		jasperDesign.setRightMargin( pageMargin );
		// 上边距
		jasperDesign.setTopMargin( 60 );
		// 下边距
		jasperDesign.setBottomMargin( 30 );
		// 没有数据时显示空白页
		jasperDesign.setWhenNoDataType( ( byte ) 2 );
		// 标题是否新起一页
		jasperDesign.setTitleNewPage( false );
		// 汇总是否新起一页
		jasperDesign.setSummaryNewPage( false );
		// The returned design has page settings only; compile adds the bands to it afterwards, and
		// detail may still grow its page height.
		return jasperDesign;
	}

	// TITLE标签内容
	private void title( JasperDesign jasperDesign ) {
		// The title band is printed once at the top of the report and is 50 high, leaving room for
		// the 30-high heading text between the two rules.
		JRDesignBand band = new JRDesignBand();
		band.setHeight( 50 );

		// A 1-high rule across the full 800 column sits on the band's top edge, overlapping the
		// top of the heading text that also starts at y 0.
		JRDesignLine topTitleLine = new JRDesignLine();
		topTitleLine.setWidth( this.columnWidth);
		topTitleLine.setHeight(1);
		topTitleLine.setX(0);
		topTitleLine.setY(0);
		band.addElement(topTitleLine);
		
		JRDesignStaticText textTitle = new JRDesignStaticText();
		textTitle.setWidth( this.columnWidth );
		textTitle.setHeight( 30 );
		textTitle.setX( 0 );
		textTitle.setY( 0 );
		// Every text element in this layout that shows Chinese characters sets this same PDF font
		// name, embed flag and encoding triple so the PDF exporter renders those characters with
		// that font instead of its default.
		textTitle.setPdfFontName("STSong-Light");
		textTitle.setPdfEmbedded(true);
		textTitle.setPdfEncoding("UniGB-UCS2-H");
		textTitle.setFontSize( 18 );
		textTitle.setBold(true);
		textTitle.setText( "自动测试报告" );
		// Alignment is passed as a raw byte constant; the same byte value is used for every
		// centred-looking label and field in the file, so changing it here changes only the
		// heading.
		textTitle.setHorizontalAlignment( ( byte ) 2 );
		textTitle.setVerticalAlignment( ( byte ) 2 );
		band.addElement( textTitle );
		
		JRDesignLine bottomTitleLine = new JRDesignLine();
		bottomTitleLine.setWidth(this.columnWidth);
		bottomTitleLine.setHeight(1);
		bottomTitleLine.setX(0);
		// At y 31 the second rule sits just under the 30-high heading, so the heading is bracketed
		// between the two rules at 0 and 31.
		bottomTitleLine.setY(31);
		band.addElement(bottomTitleLine);
		
		// Setting the title band replaces any earlier title on this design; title is called once
		// per design by compile.
		jasperDesign.setTitle(band);
	}

	// PAGE_HEADER标签内容，页眉
	private void pageHeader( JasperDesign jasperDesign ) {

	}

	// COLUMN_HEADER标签内容，表头
	private void columnHeader( JasperDesign jasperDesign ) {

	}

	// 报表内容
	private void detail(JasperDesign jasperDesign, List<Object> reqDetailList, List<Object> caseDetailList ) {
		// ascendingWidth is a horizontal cursor: each element is placed at its current value and
		// then the element's width is added, so consecutive elements sit edge to edge; it is reset
		// to 0 at the start of each new row.
		int ascendingWidth = 0;
		// ascendingHeigth holds how much height the next block adds to the band; elements of that
		// block are then positioned from the band's new bottom edge upward.
		int ascendingHeigth = 0;
		
		JRDesignBand band = new JRDesignBand();
		// The band starts 35 high for the first row: 5 of top padding plus the 30-high project and
		// version row placed at y 5.
		band.setHeight(35);

		//项目名称
		JRDesignStaticText projectNameTextTitle = new JRDesignStaticText();
		projectNameTextTitle.setWidth( 70 );
		// The cursor is advanced before the label's x is set; the label itself still sits at x 0
		// and the next element starts at 70.
		ascendingWidth += 70;
		projectNameTextTitle.setHeight( 30 );
		projectNameTextTitle.setX( 0 );
		projectNameTextTitle.setY( 5);
		projectNameTextTitle.setFontSize(15 );
		projectNameTextTitle.setPdfFontName("STSong-Light");
		projectNameTextTitle.setPdfEmbedded(true);
		projectNameTextTitle.setPdfEncoding("UniGB-UCS2-H");
		projectNameTextTitle.setText("项目名称:");
		band.addElement(projectNameTextTitle);
		
		// Every $F{...} reference used by an expression in this band must match a field declared
		// on the design, otherwise the report fails to compile; declaring it here also means each
		// bean in the fill list must offer a property named projectName.
		JRDesignField projectNameTextField = new JRDesignField();
		projectNameTextField.setValueClass(String.class);
		projectNameTextField.setName("projectName");
		// addField throws JRException when a field of the same name is already declared; here such
		// a failure is only printed and building continues, so a duplicate name would surface
		// later rather than stop this method.
		try {
			jasperDesign.addField(projectNameTextField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression projectNameTextExpression = new JRDesignExpression();
		projectNameTextExpression.setValueClass(String.class);
		// The expression text is evaluated per record at fill time and must use exactly the field
		// name declared above, case included.
		projectNameTextExpression.setText("$F{projectName}");
		JRDesignTextField projectNameText = new JRDesignTextField();
		// Half the column minus the label width: 800 / 2 - 70 = 330, so label plus value fill the
		// left half of the row from x 0 to 400.
		projectNameText.setWidth( this.columnWidth/2 - projectNameTextTitle.getWidth());
		projectNameText.setHeight( 30 );
		projectNameText.setX(ascendingWidth);
		// After this step the cursor is 70 + 330 = 400, so the version label that follows starts
		// at the middle of the column.
		ascendingWidth += projectNameText.getWidth();
		projectNameText.setY( 5 );
		projectNameText.setFontSize(15 );
		projectNameText.setPdfFontName("STSong-Light");
		projectNameText.setPdfEmbedded(true);
		projectNameText.setPdfEncoding("UniGB-UCS2-H");
		projectNameText.setExpression(projectNameTextExpression);
		band.addElement(projectNameText);
		
		//版本名称
		JRDesignStaticText versionTextTitle = new JRDesignStaticText();
		versionTextTitle.setWidth( 70 );
		versionTextTitle.setHeight( 30 );
		// The version label starts at x 400 and the cursor moves on to 470 for its value field.
		versionTextTitle.setX(ascendingWidth);
		ascendingWidth += versionTextTitle.getWidth();
		versionTextTitle.setY( 5 );
		versionTextTitle.setFontSize(15 );
		versionTextTitle.setPdfFontName("STSong-Light");
		versionTextTitle.setPdfEmbedded(true);
		versionTextTitle.setPdfEncoding("UniGB-UCS2-H");
		versionTextTitle.setText("版本名称:");
		band.addElement(versionTextTitle);
		
		JRDesignField versionTextField = new JRDesignField();
		versionTextField.setValueClass(String.class);
		versionTextField.setName("versionName");
		try {
			jasperDesign.addField(versionTextField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression versionTextExpression = new JRDesignExpression();
		versionTextExpression.setValueClass(String.class);
		versionTextExpression.setText("$F{versionName}");
		JRDesignTextField versionNameText = new JRDesignTextField();
		// Again 400 - 70 = 330 wide; placed at x 470 it ends at 800, the right edge of the column,
		// so the two pairs split the row in halves.
		versionNameText.setWidth( this.columnWidth/2 - versionTextTitle.getWidth());
		versionNameText.setHeight( 30 );
		versionNameText.setX(ascendingWidth);
		versionNameText.setY( 5 );
		versionNameText.setFontSize(15 );
		versionNameText.setPdfFontName("STSong-Light");
		versionNameText.setPdfEmbedded(true);
		versionNameText.setPdfEncoding("UniGB-UCS2-H");
		versionNameText.setExpression(versionTextExpression);
		band.addElement(versionNameText);		
				
		// The next block is the shaded section header, 30 high plus a 5 gap above it.
		ascendingHeigth = 35;
		
		// The band grows from 35 to 70; the header elements below are then placed at 70 - 30 = 40,
		// so their bottom edge meets the new band bottom.
		band.setHeight(band.getHeight() + ascendingHeigth);
		
		// 运行基本信息，小标题
		JRDesignRectangle baseRectangle = new JRDesignRectangle();
		baseRectangle.setWidth( this.columnWidth );
		baseRectangle.setHeight( 30 );
		baseRectangle.setX( 0 );
		baseRectangle.setY( band.getHeight() - baseRectangle.getHeight() );
		// A filled rectangle with this colour forms the background stripe; the text element added
		// after it is drawn on top because elements are painted in the order they are added.
		baseRectangle.setBackcolor(new Color(180, 176, 235));
		band.addElement( baseRectangle );
		
		JRDesignStaticText baseTitle = new JRDesignStaticText();
		baseTitle.setWidth( 100 );
		baseTitle.setHeight( 30 );
		baseTitle.setX( 0 );
		// Same y as the stripe (70 - 30 = 40) so the heading text lies inside the shaded rectangle
		// rather than below it.
		baseTitle.setY( band.getHeight() - baseTitle.getHeight() );
		baseTitle.setFontSize(15 );
		baseTitle.setPdfFontName("STSong-Light");
		baseTitle.setPdfEmbedded(true);
		baseTitle.setPdfEncoding("UniGB-UCS2-H");
		baseTitle.setVerticalAlignment ( ( byte ) 2 );
		baseTitle.setText("运行基本信息");
		band.addElement(baseTitle);
		
		ascendingWidth = 0;
		// The following row holds two 60-high label and value pairs, plus a 5 gap, hence 65.
		ascendingHeigth = 65;
		// Band height becomes 70 + 65 = 135, and the 60-high elements of this row are placed at
		// 135 - 60 = 75.
		band.setHeight(band.getHeight() + ascendingHeigth);
		
		//测试目标/范围
		JRDesignStaticText mubiaoFWTitle = new JRDesignStaticText();
		mubiaoFWTitle.setWidth( 70 );
		mubiaoFWTitle.setHeight( 60 );
		mubiaoFWTitle.setX( ascendingWidth );
		mubiaoFWTitle.setY( band.getHeight() - mubiaoFWTitle.getHeight() );
		mubiaoFWTitle.setFontSize(15 );
		mubiaoFWTitle.setPdfFontName("STSong-Light");
		mubiaoFWTitle.setPdfEmbedded(true);
		mubiaoFWTitle.setPdfEncoding("UniGB-UCS2-H");
		mubiaoFWTitle.setVerticalAlignment ( ( byte ) 2 );
		mubiaoFWTitle.setText("测试目标与范围:");
		band.addElement(mubiaoFWTitle);
		
		// A plain assignment rather than an addition; because the cursor was just reset to 0 the
		// result is the same, 70, which is where the value field starts.
		ascendingWidth = mubiaoFWTitle.getWidth();
		
		JRDesignField mubiaoFWField = new JRDesignField();
		mubiaoFWField.setValueClass(String.class);
		mubiaoFWField.setName("mubiaoFW");
		try {
			jasperDesign.addField(mubiaoFWField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression mubiaoFWExpression = new JRDesignExpression();
		mubiaoFWExpression.setValueClass(String.class);
		mubiaoFWExpression.setText("$F{mubiaoFW}");
		JRDesignTextField mubiaoFWTextField = new JRDesignTextField();
		// 400 - 70 = 330 wide and 60 high, the same half-row split as the project row, so longer
		// field text has two rows of height to use.
		mubiaoFWTextField.setWidth( this.columnWidth/2 - mubiaoFWTitle.getWidth());
		mubiaoFWTextField.setHeight( 60 );
		mubiaoFWTextField.setX( ascendingWidth );
		mubiaoFWTextField.setY( band.getHeight() - mubiaoFWTextField.getHeight() );
		mubiaoFWTextField.setFontSize(15 );
		mubiaoFWTextField.setPdfFontName("STSong-Light");
		mubiaoFWTextField.setPdfEmbedded(true);
		mubiaoFWTextField.setPdfEncoding("UniGB-UCS2-H");
		mubiaoFWTextField.setVerticalAlignment ( ( byte ) 2 ); 
		mubiaoFWTextField.setExpression( mubiaoFWExpression );
		band.addElement( mubiaoFWTextField);
		
		// Cursor becomes 70 + 330 = 400; the second label of this row starts at the column's
		// midpoint.
		ascendingWidth += mubiaoFWTextField.getWidth();
		
		//测试策略
		JRDesignStaticText ceshiCLTitle = new JRDesignStaticText();
		ceshiCLTitle.setWidth( 70 );
		ceshiCLTitle.setHeight( 60 );
		ceshiCLTitle.setX( ascendingWidth );
		ceshiCLTitle.setY( band.getHeight() - ceshiCLTitle.getHeight() );
		ceshiCLTitle.setFontSize(15 );
		ceshiCLTitle.setPdfFontName("STSong-Light");
		ceshiCLTitle.setPdfEmbedded(true);
		ceshiCLTitle.setPdfEncoding("UniGB-UCS2-H");
		ceshiCLTitle.setVerticalAlignment ( ( byte ) 2 );
		ceshiCLTitle.setText("测试策略:");
		band.addElement(ceshiCLTitle);
		
		// Cursor 400 + 70 = 470, the x of the second value field, which then ends at 470 + 330 =
		// 800.
		ascendingWidth += ceshiCLTitle.getWidth();
		
		JRDesignField ceshiCLField = new JRDesignField();
		ceshiCLField.setValueClass(String.class);
		ceshiCLField.setName("ceshiCL");
		try {
			jasperDesign.addField(ceshiCLField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression ceshiCLExpression = new JRDesignExpression();
		ceshiCLExpression.setValueClass(String.class);
		ceshiCLExpression.setText("$F{ceshiCL}");
		JRDesignTextField ceshiCLTextField = new JRDesignTextField();
		ceshiCLTextField.setWidth( this.columnWidth/2 - ceshiCLTitle.getWidth());
		ceshiCLTextField.setHeight( 60 );
		ceshiCLTextField.setX( ascendingWidth );
		ceshiCLTextField.setY( band.getHeight() - ceshiCLTextField.getHeight() );
		ceshiCLTextField.setFontSize(15 );
		ceshiCLTextField.setPdfFontName("STSong-Light");
		ceshiCLTextField.setPdfEmbedded(true);
		ceshiCLTextField.setPdfEncoding("UniGB-UCS2-H");
		ceshiCLTextField.setVerticalAlignment ( ( byte ) 2 );
		ceshiCLTextField.setExpression( ceshiCLExpression );
		band.addElement( ceshiCLTextField);
		
		ascendingWidth = 0;
		
		// Another 65 of height for the second pair of 60-high entries: 135 + 65 = 200, placing
		// them at 200 - 60 = 140.
		band.setHeight(band.getHeight() + 65);
		
		//测试环境
		JRDesignStaticText ceshiHJTitle = new JRDesignStaticText();
		ceshiHJTitle.setWidth( 70 );
		ceshiHJTitle.setHeight( 60 );
		ceshiHJTitle.setX( ascendingWidth );
		ceshiHJTitle.setY( band.getHeight() - ceshiHJTitle.getHeight() );
		ceshiHJTitle.setFontSize(15 );
		ceshiHJTitle.setPdfFontName("STSong-Light");
		ceshiHJTitle.setPdfEmbedded(true);
		ceshiHJTitle.setPdfEncoding("UniGB-UCS2-H");
		ceshiHJTitle.setVerticalAlignment ( ( byte ) 2 );
		ceshiHJTitle.setText("测试环境:");
		band.addElement(ceshiHJTitle);
		
		// Cursor 0 + 70 = 70 for the value field of this row; the pattern is identical to the row
		// above, only the field names differ.
		ascendingWidth += ceshiHJTitle.getWidth();
		
		JRDesignField ceshiHJField = new JRDesignField();
		ceshiHJField.setValueClass(String.class);
		ceshiHJField.setName("ceshiHJ");
		try {
			jasperDesign.addField(ceshiHJField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression ceshiHJExpression = new JRDesignExpression();
		ceshiHJExpression.setValueClass(String.class);
		ceshiHJExpression.setText("$F{ceshiHJ}");
		JRDesignTextField ceshiHJTextField = new JRDesignTextField();
		ceshiHJTextField.setWidth( this.columnWidth/2 - ceshiHJTitle.getWidth());
		ceshiHJTextField.setHeight( 60 );
		ceshiHJTextField.setX( ascendingWidth );
		ceshiHJTextField.setY( band.getHeight() - ceshiHJTextField.getHeight() );
		ceshiHJTextField.setFontSize(15 );
		ceshiHJTextField.setVerticalAlignment ( ( byte ) 2 );
		ceshiHJTextField.setExpression( ceshiHJExpression );
		band.addElement( ceshiHJTextField);
		
		// Cursor 70 + 330 = 400 for the second label of the row.
		ascendingWidth += ceshiHJTextField.getWidth();
		
		//测试描述
		JRDesignStaticText ceshiMSTitle = new JRDesignStaticText();
		ceshiMSTitle.setWidth( 70 );
		ceshiMSTitle.setHeight( 60 );
		ceshiMSTitle.setX( ascendingWidth );
		ceshiMSTitle.setY( band.getHeight() - ceshiMSTitle.getHeight() );
		ceshiMSTitle.setFontSize(15 );
		ceshiMSTitle.setPdfFontName("STSong-Light");
		ceshiMSTitle.setPdfEmbedded(true);
		ceshiMSTitle.setPdfEncoding("UniGB-UCS2-H");
		ceshiMSTitle.setVerticalAlignment ( ( byte ) 2 );
		ceshiMSTitle.setText("测试描述:");
		band.addElement(ceshiMSTitle);
		
		ascendingWidth += ceshiMSTitle.getWidth();
		
		JRDesignField ceshiMSField = new JRDesignField();
		ceshiMSField.setValueClass(String.class);
		ceshiMSField.setName("ceshiMS");
		try {
			jasperDesign.addField(ceshiMSField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression ceshiMSExpression = new JRDesignExpression();
		ceshiMSExpression.setValueClass(String.class);
		ceshiMSExpression.setText("$F{ceshiMS}");
		JRDesignTextField ceshiMSTextField = new JRDesignTextField();
		ceshiMSTextField.setWidth( this.columnWidth/2 - ceshiMSTitle.getWidth());
		ceshiMSTextField.setHeight( 60 );
		ceshiMSTextField.setX( ascendingWidth );
		ceshiMSTextField.setY( band.getHeight() - ceshiMSTextField.getHeight() );
		ceshiMSTextField.setFontSize(15 );
		ceshiMSTextField.setVerticalAlignment ( ( byte ) 2 );
		ceshiMSTextField.setExpression( ceshiMSExpression );
		band.addElement( ceshiMSTextField);
		
		ascendingWidth = 0;
		
		// The start and end time row is 30 high with a 5 gap: 200 + 35 = 235, so its elements sit
		// at 235 - 30 = 205.
		band.setHeight(band.getHeight() + 35);
		
		//开始时间
		JRDesignStaticText startTimeTitle = new JRDesignStaticText();
		startTimeTitle.setWidth( 70 );
		startTimeTitle.setHeight( 30 );
		startTimeTitle.setX( ascendingWidth );
		startTimeTitle.setY( band.getHeight() - startTimeTitle.getHeight() );
		startTimeTitle.setFontSize(15 );
		startTimeTitle.setPdfFontName("STSong-Light");
		startTimeTitle.setPdfEmbedded(true);
		startTimeTitle.setPdfEncoding("UniGB-UCS2-H");
		startTimeTitle.setVerticalAlignment ( ( byte ) 2 );
		startTimeTitle.setText("开始时间:");
		band.addElement(startTimeTitle);
		
		ascendingWidth += startTimeTitle.getWidth();
		
		JRDesignField startTimeField = new JRDesignField();
		startTimeField.setValueClass(String.class);
		// The field and expression names here must agree with each other and with a bean property;
		// they do not follow the label's wording, so renaming one requires renaming all three.
		startTimeField.setName("reportstartTime"); 
		try {
			jasperDesign.addField(startTimeField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression startTimeExpression = new JRDesignExpression();
		startTimeExpression.setValueClass(String.class);
		startTimeExpression.setText("$F{reportstartTime}");
		JRDesignTextField startTimeTextField = new JRDesignTextField();
		startTimeTextField.setWidth( this.columnWidth/2 - startTimeTitle.getWidth());
		startTimeTextField.setHeight( 30 );
		startTimeTextField.setX( ascendingWidth );
		startTimeTextField.setY( band.getHeight() - startTimeTextField.getHeight() );
		startTimeTextField.setFontSize(15 );
		startTimeTextField.setVerticalAlignment ( ( byte ) 2 );
		startTimeTextField.setExpression( startTimeExpression );
		band.addElement( startTimeTextField);
		
		// Cursor 70 + 330 = 400 for the end time label; after that label it moves to 470.
		ascendingWidth += startTimeTextField.getWidth();
		
		//结束时间
		JRDesignStaticText endTimeTitle = new JRDesignStaticText();
		endTimeTitle.setWidth( 70 );
		endTimeTitle.setHeight( 30 );
		endTimeTitle.setX( ascendingWidth );
		endTimeTitle.setY( band.getHeight() - endTimeTitle.getHeight() );
		endTimeTitle.setFontSize(15 );
		endTimeTitle.setPdfFontName("STSong-Light");
		endTimeTitle.setPdfEmbedded(true);
		endTimeTitle.setPdfEncoding("UniGB-UCS2-H");
		endTimeTitle.setVerticalAlignment ( ( byte ) 2 );
		endTimeTitle.setText("结束时间:");
		band.addElement(endTimeTitle);
		
		ascendingWidth += endTimeTitle.getWidth();
		
		JRDesignField endTimeField = new JRDesignField();
		endTimeField.setValueClass(String.class);
		endTimeField.setName("reportendTime"); 
		try {
			jasperDesign.addField(endTimeField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression endTimeExpression = new JRDesignExpression();
		endTimeExpression.setValueClass(String.class);
		endTimeExpression.setText("$F{reportendTime}");
		JRDesignTextField endTimeTextField = new JRDesignTextField();
		// The width is 400 minus the width of a 70-wide label, giving 330; at x 470 the end time
		// field ends at 800.
		endTimeTextField.setWidth( this.columnWidth/2 - ceshiMSTitle.getWidth());
		endTimeTextField.setHeight( 30 );
		endTimeTextField.setX( ascendingWidth );
		endTimeTextField.setY( band.getHeight() - endTimeTextField.getHeight() );
		endTimeTextField.setFontSize(15 );
		endTimeTextField.setVerticalAlignment ( ( byte ) 2 );
		endTimeTextField.setExpression( endTimeExpression );
		band.addElement( endTimeTextField);
		
		ascendingWidth = 0;
		
		// Room for the second shaded header: 235 + 35 = 270, so the stripe and heading sit at 270
		// - 30 = 240.
		band.setHeight(band.getHeight() + 35);
		
		// 自动运行情况，小标题
		JRDesignRectangle runSummaryRectangle = new JRDesignRectangle();
		runSummaryRectangle.setWidth( this.columnWidth );
		runSummaryRectangle.setHeight( 30 );
		runSummaryRectangle.setX( 0 );
		runSummaryRectangle.setY( band.getHeight() - runSummaryRectangle.getHeight() );
		runSummaryRectangle.setBackcolor(new Color(180, 176, 235));
		band.addElement( runSummaryRectangle );
		
		JRDesignStaticText runSummaryTitle = new JRDesignStaticText();
		runSummaryTitle.setWidth( 150 );
		runSummaryTitle.setHeight( 30 );
		runSummaryTitle.setX( 0 );
		runSummaryTitle.setY( band.getHeight() - runSummaryTitle.getHeight() );
		runSummaryTitle.setFontSize(15 );
		runSummaryTitle.setPdfFontName("STSong-Light");
		runSummaryTitle.setPdfEmbedded(true);
		runSummaryTitle.setPdfEncoding("UniGB-UCS2-H");
		runSummaryTitle.setVerticalAlignment ( ( byte ) 2 );
		runSummaryTitle.setText("自动运行状况");
		band.addElement(runSummaryTitle);

		//自动运行情况
		band.setHeight(band.getHeight() + 120);

		//数据区边框
		JRDesignRectangle runSummaryDataRectangle = new JRDesignRectangle();
		runSummaryDataRectangle.setWidth( this.columnWidth );
		runSummaryDataRectangle.setHeight( 120 );
		runSummaryDataRectangle.setX( 0 );
		// The border rectangle spans the whole table area, from 390 - 120 = 270 down to the band
		// bottom at 390.
		runSummaryDataRectangle.setY( band.getHeight() - runSummaryDataRectangle.getHeight() );
		band.addElement( runSummaryDataRectangle );
		
		// dataRawHeight is the height of one table row and dataRawNum counts the rows still to
		// place, including the current one; each row's top is the band bottom minus the height of
		// the rows from it downward.
		int dataRawHeight = 30;
		int dataRawNum = 4;
		
		// For the header row this is 390 - 30 * 4 = 270, the top of the border rectangle.
		int Y = band.getHeight() - dataRawHeight * dataRawNum;
		
		//文字 总数 成功数 失败数 未执行数 成功率
		JRDesignStaticText runSummaryDataBlank = new JRDesignStaticText();
		runSummaryDataBlank.setWidth(100);
		runSummaryDataBlank.setHeight(dataRawHeight);
		runSummaryDataBlank.setX(ascendingWidth);
		runSummaryDataBlank.setY(Y);
		runSummaryDataBlank.setFontSize(15);
		runSummaryDataBlank.setPdfFontName("STSong-Light");
		runSummaryDataBlank.setPdfEmbedded(true);
		runSummaryDataBlank.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataBlank.setHorizontalAlignment((byte) 2 );
		runSummaryDataBlank.setVerticalAlignment((byte) 2 );
		// An empty 100-wide corner cell above the row labels, so the five column headings line up
		// with the value columns in the rows below.
		runSummaryDataBlank.setText("");
		band.addElement(runSummaryDataBlank);
		
		ascendingWidth += runSummaryDataBlank.getWidth();
		
		//总数
		JRDesignStaticText runSummaryDataNum = new JRDesignStaticText();
		// The other 700 units are split into five equal columns: (800 - 100) / 5 = 140, giving
		// column starts at 100, 240, 380, 520 and 660.
		runSummaryDataNum.setWidth((this.columnWidth-runSummaryDataBlank.getWidth())/5);
		runSummaryDataNum.setHeight(dataRawHeight);
		runSummaryDataNum.setX(ascendingWidth);
		runSummaryDataNum.setY(Y);
		runSummaryDataNum.setFontSize(15);
		runSummaryDataNum.setPdfFontName("STSong-Light");
		runSummaryDataNum.setPdfEmbedded(true);
		runSummaryDataNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataNum.setVerticalAlignment((byte) 2 );
		runSummaryDataNum.setText("总数");
		band.addElement(runSummaryDataNum);
		
		// After the first heading the cursor is 100 + 140 = 240; each later heading adds another
		// 140.
		ascendingWidth += runSummaryDataNum.getWidth();
		
		//成功数
		JRDesignStaticText runSummaryDataSuccessNum = new JRDesignStaticText();
		runSummaryDataSuccessNum.setWidth((this.columnWidth-runSummaryDataBlank.getWidth())/5);
		runSummaryDataSuccessNum.setHeight(dataRawHeight);
		runSummaryDataSuccessNum.setX(ascendingWidth);
		runSummaryDataSuccessNum.setY(Y);
		runSummaryDataSuccessNum.setFontSize(15);
		runSummaryDataSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataSuccessNum.setPdfEmbedded(true);
		runSummaryDataSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataSuccessNum.setVerticalAlignment((byte) 2 );
		runSummaryDataSuccessNum.setText("成功数");
		band.addElement(runSummaryDataSuccessNum);
		
		ascendingWidth += runSummaryDataSuccessNum.getWidth();
		
		//失败数
		JRDesignStaticText runSummaryDataFailedNum = new JRDesignStaticText();
		runSummaryDataFailedNum.setWidth((this.columnWidth-runSummaryDataBlank.getWidth())/5);
		runSummaryDataFailedNum.setHeight(dataRawHeight);
		runSummaryDataFailedNum.setX(ascendingWidth);
		runSummaryDataFailedNum.setY(Y);
		runSummaryDataFailedNum.setFontSize(15);
		runSummaryDataFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataFailedNum.setPdfEmbedded(true);
		runSummaryDataFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataFailedNum.setVerticalAlignment((byte) 2 );
		runSummaryDataFailedNum.setText("失败数");
		band.addElement(runSummaryDataFailedNum);
		
		ascendingWidth += runSummaryDataFailedNum.getWidth();
		
		//未执行数
		JRDesignStaticText runSummaryDataNoRunNum = new JRDesignStaticText();
		runSummaryDataNoRunNum.setWidth((this.columnWidth-runSummaryDataBlank.getWidth())/5);
		runSummaryDataNoRunNum.setHeight(dataRawHeight);
		runSummaryDataNoRunNum.setX(ascendingWidth);
		runSummaryDataNoRunNum.setY(Y);
		runSummaryDataNoRunNum.setFontSize(15);
		runSummaryDataNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataNoRunNum.setPdfEmbedded(true);
		runSummaryDataNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataNoRunNum.setVerticalAlignment((byte) 2 );
		runSummaryDataNoRunNum.setText("未执行数");
		band.addElement(runSummaryDataNoRunNum);
		
		ascendingWidth += runSummaryDataNoRunNum.getWidth();
		
		//成功率
		JRDesignStaticText runSummaryDataSuccessRate = new JRDesignStaticText();
		runSummaryDataSuccessRate.setWidth((this.columnWidth-runSummaryDataBlank.getWidth())/5);
		runSummaryDataSuccessRate.setHeight(dataRawHeight);
		runSummaryDataSuccessRate.setX(ascendingWidth);
		runSummaryDataSuccessRate.setY(Y);
		runSummaryDataSuccessRate.setFontSize(15);
		runSummaryDataSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataSuccessRate.setPdfEmbedded(true);
		runSummaryDataSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataSuccessRate.setVerticalAlignment((byte) 2 );
		runSummaryDataSuccessRate.setText("成功率");
		band.addElement(runSummaryDataSuccessRate);
		
		// Cursor back to 0 so the next table row starts again at the left edge under the blank
		// corner cell.
		ascendingWidth = 0;

		//组件
		dataRawNum--;
		Y = band.getHeight() - dataRawHeight * dataRawNum;
		
		//文字 总数 成功数 失败数 未执行数 成功率
		JRDesignStaticText runSummaryDataCom = new JRDesignStaticText();
		// Row label cells are 100 wide, matching the blank corner cell so the value columns align
		// with the headings.
		runSummaryDataCom.setWidth(100);
		runSummaryDataCom.setHeight(dataRawHeight);
		runSummaryDataCom.setX(ascendingWidth);
		runSummaryDataCom.setY(Y);
		runSummaryDataCom.setFontSize(15);
		runSummaryDataCom.setPdfFontName("STSong-Light");
		runSummaryDataCom.setPdfEmbedded(true);
		runSummaryDataCom.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCom.setHorizontalAlignment((byte) 2 );
		runSummaryDataCom.setVerticalAlignment((byte) 2 );
		runSummaryDataCom.setText("组件");
		band.addElement(runSummaryDataCom);
		
		ascendingWidth += runSummaryDataCom.getWidth();
		
		//总数
		JRDesignField runSummaryDataComNumField = new JRDesignField();
		// Numeric count fields are declared as Integer, so the matching bean properties must
		// return Integer values; the rate field further on is a String, so any formatting of the
		// rate is done before the data reaches the report.
		runSummaryDataComNumField.setValueClass(Integer.class);
		runSummaryDataComNumField.setName("dembycomtotal");
		try {
			jasperDesign.addField(runSummaryDataComNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComNumExp = new JRDesignExpression();
		runSumDataComNumExp.setValueClass(Integer.class);
		runSumDataComNumExp.setText("$F{dembycomtotal}");
		JRDesignTextField runSummaryDataComNum = new JRDesignTextField();
		// (800 - 100) / 5 = 140, the same width as the heading above, so each value sits under its
		// heading at x 100, 240, 380, 520 and 660.
		runSummaryDataComNum.setWidth((this.columnWidth-runSummaryDataCom.getWidth())/5);
		runSummaryDataComNum.setHeight(dataRawHeight);
		runSummaryDataComNum.setX(ascendingWidth);
		runSummaryDataComNum.setY(Y);
		runSummaryDataComNum.setFontSize(15);
		runSummaryDataComNum.setPdfFontName("STSong-Light");
		runSummaryDataComNum.setPdfEmbedded(true);
		runSummaryDataComNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComNum.setVerticalAlignment((byte) 2 );
		runSummaryDataComNum.setExpression(runSumDataComNumExp);
		band.addElement(runSummaryDataComNum);
		
		ascendingWidth += runSummaryDataComNum.getWidth();
		
		//成功数
		JRDesignField runSumDataComSucNumField = new JRDesignField();
		runSumDataComSucNumField.setValueClass(Integer.class);
		runSumDataComSucNumField.setName("comSuccess");
		try {
			jasperDesign.addField(runSumDataComSucNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComSucNumExp = new JRDesignExpression();
		runSumDataComSucNumExp.setValueClass(Integer.class);
		runSumDataComSucNumExp.setText("$F{comSuccess}");
		JRDesignTextField runSummaryDataComSuccessNum = new JRDesignTextField();
		runSummaryDataComSuccessNum.setWidth((this.columnWidth-runSummaryDataCom.getWidth())/5);
		runSummaryDataComSuccessNum.setHeight(dataRawHeight);
		runSummaryDataComSuccessNum.setX(ascendingWidth);
		runSummaryDataComSuccessNum.setY(Y);
		runSummaryDataComSuccessNum.setFontSize(15);
		runSummaryDataComSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataComSuccessNum.setPdfEmbedded(true);
		runSummaryDataComSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComSuccessNum.setVerticalAlignment((byte) 2 );
		runSummaryDataComSuccessNum.setExpression(runSumDataComSucNumExp);
		band.addElement(runSummaryDataComSuccessNum);
		
		ascendingWidth += runSummaryDataComSuccessNum.getWidth();
		
		//失败数
		JRDesignField runSumDataComFaildNumField = new JRDesignField();
		runSumDataComFaildNumField.setValueClass(Integer.class);
		runSumDataComFaildNumField.setName("comFail");
		try {
			jasperDesign.addField(runSumDataComFaildNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComFaildNumExp = new JRDesignExpression();
		runSumDataComFaildNumExp.setValueClass(Integer.class);
		runSumDataComFaildNumExp.setText("$F{comFail}");
		JRDesignTextField runSummaryDataComFailedNum = new JRDesignTextField();
		runSummaryDataComFailedNum.setWidth((this.columnWidth-runSummaryDataCom.getWidth())/5);
		runSummaryDataComFailedNum.setHeight(dataRawHeight);
		runSummaryDataComFailedNum.setX(ascendingWidth);
		runSummaryDataComFailedNum.setY(Y);
		runSummaryDataComFailedNum.setFontSize(15);
		runSummaryDataComFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataComFailedNum.setPdfEmbedded(true);
		runSummaryDataComFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComFailedNum.setVerticalAlignment((byte) 2 );
		runSummaryDataComFailedNum.setExpression(runSumDataComFaildNumExp);
		band.addElement(runSummaryDataComFailedNum);
		
		ascendingWidth += runSummaryDataComFailedNum.getWidth();
		
		//未执行数
		JRDesignField runSumDataComNoNumField = new JRDesignField();
		runSumDataComNoNumField.setValueClass(Integer.class);
		// The field name must match the bean property exactly; the heading drawn above this column
		// is the not-run count.
		runSumDataComNoNumField.setName("comRead");
		try {
			jasperDesign.addField(runSumDataComNoNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComNoNumExp = new JRDesignExpression();
		runSumDataComNoNumExp.setValueClass(Integer.class);
		runSumDataComNoNumExp.setText("$F{comRead}");
		JRDesignTextField runSummaryDataComNoRunNum = new JRDesignTextField();
		runSummaryDataComNoRunNum.setWidth((this.columnWidth-runSummaryDataCom.getWidth())/5);
		runSummaryDataComNoRunNum.setHeight(dataRawHeight);
		runSummaryDataComNoRunNum.setX(ascendingWidth);
		runSummaryDataComNoRunNum.setY(Y);
		runSummaryDataComNoRunNum.setFontSize(15);
		runSummaryDataComNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataComNoRunNum.setPdfEmbedded(true);
		runSummaryDataComNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComNoRunNum.setVerticalAlignment((byte) 2 );
		runSummaryDataComNoRunNum.setExpression(runSumDataComNoNumExp);
		band.addElement(runSummaryDataComNoRunNum);
		
		ascendingWidth += runSummaryDataComNoRunNum.getWidth();
		
		//成功率
		JRDesignField runSumDataComSucRateField = new JRDesignField();
		// Declared as String while the counts in this row are Integer; the expression's value
		// class below must agree with the field's class.
		runSumDataComSucRateField.setValueClass(String.class);
		runSumDataComSucRateField.setName("comRate");
		try {
			jasperDesign.addField(runSumDataComSucRateField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataComSucRateExp = new JRDesignExpression();
		runSumDataComSucRateExp.setValueClass(String.class);
		runSumDataComSucRateExp.setText("$F{comRate}");
		JRDesignTextField runSummaryDataComSuccessRate = new JRDesignTextField();
		runSummaryDataComSuccessRate.setWidth((this.columnWidth-runSummaryDataCom.getWidth())/5);
		runSummaryDataComSuccessRate.setHeight(dataRawHeight);
		runSummaryDataComSuccessRate.setX(ascendingWidth);
		runSummaryDataComSuccessRate.setY(Y);
		runSummaryDataComSuccessRate.setFontSize(15);
		runSummaryDataComSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataComSuccessRate.setPdfEmbedded(true);
		runSummaryDataComSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataComSuccessRate.setVerticalAlignment((byte) 2 );
		runSummaryDataComSuccessRate.setExpression(runSumDataComSucRateExp);
		band.addElement(runSummaryDataComSuccessRate);

		// Cursor back to 0 before the next row of the table.
		ascendingWidth = 0;

		//用例
		dataRawNum--;
		Y = band.getHeight() - dataRawHeight * dataRawNum;
		
		//文字 总数 成功数 失败数 未执行数 成功率
		JRDesignStaticText runSummaryDataCase = new JRDesignStaticText();
		runSummaryDataCase.setWidth(100);
		runSummaryDataCase.setHeight(dataRawHeight);
		runSummaryDataCase.setX(ascendingWidth);
		runSummaryDataCase.setY(Y);
		runSummaryDataCase.setFontSize(15);
		runSummaryDataCase.setPdfFontName("STSong-Light");
		runSummaryDataCase.setPdfEmbedded(true);
		runSummaryDataCase.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCase.setHorizontalAlignment((byte) 2 );
		runSummaryDataCase.setVerticalAlignment((byte) 2 );
		runSummaryDataCase.setText("用例");
		band.addElement(runSummaryDataCase);
		
		ascendingWidth += runSummaryDataCase.getWidth();
		
		//总数
		JRDesignField runSumDataCaseRunNumField = new JRDesignField();
		runSumDataCaseRunNumField.setValueClass(Integer.class);
		runSumDataCaseRunNumField.setName("dembycasetotal");
		try {
			jasperDesign.addField(runSumDataCaseRunNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSumDataCaseNumExp = new JRDesignExpression();
		runSumDataCaseNumExp.setValueClass(Integer.class);
		runSumDataCaseNumExp.setText("$F{dembycasetotal}");
		JRDesignTextField runSummaryDataCaseNum = new JRDesignTextField();
		runSummaryDataCaseNum.setWidth((this.columnWidth-runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseNum.setHeight(dataRawHeight);
		runSummaryDataCaseNum.setX(ascendingWidth);
		runSummaryDataCaseNum.setY(Y);	
		runSummaryDataCaseNum.setFontSize(15);
		runSummaryDataCaseNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseNum.setPdfEmbedded(true);
		runSummaryDataCaseNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseNum.setVerticalAlignment((byte) 2 );
		runSummaryDataCaseNum.setExpression(runSumDataCaseNumExp);
		band.addElement(runSummaryDataCaseNum);
		
		ascendingWidth += runSummaryDataCaseNum.getWidth();
		
		//成功数
		JRDesignField runSummaryDataCaseSucNumField = new JRDesignField();
		runSummaryDataCaseSucNumField.setValueClass(Integer.class);
		runSummaryDataCaseSucNumField.setName("caseSuccess");
		try {
			jasperDesign.addField(runSummaryDataCaseSucNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseSucNumExp = new JRDesignExpression();
		runSummaryDataCaseSucNumExp.setValueClass(Integer.class);
		runSummaryDataCaseSucNumExp.setText("$F{caseSuccess}");
		JRDesignTextField runSummaryDataCaseSuccessNum = new JRDesignTextField();
		runSummaryDataCaseSuccessNum.setWidth((this.columnWidth-runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseSuccessNum.setHeight(dataRawHeight);
		runSummaryDataCaseSuccessNum.setX(ascendingWidth);
		runSummaryDataCaseSuccessNum.setY(Y);
		runSummaryDataCaseSuccessNum.setFontSize(15);
		runSummaryDataCaseSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseSuccessNum.setPdfEmbedded(true);
		runSummaryDataCaseSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseSuccessNum.setVerticalAlignment((byte) 2 );
		runSummaryDataCaseSuccessNum.setExpression(runSummaryDataCaseSucNumExp);
		band.addElement(runSummaryDataCaseSuccessNum);
		
		ascendingWidth += runSummaryDataCaseSuccessNum.getWidth();
		
		//失败数
		JRDesignField runSummaryDataCaseFaildNumField = new JRDesignField();
		runSummaryDataCaseFaildNumField.setValueClass(Integer.class);
		runSummaryDataCaseFaildNumField.setName("caseFail");
		try {
			jasperDesign.addField(runSummaryDataCaseFaildNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseFaildNumExp = new JRDesignExpression();
		runSummaryDataCaseFaildNumExp.setValueClass(Integer.class);
		runSummaryDataCaseFaildNumExp.setText("$F{caseFail}");
		JRDesignTextField runSummaryDataCaseFailedNum = new JRDesignTextField();
		runSummaryDataCaseFailedNum.setWidth((this.columnWidth-runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseFailedNum.setHeight(dataRawHeight);
		runSummaryDataCaseFailedNum.setX(ascendingWidth);
		runSummaryDataCaseFailedNum.setY(Y);
		runSummaryDataCaseFailedNum.setFontSize(15);
		runSummaryDataCaseFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseFailedNum.setPdfEmbedded(true);
		runSummaryDataCaseFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseFailedNum.setVerticalAlignment((byte) 2 );
		runSummaryDataCaseFailedNum.setExpression(runSummaryDataCaseFaildNumExp);
		band.addElement(runSummaryDataCaseFailedNum);
		
		ascendingWidth += runSummaryDataCaseFailedNum.getWidth();
		
		//未执行数
		JRDesignField runSummaryDataCaseNoRunNumField = new JRDesignField();
		runSummaryDataCaseNoRunNumField.setValueClass(Integer.class);
		runSummaryDataCaseNoRunNumField.setName("caseRead");
		try {
			jasperDesign.addField(runSummaryDataCaseNoRunNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseNoRunNumExp = new JRDesignExpression();
		runSummaryDataCaseNoRunNumExp.setValueClass(Integer.class);
		runSummaryDataCaseNoRunNumExp.setText("$F{caseRead}");
		JRDesignTextField runSummaryDataCaseNoRunNum = new JRDesignTextField();
		runSummaryDataCaseNoRunNum.setWidth((this.columnWidth-runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseNoRunNum.setHeight(dataRawHeight);
		runSummaryDataCaseNoRunNum.setX(ascendingWidth);
		runSummaryDataCaseNoRunNum.setY(Y);
		runSummaryDataCaseNoRunNum.setFontSize(15);
		runSummaryDataCaseNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataCaseNoRunNum.setPdfEmbedded(true);
		runSummaryDataCaseNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseNoRunNum.setVerticalAlignment((byte) 2 );
		runSummaryDataCaseNoRunNum.setExpression(runSummaryDataCaseNoRunNumExp);
		band.addElement(runSummaryDataCaseNoRunNum);
		
		ascendingWidth += runSummaryDataCaseNoRunNum.getWidth();
		
		//成功率
		JRDesignField runSummaryDataCaseSucRateField = new JRDesignField();
		runSummaryDataCaseSucRateField.setValueClass(String.class);
		runSummaryDataCaseSucRateField.setName("caseRate");
		try {
			jasperDesign.addField(runSummaryDataCaseSucRateField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataCaseSucRateExp = new JRDesignExpression();
		runSummaryDataCaseSucRateExp.setValueClass(String.class);
		runSummaryDataCaseSucRateExp.setText("$F{caseRate}");
		JRDesignTextField runSummaryDataCaseSuccessRate = new JRDesignTextField();
		runSummaryDataCaseSuccessRate.setWidth((this.columnWidth-runSummaryDataCase.getWidth())/5);
		runSummaryDataCaseSuccessRate.setHeight(dataRawHeight);
		runSummaryDataCaseSuccessRate.setX(ascendingWidth);
		runSummaryDataCaseSuccessRate.setY(Y);
		runSummaryDataCaseSuccessRate.setFontSize(15);
		runSummaryDataCaseSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataCaseSuccessRate.setPdfEmbedded(true);
		runSummaryDataCaseSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataCaseSuccessRate.setVerticalAlignment((byte) 2 );
		runSummaryDataCaseSuccessRate.setExpression(runSummaryDataCaseSucRateExp);
		band.addElement(runSummaryDataCaseSuccessRate);
		
		ascendingWidth = 0;

		//需求
		dataRawNum--;
		Y = band.getHeight() - dataRawHeight * dataRawNum;
		
		//文字 总数 成功数 失败数 未执行数 成功率
		JRDesignStaticText runSummaryDataReq = new JRDesignStaticText();
		runSummaryDataReq.setWidth(100);
		runSummaryDataReq.setHeight(dataRawHeight);
		runSummaryDataReq.setX(ascendingWidth);
		runSummaryDataReq.setY(Y);
		runSummaryDataReq.setFontSize(15);
		runSummaryDataReq.setPdfFontName("STSong-Light");
		runSummaryDataReq.setPdfEmbedded(true);
		runSummaryDataReq.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReq.setHorizontalAlignment((byte) 2 );
		runSummaryDataReq.setVerticalAlignment((byte) 2 );
		runSummaryDataReq.setText("需求");
		band.addElement(runSummaryDataReq);
		
		ascendingWidth += runSummaryDataReq.getWidth();
		
		//总数
		JRDesignField runSummaryDataReqNumField = new JRDesignField();
		runSummaryDataReqNumField.setValueClass(Integer.class);
		// This field is also read by the coverage row further down, which reuses it instead of
		// declaring it again.
		runSummaryDataReqNumField.setName("dembyRuntotal");
		try {
			jasperDesign.addField(runSummaryDataReqNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqNumExp = new JRDesignExpression();
		runSummaryDataReqNumExp.setValueClass(Integer.class);
		runSummaryDataReqNumExp.setText("$F{dembyRuntotal}");
		JRDesignTextField runSummaryDataReqNum = new JRDesignTextField();
		runSummaryDataReqNum.setWidth((this.columnWidth-runSummaryDataReq.getWidth())/5);
		runSummaryDataReqNum.setHeight(dataRawHeight);
		runSummaryDataReqNum.setX(ascendingWidth);
		runSummaryDataReqNum.setY(Y);	
		runSummaryDataReqNum.setFontSize(15);
		runSummaryDataReqNum.setPdfFontName("STSong-Light");
		runSummaryDataReqNum.setPdfEmbedded(true);
		runSummaryDataReqNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqNum.setVerticalAlignment((byte) 2 );
		runSummaryDataReqNum.setExpression(runSummaryDataReqNumExp);
		band.addElement(runSummaryDataReqNum);
		
		ascendingWidth += runSummaryDataReqNum.getWidth();
		
		//成功数
		JRDesignField runSummaryDataReqSucNumField = new JRDesignField();
		runSummaryDataReqSucNumField.setValueClass(Integer.class);
		runSummaryDataReqSucNumField.setName("demSuccess");
		try {
			jasperDesign.addField(runSummaryDataReqSucNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqSucNumExp = new JRDesignExpression();
		runSummaryDataReqSucNumExp.setValueClass(Integer.class);
		runSummaryDataReqSucNumExp.setText("$F{demSuccess}");
		JRDesignTextField runSummaryDataReqSuccessNum = new JRDesignTextField();
		runSummaryDataReqSuccessNum.setWidth((this.columnWidth-runSummaryDataReq.getWidth())/5);
		runSummaryDataReqSuccessNum.setHeight(dataRawHeight);
		runSummaryDataReqSuccessNum.setX(ascendingWidth);
		runSummaryDataReqSuccessNum.setY(Y);
		runSummaryDataReqSuccessNum.setFontSize(15);
		runSummaryDataReqSuccessNum.setPdfFontName("STSong-Light");
		runSummaryDataReqSuccessNum.setPdfEmbedded(true);
		runSummaryDataReqSuccessNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqSuccessNum.setVerticalAlignment((byte) 2 );
		runSummaryDataReqSuccessNum.setExpression(runSummaryDataReqSucNumExp);
		band.addElement(runSummaryDataReqSuccessNum);
		
		ascendingWidth += runSummaryDataReqSuccessNum.getWidth();
		
		//失败数
		JRDesignField runSummaryDataReqFailedNumField = new JRDesignField();
		runSummaryDataReqFailedNumField.setValueClass(Integer.class);
		runSummaryDataReqFailedNumField.setName("demFail");
		try {
			jasperDesign.addField(runSummaryDataReqFailedNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqFailedNumExp = new JRDesignExpression();
		runSummaryDataReqFailedNumExp.setValueClass(Integer.class);
		runSummaryDataReqFailedNumExp.setText("$F{demFail}");
		JRDesignTextField runSummaryDataReqFailedNum = new JRDesignTextField();
		runSummaryDataReqFailedNum.setWidth((this.columnWidth-runSummaryDataReq.getWidth())/5);
		runSummaryDataReqFailedNum.setHeight(dataRawHeight);
		runSummaryDataReqFailedNum.setX(ascendingWidth);
		runSummaryDataReqFailedNum.setY(Y);
		runSummaryDataReqFailedNum.setFontSize(15);
		runSummaryDataReqFailedNum.setPdfFontName("STSong-Light");
		runSummaryDataReqFailedNum.setPdfEmbedded(true);
		runSummaryDataReqFailedNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqFailedNum.setVerticalAlignment((byte) 2 );
		runSummaryDataReqFailedNum.setExpression(runSummaryDataReqFailedNumExp);
		band.addElement(runSummaryDataReqFailedNum);
		
		ascendingWidth += runSummaryDataReqFailedNum.getWidth();
		
		//未执行数
		JRDesignField runSummaryDataReqNoRunNumField = new JRDesignField();
		runSummaryDataReqNoRunNumField.setValueClass(Integer.class);
		runSummaryDataReqNoRunNumField.setName("demRead");
		try {
			jasperDesign.addField(runSummaryDataReqNoRunNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqNoRunNumExp = new JRDesignExpression();
		runSummaryDataReqNoRunNumExp.setValueClass(Integer.class);
		runSummaryDataReqNoRunNumExp.setText("$F{demRead}");
		JRDesignTextField runSummaryDataReqNoRunNum = new JRDesignTextField();
		runSummaryDataReqNoRunNum.setWidth((this.columnWidth-runSummaryDataReq.getWidth())/5);
		runSummaryDataReqNoRunNum.setHeight(dataRawHeight);
		runSummaryDataReqNoRunNum.setX(ascendingWidth);
		runSummaryDataReqNoRunNum.setY(Y);
		runSummaryDataReqNoRunNum.setFontSize(15);
		runSummaryDataReqNoRunNum.setPdfFontName("STSong-Light");
		runSummaryDataReqNoRunNum.setPdfEmbedded(true);
		runSummaryDataReqNoRunNum.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqNoRunNum.setVerticalAlignment((byte) 2 );
		runSummaryDataReqNoRunNum.setExpression(runSummaryDataReqNoRunNumExp);
		band.addElement(runSummaryDataReqNoRunNum);
		
		ascendingWidth += runSummaryDataReqNoRunNum.getWidth();
		
		//成功率
		JRDesignField runSummaryDataReqSucRateField = new JRDesignField();
		runSummaryDataReqSucRateField.setValueClass(String.class);
		runSummaryDataReqSucRateField.setName("requirementRate");
		try {
			jasperDesign.addField(runSummaryDataReqSucRateField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression runSummaryDataReqSucRateExp = new JRDesignExpression();
		runSummaryDataReqSucRateExp.setValueClass(String.class);
		runSummaryDataReqSucRateExp.setText("$F{requirementRate}");
		JRDesignTextField runSummaryDataReqSuccessRate = new JRDesignTextField();
		runSummaryDataReqSuccessRate.setWidth((this.columnWidth-runSummaryDataReq.getWidth())/5);
		runSummaryDataReqSuccessRate.setHeight(dataRawHeight);
		runSummaryDataReqSuccessRate.setX(ascendingWidth);
		runSummaryDataReqSuccessRate.setY(Y);
		runSummaryDataReqSuccessRate.setFontSize(15);
		runSummaryDataReqSuccessRate.setPdfFontName("STSong-Light");
		runSummaryDataReqSuccessRate.setPdfEmbedded(true);
		runSummaryDataReqSuccessRate.setPdfEncoding("UniGB-UCS2-H");
		runSummaryDataReqSuccessRate.setVerticalAlignment((byte) 2 );
		runSummaryDataReqSuccessRate.setExpression(runSummaryDataReqSucRateExp);
		band.addElement(runSummaryDataReqSuccessRate);

		// Cursor reset after the table so the coverage row starts at x 0.
		ascendingWidth = 0;
		
		//需求覆盖率
		band.setHeight(band.getHeight() + 35);
		JRDesignStaticText reqRunNumCol = new JRDesignStaticText();
		// Three equal columns with integer division: 800 / 3 = 266, so the columns start at 0, 266
		// and 532 and end at 798, two units short of the full width.
		reqRunNumCol.setWidth( this.columnWidth/3 );
		reqRunNumCol.setHeight( 30 );
		reqRunNumCol.setX( ascendingWidth );
		reqRunNumCol.setY( band.getHeight() - reqRunNumCol.getHeight() );
		reqRunNumCol.setFontSize(15 );
		reqRunNumCol.setPdfFontName("STSong-Light");
		reqRunNumCol.setPdfEmbedded(true);
		reqRunNumCol.setPdfEncoding("UniGB-UCS2-H");
		reqRunNumCol.setVerticalAlignment ( ( byte ) 2 );
		reqRunNumCol.setHorizontalAlignment( ( byte ) 2 );
		reqRunNumCol.setText("需求运行总数");
		band.addElement(reqRunNumCol);
		
		ascendingWidth += reqRunNumCol.getWidth();			
		
		JRDesignStaticText projectReqNumCol = new JRDesignStaticText();
		projectReqNumCol.setWidth( this.columnWidth/3 );
		projectReqNumCol.setHeight( 30 );
		projectReqNumCol.setX( ascendingWidth );
		projectReqNumCol.setY( band.getHeight() - projectReqNumCol.getHeight() );
		projectReqNumCol.setFontSize(15 );
		projectReqNumCol.setPdfFontName("STSong-Light");
		projectReqNumCol.setPdfEmbedded(true);
		projectReqNumCol.setPdfEncoding("UniGB-UCS2-H");
		projectReqNumCol.setVerticalAlignment ( ( byte ) 2 );
		projectReqNumCol.setHorizontalAlignment( ( byte ) 2 );
		projectReqNumCol.setText("项目需求总数");
		band.addElement(projectReqNumCol);
		
		// All three columns are 266 wide, so adding the first column's width again moves the
		// cursor to 532 for the third heading.
		ascendingWidth += reqRunNumCol.getWidth();	
		
		JRDesignStaticText reqCoverageCol = new JRDesignStaticText();
		reqCoverageCol.setWidth( this.columnWidth/3 );
		reqCoverageCol.setHeight( 30 );
		reqCoverageCol.setX( ascendingWidth );
		reqCoverageCol.setY( band.getHeight() - reqCoverageCol.getHeight() );
		reqCoverageCol.setFontSize(15 );
		reqCoverageCol.setPdfFontName("STSong-Light");
		reqCoverageCol.setPdfEmbedded(true);
		reqCoverageCol.setPdfEncoding("UniGB-UCS2-H");
		reqCoverageCol.setVerticalAlignment ( ( byte ) 2 );
		reqCoverageCol.setHorizontalAlignment( ( byte ) 2 );
		reqCoverageCol.setText("需求覆盖率");
		band.addElement(reqCoverageCol);
		
		ascendingWidth = 0;
		
		// The value row adds 30 more: band height 455, values at 455 - 30 = 425; without the
		// optional tables this is the final detail height, and top margin 60 plus title 50 plus
		// 455 plus bottom margin 30 come to 595 of the 600 page height.
		band.setHeight(band.getHeight() + 30);	

		// No field is declared for this expression because the field of this name was already
		// declared for the requirement row of the summary table, and a second declaration of the
		// same name would make addField throw.
		JRDesignExpression reqRunNumExp = new JRDesignExpression();
		reqRunNumExp.setValueClass(Integer.class);
		reqRunNumExp.setText("$F{dembyRuntotal}");
		JRDesignTextField reqRunNumTextField = new JRDesignTextField();
		reqRunNumTextField.setWidth( this.columnWidth/3 );
		reqRunNumTextField.setHeight( 30 );
		reqRunNumTextField.setX( ascendingWidth );
		// Uses the heading's height, which equals this field's own 30, so the value lands at 425,
		// directly under its heading.
		reqRunNumTextField.setY( band.getHeight() - reqRunNumCol.getHeight() );
		reqRunNumTextField.setFontSize(15 );
		reqRunNumTextField.setPdfFontName("STSong-Light");
		reqRunNumTextField.setPdfEmbedded(true);
		reqRunNumTextField.setPdfEncoding("UniGB-UCS2-H");
		reqRunNumTextField.setVerticalAlignment ( ( byte ) 2 );
		reqRunNumTextField.setHorizontalAlignment( ( byte ) 2 );
		reqRunNumTextField.setExpression(reqRunNumExp);
		band.addElement(reqRunNumTextField);
		
		// Cursor 0 + 266 = 266 for the project total column.
		ascendingWidth += reqRunNumCol.getWidth();			
		
		JRDesignField projectReqNumField = new JRDesignField();
		projectReqNumField.setValueClass(Integer.class);
		projectReqNumField.setName("dembyProjecttotal");
		try {
			jasperDesign.addField(projectReqNumField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression projectReqNumExp = new JRDesignExpression();
		projectReqNumExp.setValueClass(Integer.class);
		projectReqNumExp.setText("$F{dembyProjecttotal}");
		JRDesignTextField projectReqNum = new JRDesignTextField();
		projectReqNum.setWidth( this.columnWidth/3 );
		projectReqNum.setHeight( 30 );
		projectReqNum.setX( ascendingWidth );
		projectReqNum.setY( band.getHeight() - projectReqNum.getHeight() );
		projectReqNum.setFontSize(15 );
		projectReqNum.setPdfFontName("STSong-Light");
		projectReqNum.setPdfEmbedded(true);
		projectReqNum.setPdfEncoding("UniGB-UCS2-H");
		projectReqNum.setVerticalAlignment ( ( byte ) 2 );
		projectReqNum.setHorizontalAlignment( ( byte ) 2 );
		projectReqNum.setExpression(projectReqNumExp);
		band.addElement(projectReqNum);
		
		// Cursor 266 + 266 = 532 for the coverage column.
		ascendingWidth += reqRunNumCol.getWidth();	
		
		JRDesignField reqCoverageField = new JRDesignField();
		reqCoverageField.setValueClass(String.class);
		reqCoverageField.setName("demCovRate");
		try {
			jasperDesign.addField(reqCoverageField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression reqCoverageExp = new JRDesignExpression();
		reqCoverageExp.setValueClass(String.class);
		reqCoverageExp.setText("$F{demCovRate}");
		JRDesignTextField reqCoverage = new JRDesignTextField();
		reqCoverage.setWidth( this.columnWidth/3 );
		reqCoverage.setHeight( 30 );
		reqCoverage.setX( ascendingWidth );
		reqCoverage.setY( band.getHeight() - reqCoverage.getHeight() );
		reqCoverage.setFontSize(15 );
		reqCoverage.setPdfFontName("STSong-Light");
		reqCoverage.setPdfEmbedded(true);
		reqCoverage.setPdfEncoding("UniGB-UCS2-H");
		reqCoverage.setVerticalAlignment ( ( byte ) 2 );
		reqCoverage.setHorizontalAlignment( ( byte ) 2 );
		reqCoverage.setExpression(reqCoverageExp);
		band.addElement(reqCoverage);
		
		ascendingWidth = 0;		
		
		//需求运行明细
		
		if ( reqDetailList != null && reqDetailList.size() > 0 ) {
			// A 5 gap plus the 30-high shaded header: from 455 the band becomes 490, with the
			// stripe at 460.
			band.setHeight(band.getHeight() + 35);
			
			//紫色头部
			JRDesignRectangle reqDetailRectangle = new JRDesignRectangle();
			reqDetailRectangle.setWidth( this.columnWidth );
			reqDetailRectangle.setHeight( 30 );
			reqDetailRectangle.setX( 0 );
			reqDetailRectangle.setY( band.getHeight() - reqDetailRectangle.getHeight() );
			reqDetailRectangle.setBackcolor(new Color(180, 176, 235));
			band.addElement( reqDetailRectangle );
			
			JRDesignStaticText reqDetailRectangleText = new JRDesignStaticText();
			reqDetailRectangleText.setWidth( 100 );
			reqDetailRectangleText.setHeight( 30 );
			reqDetailRectangleText.setX(0);
			reqDetailRectangleText.setFontSize(15 );
			reqDetailRectangleText.setPdfFontName("STSong-Light");
			reqDetailRectangleText.setPdfEmbedded(true);
			reqDetailRectangleText.setPdfEncoding("UniGB-UCS2-H");
			reqDetailRectangleText.setY( band.getHeight() - reqDetailRectangleText.getHeight() );
			reqDetailRectangleText.setVerticalAlignment ( ( byte ) 2 );
			reqDetailRectangleText.setText("需求运行明细");
			band.addElement(reqDetailRectangleText);

			// Each list entry becomes one 30-high row and one more row holds the column headings,
			// so the table needs len * 30 + 30 of height.
			int reqDetailListLen = reqDetailList.size();
			
			// The page height grows by exactly the height the band gains, matching the balance of
			// band heights and page height seen at the base layout; with two entries it grows by
			// 90, from 600 to 690 when this is the first table.
			jasperDesign.setPageHeight(jasperDesign.getPageHeight() + reqDetailListLen*30 + 30); 
			
			// With two entries the band grows from 490 to 580, and the table's border rectangle
			// then spans from 490 to 580.
			band.setHeight(band.getHeight() + reqDetailListLen*30 + 30);
			
			JRDesignRectangle reqDateRectangle = new JRDesignRectangle();
			reqDateRectangle.setWidth( this.columnWidth );
			reqDateRectangle.setHeight( reqDetailListLen*30 + 30 );
			reqDateRectangle.setX( 0 );
			reqDateRectangle.setY( band.getHeight() - reqDateRectangle.getHeight() );
			band.addElement( reqDateRectangle );
			
			ascendingWidth = 0;
			
			// reqYHeigth is the distance from the band bottom to the top of the row being placed;
			// it starts at the full table height so the headings land at the table's top edge.
			int reqYHeigth = reqDetailListLen*30 + 30;
			
			//需求名称
			JRDesignStaticText reqNameTextCol = new JRDesignStaticText();
			// Five columns of 800 / 5 = 160 each, at x 0, 160, 320, 480 and 640.
			reqNameTextCol.setWidth( this.columnWidth/5 );
			reqNameTextCol.setHeight( 30 );
			reqNameTextCol.setX( ascendingWidth );
			// With two entries this is 580 - 90 = 490, the top of the border rectangle.
			reqNameTextCol.setY( band.getHeight() - reqYHeigth );
			reqNameTextCol.setFontSize(15 );
			reqNameTextCol.setPdfFontName("STSong-Light");
			reqNameTextCol.setPdfEmbedded(true);
			reqNameTextCol.setPdfEncoding("UniGB-UCS2-H");
			reqNameTextCol.setVerticalAlignment ( ( byte ) 2 );
			reqNameTextCol.setHorizontalAlignment( ( byte ) 2 );
			reqNameTextCol.setText("需求名称");
			band.addElement(reqNameTextCol);
			
			ascendingWidth += reqNameTextCol.getWidth();	

			//需求编号
			JRDesignStaticText reqIDTextCol = new JRDesignStaticText();
			reqIDTextCol.setWidth( this.columnWidth/5 );
			reqIDTextCol.setHeight( 30 );
			reqIDTextCol.setX( ascendingWidth );
			reqIDTextCol.setY( band.getHeight() - reqYHeigth );
			reqIDTextCol.setFontSize(15 );
			reqIDTextCol.setPdfFontName("STSong-Light");
			reqIDTextCol.setPdfEmbedded(true);
			reqIDTextCol.setPdfEncoding("UniGB-UCS2-H");
			reqIDTextCol.setVerticalAlignment ( ( byte ) 2 );
			reqIDTextCol.setHorizontalAlignment( ( byte ) 2 );
			reqIDTextCol.setText("需求编号");
			band.addElement(reqIDTextCol);
			
			ascendingWidth += reqIDTextCol.getWidth();
			
			//失败用例数
			JRDesignStaticText failedCaseNumCol = new JRDesignStaticText();
			failedCaseNumCol.setWidth( this.columnWidth/5 );
			failedCaseNumCol.setHeight( 30 );
			failedCaseNumCol.setX( ascendingWidth );
			failedCaseNumCol.setY( band.getHeight() - reqYHeigth );
			failedCaseNumCol.setFontSize(15 );
			failedCaseNumCol.setPdfFontName("STSong-Light");
			failedCaseNumCol.setPdfEmbedded(true);
			failedCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			failedCaseNumCol.setVerticalAlignment ( ( byte ) 2 );
			failedCaseNumCol.setHorizontalAlignment( ( byte ) 2 );
			failedCaseNumCol.setText("失败用例数");
			band.addElement(failedCaseNumCol);
			
			ascendingWidth += failedCaseNumCol.getWidth();					
			
			//成功用例数
			JRDesignStaticText successCaseNumCol = new JRDesignStaticText();
			successCaseNumCol.setWidth( this.columnWidth/5 );
			successCaseNumCol.setHeight( 30 );
			successCaseNumCol.setX( ascendingWidth );
			successCaseNumCol.setY( band.getHeight() - reqYHeigth );
			successCaseNumCol.setFontSize(15 );
			successCaseNumCol.setPdfFontName("STSong-Light");
			successCaseNumCol.setPdfEmbedded(true);
			successCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			successCaseNumCol.setVerticalAlignment ( ( byte ) 2 );
			successCaseNumCol.setHorizontalAlignment( ( byte ) 2 );
			successCaseNumCol.setText("成功用例数");
			band.addElement(successCaseNumCol);
			
			ascendingWidth += successCaseNumCol.getWidth();					
			
			//未执行用例数
			JRDesignStaticText noRunCaseNumCol = new JRDesignStaticText();
			noRunCaseNumCol.setWidth( this.columnWidth/5 );
			noRunCaseNumCol.setHeight( 30 );
			noRunCaseNumCol.setX( ascendingWidth );
			noRunCaseNumCol.setY( band.getHeight() - reqYHeigth );
			noRunCaseNumCol.setFontSize(15 );
			noRunCaseNumCol.setPdfFontName("STSong-Light");
			noRunCaseNumCol.setPdfEmbedded(true);
			noRunCaseNumCol.setPdfEncoding("UniGB-UCS2-H");
			noRunCaseNumCol.setVerticalAlignment ( ( byte ) 2 );
			noRunCaseNumCol.setHorizontalAlignment( ( byte ) 2 );
			noRunCaseNumCol.setText("未执行用例数");
			band.addElement(noRunCaseNumCol);
			
			// Each pass first moves the row offset up by one row: with two entries reqYHeigth goes
			// 90 to 60 to 30, so the rows are placed at 580 - 60 = 520 and 580 - 30 = 550, and the
			// last row ends at the band bottom.
			for ( int i = 0 ; i < reqDetailListLen ; i++ ) {
				ascendingWidth = 0;
				reqYHeigth = reqYHeigth - 30;
				
				// Every list element must be a JSONObject or this cast throws ClassCastException
				// and the whole report build stops.
				JSONObject runReqDetailJson = (JSONObject)reqDetailList.get(i);

				//需求名称
				JRDesignStaticText reqNameText = new JRDesignStaticText();
				reqNameText.setWidth( this.columnWidth/5 );
				reqNameText.setHeight( 30 );
				reqNameText.setX( ascendingWidth );
				reqNameText.setY( band.getHeight() - reqYHeigth );
				reqNameText.setFontSize(15 );
				reqNameText.setPdfFontName("STSong-Light");
				reqNameText.setPdfEmbedded(true);
				reqNameText.setPdfEncoding("UniGB-UCS2-H");
				reqNameText.setHorizontalAlignment( ( byte ) 2 );
				// The text is read from the JSON entry while the design is being built, so it
				// becomes fixed static text in the compiled report and is printed unchanged for
				// every record of the fill data; json-lib's getString throws when the key is
				// absent.
				reqNameText.setText(runReqDetailJson.getString("runReqName"));
				band.addElement(reqNameText);
				
				ascendingWidth += reqNameText.getWidth();

				//需求编号
				JRDesignStaticText reqIDText = new JRDesignStaticText();
				reqIDText.setWidth( this.columnWidth/5 );
				reqIDText.setHeight( 30 );
				reqIDText.setX( ascendingWidth );
				reqIDText.setY( band.getHeight() - reqYHeigth );
				reqIDText.setFontSize(15 );
				reqIDText.setPdfFontName("STSong-Light");
				reqIDText.setPdfEmbedded(true);
				reqIDText.setPdfEncoding("UniGB-UCS2-H");
				reqIDText.setHorizontalAlignment( ( byte ) 2 );
				reqIDText.setText(runReqDetailJson.getString("runReqID"));
				band.addElement(reqIDText);
				
				ascendingWidth += reqIDText.getWidth();
				
				//失败用例数
				JRDesignStaticText failedCaseNum = new JRDesignStaticText();
				failedCaseNum.setWidth( this.columnWidth/5 );
				failedCaseNum.setHeight( 30 );
				failedCaseNum.setX( ascendingWidth );
				failedCaseNum.setY( band.getHeight() - reqYHeigth );
				failedCaseNum.setFontSize(15 );
				failedCaseNum.setPdfFontName("STSong-Light");
				failedCaseNum.setPdfEmbedded(true);
				failedCaseNum.setPdfEncoding("UniGB-UCS2-H");
				failedCaseNum.setHorizontalAlignment( ( byte ) 2 );
				// The count is taken as a string and drawn as static text, so no number formatting
				// is applied here; the entry must carry this key.
				failedCaseNum.setText(runReqDetailJson.getString("failedCaseNum"));
				band.addElement(failedCaseNum);
				
				ascendingWidth += failedCaseNum.getWidth();					
				
				//成功用例数
				JRDesignStaticText successCaseNum = new JRDesignStaticText();
				successCaseNum.setWidth( this.columnWidth/5 );
				successCaseNum.setHeight( 30 );
				successCaseNum.setX( ascendingWidth );
				successCaseNum.setY( band.getHeight() - reqYHeigth );
				successCaseNum.setFontSize(15 );
				successCaseNum.setPdfFontName("STSong-Light");
				successCaseNum.setPdfEmbedded(true);
				successCaseNum.setPdfEncoding("UniGB-UCS2-H");
				successCaseNum.setHorizontalAlignment( ( byte ) 2 );
				successCaseNum.setText(runReqDetailJson.getString("successCaseNum"));
				band.addElement(successCaseNum);
				
				ascendingWidth += successCaseNum.getWidth();					
				
				//未执行用例数
				JRDesignStaticText noRunCaseNum = new JRDesignStaticText();
				noRunCaseNum.setWidth( this.columnWidth/5 );
				noRunCaseNum.setHeight( 30 );
				noRunCaseNum.setX( ascendingWidth );
				noRunCaseNum.setY( band.getHeight() - reqYHeigth );
				noRunCaseNum.setFontSize(15 );
				noRunCaseNum.setPdfFontName("STSong-Light");
				noRunCaseNum.setPdfEmbedded(true);
				noRunCaseNum.setPdfEncoding("UniGB-UCS2-H");
				noRunCaseNum.setHorizontalAlignment( ( byte ) 2 );
				noRunCaseNum.setText(runReqDetailJson.getString("noRunCaseNum"));
				band.addElement(noRunCaseNum);
				
				ascendingWidth += noRunCaseNum.getWidth();

			}  
		}
		
		//所有错误用例
		if ( caseDetailList != null && caseDetailList.size() > 0) {
			// From the base 455 the band becomes 500 and the stripe sits at 470; if the
			// requirement table was added first, these positions move down by that table's height.
			band.setHeight(band.getHeight() + 45);
			
			//紫色头部
			JRDesignRectangle caseDetailRectangle = new JRDesignRectangle();
			caseDetailRectangle.setWidth( this.columnWidth );
			caseDetailRectangle.setHeight( 30 );
			caseDetailRectangle.setX( 0 );
			caseDetailRectangle.setY( band.getHeight() - caseDetailRectangle.getHeight() );
			caseDetailRectangle.setBackcolor(new Color(180, 176, 235));
			band.addElement( caseDetailRectangle );
			
			JRDesignStaticText caseDetailRectangleText = new JRDesignStaticText();
			caseDetailRectangleText.setWidth( 100 );
			caseDetailRectangleText.setHeight( 30 );
			caseDetailRectangleText.setX( 0 );
			caseDetailRectangleText.setFontSize(15 );
			caseDetailRectangleText.setPdfFontName("STSong-Light");
			caseDetailRectangleText.setPdfEmbedded(true);
			caseDetailRectangleText.setPdfEncoding("UniGB-UCS2-H");
			caseDetailRectangleText.setY( band.getHeight() - caseDetailRectangleText.getHeight() );
			caseDetailRectangleText.setVerticalAlignment ( ( byte ) 2 );
			caseDetailRectangleText.setText("所有错误用例");
			band.addElement(caseDetailRectangleText);

			int caseDetailListLen = caseDetailList.size();
			
			// The page height grows by this table's height on top of any growth from the
			// requirement table, so with both tables the page grows by the sum of both.
			jasperDesign.setPageHeight(jasperDesign.getPageHeight() + caseDetailListLen*30 + 30); 

			// With three entries the table needs 3 * 30 + 30 = 120; from 500 the band becomes 620
			// and the border spans 500 to 620.
			band.setHeight(band.getHeight() + caseDetailListLen*30 + 30);
			
			JRDesignRectangle caseDateRectangle = new JRDesignRectangle();
			caseDateRectangle.setWidth( this.columnWidth );
			caseDateRectangle.setHeight( caseDetailListLen*30 + 30 );
			caseDateRectangle.setX( 0 );
			caseDateRectangle.setY( band.getHeight() - caseDateRectangle.getHeight() );
			band.addElement( caseDateRectangle );
			
			ascendingWidth = 0;
			
			int caseYHeigth = caseDetailListLen*30 + 30;
			
			//用例名称
			JRDesignStaticText caseNameTextCol = new JRDesignStaticText();
			// Only two of the five 160-wide column slots are used, at x 0 and 160; the border
			// rectangle still spans the full 800.
			caseNameTextCol.setWidth( this.columnWidth/5 );
			caseNameTextCol.setHeight( 30 );
			caseNameTextCol.setX( ascendingWidth );
			caseNameTextCol.setY( band.getHeight() - caseYHeigth );
			caseNameTextCol.setFontSize(15 );
			caseNameTextCol.setPdfFontName("STSong-Light");
			caseNameTextCol.setPdfEmbedded(true);
			caseNameTextCol.setPdfEncoding("UniGB-UCS2-H");
			caseNameTextCol.setVerticalAlignment ( ( byte ) 2 );
			caseNameTextCol.setHorizontalAlignment( ( byte ) 2 );
			caseNameTextCol.setText("用例名称");
			band.addElement(caseNameTextCol);
			
			ascendingWidth += caseNameTextCol.getWidth();	

			//用例编号
			JRDesignStaticText caseIDTextCol = new JRDesignStaticText();
			caseIDTextCol.setWidth( this.columnWidth/5 );
			caseIDTextCol.setHeight( 30 );
			caseIDTextCol.setX( ascendingWidth );
			caseIDTextCol.setY( band.getHeight() - caseYHeigth );
			caseIDTextCol.setFontSize(15 );
			caseIDTextCol.setPdfFontName("STSong-Light");
			caseIDTextCol.setPdfEmbedded(true);
			caseIDTextCol.setPdfEncoding("UniGB-UCS2-H");
			caseIDTextCol.setVerticalAlignment ( ( byte ) 2 );
			caseIDTextCol.setHorizontalAlignment( ( byte ) 2 );
			caseIDTextCol.setText("用例编号");
			band.addElement(caseIDTextCol);
						
			// The row offset shrinks by 30 before each row: with three entries it goes 120, 90,
			// 60, 30, placing rows at 530, 560 and 590 in a 620-high band.
			for ( int i = 0 ; i < caseDetailListLen ; i++ ) {
				ascendingWidth = 0;
				caseYHeigth = caseYHeigth - 30;
				
				// As in the requirement table, each element must be a JSONObject, and its keys are
				// read once into static text at design time.
				JSONObject runCaseDetail = (JSONObject)caseDetailList.get(i);

				//用例名称
				JRDesignStaticText caseNameText = new JRDesignStaticText();
				caseNameText.setWidth( this.columnWidth/5 );
				caseNameText.setHeight( 30 );
				caseNameText.setX( ascendingWidth );
				caseNameText.setY( band.getHeight() - caseYHeigth );
				caseNameText.setFontSize(15 );
				caseNameText.setPdfFontName("STSong-Light");
				caseNameText.setPdfEmbedded(true);
				caseNameText.setPdfEncoding("UniGB-UCS2-H");
				caseNameText.setHorizontalAlignment( ( byte ) 2 );
				caseNameText.setText(runCaseDetail.getString("runCaseName"));
				band.addElement(caseNameText);
				
				ascendingWidth += caseNameText.getWidth();

				//用例编号
				JRDesignStaticText caseIDText = new JRDesignStaticText();
				caseIDText.setWidth( this.columnWidth/5 );
				caseIDText.setHeight( 30 );
				caseIDText.setX( ascendingWidth );
				caseIDText.setY( band.getHeight() - caseYHeigth );
				caseIDText.setFontSize(15 );
				caseIDText.setPdfFontName("STSong-Light");
				caseIDText.setPdfEmbedded(true);
				caseIDText.setPdfEncoding("UniGB-UCS2-H");
				caseIDText.setHorizontalAlignment( ( byte ) 2 );
				// The key spelling differs in case from the name key above; both must match the
				// keys of the JSON entries exactly.
				caseIDText.setText(runCaseDetail.getString("runCaseId"));
				band.addElement(caseIDText);
				
			}  

		}
		// The detail band is printed once per record of the fill data source, so all of these
		// elements, including the static rows built from the two lists, repeat for each record.
		jasperDesign.setDetail(band);
	}

	// COLUMN_FOOTER标签内容
	private void columnFooter() {

	}

	// PAGE_FOOTER标签内容
	private void pageFooter() {

	}

	// LAST_PAGE_FOOTER标签内容
	private void lastPageFooter() {

	}

	// SUMMARY标签内容，页尾
	private void summary( JasperDesign jasperDesign ) {
		// The summary band is printed once after all records, and field values read in it come
		// from the last record of the data source.
		int ascendingWidth = 0;
		JRDesignBand summary = new JRDesignBand();
		// Starts at 45: 15 of gap plus the 30-high shaded header, placed at 45 - 30 = 15.
		summary.setHeight( 45 );
		
		// 报表图标题，小标题
		JRDesignRectangle subReportTitleRectangle = new JRDesignRectangle();
		subReportTitleRectangle.setWidth( this.columnWidth );
		subReportTitleRectangle.setHeight( 30 );
		subReportTitleRectangle.setX( 0 );
		subReportTitleRectangle.setBackcolor(new Color(180, 176, 235));
		subReportTitleRectangle.setY( summary.getHeight() - subReportTitleRectangle.getHeight() );
		summary.addElement( subReportTitleRectangle );
		
		JRDesignStaticText subReportTitleRectangleText = new JRDesignStaticText();
		subReportTitleRectangleText.setWidth( 150 );
		subReportTitleRectangleText.setHeight( 30 );
		subReportTitleRectangleText.setX( 0 );
		subReportTitleRectangleText.setY( summary.getHeight() - subReportTitleRectangleText.getHeight() );
		subReportTitleRectangleText.setFontSize(15 );
		subReportTitleRectangleText.setPdfFontName("STSong-Light");
		subReportTitleRectangleText.setPdfEmbedded(true);
		subReportTitleRectangleText.setPdfEncoding("UniGB-UCS2-H");
		subReportTitleRectangleText.setVerticalAlignment ( ( byte ) 2 );
		subReportTitleRectangleText.setText("自动运行报表图");
		summary.addElement(subReportTitleRectangleText);
		
		// The band becomes 80 and the three chart headings are placed at 80 - 30 = 50, each 266
		// wide at x 0, 266 and 532.
		summary.setHeight(summary.getHeight() + 35);
		
		
		//组件报表图标题
		JRDesignStaticText comSubReportTitle = new JRDesignStaticText();
		comSubReportTitle.setWidth( this.columnWidth/3 );
		comSubReportTitle.setHeight( 30 );
		comSubReportTitle.setX( ascendingWidth );
		comSubReportTitle.setY( summary.getHeight() - comSubReportTitle.getHeight() );
		comSubReportTitle.setFontSize(15 );
		comSubReportTitle.setPdfFontName("STSong-Light");
		comSubReportTitle.setPdfEmbedded(true);
		comSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		comSubReportTitle.setHorizontalAlignment( ( byte ) 2 );
		comSubReportTitle.setText("组件报表图");
		summary.addElement(comSubReportTitle);
		
		ascendingWidth += comSubReportTitle.getWidth();
		
		//用例报表图标题
		JRDesignStaticText caseSubReportTitle = new JRDesignStaticText();
		caseSubReportTitle.setWidth( this.columnWidth/3 );
		caseSubReportTitle.setHeight( 30 );
		caseSubReportTitle.setX( ascendingWidth );
		caseSubReportTitle.setY( summary.getHeight() - caseSubReportTitle.getHeight() );
		caseSubReportTitle.setFontSize(15 );
		caseSubReportTitle.setPdfFontName("STSong-Light");
		caseSubReportTitle.setPdfEmbedded(true);
		caseSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		caseSubReportTitle.setHorizontalAlignment( ( byte ) 2 );
		caseSubReportTitle.setText("用例报表图");
		summary.addElement(caseSubReportTitle);
		
		ascendingWidth += caseSubReportTitle.getWidth();
		
		//需求报表图标题
		JRDesignStaticText reqSubReportTitle = new JRDesignStaticText();
		reqSubReportTitle.setWidth( this.columnWidth/3 );
		reqSubReportTitle.setHeight( 30 );
		reqSubReportTitle.setX( ascendingWidth );
		reqSubReportTitle.setY( summary.getHeight() - reqSubReportTitle.getHeight() );
		reqSubReportTitle.setFontSize(15 );
		reqSubReportTitle.setPdfFontName("STSong-Light");
		reqSubReportTitle.setPdfEmbedded(true);
		reqSubReportTitle.setPdfEncoding("UniGB-UCS2-H");
		reqSubReportTitle.setHorizontalAlignment( ( byte ) 2 );
		reqSubReportTitle.setText("需求报表图");
		summary.addElement(reqSubReportTitle);
		
		ascendingWidth = 0;
		
		//子报表
		summary.setHeight(summary.getHeight() + 180);
		
		// Declares the parameter so $P{comReportPath} can compile; its value is supplied at fill
		// time from the parameter map that preview fills in.
		JRDesignParameter comReportParameter = new JRDesignParameter();
		comReportParameter.setValueClass(String.class);
		comReportParameter.setName("comReportPath");
		try {
			jasperDesign.addParameter(comReportParameter);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression comReportPathExp = new JRDesignExpression();
		comReportPathExp.setValueClass( String.class );
		// A String subreport expression is resolved as the location of a compiled subreport file,
		// here the path put into the parameter map.
		comReportPathExp.setText( "$P{comReportPath}" );
		
		JRDesignField comReportField = new JRDesignField();
		// Declared as java.util.List so the expression below can pass it to the
		// JRBeanCollectionDataSource constructor, which takes a collection; the bean must expose a
		// property of this name returning a list.
		comReportField.setValueClass(java.util.List.class);
		comReportField.setName("comList"); 
		try {
			jasperDesign.addField(comReportField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		
		JRDesignExpression comReportDataExp = new JRDesignExpression();
		comReportDataExp.setValueClass( net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class );
		// The expression text is Java compiled with the report; a fresh bean data source over the
		// record's list is created each time the subreport is evaluated, so each subreport
		// iterates its own copy of the data source.
		comReportDataExp.setText( "new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{comList})" );
		
		
		//组件报表		
		JRDesignSubreport comReport = new JRDesignSubreport(null);
		comReport.setWidth( this.columnWidth/3 );
		comReport.setHeight( 170 );
		comReport.setX( ascendingWidth );
		comReport.setY( summary.getHeight() - comReport.getHeight()  );
		comReport.setExpression( comReportPathExp );
		comReport.setDataSourceExpression( comReportDataExp );
		summary.addElement(comReport);

		// Cursor 0 + 266 = 266 for the case subreport.
		ascendingWidth += comReport.getWidth();
		
		//用例报表
		JRDesignParameter caseReportParameter = new JRDesignParameter();
		caseReportParameter.setValueClass(String.class);
		caseReportParameter.setName("caseReportPath");
		try {
			jasperDesign.addParameter(caseReportParameter);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression caseReportPathExp = new JRDesignExpression();
		caseReportPathExp.setValueClass( String.class );
		caseReportPathExp.setText( "$P{caseReportPath}" );
		
		JRDesignField caseReportField = new JRDesignField();
		caseReportField.setValueClass(java.util.List.class);
		caseReportField.setName("caseList"); 
		try {
			jasperDesign.addField(caseReportField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		
		JRDesignExpression caseReportDataExp = new JRDesignExpression();
		caseReportDataExp.setValueClass( net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class );
		caseReportDataExp.setText( "new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})" );
		
		JRDesignSubreport caseReport = new JRDesignSubreport(null);
		caseReport.setWidth( this.columnWidth/3 );
		caseReport.setHeight( 170 );
		caseReport.setX( ascendingWidth );
		caseReport.setY( summary.getHeight() - caseReport.getHeight()  );
		caseReport.setExpression( caseReportPathExp );
		caseReport.setDataSourceExpression( caseReportDataExp );
		summary.addElement(caseReport);
		
		// Cursor 266 + 266 = 532 for the requirement subreport.
		ascendingWidth += caseReport.getWidth();
		
		//需求报表
		JRDesignParameter reqReportParameter = new JRDesignParameter();
		reqReportParameter.setValueClass(String.class);
		reqReportParameter.setName("reqReportPath");
		try {
			jasperDesign.addParameter(reqReportParameter);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression reqReportPathExp = new JRDesignExpression();
		reqReportPathExp.setValueClass( String.class );
		reqReportPathExp.setText( "$P{reqReportPath}" );
		
		JRDesignField reqReportField = new JRDesignField();
		reqReportField.setValueClass(java.util.List.class);
		reqReportField.setName("reqList"); 
		try {
			jasperDesign.addField(reqReportField);
		} catch ( JRException e ) {
			e.printStackTrace();
		}
		JRDesignExpression reqReportDataExp = new JRDesignExpression();
		reqReportDataExp.setValueClass( net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class );
		reqReportDataExp.setText( "new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})" );
		
		JRDesignSubreport reqReport = new JRDesignSubreport(null);
		reqReport.setWidth( this.columnWidth/3 );
		reqReport.setHeight( 170 );
		reqReport.setX( ascendingWidth );
		reqReport.setY( summary.getHeight() - reqReport.getHeight()  );
		reqReport.setExpression( reqReportPathExp );
		
		Pie3DChart pie3DChart = new Pie3DChart();
		pie3DChart.setDataset(new Dataset());
		
		// The data source expression must be set before compile; the element is added to the band
		// on the next step.
		reqReport.setDataSourceExpression( reqReportDataExp );
		summary.addElement(reqReport);
		
		ascendingWidth = 0;
		
		// Adding the summary completes the design; compile calls title, page header, column
		// header, detail and summary on the new design in that order and then compiles it, so all
		// field and parameter declarations made here exist before compilation.
		jasperDesign.setSummary(summary);
	}

	/**
	 * 编译JasperReport对象
	 * @throws JRException 
	 */
	private JasperReport compile(List<Object> reqDetailList, List<Object> caseDetailList ) throws JRException {
		// 定义JasperReport 设计对象
		JasperDesign jasperDesign = getJasperReport();
		// 设计TITLE标签内容
		this.title( jasperDesign);
		// 设计PAGE_HEADER标签内容，页眉
		this.pageHeader(jasperDesign);
		// 设计COLUMN_HEADER标签内容，表头
		this.columnHeader(jasperDesign);
		// 设计报表内容
		this.detail(jasperDesign, reqDetailList, caseDetailList);
		// 设计SUMMARY标签内容，页尾
		this.summary(jasperDesign);
		//编译报表
		return JasperCompileManager.compileReport(jasperDesign);
	}

	/**
	 * 预览报表
	 * @throws Exception
	 */
	public JasperPrint preview( Map<String , Object> parameters , List<Object> list) throws Exception {
		
		// Each path is the SUBREPORT_DIR value joined directly to a file name, so that value must
		// end with a path separator; if the key is missing, Java string concatenation produces a
		// path starting with "null". These puts modify the caller's map, which must therefore be
		// mutable.
		parameters.put("comReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport4.jasper");
		parameters.put("caseReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport2.jasper");
		parameters.put("reqReportPath", parameters.get("SUBREPORT_DIR") + "auto_report_classicT_subreport3.jasper");
		
		// Both lists start empty and are passed unchanged to compile, so the two optional detail
		// tables are not part of the design built on this path.
		List<Object> reqDetailList = new ArrayList<Object>();
		List<Object> caseDetailList = new ArrayList<Object>();
		
		// When list is non-null its first element is read, so a non-null list must hold at least
		// one element and that element must be a LogReportForm, or this line throws.
		if ( list != null ) {
			LogReportForm logReportForm = (LogReportForm)list.get(0);
		}

		
		//生成报表
		JasperReport jasperReport = this.compile(reqDetailList, caseDetailList);
		//填充数据
		JasperPrint jasperPrint = JasperFillManager.fillReport( jasperReport , parameters ,new JRBeanCollectionDataSource(list) );
    	// The filled print is returned without export; the caller chooses the output format.
    	return jasperPrint;
	}

}
