/*
 * Takes a multipart upload of bug attachments and stores each file as a BugFileTable row through
 * Hibernate. upload parses the request with commons-fileupload, checks every file's size and
 * extension in a first pass, and saves files in a second pass only if all passed. Every saved row
 * shares one bug id from getBugId and today's date from getFormatDate. The growing message is
 * returned and also written into a UserContext field. delUploadFile removes all attachments of a
 * bug id.
 */
package com.hibernate.dao;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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

public class UploadBugFile{
	public UploadBugFile(){}
    
	/**
	 * Synchronized on the instance, so concurrent uploads through one object run one at a time.
	 * Encoding failures are only printed.
	 */
	public synchronized String upload(HttpServletRequest request,HttpServletResponse response,UserContext uc) {
		         try {
		             request.setCharacterEncoding("UTF-8");
		             response.setCharacterEncoding("UTF-8");
		             } catch (UnsupportedEncodingException e2) {
		              e2.printStackTrace();
		             }
		            boolean flagupload = true;
		            /** 存放错误信息和已上传的文件名 */
		            StringBuffer message = new StringBuffer();
		           
		            String date=getFormatDate(new Date());
		            /** 根据系统环境创建上传组件实例 */
		            DiskFileUpload fu = new DiskFileUpload();
		            /** 请求的最大长度为2MB */
		            fu.setSizeMax(2097152);
		            // Items up to 4096 bytes stay in memory, and larger ones spill to the
		            // repository path. A request over the 2 MB total makes parseRequest throw.
		            fu.setSizeThreshold(4096);
		            /** 上传的文件要放置的路径! */
		            fu.setRepositoryPath("c:\\Windows\\temp");
		            /** fileItems存放请求的所有信息 */
		               //DiskFileUpload.parseRequest(request),取得上传文件放到fileItems数据结构中   
		               List fileItems = null;   
		               // Any parse failure, including an oversized request, returns a fixed
		               // message before any item is examined.
		               try {   
		                fileItems = fu.parseRequest(request);   
		               } catch (FileUploadException e1) {   
		                message.append("\u60a8\u4e0a\u4f20\u7684\u6587\u4ef6\u8fc7\u5927!");   
		                return message.toString();   
		               }   
		            /** 得到所有上传的文件 */
		            Iterator iter = fileItems.iterator();
		            /** 再次得到所有上传文件,当然这里不能再次调用fu.paresRequest(request)方法 */
		               Iterator saveiter = fileItems.iterator();
		              
		               /** 正则表达式相关变量 */
		            String regExp = ".+\\\\(.+)$";
		            // Extensions are matched with endsWith, which is case sensitive, so "a.JPG"
		            // matches none of them.
		            String[] okType = new String[] { ".gif", ".jpg", ".jpeg",".bmp", ".png",".doc" ,".xls",".pdf"};
		            // The greedy first .+ makes group 1 the text after the last backslash.
		            // Example: "C:\docs\a.pdf" gives "a.pdf". A name with no backslash does not
		            // match, so it skips the type check here and is not saved in the second pass.
		            // p1 is an identical pattern used in the save pass.
		            Pattern p = Pattern.compile(regExp);
		            Pattern p1 = Pattern.compile(regExp);
		            
		            // Computed once before the loop, so every file in this request gets the same
		            // bug id.
		            int bugid = getBugId();
		               //使用迭代器遍历fileItems进行检查   
		               while (iter.hasNext()) {
		                FileItem item = (FileItem) iter.next();
		                /** 一个FileItem代表一个文件 */
		                String name ;
		                if (item.isFormField()) {
		                	item.getFieldName();
		                }
		                if (!item.isFormField()) {//如果不是普通表单字段
		                 name = item.getName();
		                 long size = item.getSize();
		                  // Checked per file. The break stops all checking, and the false flag
		                  // blocks every save.
		                  if (size >= fu.getSizeMax()) {
		                   message.append("\u4e0a\u4f20\u7684\u6587\u4ef6\u8fc7\u5927!");
		                   flagupload = false;
		                   break;
		                  }
		                  /** name为空且size等于0时说明没有选择文件 */
		                  if ((name == null || name.equals("")) && size == 0)
		                   continue;
		                  Matcher m = p.matcher(name);
		                  boolean result = m.find();
		                  if (result) {
		                   int temp = 0;
		                   for (temp = 0; temp < okType.length; temp++) {
		                    if (m.group(1).endsWith(okType[temp])) {
		                     flagupload = true;
		                     break;
		                    }
		                   }
		                   // temp reaches okType.length only when the loop ran to the end without
		                   // a break, meaning no extension matched.
		                   if (temp == okType.length) {
		                    message.append("\u6587\u4ef6\u7c7b\u578b\u4e0d\u5bf9!");
		                    flagupload = false;
		                    break;
		                   }
		                  }
		                 }
		               }
		               // saveiter is a second iterator over the same parsed list, because the
		               // request cannot be parsed again.
		               if(flagupload){
		                message.append("\u4e0a\u4f20\u7684\u6587\u4ef6\u4e3a:");
		                while (saveiter.hasNext()) {
		                 FileItem item = (FileItem) saveiter.next();
		                 String name ;
		                 if (item.isFormField()) {
		                 	item.getFieldName();
		                 }
		                 
		                 if (!item.isFormField()) {//如果不是普通表单字段
		                  name = item.getName();
		                  Matcher mfile = p1.matcher(name);
		                  if (mfile.find()) {
		                	byte[] bread = null;
		                    InputStream inStream =null;
		                    try {
		                    	 inStream = item.getInputStream();
		                    	// The buffer is sized from available() and filled by one read
		                    	// call. If an IOException occurs, bread stays null and the row is
		                    	// still saved with null content.
		                    	int bytes = inStream.available();
		                    	bread = new byte[bytes]; 
		                    	inStream.read(bread, 0, bytes);
		                     }catch (IOException e) {
		                      e.printStackTrace();
		                     }
		                    
		                    //保存附件到数据库
		         		    Session session = HibernateSessionFactory.getSession();
		         		    // Each file gets its own session and transaction, committed before the
		         		    // next file, so files saved earlier stay stored if a later save
		         		    // throws.
		         		    Transaction tr = session.beginTransaction();
		                    
		                    BugFileTable bugfile = new BugFileTable();
		                    bugfile.setBugId(bugid);
		                    bugfile.setContent(bread);
		                    bugfile.setTitle("bug");
		                    bugfile.setDateAdded(date);
		                    bugfile.setDescription("bug\u6587\u4ef6");
		                    bugfile.setDiskfile("bug\u6587\u4ef6");
		                    // Only the part after the last backslash is kept as the filename.
		                    // Folder holds the full client-supplied name.
		                    bugfile.setFilename(mfile.group(1));
		                    bugfile.setFilesize((int) item.getSize());
		                    bugfile.setFileType(item.getContentType());
		                    bugfile.setFolder(item.getName());
		                    session.save(bugfile);
		                    tr.commit();
		                    message.append(item.getName() + ";");
		                    session.close();
		                    
		                    // Overwritten after every save with the accumulated message, so the
		                    // last value lists every saved name.
		                    uc.getField("bug_text_table_additional_information").setValue(message.toString());
		                   }
		                 }
		                }
		               }
		            return message.toString();
		         }
	
    /**
     * A new formatter is made per call and gives a zero-padded year-month-day string.
     */
    public static String getFormatDate(Date date) {
    	SimpleDateFormat myFormatter;
    	myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateformat = myFormatter.format(date);
        return dateformat;
    }
    
    /**
     * Returns the largest bug id plus one, so a max of 41 gives 42. On an empty table, max yields
     * a single null row, unboxing it throws, and the catch returns 0. Any other failure also
     * returns 0.
     */
    public static int getBugId(){
        int bugId = 0;
        String sebugHql = "";
        Session session = null;
        Query q;
        List buglist;    
       
        try{          
            session = HibernateSessionFactory.getSession();
            q = session.createQuery("select max(bug.id) from BugTable bug");            
            buglist = q.list();  
            if(buglist.size()>0){
            	bugId = (Integer)buglist.get(0);
            	bugId = bugId + 1;
            }
        }catch(Exception e){
            e.printStackTrace();
            return bugId;            
        }
        finally
        {
            // Closing in finally runs for both the normal return and the catch's return.
            if(session!=null) {
                session.close();
            }
        }
        return  bugId;
}
    
    /**
     * Deletes every BugFileTable row with this bug id in one bulk HQL statement inside a
     * transaction. It returns one fixed message on success and another after a rollback.
     */
    public static  String delUploadFile(int bugid){
       
        Session session = null;
        Transaction tr = null;
        
        try{
        	session = HibernateSessionFactory.getSession();
            tr = session.beginTransaction();
            Query q = session.createQuery("delete BugFileTable bug where bug.bugId="+bugid);
            q.executeUpdate();               
            
            tr.commit();
        } catch (Exception sqle){   
             // tr is still null if getSession or beginTransaction threw, so rollback runs only
             // once a transaction exists.
             if(tr!=null)
                 tr.rollback();
            sqle.printStackTrace();
            return "\u5220\u9664\u9644\u4ef6\u5931\u8d25\uff01\uff01\uff01"; 
        }
        finally
        {
            if(session!=null)
                session.close();
        }
        return  "\u5220\u9664\u9644\u4ef6\u6210\u529f\uff01\uff01\uff01";
    }
}
