/*
 * Saves files from a multipart bug-report form under file/handfile in the web root and records
 * each one in BugFileTable. upload runs a validation pass over all parsed items and, only if every
 * file passes, a second pass. That pass writes the files, inserts the rows and appends the new ids
 * to the user-context fields bug_text_table_additional_information and bugfiletableId. getBugId,
 * delUploadFile and getFormatDate are static helpers over the same session factory.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class UploadBugFile {
	/**
	 * Synchronized on the instance. Returns the name of the last plain form field met in the save
	 * pass if there is one; otherwise it returns the validation message, which is empty when all
	 * files passed.
	 */
	public synchronized String upload(HttpServletRequest request,
			HttpServletResponse response, UserContext uc,String currentPage) {
		boolean flagupload = true;
		StringBuffer message = new StringBuffer();
		StringBuffer messageok = new StringBuffer();
		String date=getFormatDate(new Date());
		DiskFileUpload fu = new DiskFileUpload();

		// 要上传文件的大小进行限制，不能超过5M
		fu.setSizeMax(5 * 1024 * 1024);
		fu.setSizeThreshold(4096); // 最大缓冲大小
		// 更改临时文件夹
		fu.setRepositoryPath(System.getProperty("java.io.tmpdir"));
		// 上传的文件的集合
		List fileItems = null;
		try {
			fileItems = fu.parseRequest(request); // 解析上传的文件
		} catch (FileUploadException e1) {
			message.append("您上传的文件过大!"); //如果上传的文件超过限制大小,解析失败
			return message.toString();
		}
		// 存储是否选择了文件的迭代器
		Iterator iter = fileItems.iterator();
		// 要保存文件的迭代器
		Iterator saveiter = fileItems.iterator();

		// 正则表达式，匹配文件的名字之类的
		String regExp = ".+\\\\(.+)$";
		// 上传文件的格式的约定 //强制格式
		String[] okType = { ".gif", ".jpg", ".jpeg", ".bmp", ".png",".doc",".xls",".pdf",".txt",".rar",".zip" };
		// 判断上传的文件是否合理的。如果不合理就不让上传了。
		Pattern p = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
		// 保存文件时用来提取文件名
		Pattern p1 = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);

		// 判断合理性的遍历
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			// 普通表单域跳过
			if (item.isFormField()) {
				continue;
			}
			String name = item.getName();
			
			// The substring keeps the backslash, so a base name of 30 characters counts as 31 and
			// is rejected.
			int aa = name.lastIndexOf("\\");
			
			if (aa >= 0){
				String fileName = name.substring(aa, name.length());
				if (fileName.length() > 30) {
					message.append("文件名长度过长！");
					flagupload = false;
					break;
				}
			}
			
			long size = item.getSize();
			// Checks each file against the same 5242880-byte cap, so a file of exactly that size
			// is refused.
			if (size >= fu.getSizeMax()) {
				message.append("上传的文件过大!");
				flagupload = false;
				break; // 如果一个大于了就不让上传了。
			}
			// size为0表示不上传，或者没有选择上传项，或者没有选择文件
			if ((name == null || name.equals("")) && size == 0) {
				continue;
			} else {
				// 如果上传如果是关联了本地文件的这个情况
				Matcher m = p.matcher(name);

				// indexOf returns 0 for a leading dot and -1 when there is no dot, and both are
				// rejected.
				if(name.indexOf(".") <= 0){//没有扩展名就退出了
					message.append("上传文件格式限制为: gif、jpg、jpeg、bmp、png、doc、xls、pdf、txt!"); 
					flagupload = false;
				break;
				}
				
				// tmpformat是文件的扩展名
				String tmpformat = name.substring(name.lastIndexOf("."),name.length());

				// The extension runs from the last dot, e.g. report.v2.PDF gives .PDF, which
				// equalsIgnoreCase accepts; a name without a backslash skips this type check
				// because find fails.
				boolean result = m.find(); // 在name进行正则匹配。
				if (result) {
					int temp = 0;
					for (temp = 0; temp < okType.length; temp++) {
						if (tmpformat.equalsIgnoreCase(okType[temp])) {
							flagupload = true;
							break;// 如文件类型符合,则可以上传
						}
					}
					// The loop only ends with temp equal to okType.length when no extension
					// matched.
					if (temp == okType.length) {
						message.append("上传文件格式限制为: gif、jpg、jpeg、bmp、png、doc、xls、pdf、txt!"); //上传类型不匹配
						flagupload = false;
						break;
					}
				}
			}
		}

		/*
		 * 单击提交按钮 是否选择了上传项目
		 */
		String fieldName = null;
		// The breaks above stop validation at the first bad file, so when flagupload is false no
		// file is saved.
		if (flagupload) {
			while (saveiter.hasNext()) {
				FileItem item1 = (FileItem) saveiter.next();
				String fileName = null;
				if (item1.isFormField()) {
					fieldName = item1.getFieldName();

				}
				if (!item1.isFormField()) { // 判断是否是选择项
					String name1 = item1.getName();
					Matcher mfile = p1.matcher(name1);
					if (mfile.find()) { // 判断是否是上传文件（即已选择文件）
						Date d = new Date();
						String baseName = mfile.group(1);
						// Also strips any forward-slash path part, so only the base name follows
						// the millisecond prefix: 1000 ms and a.txt give 1000_a.txt.
						baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
						fileName = d.getTime() + "_" + baseName; // 最终保存的名字：当前时间毫秒数加原始文件名
						
						try {
							String path = request.getRealPath("/")+ "/file/handfile";
							File tmpfile = new File(path);
							
							//判断是否存在文件夹或文件路径。
							if (!tmpfile.exists()){
								//建立多层目录
								tmpfile.mkdirs();
							}
							
							item1.write(new File(path + "/" + fileName)); 
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						//把上传文件名、文件大小、文件类型、文件路径插入到BugFileTable。
															
						Session session = HibernateSessionFactory.getSession();
						Transaction tr = session.beginTransaction();
						BugFileTable bugfile = new BugFileTable();
						bugfile.setBugId(0);
						bugfile.setTitle("bug");
						bugfile.setDateAdded(date);
						bugfile.setDescription("");
						bugfile.setDiskfile("");
						bugfile.setFilename(mfile.group(1)); //得到上传时的文件名(原始文件名)
						bugfile.setFilesize((int) item1.getSize()); //得到上传时的文件大小
						bugfile.setFileType(item1.getContentType()); //得到上传时的文件类型
						bugfile.setFolder(fileName); //最终保存的名字
						session.save(bugfile);
						tr.commit();
						
						messageok.append(item1.getName()).append(":").append(bugfile.getId()).append(";");			
						
						session.close();
						//存储附件ID，上传多个文件的话，附件ID用“；”分隔
						uc.getField("bug_text_table_additional_information").setValue(messageok.append((uc.getField("bug_text_table_additional_information").getValue())).toString());

						// Ids are joined with semicolons: an empty field becomes 7, and a second
						// file then makes it 7;8.
						if(uc.getField("bugfiletableId").getValue()==null || "".equals(uc.getField("bugfiletableId").getValue())){
							uc.getField("bugfiletableId").setValue(bugfile.getId());
						}else{
							uc.getField("bugfiletableId").setValue((uc.getField("bugfiletableId").getValue())+";"+bugfile.getId());
						}
					}
				}
			}
		}

		if (fieldName != null){
			return fieldName;
		} else {
			return message.toString();
		}
	}
	
	//转化日期格式的方法getFormatDate，利用SimpleDateFormat指定日期时间格式
	public static String getFormatDate(Date date) {
 		SimpleDateFormat myFormatter;
		String dateformat;
		myFormatter = new SimpleDateFormat("yyyy-MM-dd");	//指定时间格式
		dateformat = myFormatter.format(date);
		return dateformat;
	}
	
	//得到Bug表的最大BugID加1
	public static int getBugId() {
		int bugId = 0;
		String sebugHql = "";
		Session session = null;
		try {
			session = HibernateSessionFactory.getSession();
			Query q = session.createQuery("select max(bug.id) from BugTable bug");
			List buglist = q.list();
			if(buglist.size()>0)
			{
				bugId=(Integer)buglist.get(0);
				bugId++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != session) {
				session.close();
			}
		}
		return bugId;
	}	
	
	//根据BUGID去删除上传文件。
	public static String delUploadFile(int bugid){
	    Session session = null;
	    Transaction tr = null;
	    try {
		      session = HibernateSessionFactory.getSession();
		      tr = session.beginTransaction();
		      
		      Query q = session.createQuery("delete BugFileTable bug where bug.bugId="+bugid);
		      q.executeUpdate();
		      tr.commit();
	    } catch (Exception sqle) {
		      if (tr != null) {
		        tr.rollback();
		      }
	    	sqle.printStackTrace();
	    	return "删除附件失败";
	    } finally {
	    	if (session != null) {
	    		session.close();
	    	}
	    }
	    return "删除附件成功";
	}
}
