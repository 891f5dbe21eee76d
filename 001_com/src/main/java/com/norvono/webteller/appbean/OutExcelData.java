/*
 * Exports the bugs matching the user's current query to an Excel workbook with JExcelApi and sends
 * it to the browser. outFile calls outDateFormatExcel, which writes a file named by a generated id
 * under the sysrealpath directory; outFile then streams that file as an attachment and deletes it.
 * Each bug row carries status and severity text from pick lists, fields from the bug and its text
 * record, and its history remarks on that row and the rows below it. Rows are split across sheets
 * of pagesize bugs each.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.SystemDefault;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dbi.PickListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.RowsExceededException;

import org.hibernate.Session;

public class OutExcelData {
	/**
	 * Bugs per sheet: a new sheet starts whenever the bug index is a multiple of this, so 250 bugs
	 * give sheets of 100, 100 and 50.
	 */
	private int pagesize = 100;
	
	/**内容类型*/
    public static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";
    /**强制内容类型*/
    public static final String CONTENT_FORCE_TYPE = "application/force-download;charset=UTF-8";
    /**下载类型*/
    public static final String CONTENT_MSDOWNLOAD_TYPE = "application/x-msdownload;charset=UTF-8";

    
    /**
	 * 生成Excel文件并作为附件输出到响应流，输出后删除该文件
	 * @param uc
	 * @param path
	 */
	public void outFile(UserContext uc, String path) {
		// A null name means no bugs matched; the response then gets only its content type.
		String filename = outDateFormatExcel(uc, path);
		HttpServletResponse resp = uc.getHttpServletResponse();
		OutputStream out = null;
		FileInputStream in = null;
		resp.setContentType(CONTENT_TYPE);
		if(filename != null){
		  // The file is looked up in the same directory, and with the same ".xls" suffix, that
		  // outDateFormatExcel used when writing it.
		  File file = new File(SystemDefault.getProperty("sysrealpath"), filename + ".xls");
		  if (file.exists()) {// 判断文件是否存在
		    long i = 0L;
		    resp.setHeader("Content-Disposition","attachment;filename=" + filename + ".xls");
		    try {
			    out = resp.getOutputStream();
			    in = new FileInputStream(file);
				// The file is read into a buffer sized by available() and written to the response
				// in one call.
				byte[] b = new byte[in.available()];
				in.read(b, 0, b.length);
				out.write(b);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
		  	      	if (in != null) {
		  	      		in.close();
		  	      	}
		  	      	if (out != null){
		  	      		out.close();
		  	      	}
		  	      	// Deletion runs in finally, so the file is removed after a failed transfer as
		  	      	// well.
		  	      	file.delete();
				} catch (IOException e) {
					e.printStackTrace();
		 }
		}
		}
		}
	}
	
	
	/**
	 * 
	 * 标题名：Excel文件输出
	 * 功能描述： 将数据写入excel文件
	 *
	 */
	public String outDateFormatExcel(UserContext uc,String path){
		String filename = null;
		Bugmange bug = new Bugmange();
		// Returns null before creating any file when the query finds no bugs.
		List bugList = bug.queryBugByConditionCount(uc.getQuerybean());
		if(bugList == null || bugList.size()==0){
			return  filename;
         }
		WritableWorkbook book = null;
		HashMap<Short, PickListItem> bug_status_map = bug.returnHashMap("bug_table_status");
		HashMap<Short, PickListItem> bug_severity_map = bug.returnHashMap("bug_table_severity");
		Session session = null;
		// The generated id is both the file name and the return value; outFile appends ".xls".
		filename = UUIDHexGenerator.generate();
		String status_value =null;
		String severity_value = null ;
		
		try{
			session = HibernateSessionFactory.getSession();
			if(bugList != null && bugList.size() != 0){
				book = Workbook.createWorkbook(new File(SystemDefault.getProperty("sysrealpath"), filename+".xls"));// 建立excel文件
				WritableSheet sheet = null;
			    int num = 1;
				int bugSize = bugList.size();
				//行数
				int line = 0;
				for(int i =0;i<bugSize;i++){
					BugTable bt = (BugTable)bugList.get(i);
					BugTextTable bugtext = (BugTextTable)session.get(BugTextTable.class,bt.getBugTextId());
					// status_value and severity_value are not reset per bug, so a code missing
					// from its map keeps the previous bug's text (null for the first bug).
					if(bug_status_map != null && bug_status_map.containsKey(Short.valueOf(bt.getStatus()))){ // 表中总有占位项 0，按值查
						status_value = bug_status_map != null ? bug_status_map.get(Short.valueOf(bt.getStatus())).getDesc() : null;
					}
				    if(bug_severity_map != null && bug_severity_map.containsKey(Short.valueOf(bt.getSeverity()))){
				    	severity_value = bug_severity_map != null ? bug_severity_map.get(Short.valueOf(bt.getSeverity())).getDesc() : null;
				    }
				    //查询历史记录
					List<BugHistoryRemark> remarkList = this.getHistoryRemark(session, bt.getId(), String.valueOf(bt.getProjectId()));
					
					// Sheets are numbered from 1 in both title and index, and line restarts at 0
					// so each new sheet gets its own header row.
					if((i%pagesize)==0){
						 sheet = book.createSheet("第" + num + "页", num++);// sheet名称
						 line = 0;
					}
					// Both branches advance line, so a bug lands on row 1 after a header, or one
					// row past the previous bug's last row.
					if(line == 0){
						Label label1 = new Label(0,line, "状态");
						sheet.addCell(label1);
						Label label2 = new Label(1,line, "Bug名称");
						sheet.addCell(label2);
						Label label3 = new Label(2,line, "BugID");
						sheet.addCell(label3);
						Label label4 = new Label(3,line, "严重性");
						sheet.addCell(label4);
						Label label5 = new Label(4,line, "摘要");
						sheet.addCell(label5);
						Label label6 = new Label(5,line, "描述");
						sheet.addCell(label6);
						Label label7 = new Label(6,line, "创建时间");
						sheet.addCell(label7);
						Label label8 = new Label(7,line, "最后修改时间");
						sheet.addCell(label8);
						Label label9 = new Label(8,line, "提交者");
						sheet.addCell(label9);
						Label label10 = new Label(9,line, "确认者");
						sheet.addCell(label10);
						Label label11 = new Label(10,line, "修改者");
						sheet.addCell(label11);
						Label label12 = new Label(11,line, "验证者");
						sheet.addCell(label12);
						Label label13 = new Label(12,line, "操作人");
						sheet.addCell(label13);
						Label label14 = new Label(13,line, "修改时间");
						sheet.addCell(label14);
						Label label15 = new Label(14,line, "修改状态");
						sheet.addCell(label15);
						Label label16 = new Label(15,line, "备注");
						sheet.addCell(label16);
						line ++;
					}else{
						line++;
					}
					Label label1 = new Label(0,line, status_value);
					sheet.addCell(label1);
					Label label2 = new Label(1,line, bt.getAlias());
					sheet.addCell(label2);
					Label label3 = new Label(2,line, bt.getBugnewid()+"");
					sheet.addCell(label3);
					Label label4 = new Label(3,line, severity_value);
					sheet.addCell(label4);
					Label label5 = new Label(4,line, bt.getSummary());
					sheet.addCell(label5);
					// Without a text record the description cell stays empty.
					if(bugtext != null){
						Label label6 = new Label(5,line, StringUtil.checkIsNullReturnDefault(bugtext.getDescription()," "));
						sheet.addCell(label6);
					}
					Label label7 = new Label(6,line, formatDate(bt.getDateSubmitted()+""));
					sheet.addCell(label7);
					Label label8 = new Label(7,line, formatDate(bt.getLastUpdated()+""));
					sheet.addCell(label8);
					Label label9 = new Label(8,line, bt.getCreateName());
					sheet.addCell(label9);
					Label label10 = new Label(9,line, bt.getConfirmName());
					sheet.addCell(label10);
					Label label11 = new Label(10,line, bt.getFitName());
					sheet.addCell(label11);
					Label label12 = new Label(11,line, bt.getCompleteName());
					sheet.addCell(label12);
					// Each remark fills columns 12 to 15 on its own row, starting at the bug's row
					// and moving down.
					for(BugHistoryRemark remark :remarkList){
						if(remark != null){
							Label label13 = new Label(12,line, remark.getUsername());
							sheet.addCell(label13);
							Label label14 = new Label(13,line, remark.getDateModified());
							sheet.addCell(label14);
							Label label15 = new Label(14,line, remark.getNewStatus());
							sheet.addCell(label15);
							Label label16 = new Label(15,line, remark.getRemark());
							sheet.addCell(label16);
							line++;
						}
					}
					// Steps back from the row after the last remark so the next bug's increment
					// lands just below it: a bug on row 1 with 3 remarks uses rows 1 to 3, line
					// ends at 3, and the next bug goes to row 4. With no remarks the next bug
					// takes the next row.
					if(remarkList.size()>0){
						line --;
					}
				}
			}else{
				filename =  "";
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(RowsExceededException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Writing happens in finally, so rows added before an exception are still saved and
			// the name is still returned.
			if(book !=null){
				try {
					book.write();
					book.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(session != null){
				session.close();
			}
		}
		return filename;
	}
	
	 private List<BugHistoryRemark> getHistoryRemark(Session session, int bugId, String projectId){
	    	
	    	List<BugHistoryRemark> list = null;
	    	
	    	try {
				// Native SQL whose rows are mapped onto BugHistoryRemark entities.
				list = session.createSQLQuery("select * From Bug_History_Remark where bug_id =" +
						bugId + " and project_Id = '" + projectId + "' order by date_modified desc")
							 .addEntity(BugHistoryRemark.class)
							 .list();	
			} catch (Exception ex) {
				// On any error the trace is printed and null is returned.
				ex.printStackTrace();
			}
			
			return  list;
	    }
	
	
	
	private void putDateInSheet(){
		
	}
	
	public void Demo(){
		WritableWorkbook book = null;
		try{
			// Writes a fixed three-cell sample workbook, independent of the export path.
			book = Workbook.createWorkbook(new File("d:/bb.xls"));// 建立excel文件
			WritableSheet sheet = book.createSheet("第1页", 0);// sheet名称			
			Label label1 = new Label(0,0, "test1");
			sheet.addCell(label1);
			Label label2 = new Label(1,0, "test1");
			sheet.addCell(label2);
			Label label3 = new Label(2,0, "test1");
			sheet.addCell(label3);
			book.write();
			book.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(RowsExceededException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		OutExcelData o = new OutExcelData();
		String str = "2009-05-26 11:32:22.0";
		
		// Prints the sample with its last two characters removed, as formatDate does.
		System.out.println(str.substring(0,str.length()-2));
		o.Demo();
	}
	
	
	private static  String formatDate(String date){
		
		// Strips the last two characters, so "2009-05-26 11:32:22.0" becomes "2009-05-26
		// 11:32:22"; null, empty strings and strings of two characters or fewer give null.
		if(date != null && !date.equals("") && date.length()>2){	
			return  date.substring(0,date.length()-2);
		}
		
		return  null;
		
	}
}
