/*
 * Serves bug report exports from a Struts dispatch action. readPDF and readWord each pick a
 * compiled Jasper template from the ireport folder under WEB-INF/classes. Each turns the JSON
 * array in reportArrStr into a list of ChartReportForm rows, then hands that list, the template
 * path and two fixed report parameters to the inherited selectPDFReport or selectWordReport.
 * readPDF also splits arrList into column entries and attaches them to the last row. All three
 * public methods return null, so Struts forwards nowhere; readHTML only returns null.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.ColumForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManualBugReportAction extends com.ixvavex.manualtest.struts.action.BaseAction{
	
	/**
	 * Template names are indexed by report_chart_type minus one: type 1 maps to
	 * Manual_Bug_2_Report.jasper, 2 to Manual_Bug_1_Report.jasper and 5 to
	 * Manual_Bug_5_Sub_Report.jasper. A type outside 1 to 5 throws ArrayIndexOutOfBoundsException,
	 * and a missing or non-numeric one throws NumberFormatException.
	 */
	private static	String [] reportTypeArr = new String [] {"Manual_Bug_2_Report.jasper",
		"Manual_Bug_1_Report.jasper",
		"Manual_Bug_3_Report.jasper",
		"Manual_Bug_4_Sub_Report.jasper",
		"Manual_Bug_5_Sub_Report.jasper"
		};	         
	
	JfreeChartService jfreeChartService = ServiceFactory.getJfreeChartService();

	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String root_path = extracted(request);
		// Backslashes become forward slashes, so a Windows path such as
		// C:\app\WEB-INF\classes\ireport joins cleanly with the "/" segments appended below.
		root_path = root_path.replace('\\','/');
		String report_chart_type = request.getParameter("report_chart_type");
		String strObj = Ixvavex.getUTFString(request.getParameter("reportArrStr"));
		
		JSONArray reportArr = JSONArray.fromObject(strObj);
		
		
		String url = root_path+"/"+reportTypeArr[Integer.parseInt(report_chart_type)-1];
		
		String str = Ixvavex.getUTFString(request.getParameter("arrList"));
		// column values are separated by "z"
		String[] arg = str.split("z");
		
		// String.split drops trailing empty pieces, so "azbz" gives two columns, a and b, while an
		// empty string gives one empty column.
		System.err.println(arg.length);
		ColumForm column = null;
		List<ColumForm> plist = new ArrayList<ColumForm>();
		for(int i = 0; i < arg.length; i++){
			column = new ColumForm();
			
			column.setColumn(arg[i]);
			plist.add(column);
		}
		
		List<ChartReportForm> list = new ArrayList<ChartReportForm>();
		if(reportArr!=null)
		{
			ChartReportForm chartReportForm = null;
			int reportArrLen = reportArr.size();
			// Each array element must carry num, subNum, rate, series and subSeries, and rows keep
			// the array's order.
			for(int i=0; i<reportArrLen; i++)
			{
				chartReportForm = new ChartReportForm();
				chartReportForm.setNum(reportArr.getJSONObject(i).getInt("num"));
				chartReportForm.setSubNum(reportArr.getJSONObject(i).getInt("subNum"));
				chartReportForm.setRate(reportArr.getJSONObject(i).getString("rate"));
				chartReportForm.setSeries(reportArr.getJSONObject(i).getString("series"));
				chartReportForm.setSubSeries(reportArr.getJSONObject(i).getString("subSeries"));
				list.add(chartReportForm);
			}
			// After the loop this variable holds the last row, so only that row receives the
			// column list; with an empty array it stays null and no row gets it.
			if(chartReportForm!=null)
			{
				chartReportForm.setColumnList(plist);
			}
		}
		Map<String, String> parameters = new HashMap<String, String>();
		// SUBREPORT_DIR is the same template folder with a trailing slash; REPORTTYPE is fixed at
		// 3 for both exports.
		parameters.put("SUBREPORT_DIR", root_path+ "/");
		parameters.put("REPORTTYPE", "3");
		
		selectPDFReport(list, response,url,  parameters);
		return null;
	}
	
	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String root_path = extracted(request);
		root_path = root_path.replace('\\','/');
		String report_chart_type = request.getParameter("report_chart_type");
		String strObj = Ixvavex.getUTFString(request.getParameter("reportArrStr"));
		
		
		JSONArray reportArr = JSONArray.fromObject(strObj);
		
		String url = root_path+"/"+reportTypeArr[Integer.parseInt(report_chart_type)-1];
		
		// Rows are built the same way as in readPDF, but arrList is not read, so no row carries a
		// column list.
		List<ChartReportForm> list = new ArrayList<ChartReportForm>();
		if(reportArr!=null)
		{
			ChartReportForm chartReportForm = null;
			int reportArrLen = reportArr.size();
			for(int i=0; i<reportArrLen; i++)
			{
				chartReportForm = new ChartReportForm();
				chartReportForm.setNum(reportArr.getJSONObject(i).getInt("num"));
				chartReportForm.setSubNum(reportArr.getJSONObject(i).getInt("subNum"));
				chartReportForm.setRate(reportArr.getJSONObject(i).getString("rate"));
				chartReportForm.setSeries(reportArr.getJSONObject(i).getString("series"));
				chartReportForm.setSubSeries(reportArr.getJSONObject(i).getString("subSeries"));
				list.add(chartReportForm);
			}
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SUBREPORT_DIR", root_path+ "/");
		parameters.put("REPORTTYPE", "3");
		
		selectWordReport(list, response,url,  parameters);
		return null;
	}

	private String extracted(HttpServletRequest request) {
		// Resolves the template folder through the deprecated ServletRequest.getRealPath; both
		// export methods build every path from it.
		return request.getRealPath("WEB-INF/classes/ireport/");
	}
	
	public ActionForward readHTML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
}
