/*
 * Serves three Struts actions: listing the projects visible to the user, listing a project's
 * custom case attributes, and exporting case run results as an Excel download. The client is
 * expected to send the attribute list from loadCustom_field back to createXls as "str". createXls
 * passes it to JalmeVelDao to choose the columns and uses it for the header labels. It builds a
 * two-sheet HSSF workbook, one sheet from current run data and one from log data, writes it under
 * the web root, streams the file to the response and deletes it. Each action writes its own
 * response and returns null, so Struts forwards nowhere.
 */
package jalmevel;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.service.inter.ProjectService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class JalmeVelAction extends BaseAction {
	/**
	 * Project lookups go through the service layer, while attribute and result queries use the
	 * local DAO.
	 */
	private ProjectService projectService = ServiceFactory.getInstance()
	.getProjectService();
	private JalmeVelDao caseDao=new JalmeVelDao();
	public ActionForward loadProject(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		JSONObject json= new JSONObject();
		UserSummary summary = getUserSummary(request);
		// The user named "admin" is sent with manager 0, and every other user is sent with their
		// own manager value; loadAllProject decides what that filter means.
		params.put("manager", summary.getUserName().equals("admin") ? 0 : summary.getManager());
		json = projectService.loadAllProject(params);
		this.writeResponse(response, json
				.toString());
		return null;
	}
	public ActionForward loadCustom_field(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json= new JSONObject();
		// The "id" parameter must be an integer, or parseInt throws before any query runs. The
		// reply has the form {"AtriList":[{"seq":..,"Aname":..},...]}.
		json.put("AtriList", caseDao.loadCustom_field(Integer.parseInt(request.getParameter("id"))));
		this.writeResponse(response, json
				.toString());
		return null;
	}
	public ActionForward createXls(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		// This is the real filesystem path of the web application root, used below as the base for
		// the temporary export file.
		String path = request.getSession().getServletContext().getRealPath("");//路径
		JSONObject json= new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", request.getParameter("projectId"));
		// The decoded array holds attribute objects. Each needs "Aname" (as loadCustom_field sends it) for its header cell, and
		// the DAO reads its "seq" to pick the column.
		JSONArray atrArr=JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("str")));//自定义属性名
		param.put("AttriList", atrArr);//数据
		// Both queries get the same param, so the two sheets share one attribute column order.
		JSONArray arr=caseDao.loadCustom_fieldData(param);
		JSONArray EndArr=caseDao.loadCustom_fieldendData(param);
		// 创建一个EXCEL文件
		HSSFWorkbook workbook = new HSSFWorkbook();
		// 表示一个sheet
		HSSFSheet shReqData = null;
		// 表示excel中的一行
		HSSFRow hrow = null;
		// 表示一个EXCEL中的一个单元格
		HSSFCell hcell = null;
		shReqData = workbook.createSheet("执行中用例");
		hrow = shReqData.createRow(0);
		for(int i=0;i<atrArr.size();i++){
			hcell = hrow.createCell(i);
			JSONObject obj=(JSONObject) atrArr.get(i);
			hcell.setCellValue(obj.get("Aname").toString());
		}
		// The four fixed headers follow the attribute headers; with 3 attributes they land in
		// columns 3, 4, 5 and 6.
		hcell = hrow.createCell(atrArr.size());
		hcell.setCellValue("用例名");
		hcell = hrow.createCell(atrArr.size()+1);
		hcell.setCellValue("轮次名");
		hcell = hrow.createCell(atrArr.size()+2);
		hcell.setCellValue("执行结果");
		hcell = hrow.createCell(atrArr.size()+3);
		hcell.setCellValue("执行时间");
		// Row 0 is the header, so data rows start at 1. Column is reset after each row, so every
		// row starts at column 0.
		int index=1;
		int column=0;
		for(int x=0;x<arr.size();x++){
			JSONObject objarr= (JSONObject) arr.get(x);
			hrow = shReqData.createRow(index++);
			for(int i=0;i<atrArr.size();i++){
				hcell = hrow.createCell(column++);
				// The DAO stores attribute values under the keys "1" to "n" in atrArr order, so
				// key i+1 belongs to header column i.
				hcell.setCellValue(objarr.getString(i+1+"").toString());
			}
			hcell = hrow.createCell(column++);
			hcell.setCellValue(objarr.get("caseName").toString());
			hcell = hrow.createCell(column++);
			hcell.setCellValue(objarr.get("cycleName").toString());
			hcell = hrow.createCell(column++);
			hcell.setCellValue(objarr.get("runstate").toString());
			hcell = hrow.createCell(column++);
			hcell.setCellValue(objarr.get("runtime").toString());
			column=0;
		}
		// The second sheet repeats the same header and row layout, filled from the log query
		// result.
		shReqData = workbook.createSheet("结束用例");
		hrow = shReqData.createRow(0);
		for(int i=0;i<atrArr.size();i++){
			hcell = hrow.createCell(i);
			JSONObject obj=(JSONObject) atrArr.get(i);
			hcell.setCellValue(obj.get("Aname").toString());
		}
		hcell = hrow.createCell(atrArr.size());
		hcell.setCellValue("用例名");
		hcell = hrow.createCell(atrArr.size()+1);
		hcell.setCellValue("轮次名");
		hcell = hrow.createCell(atrArr.size()+2);
		hcell.setCellValue("执行结果");
		hcell = hrow.createCell(atrArr.size()+3);
		hcell.setCellValue("执行时间");
		int indexe=1;
		int columne=0;
		for(int z=0;z<EndArr.size();z++){
			JSONObject objarr= (JSONObject) EndArr.get(z);
			hrow = shReqData.createRow(indexe++);
			for(int i=0;i<atrArr.size();i++){
				hcell = hrow.createCell(columne++);
				hcell.setCellValue(objarr.getString(i+1+""));
			}
			hcell = hrow.createCell(columne++);
			hcell.setCellValue(objarr.get("caseName").toString());
			hcell = hrow.createCell(columne++);
			hcell.setCellValue(objarr.get("cycleName").toString());
			hcell = hrow.createCell(columne++);
			hcell.setCellValue(objarr.get("runstate").toString());
			hcell = hrow.createCell(columne++);
			hcell.setCellValue(objarr.get("runtime").toString());
			columne=0;
		}
		// The workbook is written to file/runCase under the web root, and mkdirs creates the
		// folder on first use.
		path=path.concat("/").concat("file").concat("/").concat("runCase");
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(path.concat("/").concat("用例运行结果.xls"));
		workbook.write(fos);
		fos.flush();
		fos.close();
		File file = new File(path.concat("/").concat("用例运行结果.xls"));
		InputStream is = null;
		ServletOutputStream out = null;

		if (file.exists()) {
			// downResponse is called before the output stream is taken, so it runs ahead of the
			// body bytes.
			downResponse(response, "用例运行结果.xls");
			byte[] byteArray = (byte[]) null;
			is = new FileInputStream(file);
			int lenth = is.available();
			byteArray =new byte[lenth];
			is.read(byteArray);
			out = response.getOutputStream();
			out.write(byteArray);
			out.flush();
			out.close();
			is.close();
			// The file exists only to be copied into the response, so it is removed once sent.
			file.delete();
		}
		return null;
	}
}
