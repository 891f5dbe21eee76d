/*
 * Stores file attachments and their database records. Uploaded multipart items are written under a
 * base path in a folder chosen by module type and a time-based subfolder. Each file's metadata is
 * saved through IUploadDAO. Records can also be listed, given remarks and deleted. Stored files
 * can be read back as bytes, and bug attachments go under "bug/<timePath>/". Most public methods
 * return JSON whose "flag" starts true and turns false when an exception is caught.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.service.inter.UploadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.jfree.util.Log;

public class UploadServiceImpl extends CommanServiceImpl implements
		UploadService {

	private IUploadDAO uploadDao=FlexDAOFactory.getInstance().getUploadDAO();

	@SuppressWarnings("unchecked")
	public JSONObject addRequirementFile(List<FileItem> fileItems,
			String path, String userName, Integer projectId,Integer modelType,Integer modelId,String modifyDate,String remark,String size) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			for (FileItem item : fileItems) {

				// Form fields are skipped; only file parts are written and recorded.
				if (!item.isFormField()) {
					String name = item.getName();
					System.out.println(name);

					try {
						// Example: modelType 2 makes "<path>/requirement/" and then
						// "<path>/requirement/<time>/". The relative part "requirement/<time>/" is
						// stored as savePath. A null modelType fails on unboxing, and the inner
						// catch handles it.
						String fleTypepath=getFileName(modelType);
						File f=new File(path.concat("/").concat(fleTypepath));
						if(!f.exists()){
							f.mkdirs();
						}
						fleTypepath=fleTypepath.concat(StringUtil.getTime()+"/");
						path=path.concat("/").concat(fleTypepath);
						f=new File(path);
						if(!f.exists()){
							f.mkdirs();
						}
						FileManage fileM=new FileManage();
						fileM.setFileName(name);
						fileM.setSavePath(fleTypepath);
						fileM.setCreateDate(StringUtil.getNow());
						fileM.setCreateUser(userName);
						fileM.setModuleType(modelType);
						fileM.setModuleId(modelId);
						fileM.setProjectId(projectId);
						fileM.setFileType(this.getFileType(fileM.getFileName()));
						fileM.setRemark(remark);
						fileM.setSize(size);
						fileM.setLastModified(StringUtil.getFormatDate(modifyDate));
						String filepath = path
								+ name;
						File target = new File(filepath);
						// Checks the target before writing, so a name that resolves outside the
						// new folder raises an IOException and nothing is written or saved.
						if (!isInsideDir(f, target)) {
							throw new IOException("Invalid file name: " + name);
						}
						item.write(target);
						// With several files, each save overwrites the same keys, so the result
						// describes the last file saved.
						int pkId=uploadDao.saveFile(fileM);
						returnJson.put("id",pkId);
						returnJson.put("savePath", fileM.getSavePath());
						returnJson.put("fileName", fileM.getFileName());
						returnJson.put("size", fileM.getSize());
						returnJson.put("createUser", fileM.getCreateUser());
						returnJson.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
						returnJson.put("fileType", fileM.getFileType());
						returnJson.put("savePath", fileM.getSavePath());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			return returnJson;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments. Example: dir /data/a with
	 * target /data/a/../b.txt resolves to /data/b.txt, which does not start with "/data/a/" and is
	 * rejected. The added separator keeps /data/ab/x from counting as inside /data/a.
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Maps a module type to a folder with a trailing slash. Any unlisted value, such as 0 or 9,
	 * goes to "tmpFile/".
	 */
	private String getFileName(int modelType) {
		switch (modelType) {
		case 1:
			return "testplan/";
		case 2:
			return "requirement/";
		case 3:
			return "component/";
		case 4:
			return "test_case/";
		case 5:
			return "dict/";
		case 6:
			return "data_pool/";
		case 7:
			return "user_role/";
		default:
			return "tmpFile/";
		}
	}

	/**
	 * 1 doc/docx; 2 xls/xlsx; 3 rar; 4 gif/jpg; 5 ppt; 6 txt; 7 bmp/png; 8 other
	 */
	private Integer getFileType(String fileName) {
		int type = 0;
		// Takes the text after the last dot and lowercases it, so "a.JPG" gives 4. A name with no
		// dot uses the whole name, so "README" gives 8.
		String formatType = fileName.substring(fileName.lastIndexOf(".") + 1)
				.toLowerCase();
		if ("doc".equals(formatType) || "docx".equals(formatType)) {
			type = 1;
		} else if ("xls".equals(formatType) || "xlsx".equals(formatType)) {
			type = 2;
		} else if ("rar".equals(formatType)) {
			type = 3;
		} else if ("gif".equals(formatType) || "jpg".equals(formatType)) {
			type = 4;
		} else if ("ppt".equals(formatType)) {
			type = 5;
		} else if ("txt".equals(formatType)) {
			type = 6;
		} else if ("bmp".equals(formatType) || "png".equals(formatType)) {
			type = 7;
		} else {
			type = 8;
		}
		return type;
	}

	public JSONObject loadFiles(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId=param.getInt("projectId");
			int moduleId=param.getInt("moduleId");
			int moduleType=param.getInt("moduleType");
			List<FileManage> fileList=uploadDao.loadFiles(moduleId,moduleType,projectId);
			JSONArray jsonArr=new JSONArray();
			// A null list from the DAO still yields an empty "returnInfo" array.
			if(fileList!=null){
				for(FileManage fileM:fileList){
					JSONObject json=new JSONObject();
					json.put("id",fileM.getId());
					json.put("savePath", fileM.getSavePath());
					json.put("fileName", fileM.getFileName());
					json.put("size", fileM.getSize());
					json.put("createUser", fileM.getCreateUser());
					json.put("createDate", StringUtil.getFormatDate(fileM.getCreateDate()));
					json.put("fileType", fileM.getFileType());
					json.put("modifyDate", StringUtil.getFormatDate(fileM.getLastModified()));
					json.put("remark", fileM.getRemark());
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo",jsonArr);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public JSONObject addUrl(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId=param.getInt("projectId");
			int moduleId=param.getInt("moduleId");
			int moduleType=param.getInt("moduleType");
			String fileName=param.getString("fileName");
			String userName=param.getString("userName");
			String remark=param.getString("remark");
			// Nothing is written to disk; only a record is saved, with the given fileName and no
			// savePath.
			FileManage file=new FileManage();
			file.setProjectId(projectId);
			// file type 0 marks a link entry
			file.setFileType(0);
			file.setModuleId(moduleId);
			file.setModuleType(moduleType);
			file.setFileName(fileName);
			file.setCreateUser(userName);
			file.setCreateDate(StringUtil.getNow());
			file.setRemark(remark);
			int pkId=uploadDao.saveFile(file);
			returnJson.put("id", pkId);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public JSONObject saveRemark(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			int id=param.getInt("id");
			String remark=param.getString("remark");
			Integer projectId=param.getInt("projectId");
			uploadDao.updateFile(id,remark,projectId);
			return returnJson;
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			// On failure the caller also gets a fixed "errorInfo" text.
			returnJson.put("errorInfo", "update fail");
		}
		return returnJson;
	}

	public JSONObject deleteFiles(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			String path=param.getString("path");
			// Example: path "/up/" and projectId "5" give "/up/5/". The given path must therefore
			// end with a separator.
			path=path.concat(param.getString("projectId")).concat("/");
			JSONArray detail=JSONArray.fromObject(param.getString("detail"));
			List<FileManage> deleteFiles=new ArrayList<FileManage>();
			if(detail!=null){
				for(int i=0;i<detail.size();i++){
					JSONObject json=detail.getJSONObject(i);
					FileManage file=new FileManage();
					file.setId(json.getInt("id"));
					file.setSavePath(json.getString("savePath"));
					file.setFileName(json.getString("fileName"));
					file.setFileType(json.getInt("fileType"));
					deleteFiles.add(file);
				}
				// Records are deleted before the disk files. If the DAO throws, deleteFileList,
				// which is not declared in this class, is never reached and no files are removed.
				uploadDao.deleteFiles(deleteFiles,param.getInt("projectId"));
				deleteFileList(path,deleteFiles);
				return returnJson;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public byte[] getFileToByte(String path, String savePath,String fileName){
		byte[] bytes=null;
		// The three parts are joined with no separator added, so path must end with one, and
		// savePath is expected in the "type/<time>/" form stored by addRequirementFile. Returns
		// null if the file is missing or reading fails.
		File tmpfile=new File(path.concat(savePath).concat(fileName));
		if(tmpfile.exists()){
			try (InputStream file=new FileInputStream(tmpfile)) {
				bytes=new byte[file.available()];
				file.read(bytes, 0, bytes.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject uploadBugFile(List<FileItem> fileItems, String path,
			String timePath, String bugId, Integer projectId, Integer userId) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			String tmpPath=path;
			File tmpfile=new File(tmpPath);
			// Each level is made with mkdir, which creates only one directory, so the levels are
			// made in order: path, then "bug/", then timePath.
			if(!tmpfile.exists()){
				tmpfile.mkdir();
			}
			tmpPath=tmpPath.concat("bug/");
			tmpfile=new File(tmpPath);
			if(!tmpfile.exists()){
				tmpfile.mkdir();
			}
			tmpPath=tmpPath.concat(timePath).concat("/");
			tmpfile=new File(tmpPath);
			if(!tmpfile.exists()){
				tmpfile.mkdir();
			}
			try {
				for (FileItem item : fileItems) {
					if (!item.isFormField()) {
						String name = item.getName();
						// The saved name is StringUtil.getTime() plus the original extension. A
						// name with no '.' makes substring(-1) throw, which sets "flag" false;
						// files written before it stay on disk.
						String filePath=StringUtil.getTime().toString().concat(name.substring(name.lastIndexOf('.')));
						System.out.println(filePath);
						File target = new File(tmpPath.concat(filePath));
						if (!isInsideDir(tmpfile, target)) {
							throw new IOException("Invalid file name: " + name);
						}
						item.write(target);
						BugFileTable bugfile=new BugFileTable();
						bugfile.setBugId(Integer.parseInt(bugId));
						// The generated name goes to title, and the original name to filename. The
						// user id is stored as text in description.
						bugfile.setTitle(filePath);
						bugfile.setDateAdded(StringUtil.getNow1());
						bugfile.setDescription(userId.toString());
						bugfile.setDiskfile("");
						bugfile.setFilename(name);
						bugfile.setFilesize(item.getSize());
						bugfile.setFileType("");
						bugfile.setFolder(timePath);
						int pkId=uploadDao.saveBugFile(bugfile,projectId);
						returnJson.put("pkId", pkId);
						returnJson.put("filePath",filePath);
						returnJson.put("userId", userId);
					}
				}
				return returnJson;
			} catch (Exception e) {
				returnJson.put("flag", false);
				Log.error(e.getMessage());
			}
		} catch (Exception ex) {
			Log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
}
