/*
 * Streams generated or stored files to the browser as attachments, and deletes the two generated
 * kinds after sending. doBugFileService asks OutExcelData for a spreadsheet built from the
 * session's UserContext and serves it from the directory in the "sysrealpath" property.
 * doSceneFileService serves a named file from the web app's tempFiles folder.
 * doDetaiBugFileService looks up a BugFileTable row by id through Hibernate and serves the stored
 * attachment without deleting it. Each method reads the file into one array, writes it to the
 * response output stream and closes its streams in a finally block.
 */
package com.lormeria.cbod.servlet;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.SystemDefault;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.webteller.appbean.DownLoadBugFile;
import com.norvono.webteller.appbean.OutExcelData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class OutDataService {
	private int pagesize = 30;
	/**
	 * Folder, resolved through the servlet context's real path, from which scene files are served
	 * and then removed.
	 */
	public static final String TEMPFILES="tempFiles";
	private Logger logger = Logger.getLogger(DownLoadBugFile.class);

	/**
	 * 下载bug的生成文件
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doBugFileService(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		HttpSession session=req.getSession();
		String path=req.getContextPath(); 
		// Without a "uc" session attribute nothing is generated and the response is left empty.
		UserContext uc=(UserContext)session.getAttribute("uc");
		if (uc == null) {
			return ;
		}
		OutExcelData ou=new OutExcelData();
		// The export builder writes the spreadsheet and returns its base name; the ".xls" suffix
		// is added below.
		String filename=ou.outDateFormatExcel(uc,path);
		// An empty name means nothing was produced, so the method returns before touching the
		// response.
		if ("".equals(filename)) { return; }
		OutputStream out=null;
		FileInputStream in =null;
		resp.setContentType("application/octet-stream;charset=UTF-8");
		if (filename != null) {
			// Example: a returned name of "report" resolves to report.xls inside the sysrealpath
			// directory, and report.xls is also the download name in the header.
			File file = new File(SystemDefault.getProperty("sysrealpath"), filename+".xls");
			if(file.exists()){
				long i=0;
				resp.setHeader("Content-Disposition",
				"attachment;filename="+filename+".xls");  
				try {
					out = resp.getOutputStream();
					in = new FileInputStream(file);
					// The buffer is sized from available() and filled by one read call before
					// being written out.
					byte[] b=new byte[in.available()];
					in.read(b,0,b.length);
					out.write(b);
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						if(in!=null){
							in.close();
						}
						if(out!=null){
							out.close();
						}
						// The generated spreadsheet is deleted after sending, even when writing
						// failed, so it is delivered at most once.
						file.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 下载场景的生成文件
	 * @param req
	 * @param resp
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doSceneFileService(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {
		OutputStream out=null;
		FileInputStream in =null;
		File file=null;
		try {
			String generateFile = req.getParameter("generateFile");
			// only plain file names inside the temp folder may be served and deleted
			if(generateFile==null||generateFile.indexOf('/')>=0||generateFile.indexOf('\\')>=0
					||generateFile.indexOf("..")>=0){
				// This rejection is caught by the catch below and only printed, so an invalid name
				// gets an empty response and, with file still null, nothing is deleted.
				throw new IOException("invalid generate file name");
			}
			// Example: generateFile "a.doc" resolves to the real path of tempFiles plus "/a.doc",
			// and the same name is sent as the download file name.
			String realFilePath=req.getRealPath(TEMPFILES).concat("/").concat(generateFile);
			resp.setContentType("application/octet-stream;charset=UTF-8");  
			resp.setHeader("Content-Disposition",
			"attachment;filename="+generateFile);
			file=new File(realFilePath);
			in=new FileInputStream(file);
			byte[] byteArray = new byte[in.available()];
			in.read(byteArray,0,byteArray.length);
			out=resp.getOutputStream();
			out.write(byteArray);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null){
					in.close();
				}
				if(out!=null){
					out.close();
				}
				// file is non-null once the path has been built, so deletion is attempted even
				// when opening or writing failed.
				if(file!=null){
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 下载详细bug的的附件
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	public void doDetaiBugFileService(HttpServletRequest req,HttpServletResponse resp)throws IOException{
		// 获取ID的
		int id = Integer.parseInt(req.getParameter("bfid"));
		// bfid is parsed before the try, so a missing or non-numeric value throws
		// NumberFormatException to the caller rather than taking the IOException path; the id is
		// bound to positional parameter 0 below.
		String Hql = "from BugFileTable bft where bft.id=?";
		Session session = null;
		OutputStream outs=null;
		BugFileTable bft = null;
		String filename = null;
		FileInputStream finput = null;
		resp.setContentType("application/force-download;charset=UTF-8");
		try {
			session = HibernateSessionFactory.getSession();
			Query bugq = session.createQuery(Hql);
			bugq.setInteger(0, id);
			List list = bugq.list();
			// With no matching row nothing is written, and only the content type has been set.
			if(list.size()>0){
				bft = new BugFileTable();
				bft = (BugFileTable) list.get(0);
				// Stored attachments live under file/handfile of the web app root, at the path
				// held in the row's folder value, and are kept after download.
				File file=new File(req.getRealPath("/")+"/file/handfile/"+bft.getFolder());
				if(!file.exists()){
					throw new IOException("down bug file not exist");
				}
				outs=resp.getOutputStream();
				// The stored display name is URL-encoded as UTF-8 so that non-ASCII characters
				// survive in the Content-Disposition header.
				filename=URLEncoder.encode(bft.getFilename(),"UTF-8");
				resp.setHeader("Content-Disposition",
				"attachment;filename="+filename);
				finput=new FileInputStream(file);
				byte[] bbug=new byte[finput.available()];
				finput.read(bbug, 0, bbug.length);
				outs.write(bbug);
				outs.flush();
			}
		} catch (IOException ex) {
			// Any IOException, including the missing-file case, is logged and replaced by a
			// generic IOException, so the caller gets no original cause.
			logger.error("down bug image error");
			throw new IOException("down bug image error");
		}finally{
			if(outs!=null){
				outs.close();
			}
			if(finput!=null){
				finput.close();
			}
			// The Hibernate session is released on every path, after the streams are closed.
			HibernateSessionFactory.closeSession();
		}
	}
}
