/*
 * Builds bug report exports made of several chart sections. readPDF and readWord both load the
 * master template Manual_Bug_Report.jasper. They turn each element of the reportArrStr JSON array
 * into a section ChartReportForm holding a name, the path of its subreport template and a
 * chart_list of data rows. readPDF also splits the description parameter into column entries and
 * appends them as one final unnamed section. The section list, master path and two fixed
 * parameters go to the inherited selectPDFReport or selectWordReport.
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

public class ManualBugReportSetAction extends com.ixvavex.manualtest.struts.action.BaseAction{
	/**
	 * Subreport templates are indexed by each section's chart_type minus one: 1 picks
	 * Manual_Bug_2_Sub_Report.jasper, 2 picks Manual_Bug_1_Sub_Report.jasper, and 3 to 5 pick the
	 * matching number. A chart_type outside 1 to 5 throws ArrayIndexOutOfBoundsException and
	 * aborts the whole export.
	 */
	private static	String [] reportTypeArr = new String [] {"Manual_Bug_2_Sub_Report.jasper",
		"Manual_Bug_1_Sub_Report.jasper",
		"Manual_Bug_3_Sub_Report.jasper",
		"Manual_Bug_4_Sub_Report.jasper",
		"Manual_Bug_5_Sub_Report.jasper"
		};	         
	
	JfreeChartService jfreeChartService = ServiceFactory.getJfreeChartService();

	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String root_path = extracted(request);
		// Windows backslashes become forward slashes, so the "/" joins below give one consistent
		// path.
		root_path = root_path.replace('\\','/');
		
		String url = root_path+"/Manual_Bug_Report.jasper";
		String strObj = Ixvavex.getUTFString(request.getParameter("reportArrStr"));
		JSONArray reportArr = JSONArray.fromObject(strObj);
		
		
		String str = Ixvavex.getUTFString(request.getParameter("description"));
		// description entries are separated by "z"
		String[] arr = str.split("z");
		
		// Splitting "azb" gives two description entries, a and b; trailing empty pieces are
		// dropped, and an empty string yields one empty entry.
		List<ColumForm> columnList = new ArrayList<ColumForm>();
		ColumForm colitm = null;
		for(int x = 0; x < arr.length; x++) {
			colitm = new ColumForm();
			colitm.setColumn(arr[x]);
			columnList.add(colitm);
		}
		
		List<ChartReportForm> list = new ArrayList<ChartReportForm>();
		if(reportArr!=null)
		{
			int reportArrLen = reportArr.size();
			// For example, an element {"name":"A","chart_type":3,"chart_Data":[two rows]} becomes
			// a section named A that points at Manual_Bug_3_Sub_Report.jasper, with two rows in
			// its chart_list. Sections keep the array's order.
			for(int i=0; i<reportArrLen; i++)
			{
				String report_name = reportArr.getJSONObject(i).getString("name");
				String report_chart_type_path = root_path+"/"+ reportTypeArr[reportArr.getJSONObject(i).getInt("chart_type")-1];
				JSONArray char_Data = reportArr.getJSONObject(i).getJSONArray("chart_Data");
				ChartReportForm chartReportForm = new ChartReportForm();
				chartReportForm.setName(report_name);
				chartReportForm.setChart_type_path(report_chart_type_path);
				// Rows are appended through getChart_list() in the inner loop, so the list is set
				// on the section before that loop starts.
				chartReportForm.setChart_list(new ArrayList<ChartReportForm>());
				int chart_Data_len = char_Data.size();
				for(int j = 0; j < chart_Data_len; j ++) {
					ChartReportForm chartDataObj = new ChartReportForm();
					chartDataObj.setNum(char_Data.getJSONObject(j).getInt("num"));
					chartDataObj.setSubNum(char_Data.getJSONObject(j).getInt("subNum"));
					chartDataObj.setRate(char_Data.getJSONObject(j).getString("rate"));
					chartDataObj.setSeries(char_Data.getJSONObject(j).getString("series"));
					chartDataObj.setSubSeries(char_Data.getJSONObject(j).getString("subSeries"));
					chartReportForm.getChart_list().add(chartDataObj);
				}
				list.add(chartReportForm);
			}
		}
		// trailing sub report holding the description columns
		String report_chart_type_path = root_path+"/Manual_Bug_2_Sub1_Report.jasper";
		ChartReportForm chartReportForm = new ChartReportForm();
		chartReportForm.setChart_type_path(report_chart_type_path);
		chartReportForm.setChart_list(columnList);
		chartReportForm.setName("");
		// This section is added after the loop, so it is always last; when reportArr is empty it
		// is the only section.
		list.add(chartReportForm);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SUBREPORT_DIR", root_path+ "/");
		// SUBREPORT_DIR is the template folder with a trailing slash, and REPORTTYPE is fixed at 3
		// for both exports.
		parameters.put("REPORTTYPE", "3");
		selectPDFReport(list, response,url,  parameters);
		return null;
	}
	
	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String root_path = extracted(request);
		root_path = root_path.replace('\\','/');
		
		String url = root_path+"/Manual_Bug_Report.jasper";
		String strObj = Ixvavex.getUTFString(request.getParameter("reportArrStr"));
		JSONArray reportArr = JSONArray.fromObject(strObj);
		
		// Sections are built the same way as in readPDF, but description is not read and no
		// trailing section is added, so the list holds only the chart sections.
		List<ChartReportForm> list = new ArrayList<ChartReportForm>();
		if(reportArr!=null)
		{
			int reportArrLen = reportArr.size();
			for(int i=0; i<reportArrLen; i++)
			{
				String report_name = reportArr.getJSONObject(i).getString("name");
				String report_chart_type_path = root_path+"/"+ reportTypeArr[reportArr.getJSONObject(i).getInt("chart_type")-1];
				JSONArray char_Data = reportArr.getJSONObject(i).getJSONArray("chart_Data");
				ChartReportForm chartReportForm = new ChartReportForm();
				chartReportForm.setName(report_name);
				chartReportForm.setChart_type_path(report_chart_type_path);
				chartReportForm.setChart_list(new ArrayList<ChartReportForm>());
				int chart_Data_len = char_Data.size();
				for(int j = 0; j < chart_Data_len; j ++) {
					ChartReportForm chartDataObj = new ChartReportForm();
					chartDataObj.setNum(char_Data.getJSONObject(j).getInt("num"));
					chartDataObj.setSubNum(char_Data.getJSONObject(j).getInt("subNum"));
					chartDataObj.setRate(char_Data.getJSONObject(j).getString("rate"));
					chartDataObj.setSeries(char_Data.getJSONObject(j).getString("series"));
					chartDataObj.setSubSeries(char_Data.getJSONObject(j).getString("subSeries"));
					chartReportForm.getChart_list().add(chartDataObj);
				}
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
		// Template folder resolved from the request; both export methods build their paths from
		// it.
		return request.getRealPath("WEB-INF/classes/ireport/");
	}
	
	public ActionForward readHTML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
}
