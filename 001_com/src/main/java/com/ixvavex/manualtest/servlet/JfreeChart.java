/*
 * Sends one pie chart as a 550x350 PNG, choosing its source from the type parameter: the run's
 * case pie for "case", a requirement pie built from request counts for "dem", and otherwise one of
 * three charts that getPieTcCaseImage2 returns for the session project and runName. The chosen
 * chart is restyled before writing. Exceptions inside the try are printed to stderr and end the
 * request with the stream closed.
 */
package com.ixvavex.manualtest.servlet;

import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;

public class JfreeChart extends HttpServlet implements Servlet {

	/**
	 * Fetched once per servlet instance and shared by every request.
	 */
	JfreeChartService JfreeChartService = ServiceFactory.getJfreeChartService();

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
		
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.getSession();
		OutputStream out = response.getOutputStream();
		// baseinfo信息
		UserSummary objSummary = (UserSummary) request.getSession().getAttribute("Summary");
		String type = request.getParameter("type");
		String logRunId = request.getParameter("logRunId");
		// A Summary must already be in the session: its language and project id feed every branch,
		// and this read sits outside the try.
		String lang = objSummary.getLang();
		try {
			JFreeChart chart = null;
			if (type.equals("case")) {
				chart = JfreeChartService.getPieCaseImage(logRunId,lang);
			} else if (type.equals("dem")) { // 获得需求信息
				// A missing count defaults to 0; a non-numeric one throws, so no image is written.
				int successDem = Integer.parseInt(request.getParameter(
						"successdem") == null ? "0" : request
						.getParameter("successdem"));
				int failDem = Integer.parseInt(request.getParameter(
						"faildem") == null ? "0" : request
						.getParameter("faildem"));
				chart = JfreeChartService.getPieDemImage(successDem, failDem,lang);
			} else {
				String comtype = request.getParameter("comtype");
				String runName = request.getParameter("runName");
				List list = JfreeChartService.getPieTcCaseImage2(objSummary.getProjectID(), runName,lang);
				// comtype "0" takes element 1, "2" takes element 0, and any other value takes
				// element 2; a missing comtype throws and is caught below.
				if (comtype.equals("0")) {
					chart = (JFreeChart) list.get(1);
				} else if (comtype.equals("2")) {
					chart = (JFreeChart) list.get(0);
				} else {
					chart = (JFreeChart) list.get(2);
				}
			}
			// A null chart leaves the response empty, with no content type set.
			if (chart != null) {
				response.setContentType("image/png");
				PiePlot pieplot = (PiePlot) chart.getPlot();

				pieplot.setLabelFont(new Font("SansSerif", Font.BOLD, 12));
				pieplot.setBaseSectionOutlinePaint(new Color(247, 121, 237));
				// Section colours by index are 0 green, 1 red, 2 gray and 3 blue, the same scheme
				// the bar chart servlet uses.
				pieplot.setSectionPaint(0, Color.GREEN);
				pieplot.setSectionPaint(1, Color.RED);
				pieplot.setSectionPaint(3, Color.BLUE);
				pieplot.setSectionPaint(2, Color.GRAY);
				pieplot.setForegroundAlpha(0.5f);// 前景透明度
				pieplot.setCircular(false);

				pieplot.setNoDataMessage("数据为空~！");

				// Each label shows key, value and percent; for example, a section A worth 7 out of
				// a total of 10 reads A=7(70.00%).
				pieplot.setLabelGenerator(new StandardPieSectionLabelGenerator(
						"{0}={1}({2})", NumberFormat.getNumberInstance(),
						new DecimalFormat("0.00%")));
				chart.setBackgroundPaint(Color.white);
				// 写入图像.
				ChartUtilities.writeChartAsPNG(out, chart, 550, 350);
			}

		} catch (Exception e) {
			System.err.println(e.toString());
			return;
		} finally {
			// Runs even after the catch's return, so the stream is closed on that path too.
			out.close();
		}
	}
}
