/*
 * Struts actions for attendance records: signing in and out, loading a month's calendar, entering
 * records for several users at once, reading a user's status for a date, setting the attendance
 * switch, and exporting a month's table as an Excel file. Most actions fill an AttendanceCheckForm
 * from request parameters and the session user, call AttendanceCheckService, and write a small
 * JSON object back. Each returns null, so no forward follows. LoadDate and outAttendance work out
 * the month's day count with the same leap-year rule, and both ask getWeekq for the list used as
 * column labels.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.FileMake;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dm.bean.AttendanceCheckForm;
import com.lormeria.cbod.flex.service.inter.AttendanceCheckService;
import com.lormeria.cbod.flex.variable.TcWorkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AttendanceCheckAction extends BaseAction {
	private AttendanceCheckService adCheckService = ServiceFactory.getInstance().getAttendanceCheckService();
	/**
	 * <p>
	 * Description:执行有用户进行签到的操作
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param rusponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward  Signin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse rusponse)
			throws Exception {
		AttendanceCheckForm af=new AttendanceCheckForm();
		af.setQiandao(request.getParameter("qindaoshi"));
		af.setRiqi(request.getParameter("yue"));
		// addQianDao takes a user array, so the session user's id is wrapped as a one-element
		// array. That way it shares the same service path that buQianOperation type 1 uses for
		// many users.
		String [] uid=new String[1];
		uid[0]=this.getUserSummary(request).getUserID().toString();
		af.setUsers(uid);
		boolean b=adCheckService.addQianDao(af);
		JSONObject jb=new JSONObject();
		jb.put("ret", b);
		writeResponse(rusponse, jb.toString());
		return null;
	}
	
	/**
	 * <p>
	 * Description:签退功能
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param rusponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward  Signout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse rusponse)
			throws Exception {
		AttendanceCheckForm af=new AttendanceCheckForm();
		String [] uid=new String[1];
		uid[0]=this.getUserSummary(request).getUserID().toString();
		af.setUsers(uid);
		af.setQiantui(request.getParameter("signoutdata"));
		af.setRiqi(request.getParameter("yue"));
		// Same form shape as Signin, but with qiantui filled instead of qiandao. The same Signout
		// service call also serves buQianOperation type 2.
		boolean b=adCheckService.Signout(af);
		JSONObject jb=new JSONObject();
		jb.put("ret", b);
		writeResponse(rusponse, jb.toString());
		return null;
	}
	
	/**
	 * <p>
	 * Description:加载每月天数
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param rusponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward  LoadDate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse rusponse)
			throws Exception {
		
		AttendanceCheckForm af=new AttendanceCheckForm();
		String nian=request.getParameter("nian");
		// month must parse as an integer, or NumberFormatException escapes the action; nian is
		// parsed only when month is 2.
		int month=Integer.parseInt(request.getParameter("month"));
		
		// month is not zero-padded, so month 4 yields a start of nian-4-01 and an end of
		// nian-4-30.
		String montstat=nian+"-"+month+"-"+"01";
		String monthend="";
		int day=0;
		// A month outside 1 to 12 matches no branch, which leaves monthend empty and day at 0.
		if(month==1||month==3||month==5||month==7||month==8||month==10||month==12)
		{
			monthend=nian+"-"+month+"-"+"31";
			day=31;
		}
		if(month==4||month==6||month==9||month==11)
		{
			monthend=nian+"-"+month+"-"+"30";
			day=30;
		}
		if(month==2)
		{
			// The checks run most specific first: divisible by 400 gives 29, else divisible by 100
			// gives 28, else divisible by 4 gives 29, otherwise 28. So a year ending in 00 that is
			// not a multiple of 400 gets 28.
			if(Integer.parseInt(nian)%400==0 )
			{
				monthend=nian+"-"+month+"-"+"29";
				day=29;
			}
			else if (Integer.parseInt(nian)%100==0)
			{
				monthend=nian+"-"+month+"-"+"28";
				day=28;
			}
			else if (Integer.parseInt(nian)%4==0)
			{
				monthend=nian+"-"+month+"-"+"29";
				day=29;
			}
			else
			{
				monthend=nian+"-"+month+"-"+"28";
				day=28;
			}
		}
		af.setMonthstat(montstat);
		af.setMonthend(monthend);
		af.setYear(nian);
		af.setDay(day);
		af.setMonth(month);
		
	
		 
		
		// af is fully set before it is handed to both getWeekq and LoadDate.
		List<String> list=adCheckService.getWeekq(af);
		
		
		  
		// FengZhuang wraps the LoadDate result into a JSONObject, and the getWeekq list is added
		// under wek before the reply is written.
		JSONObject jsay=adCheckService.FengZhuang(adCheckService.LoadDate(af));
		jsay.put("wek", list);
		writeResponse(rusponse, jsay.toString());
		return null;
	}


	/**
	 * <p>
	 * Description:导出签到表
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward outAttendance(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		AttendanceCheckForm af=new AttendanceCheckForm();
		// Only year, day and month are set here, with no start or end strings as in LoadDate; day
		// follows the same month and leap-year rule.
		int month=Integer.parseInt(request.getParameter("month"));
		String yera = request.getParameter("year");
		int day=0;
		if(month==1||month==3||month==5||month==7||month==8||month==10||month==12)
		{
			day=31;
		}
		if(month==4||month==6||month==9||month==11)
		{
			day=30;
		}
		if(month==2)
		{
			if(Integer.parseInt(yera)%400==0 )
			{
				day=29;
			}
			else if (Integer.parseInt(yera)%100==0)
			{
				day=28;
			}
			else if (Integer.parseInt(yera)%4==0)
			{
				day=29;
			}
			else
			{
				day=28;
			}
		}
		 
		af.setYear(yera);
		af.setDay(day);
		af.setMonth(month);
		
	
		List<String> list =new ArrayList<String>();
		 
		
		 
			list=adCheckService.getWeekq(af);
		
		
		
		// The table body comes from the client, each part converted through Ixvavex.getUTFString
		// before parsing. head is an array of objects with a head string, and detail is an array
		// of objects keyed "0" up to head's size minus one.
		JSONArray detailArray  = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")));
		JSONArray headArray =JSONArray.fromObject(Ixvavex.getUTFString( request.getParameter("head")));
		String headdate=Ixvavex.getUTFString(request.getParameter("headdata"));
		String spa=Ixvavex.getUTFString(request.getParameter("spa"));
		String heji=Ixvavex.getUTFString(request.getParameter("heji"));
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet shReqData = workbook.createSheet();
		// Columns from index 2 onward get width 1500 in POI's units of 1/256 of a character;
		// columns 0 and 1 keep the default width.
		for (int k = 0; k < headArray.size(); k++) {
			if(k>1)
			shReqData.setColumnWidth(k, 1500);
		}
		HSSFRow rTitleRow = null;
		HSSFCell cTitleCell = null;
		HSSFRichTextString hrts =null;
		rTitleRow = shReqData.createRow(0);
		cTitleCell = rTitleRow.createCell(13);
		hrts =new HSSFRichTextString(headdate);
		cTitleCell.setCellValue(hrts);
		int rowCount=3;
		int colindex=0;
		int cool=0;
		 
		rTitleRow = shReqData.createRow(1);
		// Row 0 holds only the headdata text, in column 13. Row 1 has two blank cells and then one
		// cell per getWeekq entry, so the entries start at column 2, the first narrowed column.
		int leg=list.size()+2;
		int itom=0;
		for (int i = 0; i < leg; i++) {
			cTitleCell = rTitleRow.createCell(cool++);
			if(i<=1){
				hrts=new HSSFRichTextString("");
				cTitleCell.setCellValue(hrts);
			}
			else
			{
				
				hrts=new HSSFRichTextString(list.get(itom));
				itom++;
				cTitleCell.setCellValue(hrts);
			}
		}
		
		
			 
		 colindex=0;
		// Row 2 takes each head object's head string in order, and colindex ends equal to the head
		// count.
		rTitleRow = shReqData.createRow(2);
		for (Iterator iterator = headArray.iterator(); iterator.hasNext();) {
			Object object = (Object) iterator.next();
			JSONObject headObj = JSONObject.fromObject(object);
			cTitleCell = rTitleRow.createCell(colindex++);
			hrts =new HSSFRichTextString(headObj.getString("head"));
			cTitleCell.setCellValue(hrts);
		}
		 rowCount=3;
		for (Iterator iterator = detailArray.iterator(); iterator.hasNext();) {
			Object object = (Object) iterator.next();
			JSONObject detailObj = JSONObject.fromObject(object);
			rTitleRow = shReqData.createRow(rowCount++);
			colindex = 0;
			for (int i = 0; i <  headArray.size(); i++) {
				cTitleCell = rTitleRow.createCell(colindex++);
				// Cells are fetched by the column index as a string key, so each detail object
				// needs every key from "0" to the head count minus one; a missing key makes
				// getString throw.
				hrts =new HSSFRichTextString(detailObj.getString(String.valueOf(i)));
				cTitleCell.setCellValue(hrts);
			}
		}
		// The closing row comes after the last detail row, with spa in column 0 and heji in column
		// totlcol-1. colindex equals the head count whether or not detail had rows, so 33 head
		// entries put heji in column 32.
		rTitleRow=shReqData.createRow(rowCount);
		cTitleCell =rTitleRow.createCell(0) ;
		hrts=new HSSFRichTextString(spa);
		cTitleCell.setCellValue(hrts);
		int totlcol=colindex;
		cTitleCell= rTitleRow.createCell(totlcol-1);
		hrts =new HSSFRichTextString(heji);
		cTitleCell.setCellValue(hrts);
		
		
		FileOutputStream fos = null;
		InputStream is = null;
		ServletOutputStream out = null;
		File f = null;
		String fileName = null;
		// Real filesystem path of the web application root. The workbook is written under
		// file/tmpFile there, named from StringUtil.getTime(), and then streamed back.
		String path = request.getSession().getServletContext().getRealPath("");
		try {
			// 然后在相对应的文件夹下创建文件,如果文件夹不存在,就创建相应的文件夹
			FileMake.makeDir(path, "file");
			FileMake.makeDir(path, "file/tmpFile");
			fileName = StringUtil.getTime().toString();
			path = path.concat("/").concat("file/tmpFile");
			path += "/" + fileName + ".xls";
			fos = new FileOutputStream(path);
			workbook.write(fos); // 写入文件
			fos.flush();
			// 把刚生成在硬盘上的刚生成的文件输出到客户端
			f = new File(path);
			// Headers are set through downResponse and the bytes copied to the response only when
			// the written file exists.
			if (f.exists()) {
				downResponse(response, fileName);
				byte[] byteArray = null;
				is = new FileInputStream(f); // 文件的读取
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);
				out = response.getOutputStream();
				// 写数据
				out.write(byteArray);
				out.flush();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				fos.close();
			if (is != null)
				is.close();
			if (out != null)
				out.close();
			// fileName is set only after path has been extended to the .xls file, so this guard
			// keeps the delete away from the bare web root path. If delete fails, the file is
			// queued for removal when the JVM exits.
			if (fileName != null) {
				f = new File(path);
				System.gc();
				if (f.exists())
					if (!f.delete()) {
						f.deleteOnExit();
			
					}
					
			}

		}
		return null;
	}
	/**
	 * <p>
	 * Description:查询用户在指定日期的签到状态及考勤开关
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward isSign(ActionMapping mapping,ActionForm form
			,HttpServletRequest request,HttpServletResponse response)
	throws Exception{
		AttendanceCheckForm af=new AttendanceCheckForm();
		JSONObject jo=new JSONObject();
		
		//2010-6-20格式
		String data=request.getParameter("data");
	
		// The reply pairs isSignDao's answer for this user and date, under bool, with the static
		// TcWorkConfig.attendanceEnabled flag, under end.
		int id=this.getUserSummary(request).getUserID();
		
		af.setUid(id);
		af.setRiqi(data);
		
		
		boolean bool=adCheckService.isSignDao(af);
		boolean attend=TcWorkConfig.attendanceEnabled;
		jo.put("end", attend);
		jo.put("bool", bool);
		writeResponse(response, jo.toString());
		return null;
	}
	
	/**
	 * <p>
	 * Description:执行补签操作
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward buQianOperation(ActionMapping mapping,ActionForm form
			,HttpServletRequest request,HttpServletResponse rusponse)
	throws Exception{
		JSONObject jso=new JSONObject();
		AttendanceCheckForm af=new AttendanceCheckForm();
		//接收参数：用户（以;分隔），补签类型，日期（格式：2010-6-20）
		String user=request.getParameter("user");
		String type=request.getParameter("type");
		String date=request.getParameter("date");
		String signin=request.getParameter("signin");
		System.err.println(signin);
		String signout=request.getParameter("signout");
		// user is split on ';', so "3;7" targets users 3 and 7; a missing user parameter makes
		// split throw NullPointerException.
		af.setUsers(user.split(";"));
		af.setRiqi(date);
		af.setQiandao(signin);
		af.setQiantui(signout);
		System.err.println(type);
		System.err.println(user);
		boolean bool=false;
		// type 1 calls addQianDao, 2 calls Signout and 3 calls buQianYiQiDao. Any other number
		// leaves bool false, and a non-numeric type throws NumberFormatException.
		switch (Integer.parseInt(type)) {
		case 1:  bool=adCheckService.addQianDao(af);break;
		case 2:bool=adCheckService.Signout(af);break;
		case 3:bool=adCheckService.buQianYiQiDao(af);break;
		}
		jso.put("bool", bool);
		writeResponse(rusponse, jso.toString());
		return null;
	}
	
	/**
	 * <p>
	 * Description:设置考勤开关状态
	 * </p>
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param rusponse
	 * @return
	 * @throws Exception
	 */
	public ActionForward endbState(ActionMapping mapping,ActionForm form
			,HttpServletRequest request,HttpServletResponse rusponse)
	throws Exception {
		JSONObject jso=new JSONObject();
		// state is passed to endbStateSet. The reply returns its boolean as end and echoes state
		// as count.
		int state=Integer.parseInt(request.getParameter("state"));
		boolean bool=adCheckService.endbStateSet(state);
		jso.put("end", bool);
		jso.put("count", state);
		writeResponse(rusponse, jso.toString());
		return null;
	}
}
