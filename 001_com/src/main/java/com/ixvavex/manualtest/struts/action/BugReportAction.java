/*
 * Builds three bug-report PDFs for the session's current project with JasperReports: basic
 * information, per-reporter statistics and a trend chart. Each public handler picks a Chinese or
 * an english compiled template under WEB-INF/classes/ireport from the user's language. It then
 * resolves the date range and grouping mode from request parameters and has a fresh RptData
 * compute date buckets and counts. The results are copied into RptDataBean rows and passed to
 * selectPDFReport, which fills the template through getJasperPrint and streams the PDF as a
 * download. Some results are read from static RptData fields (bug_severity, bug_reporterId, flag)
 * after getData has been called. Every handler returns null, because the PDF is written straight
 * to the response.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.ColumForm;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.rptdata.RptData;
import com.lormeria.cbod.rptdata.RptDataBean;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 缺陷统计Action
 */
public class BugReportAction extends BaseAction {
	/**
	 * 缺陷基本信息报表
	 * 
	 * @param mapping
	 *            - 请求映射
	 * @param form
	 *            - 请求表单
	 * @param request
	 *            - Http请求
	 * @param response
	 *            - Http响应
	 * 
	 * @return ActionForward
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward readBugBaseInfoPDF(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The language picks the template here and also the localized chart labels further down,
		// so both follow the same "zh_CN" test.
		String lang = this.getUserSummary(request).getLang();
		// getRealPath gives the on-disk directory, and backslashes become '/' so the appended
		// "/..." suffixes make one consistently separated path. root_path is kept apart from url
		// because SUBREPORT_DIR needs the directory, not the template file.
		String root_path = request.getRealPath("WEB-INF/classes/ireport/");
		root_path = root_path.replace('\\', '/');
		String url = root_path;
		// Only "zh_CN" (the language sign-in stores) picks the Chinese template; any other value,
		// including null, uses the english subfolder.
		if ("zh_CN".equals(lang)) {
			url = url + "/bug_report_baseinfo.jasper";
		} else {
			url = url + "/english/bug_report_baseinfo.jasper";
		}
		// The "Summary" session attribute supplies the project ID and user name that every later
		// query and header field uses.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String description = request.getParameter("description");
		// Column names arrive joined by the letter 'z'; for example "NamezStatuszOwner" yields
		// three ColumForm entries. A missing description parameter throws here, outside the try
		// block, so the exception leaves the action.
		String[] parts = description.split("z");
		System.err.println(parts.length);
		List<ColumForm> columnList = new ArrayList<ColumForm>();
		ColumForm colitm = null;
		for (int x = 0; x < parts.length; x++) {
			colitm = new ColumForm();
			colitm.setColumn(parts[x]);
			columnList.add(colitm);
		}
		RptData rptdata = new RptData();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		// An empty string in either bound replaces both with the current month. A missing (null)
		// parameter does not match here and falls through to the check inside the try, which
		// instead uses the project's creation date through today.
		if ("".equals(startTime) || "".equals(endTime)) {
			String[] dateArr = this.getCurrentMonthFirstAndLastDate();
			startTime = dateArr[0];
			endTime = dateArr[1];
		}
		// useType selects the grouping: "1" default, "2" by day, "3" by week. It defaults to "1"
		// when the parameter is absent.
		String useType = "1";
		if (request.getParameter("useType") == null)
			useType = "1";
		else
			useType = (String) request.getParameter("useType");
		// daydistance becomes the bucket count passed to setDateindex, using ceiling division by 7
		// for weeks. For example, 45 days with useType 3 gives 45/7+1 = 7. With useType 1, 20 days
		// stays 20 daily buckets, while 40 days becomes 6 weeks. useType 2 keeps the raw day
		// count.
		int daydistance = 31;
		try {
			if (startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
				startTime = rptdata.getProjectCreateDate(summary.getProjectID().toString());
				endTime = StringUtil.getNowShort();
			}
			daydistance = rptdata.showDayDistance(startTime, endTime);
			if ("3".equals(useType)) {
				daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
			} else if (!"2".equals(useType)) {
				if (daydistance > 31) {
					daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
				}
			}
			rptdata.setDateindex(daydistance);
			// Only "1", "2" and "3" build a date list; any other value skips this step, and the
			// parseInt below throws for non-numeric values, which the catch only prints.
			if (useType == null || "1".equals(useType)) {
				rptdata.getDefaultDate(startTime, endTime);// 获得日期列表
			} else if ("2".equals(useType)) {
				rptdata.getDayDate(startTime, endTime);
			} else if ("3".equals(useType)) {
				rptdata.getWeekDate(startTime, endTime);// 获得日期列表
			}
			// Day-only dates are widened to cover the whole first and last day. The other two
			// handlers pass the start date bare and the end date with " 23:59:59".
			rptdata.getData(summary.getProjectID(), startTime + " 00:00:00.000", endTime + " 23:59:59.999");// 获得数据
			List list = new ArrayList();
			RptDataBean rdb = new RptDataBean();
			rdb.setColumnList(columnList);
			rdb.setBeginTime(startTime);
			rdb.setEndTime(endTime);
			IProjectDAO pro = FlexDAOFactory.getInstance().getProjectDAO();
			rdb.setProgramName(pro.getPorjectById(summary.getProjectID()).getName());
			rdb.setCreator(summary.getUserName());
			// Status rows are read by position 0 to 7, and element [1] of each Object[] is the
			// count. The positions follow the same order as the New…Closed labels in the loop
			// below.
			rdb.setOpen(((Object[]) rptdata.getAllstatusMap().get(0))[1].toString());
			rdb.setConfirm(((Object[]) rptdata.getAllstatusMap().get(1))[1].toString());
			rdb.setAssigned(((Object[]) rptdata.getAllstatusMap().get(2))[1].toString());
			rdb.setModifying(((Object[]) rptdata.getAllstatusMap().get(3))[1].toString());
			rdb.setModified(((Object[]) rptdata.getAllstatusMap().get(4))[1].toString());
			rdb.setRefuse(((Object[]) rptdata.getAllstatusMap().get(5))[1].toString());
			rdb.setReopen(((Object[]) rptdata.getAllstatusMap().get(6))[1].toString());
			rdb.setClosed(((Object[]) rptdata.getAllstatusMap().get(7))[1].toString());
			// The eight severity counts are copied as strings into fixed fields, in the same order
			// as the P1–P8 entries built below.
			rdb.setNewfeatures(String.valueOf(RptData.bug_severity[0]));
			rdb.setInsignificant(String.valueOf(RptData.bug_severity[1]));
			rdb.setMarkingError(String.valueOf(RptData.bug_severity[2]));
			rdb.setUnreasonable(String.valueOf(RptData.bug_severity[3]));
			rdb.setMistakes(String.valueOf(RptData.bug_severity[4]));
			rdb.setGrossError(String.valueOf(RptData.bug_severity[5]));
			rdb.setSystemBreakdown(String.valueOf(RptData.bug_severity[6]));
			rdb.setSystemDeadlock(String.valueOf(RptData.bug_severity[7]));
			// Only 1, 2 and 3 set a mode label; any other number leaves chooseType unset.
			switch (Integer.parseInt(useType)) {
			case 1:
				rdb.setChooseType("默认");
				break;
			case 2:
				rdb.setChooseType("按日查询");
				break;
			case 3:
				rdb.setChooseType("按周查询");
				break;
			}
			// Rows 0–7 get fixed localized names. Any further row falls back to its own first
			// element as the name. Each row becomes one ChartReportForm passed to setStatusList.
			int statusLen = rptdata.getAllstatusMap().size();
			ChartReportForm chartform = null;
			System.out.println(lang);
			for (int i = 0; i < statusLen; i++) {
				chartform = new ChartReportForm();
				Object[] statusRow = (Object[]) rptdata.getAllstatusMap().get(i);
				switch (i) {
				case 0:
					chartform.setName("zh_CN".equals(lang) ? "新建" : "New");
					break;
				case 1:
					chartform.setName("zh_CN".equals(lang) ? "确认" : "Confirm");
					break;
				case 2:
					chartform.setName("zh_CN".equals(lang) ? "分配" : "Assigned");
					break;
				case 3:
					chartform.setName("zh_CN".equals(lang) ? "正在修改" : "Resolved");
					break;
				case 4:
					chartform.setName("zh_CN".equals(lang) ? "修改完成" : "Fixed");
					break;
				case 5:
					chartform.setName("zh_CN".equals(lang) ? "驳回" : "Rejected");
					break;
				case 6:
					chartform.setName("zh_CN".equals(lang) ? "重开" : "Reopen");
					break;
				case 7:
					chartform.setName("zh_CN".equals(lang) ? "关闭" : "Closed");
					break;
				default:
					chartform.setName(String.valueOf(statusRow[0]));
					break;
				}
				// The count in element [1] is cast to Integer, so it must be an Integer for the
				// cast to succeed.
				chartform.setNum((Integer) statusRow[1]);
				rdb.setStatusList(chartform);
			}
			// Exactly eight severity entries are added. Their labels are P1–P8 in both languages,
			// so lang does not change them.
			for (int i = 0; i < 8; i++) {
				chartform = new ChartReportForm();
				chartform.setNum(RptData.bug_severity[i]);
				switch (i) {
				case 0:
					chartform.setName("zh_CN".equals(lang) ? "P1" : "P1");
					break;
				case 1:
					chartform.setName("zh_CN".equals(lang) ? "P2" : "P2");
					break;
				case 2:
					chartform.setName("zh_CN".equals(lang) ? "P3" : "P3");
					break;
				case 3:
					chartform.setName("zh_CN".equals(lang) ? "P4" : "P4");
					break;
				case 4:
					chartform.setName("zh_CN".equals(lang) ? "P5" : "P5");
					break;
				case 5:
					chartform.setName("zh_CN".equals(lang) ? "P6" : "P6");
					break;
				case 6:
					chartform.setName("zh_CN".equals(lang) ? "P7" : "P7");
					break;
				case 7:
					chartform.setName("zh_CN".equals(lang) ? "P8" : "P8");
					break;
				}
				rdb.setTypeList(chartform);
			}
			// The single RptDataBean is the only row of the data source; the template reads its
			// column, status and type lists from it.
			list.add(rdb);
			@SuppressWarnings("unchecked")
			Map map = new HashMap();
			map.put("USER", summary.getUserName());
			Map<String, String> parameters = new HashMap<String, String>();
			// 子报表的路径在此设置
			parameters.put("SUBREPORT_DIR", root_path + "/");
			// The trailing '/' on SUBREPORT_DIR lets the template append subreport file names
			// directly.
			this.selectPDFReport(list, response, url, parameters);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 缺陷统计表
	 * 
	 * @param mapping
	 *            - 请求映射
	 * @param form
	 *            - 请求表单
	 * @param request
	 *            - Http请求
	 * @param response
	 *            - Http响应
	 * 
	 * @return ActionForward
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward readBugStaticticsPDF(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Produces one data row per reporter with a bug count. Project name, range, mode and
		// creator go in as report parameters instead of bean fields.
		String lang = this.getUserSummary(request).getLang();
		String root_path = request.getRealPath("WEB-INF/classes/ireport/");
		root_path = root_path.replace('\\', '/');
		String url = root_path;
		if ("zh_CN".equals(lang)) {
			url = url + "/bug_report_statistics.jasper";
		} else {
			url = url + "/english/bug_report_statistics.jasper";
		}
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		RptData rptdata = new RptData();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		if ("".equals(startTime) || "".equals(endTime)) {
			String[] dateArr = this.getCurrentMonthFirstAndLastDate();
			startTime = dateArr[0];
			endTime = dateArr[1];
		}
		String useType = "1";
		if (request.getParameter("useType") == null)
			useType = "1";
		else
			useType = (String) request.getParameter("useType");
		int daydistance = 31;
		try {
			if (startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
				startTime = rptdata.getProjectCreateDate(summary.getProjectID().toString());
				endTime = StringUtil.getNowShort();
			}
			daydistance = rptdata.showDayDistance(startTime, endTime);
			if ("3".equals(useType)) {
				daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
			} else if (!"2".equals(useType)) {
				if (daydistance > 31) {
					daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
				}
			}
			rptdata.setDateindex(daydistance);
			if (useType == null || "1".equals(useType)) {
				rptdata.getDefaultDate(startTime, endTime);// 获得日期列表
			} else if ("2".equals(useType)) {
				rptdata.getDayDate(startTime, endTime);
			} else if ("3".equals(useType)) {
				rptdata.getWeekDate(startTime, endTime);// 获得日期列表
			}
			// Here the start date is passed without a time, and the end date is extended to the
			// last second of its day.
			rptdata.getData(summary.getProjectID(), startTime, endTime + " 23:59:59");// 获得数据
			List<RptDataBean> list = new ArrayList<RptDataBean>();
			IProjectDAO pro = FlexDAOFactory.getInstance().getProjectDAO();
			String project = pro.queryProjectById(summary.getProjectID()).getName();
			String chooseType = "默认";
			switch (Integer.parseInt(useType)) {
			case 1:
				chooseType = "默认";
				break;
			case 2:
				chooseType = "按日查询";
				break;
			case 3:
				chooseType = "按周查询";
				break;
			}
			// Three parallel static arrays are read by the same index. reporter and bug_rep_num
			// must be at least as long as bug_reporterId. Slots with a null or empty login name
			// are skipped, so they produce no row.
			String[] loginName = RptData.bug_reporterId;
			String[] reporter = RptData.bug_reporter;
			int[] reporterBug = RptData.bug_rep_num;
			for (int i = 0; i < loginName.length; i++) {
				if (loginName[i] != null && !"".equals(loginName[i])) {
					RptDataBean rdb = new RptDataBean();
					rdb.setLoginName(loginName[i]);
					rdb.setTester(reporter[i]);
					rdb.setBugNum(reporterBug[i]);
					list.add(rdb);
				}
			}
			@SuppressWarnings("unchecked")
			Map params = new HashMap();
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			params.put("project", project);
			params.put("chooseType", chooseType);
			params.put("creator", summary.getUserName());
			this.selectPDFReport(list, response, url, params);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 缺陷走势表
	 * 
	 * @param mapping
	 *            - 请求映射
	 * @param form
	 *            - 请求表单
	 * @param request
	 *            - Http请求
	 * @param response
	 *            - Http响应
	 * 
	 * @return ActionForward
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward readBugWatchPDF(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Builds a trend chart for one project. reportType "2" switches to the watch1 template and
		// emits three series per date bucket (new, still open, closed). Any other value emits a
		// single count per bucket.
		String lang = this.getUserSummary(request).getLang();
		String root_path = request.getRealPath("WEB-INF/classes/ireport/");
		root_path = root_path.replace('\\', '/');
		String url = root_path;
		if ("zh_CN".equals(lang)) {
			url = url + "/bug_report_watch.jasper";
		} else {
			url = url + "/english/bug_report_watch.jasper";
		}
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		RptData rptdata = new RptData();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		if ("".equals(startTime) || "".equals(endTime)) {
			String[] dateArr = this.getCurrentMonthFirstAndLastDate();
			startTime = dateArr[0];
			endTime = dateArr[1];
		}
		String reportType = "1";
		if (request.getParameter("reportType") == null)
			reportType = "1";
		else
			reportType = (String) request.getParameter("reportType");
		String useType = "1";
		if (request.getParameter("useType") == null)
			useType = "1";
		else
			useType = (String) request.getParameter("useType");
		// Only reportType "2" overrides the template chosen above. The language test is repeated
		// because url was rebuilt from root_path.
		if ("2".equals(reportType)) {
			if ("zh_CN".equals(lang)) {
				url = root_path + "/bug_report_watch1.jasper";
			} else {
				url = root_path + "/english/bug_report_watch1.jasper";
			}
		}
		int daydistance = 31;
		try {
			if (startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
				startTime = rptdata.getProjectCreateDate(summary.getProjectID().toString());
				endTime = StringUtil.getNowShort();
			}
			daydistance = rptdata.showDayDistance(startTime, endTime);
			if ("3".equals(useType)) {
				daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
			} else if (!"2".equals(useType)) {
				if (daydistance > 31) {
					daydistance = daydistance % 7 == 0 ? daydistance / 7 : daydistance / 7 + 1;
				}
			}
			rptdata.setDateindex(daydistance);
			if (useType == null || "1".equals(useType)) {
				rptdata.getDefaultDate(startTime, endTime);// 获得日期列表
			} else if ("2".equals(useType)) {
				rptdata.getDayDate(startTime, endTime);
			} else if ("3".equals(useType)) {
				rptdata.getWeekDate(startTime, endTime);// 获得日期列表
			}
			rptdata.getData(summary.getProjectID(), startTime, endTime + " 23:59:59");// 获得数据
			List<RptDataBean> list = new ArrayList<RptDataBean>();
			RptDataBean rdb = new RptDataBean();
			rdb.setBeginTime(startTime);
			rdb.setEndTime(endTime);
			IProjectDAO pro = FlexDAOFactory.getInstance().getProjectDAO();
			rdb.setProgramName(pro.getPorjectById(summary.getProjectID()).getName());
			rdb.setCreator(summary.getUserName());
			// RptData.flag, read after getData, selects the weekly or daily title. addReportType
			// also uses it to pick the mode label for the default grouping.
			if (!"2".equals(reportType)) {
				if (RptData.flag) {
					addReportType(rdb, useType, rptdata, "周缺陷统计图");
				} else {
					addReportType(rdb, useType, rptdata, "日缺陷统计图");
				}
			} else {
				if (RptData.flag) {
					addReportType(rdb, useType, rptdata, "缺陷全部未关闭、每周新增、每周关闭图形");
				} else {
					addReportType(rdb, useType, rptdata, "缺陷全部未关闭、每日新增、每日关闭图形");
				}
			}
			ChartReportForm chartform = null;
			// bug_date and bug_date_data are paired by index.
			String[] bugdate = rptdata.getBug_date();
			int[] bugdatedata = rptdata.getBug_date_data();
			if (!"2".equals(reportType)) {
				// The single-series list is filled from the last bucket to the first, so chart
				// points appear in reverse array order.
				for (int i = bugdate.length - 1; i >= 0; i--) {
					chartform = new ChartReportForm();
					chartform.setName(bugdate[i]);
					chartform.setNum(bugdatedata[i]);
					rdb.setWatchLiist(chartform);
				}
			} else {
				// unClose is a running total of opened minus closed bugs. For example, opens 5,3
				// with closes 1,4 give 4 and then 3. Buckets with a null date are skipped. len
				// comes from getDateindex, so dayopen, dayclose and bug_date must hold at least
				// len entries.
				int[] dayopen = rptdata.getDayopen();
				int[] dayclose = rptdata.getDayclose();
				int unClose = 0, newBug = 0, closeBug = 0;
				int len = rptdata.getDateindex();
				for (int i = 0; i < len; i++) {
					if (bugdate[i] != null) {
						newBug = dayopen[i];
						closeBug = dayclose[i];
						unClose = unClose + newBug - closeBug;
						if (RptData.flag) {
							// With a single bucket, each series first gets a zero point named "0",
							// so the chart draws a line from zero rather than a lone point.
							if (len == 1) {
								addChartForm(rdb.getWatchLiist(), 0, "每周新增", "0");
								addChartForm(rdb.getWatchLiist(), 0, "所有未关闭", "0");
								addChartForm(rdb.getWatchLiist(), 0, "每周关闭", "0");
							}
							// Each bucket adds three entries that share the date as their
							// category. The type string names the series, and the same strings are
							// used for the "0" points.
							addChartForm(rdb.getWatchLiist(), newBug, "每周新增", bugdate[i]);
							addChartForm(rdb.getWatchLiist(), unClose, "所有未关闭", bugdate[i]);
							addChartForm(rdb.getWatchLiist(), closeBug, "每周关闭", bugdate[i]);
						} else {
							if (len == 1) {
								addChartForm(rdb.getWatchLiist(), 0, "每日新增", "0");
								addChartForm(rdb.getWatchLiist(), 0, "所有未关闭", "0");
								addChartForm(rdb.getWatchLiist(), 0, "每日关闭", "0");
							}
							addChartForm(rdb.getWatchLiist(), newBug, "每日新增", bugdate[i]);
							addChartForm(rdb.getWatchLiist(), unClose, "所有未关闭", bugdate[i]);
							addChartForm(rdb.getWatchLiist(), closeBug, "每日关闭", bugdate[i]);
						}
					}
				}
			}
			list.add(rdb);
			@SuppressWarnings("unchecked")
			Map params = new HashMap();
			params.put("USER", summary.getUserName());
			Map<String, String> parameters = new HashMap<String, String>();
			// 子报表的路径在此设置
			parameters.put("SUBREPORT_DIR", root_path + "/");
			this.selectPDFReport(list, response, url, parameters);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当月首尾日期
	 * 
	 * @return String[]
	 */
	public String[] getCurrentMonthFirstAndLastDate() {
		// Returns the first and last day of the current month as yyyy-MM-dd.
		String[] dateArr = new String[2];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		dateArr[0] = format.format(calendar.getTime());
		// roll changes only the day field and wraps within the month. Rolling back from day 1 of a
		// 30-day month gives day 30 of that same month, not the previous month's last day.
		calendar.roll(Calendar.DATE, -1);
		dateArr[1] = format.format(calendar.getTime());
		return dateArr;
	}

	/**
	 * 向图表数据列表追加一项
	 * 
	 * @param list
	 *            - 图表数据列表
	 * @param num
	 *            - 数量
	 * @param type
	 *            - 数据系列
	 * @param name
	 *            - 横轴名称
	 */
	@SuppressWarnings("unchecked")
	private void addChartForm(List list, int num, String type, String name) {
		// type names the series and name is the category on the horizontal axis. The entry is
		// added to whatever list the caller passes, here the trend bean's watch list.
		ChartReportForm chartform = new ChartReportForm();
		chartform.setName(name);
		chartform.setNum(num);
		chartform.setType(type);
		list.add(chartform);
	}

	/**
	 * Sets the mode label and title for the trend report. For useType 1 the label follows
	 * RptData.flag (weekly or daily). 2 and 3 map directly, and any other number leaves the label
	 * unset while the title is still set. A non-numeric useType makes parseInt throw.
	 */
	private void addReportType(RptDataBean rdb, String useType, RptData rptdata, String title) {
		switch (Integer.parseInt(useType)) {
		case 1:
			if (RptData.flag) {
				rdb.setChooseType("按周查询");
			} else {
				rdb.setChooseType("按日查询");
				rdb.setChooseType("按日查询");
			}
			break;
		case 2:
			rdb.setChooseType("按日查询");
			break;
		case 3:
			rdb.setChooseType("按周查询");
			break;
		}
		rdb.setTitle(title);

	}

	@Override
	@SuppressWarnings("unchecked")
	public void selectPDFReport(List list, HttpServletResponse response, String url, Map map) throws IOException {
		// The content type and encoding are set before the stream is obtained. The
		// Content-Disposition header is set before any bytes are written, so it still reaches the
		// client.
		response.setContentType("application/pdf");
		response.setCharacterEncoding("UTF-8");
		// getJasperPrint runs outside the try, so its JRRuntimeException for a missing template
		// reaches the calling handler's catch instead of the one below.
		JasperPrint jasperPrint = getJasperPrint(list, url, map);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			// The Chinese file name is percent-encoded as UTF-8, and "attachment" asks the browser
			// to download the PDF rather than show it inline.
			String att = "attachment; filename=" + URLEncoder.encode("缺陷统计报表", "UTF-8") + ".pdf";
			response.setHeader("Content-Disposition", att);

			JRExporter exporter;
			exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
			exporter.exportReport();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The response stream is closed even when export fails, which ends the response.
			if (ouputStream != null) {
				ouputStream.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private JasperPrint getJasperPrint(List list, String url, Map map) {
		// The template is loaded from an absolute disk path and must be an already compiled
		// .jasper file. A missing file throws immediately, while a JRException from loading or
		// filling is only printed, leaving the matching variable null.
		File reportFile = new File(url);
		if (!reportFile.exists()) {
			throw new JRRuntimeException("File WebappReport.jasper not found. The report design must be compiled first.");
		}
		JasperReport jasperReport = null;
		try {
			jasperReport = (JasperReport) JRLoader.loadObject(reportFile.getPath());
		} catch (JRException e) {
			e.printStackTrace();
		}
		// Each list element's bean getters serve as report fields. For example, getProgramName
		// maps to a field named programName.
		JRBeanCollectionDataSource jrbean = new JRBeanCollectionDataSource(list);
		JasperPrint jasperPrint = null;
		try {
			jasperPrint = JasperFillManager.fillReport(jasperReport, map, jrbean);
		} catch (JRException e) {
			e.printStackTrace();
		}
		return jasperPrint;
	}
}
