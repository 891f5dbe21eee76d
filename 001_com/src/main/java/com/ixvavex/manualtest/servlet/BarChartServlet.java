/*
 * Renders a 3D bar chart as a 650 by 400 PNG comparing the runs picked by checkbox values. The
 * "type" parameter selects components (1), cases (2) or requirements (3). For the matching type,
 * each picked value adds one category to a single shared dataset, and the chart is rebuilt from
 * that dataset after each addition, so the last build shows every processed entry. Values
 * containing a dash are tallied from AllrunCaselog rows, while plain numeric values read a stored
 * McmRunLogBaseinfo summary. Axis and renderer styling is then applied and the image is streamed
 * to the response.
 */
package com.ixvavex.manualtest.servlet;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.UserSummary;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartServlet extends HttpServlet implements Servlet {

	static final long serialVersionUID = 1L;

	/**
	 * GET requests take exactly the same path as POST.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String type = request.getParameter("type");
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// The summary's project id is used only in the requirement branch for plain run ids.
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// A selection stored in the session takes precedence over checkbox values submitted with
		// this request.
		String[] arg = (String[]) request.getSession().getAttribute("checkbox");
		if (arg == null) arg = request.getParameterValues("checkbox"); // 页面所选的 checkbox 直接提交时
		AllrunCaselogDAO allRunCaseLogDao = new AllrunCaselogDAO();
		// Initial chart with a null dataset; it stays the rendered chart when no entry matches the
		// requested type.
		JFreeChart barchart = ChartFactory.createBarChart3D("对比图", null, null,
				null, PlotOrientation.VERTICAL, true, false, false);
		try {
			for (int i = 0; i < arg.length; i++) {
				// Entries containing a dash pass arr[0] and arr[1] to the DAO lookup and label the
				// category with arr[2] (arr[1] when there is no label). Entries without one are parsed as a numeric run log id.
				String[] arr = arg[i].split("-");
				if (arr.length >= 2) {
					List list = allRunCaseLogDao.getCaseLogByProArunName(
							arr[0], -1, arr[1], -1);
					Iterator iter = list.iterator();
					// Tallies per kind: type 0 rows are cases and type 2 rows are components.
					// State 2 counts as success, 3 as fail and 4 as check-fail, and any other
					// state counts as not run; for example, a type 0 row in state 3 increments
					// casefail.
					int casesuccess = 0;
					int casefail = 0;
					int casecheckfail = 0;
					int caseread = 0;
					int comsuccess = 0;
					int comfail = 0;
					int comcheckfail = 0;
					int comread = 0;
					int demsuccess = 0;
					int demfail = 0;
					int demcheckfail = 0;
					int demread = 0;
					String name = "";
					// For example, "P-R-Nightly" is labelled Nightly and "P-R" is labelled R;
					// arr[0] and arr[1] still drive the lookup.
					name = arr.length > 2 ? arr[2] : arr[1];
					// Collects the table name of every type 0 row, keeping duplicates, for the
					// requirement totals computed below.
					Vector<String> tables = new Vector<String>();
					while (iter.hasNext()) {
						AllrunCaselog objMcmRunLog = (AllrunCaselog) iter.next();
						if (objMcmRunLog.getType().toString().equals("0")) {
							if (objMcmRunLog.getState().toString().equals("2")) {
								casesuccess++;
							} else if (objMcmRunLog.getState().toString()
									.equals("3")) {
								casefail++;
							} else if (objMcmRunLog.getState().toString()
									.equals("4")) {
								casecheckfail++;
							} else {
								caseread++;
							}
							tables.add(objMcmRunLog.getTableName());
						}
						if (objMcmRunLog.getType().toString().equals("2")) {
							if (objMcmRunLog.getState().toString().equals("2")) {
								comsuccess++;
							} else if (objMcmRunLog.getState().toString()
									.equals("3")) {
								comfail++;
							} else if (objMcmRunLog.getState().toString()
									.equals("4")) {
								comcheckfail++;
							} else {
								comread++;
							}
						}
					}
					if (type.equals("1")) {
						// Series are added in the order success, fail, not run (then check-fail),
						// which fixes the series indices that the renderer colours below.
						dataset.addValue(comsuccess, "成功", name);
						dataset.addValue(comfail, "失败", name);
						dataset.addValue(comread, "未执行", name);
						barchart = ChartFactory.createBarChart3D("组件对比图", null, null,
								dataset, PlotOrientation.VERTICAL, true, false,
								false);
					}
					if (type.equals("2")) {
						dataset.addValue(casesuccess, "成功", name);
						dataset.addValue(casefail, "失败", name);
						dataset.addValue(caseread, "未执行", name);
						dataset.addValue(casecheckfail, "验证失败", name);
						barchart = ChartFactory.createBarChart3D("用例对比图", null, null,
								dataset, PlotOrientation.VERTICAL, true, false,
								false);
					}
					// Requirement totals are computed for every dashed entry whatever the type.
					// They use the collected table names and the full row list, and demData holds
					// success, fail, check-fail and not-run, in that order.
					Map map = allRunCaseLogDao.getDemTotal2(tables, arr[1],arr[0]);
					int[] demData = allRunCaseLogDao.getDemRunData(map, list);
					demsuccess = demData[0];
					demfail = demData[1];
					demcheckfail = demData[2];
					demread = demData[3];
					if (type.equals("3")) {
						dataset.addValue(demsuccess, "成功", name);
						dataset.addValue(demfail, "失败", name);
						dataset.addValue(demread, "未执行", name);
						dataset.addValue(demcheckfail, "验证失败", name);
						barchart = ChartFactory.createBarChart3D("需求对比图", null, null,
								dataset, PlotOrientation.VERTICAL, true, false,
								false);
					}
				} else {
					// Integer.parseInt throws on a non-numeric value; the catch below then ends
					// the loop, and the categories added so far are still drawn.
					McmRunLogBaseinfoDAO mcmRunLogBaseinfo = new McmRunLogBaseinfoDAO();
					// 手工运行日志在中心库（项目号 0），与运行历史 getLogRunListByLogRunID 相同
					McmRunLogBaseinfo objMcmRunLog = mcmRunLogBaseinfo
							.findById(Integer.parseInt(arg[i]), 0);
					// Plain run ids add nothing for type 1; for type 2 the stored success and fail
					// totals are plotted under the run name, and addValue replaces any value
					// already held for the same series and name.
					if (type.equals("2")) {
						dataset.addValue(objMcmRunLog.getRunSuccessNum(), "成功",
								objMcmRunLog.getRunName());
						dataset.addValue(objMcmRunLog.getRunFailNum(), "失败",
								objMcmRunLog.getRunName());
						barchart = ChartFactory.createBarChart3D("用例对比图", null, null,
								dataset, PlotOrientation.VERTICAL, true, false,
								false);
					}
					
					if (type.equals("3")) {
						Map reqCaseMap = mcmRunLogBaseinfo.getCaseByReq(Integer.parseInt(arg[i]), summary
								.getProjectID()); // 得到需求对应用例info
						
						List failList = mcmRunLogBaseinfo.getFailDem(Integer.valueOf(Integer.parseInt(arg[i])), summary.getProjectID());
						
						int faildem = mcmRunLogBaseinfo.getFailDem(reqCaseMap, failList);
						
						// A mapped requirement counts as successful unless getFailDem counts it as
						// failed; for example, 10 mapped requirements with 3 failing plot 7 and 3.
						int successdem = reqCaseMap.size() - faildem;
						
						dataset.addValue(successdem,"成功",objMcmRunLog.getRunName());
						dataset.addValue(faildem,"失败",objMcmRunLog.getRunName());
						barchart = ChartFactory.createBarChart3D("需求对比图", null, null,
								dataset, PlotOrientation.VERTICAL, true, false,
								false);
					}
				}
			}
		} catch (Exception ex) {
			// The exception is only printed, so the code still goes on to render the chart as it
			// stood when the failure happened.
			ex.printStackTrace();
		}
		OutputStream out = response.getOutputStream();
		// ChartFactory bar charts use a CategoryPlot whose range axis is a NumberAxis, which is
		// what these casts rely on.
		CategoryPlot categoryplot = (CategoryPlot) barchart.getPlot();
		NumberAxis vn = (NumberAxis) ((CategoryPlot) categoryplot)
				.getRangeAxis();
		// Tick labels show whole numbers only, since every plotted value is a count.
		java.text.DecimalFormat df = new java.text.DecimalFormat("#0");

		vn.setNumberFormatOverride(df);

		barchart.setBackgroundPaint(Color.WHITE);
		CategoryAxis domainAxis = categoryplot.getDomainAxis();
		// Category labels are rotated 90 degrees so each run name reads upward along its bar.
		domainAxis
				.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

		domainAxis.setVisible(true);
		categoryplot.setDomainAxis(domainAxis);
		ValueAxis rangeAxis = categoryplot.getRangeAxis();
		// 15% margin above and below the bars leaves room for the value labels drawn on them.
		rangeAxis.setUpperMargin(0.15);
		rangeAxis.setLowerMargin(0.15);

		categoryplot.setRangeAxis(rangeAxis);
		// A fresh renderer replaces the chart's default, so all bar styling comes from the
		// settings below.
		BarRenderer3D renderer = new BarRenderer3D();
		renderer.setBaseOutlinePaint(Color.BLACK);
		renderer.setWallPaint(Color.gray);
		// With the series order above, success is green, fail red, not run gray and check-fail
		// blue.
		renderer.setSeriesPaint(0, Color.GREEN);
		renderer.setSeriesPaint(1, Color.RED);
		renderer.setSeriesPaint(3, Color.BLUE);
		renderer.setSeriesPaint(2, Color.GRAY);
		renderer.setItemMargin(0.1);
		renderer
				.setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setItemLabelFont(new Font("黑体", Font.BOLD, 12));
		renderer.setItemLabelsVisible(true);
		categoryplot.setRenderer(renderer);
		categoryplot.setForegroundAlpha(0.6f);

		try {
			// Writes the PNG straight to the response stream; a write failure is only printed.
			ChartUtilities.writeChartAsPNG(out, barchart, 650, 400);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
