/*
 * Declares file operations for requirements and bugs. Uploads arrive as lists of
 * commons-fileupload FileItem objects, with their context passed as separate arguments; other
 * calls take and return JSON, and getFileToByte returns raw bytes.
 */
package com.lormeria.cbod.flex.service.inter;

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

/** 服务接口, 实现为 UploadServiceImpl */
public interface UploadService {
	/**
	 * modifyDate and size are passed as strings, so any parsing falls to the implementation.
	 */
	public JSONObject addRequirementFile(List<FileItem> fileItems, String path, String userName, Integer projectId,Integer modelType,Integer modelId,String modifyDate,String remark,String size);
	public JSONObject loadFiles(JSONObject param);
	public JSONObject addUrl(JSONObject param);
	public JSONObject saveRemark(JSONObject param);
	public JSONObject deleteFiles(JSONObject param);
	public byte[] getFileToByte(String path, String savePath,String fileName);
	/**
	 * bugId is a String here, while projectId and userId are Integer.
	 */
	public JSONObject uploadBugFile(List<FileItem> fileItems, String path, String timePath, String bugId, Integer projectId, Integer userId);
}
