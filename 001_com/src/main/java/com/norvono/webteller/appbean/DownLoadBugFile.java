/*
 * Looks up a BugFileTable row by id through a Hibernate session and either streams the file it
 * points to into the HTTP response or reports whether that file is on disk. Both methods open the
 * session from HibernateSessionFactory and close it in finally, so each call stands alone. The
 * download builds its path from the web root plus /file/handfile/ and the row's folder value. The
 * existence check instead prefixes a directory given by the caller.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 通过数据库中附件的ID，从硬盘上找到文件，然后将该文件流写到输出流中
 *
 */
public class DownLoadBugFile {

	private Logger logger     = Logger.getLogger(DownLoadBugFile.class);
	private static final String CONTENT_TYPE = "application/octet-stream;charset=UTF-8";
	private static final Exception exception = null;

	/**
	 *  通过数据库中的ID将对应的文件下载到客户端
	 * @param resp HttpServletResponse 输出流
	 * @param id  文件在数据库中的ID
	 * @throws IOException
	 */
	public void downloadfile(HttpServletResponse resp,HttpServletRequest req,Integer id) throws IOException{
		String Hql = "from BugFileTable bft where bft.id=?";
		Session session = null;
		OutputStream outs = null;
		BugFileTable bft = null;
		String filename = null;
		FileInputStream finput = null;
		// The content type is set before the lookup, so it is already on the response even when no
		// row matches.
		resp.setContentType(CONTENT_TYPE);
		try{
			session = HibernateSessionFactory.getSession();
			Query bugq = session.createQuery(Hql);
			// A null id fails here inside the try and reaches the caller as the generic
			// IOException below.
			bugq.setInteger(0, id.intValue());
			List list = bugq.list();
			// When no row matches, nothing is written and the method returns normally.
			if(list.size()>0){
				bft = new BugFileTable();
				bft = (BugFileTable)list.get(0);
				// With web root "/app" and folder "a/b.txt", the path becomes
				// "/app//file/handfile/a/b.txt".
				File file = new File(req.getRealPath("/") + "/file/handfile/"+bft.getFolder());
				if(!file.exists()){
					throw new IOException("down bug file not exist");
				}
				outs = resp.getOutputStream();
				// URL-encoding lets a non-ASCII stored name travel in the header; URLEncoder turns
				// a space into "+".
				filename = URLEncoder.encode(bft.getFilename(),"UTF-8");
				resp.setHeader("Content-Disposition", "attachment;filename=" + filename);
				finput = new FileInputStream(file);
				// The whole file is held in one byte array sized from available() and written with
				// a single call.
				byte[] bbug = new byte[finput.available()];
				finput.read(bbug,0,bbug.length);
				outs.write(bbug);
				outs.flush();
			}
		}catch(Exception ex){
			// Every failure, including the missing-file case above, reaches the caller as this
			// same message.
			logger.error("down bug image error");
			throw new IOException("down bug image error");
		}finally{
			// Streams are closed first, then the session is closed whether or not an exception
			// occurred.
			if(outs!=null) outs.close();
			if(finput!=null) finput.close();
			HibernateSessionFactory.closeSession();
		}
	}

	/**
	 *  检查该ID对应的文件在硬盘上是否存在
	 * @param id 数据库中该记录的ID
	 * @param path 文件所在目录
	 * @return 文件存在时返回true
	 */
	public boolean isBugFileExist(int id,String path){
		boolean isExist = false;
		String Hql = "from BugFileTable bft where bft.id=?";
		Session session = null;
		BugFileTable bft = null;
		try{
			session = HibernateSessionFactory.getSession();
			Query bugq = session.createQuery(Hql);
			bugq.setInteger(0, id);
			List list = bugq.list();
			if(list.size()>0){
				bft = new BugFileTable();
				bft = (BugFileTable)list.get(0);
				// The prefix is joined with no separator, so the caller must end path with one:
				// "/data/" plus "x.doc" gives "/data/x.doc".
				String pathFile = path + bft.getFolder();
				File file = new File(pathFile);
				if(file.exists()){
					isExist = true;
				}
			}
		}catch(Exception ex){
			// A lookup error is logged and false is returned, so it looks the same to the caller
			// as a missing file.
			logger.error("check image error");
		}finally{
			HibernateSessionFactory.closeSession();
		}
		return isExist;
	}

}
