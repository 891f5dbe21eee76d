/*
 * Builds a JasperReports design in code, compiles it, fills it with the caller's list and shows
 * the result in a preview window. preview adds three subreport paths to the parameters and takes
 * the requirement and case lists from the first list element. compile then runs getJasperReport
 * and the band methods in order before JasperCompileManager turns the design into a report. The
 * size fields are shared by the page setup and the title band, so changing columnWidth moves both
 * the margins and the title width.
 */
package com.ixvavex.report.bug;

import com.ixvavex.manualtest.form.LogReportForm;

import flex.messaging.io.ArrayList;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.view.JasperViewer;

public class ManualBugReport {

	private int pageWidth = 900;
	private int pageHeigth = 860;

	private int columnWidth = 800;

	/**
	 * With the page 900 wide and the column 800 wide, each side margin is (900 - 800) / 2 = 50,
	 * which centres the column on the page.
	 */
	private int pageMargin = (pageWidth - columnWidth) / 2;

	/**
	 * Returns a fresh design holding only page size, margins and print flags, and compile adds the
	 * bands afterwards; the vertical space left for bands is 860 - 60 - 30 = 770 per page.
	 */
	private JasperDesign getJasperReport() {

		JasperDesign design = new JasperDesign();
		design.setName("statistics");
		design.setPrintOrder((byte) 1);
		design.setOrientation((byte) 1);
		design.setPageWidth(pageWidth);
		design.setPageHeight(pageHeigth);

		design.setColumnWidth(columnWidth);
		design.setColumnSpacing(0);
		design.setLeftMargin(pageMargin);
		design.setRightMargin(pageMargin);
		design.setTopMargin(60);
		design.setBottomMargin(30);
		design.setWhenNoDataType((byte) 2);
		design.setTitleNewPage(false);
		design.setSummaryNewPage(false);

		return design;
	}

	/**
	 * The title band is 50 high and holds three elements: a full-width rule at the top, a 30-high
	 * bold 18pt text box starting at the same y, and a second rule at y 31, just below the text
	 * box.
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
		/*Title of Document. */
		JRDesignStaticText titleText = new JRDesignStaticText();
		titleText.setWidth(columnWidth);
		titleText.setHeight(30);
		titleText.setX(0);
		titleText.setY(0);
		// These are PDF-specific font settings; they only take effect when the filled report is
		// exported to PDF.
		titleText.setPdfFontName("STSong-Light");
		titleText.setPdfEmbedded(true);
		titleText.setPdfEncoding("UniGB-UCS2-H");
		titleText.setFontSize(18);
		titleText.setBold(true);
		titleText.setText("测试报告");
		titleText.setHorizontalAlignment((byte) 2);
		titleText.setVerticalAlignment((byte) 2);
		title.addElement(titleText);

		JRDesignLine bottomTitleLine = new JRDesignLine();
		bottomTitleLine.setWidth(columnWidth);
		bottomTitleLine.setHeight(1);
		bottomTitleLine.setX(0);
		bottomTitleLine.setY(31);
		title.addElement(bottomTitleLine);
		design.setTitle(title);
	}

	private void pageHeader(JasperDesign design) {

	}

	private void columnHeader(JasperDesign design) {

	}

	/**
	 * Sets a 35-high detail band with no elements; the detail band is printed once for each record
	 * of the data source.
	 */
	private void detail(JasperDesign design,List<Object> reqDetailList,List<Object> caseDetailList) {

		int ascendingWidth = 0;
		int ascendingHeigth = 0;

		JRDesignBand detail = new JRDesignBand();
		detail.setHeight(35);

		design.setDetail(detail);
	}

	/**
	 * The band methods must run before compileReport, because compilation reads the design as it
	 * stands at that moment.
	 */
	private JasperReport compile(List<Object> reqDetailList,List<Object> caseDetailList) throws JRException {
		JasperDesign design = getJasperReport();
		title(design);

		pageHeader(design);
		columnHeader(design);
		detail(design,reqDetailList,caseDetailList);
		return JasperCompileManager.compileReport(design);
	}

	/**
	 * 预览
	 * 
	 * @param parameters
	 * @param list
	 * @throws Exception
	 */
	public JasperPrint preview(Map<String, Object> parameters, List<Object> list) throws Exception {
		
		// File names are appended straight to SUBREPORT_DIR, so that value needs to end with a
		// path separator, and the parameters map must accept put.
		parameters.put("comReportPath",parameters.get("SUBREPORT_DIR")+"auto_report_classicT_subreport4.jasper");
		parameters.put("caseReportPath",parameters.get("SUBREPORT_DIR")+"auto_report_classicT_subreport2.jasper");
		parameters.put("reqReportPath",parameters.get("SUBREPORT_DIR")+"auto_report_classicT_subreport3.jasper");
		List<Object> reqDetailList = null;
		List<Object> caseDetailList = null;
		
		// Only the first element is read, and it must be a LogReportForm or the cast fails; with a
		// null or empty list both detail lists stay null.
		if(null != list && list.size() > 0){
			LogReportForm objLogReportForm = (LogReportForm)list.get(0);
			reqDetailList= objLogReportForm.getReqDetailList();
			caseDetailList = objLogReportForm.getCaseDetailList();
		}
		
		JasperReport jasperReport = compile(reqDetailList,caseDetailList);
		// Each element of list becomes one record of the bean data source, so the whole list
		// drives the fill, not only the first form.
		JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameters,
				new JRBeanCollectionDataSource(list));

		// Opens a Swing viewer window as a side effect before returning, so this method needs a
		// display.
		JasperViewer jrview = new JasperViewer(jasperPrint);
		jrview.setPreferredSize(new Dimension(200, 100));
		jrview.setVisible(true);

		return jasperPrint;
	}

	public static void main(String[] args) {
		ManualBugReport pdf = new ManualBugReport();

		// With an empty list and an empty parameter map, preview compiles the design, fills it
		// with no records and opens the viewer.
		List<Object> list = new ArrayList();
		try {
			pdf.preview(new HashMap<String, Object>(), list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
