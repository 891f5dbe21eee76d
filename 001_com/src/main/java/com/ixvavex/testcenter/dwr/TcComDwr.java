/*
 * Exposes component management to the browser through DWR. Each public method takes the current
 * HTTP request from WebContextFactory and hands the work, with the project id, to a TcComService;
 * most methods that change components first check edit right. Session state links calls in a
 * required order: getTree and setGroupName store the selected group under "group_Name", which
 * storeComponent reads later, and getComponentInfo stores the component name in the session
 * ComBean, which the manual-data methods read. Uploaded files live under the real path of
 * /uploadfile/com_manage, in a subfolder named by the part of each file name before its first "_",
 * and paths built from client names are checked with isWithinDirectory.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.service.inter.TcComService;
import com.ixvavex.testcenter.util.ServiceFactory;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * 组件管理功能，管理组、组件、调用关系、组件数据、检查信息
 */
public class TcComDwr extends BaseDwr {

	/**
	 * Every delegated call goes through this service object; setBaseInfo writes the user name and
	 * data condition onto it before the calls that rely on them.
	 */
	private TcComService tcComServiceImpl = ServiceFactory.getInstance()
			.getTcComService();

	private static String group_Name = "";
	/**
	 * 上传文件地址
	 */
	private String path = "/uploadfile/com_manage";

	public TcComDwr() {
		mudel = "comcontrol";
	}

	/**
	 * 设置管理服务需要的一些基填信息，用户名，用户的数据范围
	 */
	private void setBaseInfo() {
		// getTree, storeComponentGroup, deleteComponentNode and storeComponent call this before
		// reaching the service, so the user's name and data range are set on the service object
		// first.
		tcComServiceImpl.setUername(getUserSummary().getUserName());
		tcComServiceImpl.setUserDataCondition(getUserSummary().getUction());
	}

	/**
	 * 针对节点id加载树结构节点
	 */
	public List getTree(String nodeId) {
		// Any id other than "*" is remembered as the session's "group_Name", and storeComponent
		// later passes it to the service as comId.
		if (!"*".equals(nodeId)) {
			HttpServletRequest request = WebContextFactory.get()
					.getHttpServletRequest();
			HttpSession session = request.getSession(true);
			session.setAttribute("group_Name", nodeId);
		}

		setBaseInfo();
		// The session ComBean goes along, so the query string stored by setTreeStr reaches the
		// tree query.
		return tcComServiceImpl.loadComTree(nodeId, getComBean(),
				getProjectId());
	}

	/**
	 * 组件继承操作 组间管理树中点击组 继承填入到点击组下所有子组
	 * 
	 * @param groupId
	 *            要继承的节点id
	 * @return
	 */

	public String storeComponentGroup(String groupId) {
		// On refusal the permission message is returned to the browser and the service is not
		// called.
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		setBaseInfo();
		return tcComServiceImpl.storeComponentGroup(groupId, getProjectId());
	}

	/**
	 * 查询点击的组下的所有子组件判断，是否用户也存在此名称的组件名，如果存在不允许继承
	 */

	public String queryInheritChildCom(String groupId) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		return tcComServiceImpl.queryInheritChildCom(groupId, getProjectId());

	}

	/**
	 * 0自定义实现 1自定义脚本 2继承树结构
	 */
	public String deleteComponentNode(String comId, int implType) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		setBaseInfo();
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		// The real filesystem path of the upload root is handed over so the service can act on the
		// component's files under it.
		String directory = request.getRealPath(path);

		return tcComServiceImpl.deleteComponentNode(comId, directory, implType,
				getProjectId());
	}

	/**
	 * Model,实现方式,自定义是1,执行方式,前向服务类地址，前向服务名，后向服务类地址，后向服务名称
	 */
	public String storeComponent(String[] array, String[] allfiles) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}

		String directory = "";// 文件上传的父目录
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession(false);

		if (allfiles != null && allfiles.length > 0) {
			if (Integer.valueOf(array[0]).intValue() == 1) {

			}
		}
		directory = request.getRealPath(path);

		/* 删除多余的文件 */
		for (String filename : allfiles) {
			// 删除本次上传无用的文件
			if (!filename.equals(array[6])) {
				// Each uploaded name except array[6] is passed to deleteUploadFile by its prefix
				// before the first "_": "abc_a.bsh" gives folder "abc". A name with no "_" makes
				// substring(0, -1) throw.
				tcComServiceImpl.deleteUploadFile(directory, filename
						.substring(0, filename.indexOf("_")), 1);
			}
		}

		// The group must already be in the session from getTree or setGroupName, because trim() is
		// called on it. With no session at all, the id becomes empty.
		String comId = session == null ? "" : (String) session
				.getAttribute("group_Name");
		// 入库操作
		setBaseInfo();
		return tcComServiceImpl.storeComponent(array, comId.trim(),
				getProjectId(), directory);
	}

	/**
	 * type为1编辑，type为0直接点击节点编辑
	 */
	public String updateComponentName(String newGroupName, String oldGroupName,
			int type) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		return tcComServiceImpl.updateComponentName(newGroupName.trim(),
				oldGroupName.trim(), type, getProjectId());
	}

	/**
	 * implType:0自定义实现 1自定义脚本 2继承树结构
	 */
	public String updateComponent(String[] array, String[] allfiles) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		String directory = request.getRealPath(path);

		// Uploads are cleaned only when array[0] is 1. When array[5] names a script, every other
		// nonempty file is deleted. When it is empty, every nonempty file is deleted. Example:
		// script "abc_s" with files {"abc_s","def_t"} deletes only prefix "def".
		if (Integer.valueOf(array[0]).intValue() == 1) {
			String scriptname = StringUtil.checkIsNullReturnDefault(array[5]
					.toString(), "");
			if (allfiles != null && allfiles.length > 0) {
				// 删除多余的文件
				for (String filename : allfiles) {
					if (!filename.equals(scriptname)
							&& !"".equals(filename)) {
						tcComServiceImpl.deleteUploadFile(directory, filename
								.substring(0, filename.indexOf("_")), 1);
					} else {
						if ("".equals(scriptname) && !"".equals(filename)) {
							tcComServiceImpl.deleteUploadFile(directory,
									filename.substring(0, filename
											.indexOf("_")), 1);
						}
					}
				}
			}
		}

		return tcComServiceImpl.updateComponent(array, getProjectId(),
				directory);
	}

	/**
	 * 加载组件的信息
	 */
	public List getComponentInfo(String comName) {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		String directory = request.getRealPath(path);
		// Stores the name in the session ComBean before loading, so later saveManualComponent and
		// deleteManualComponent act on this component.
		setCompoentName(comName);
		return tcComServiceImpl.getComponentInfo(comName, directory,
				getProjectId());
	}

	public String Hello() {
		return "true";
	}

	/**
	 * 应用场景增加组时，将不存在其缓存中的组名，再一次存入缓存中。
	 * 
	 * @param groupname
	 */
	public void setGroupName(String groupname) {

		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession(false);

		try {
			// With no session, getSession(false) gives null and setAttribute fails. The group is
			// then not stored and only a stack trace is printed.
			session.setAttribute("group_Name", groupname);
		} catch (Exception e) {
			try {
				throw new Exception("session已过期");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 查询组件执行功能类或者接口的内容。
	 * 
	 */
	public List getScriptName(String resourceScript) {
		return tcComServiceImpl.getScriptName(resourceScript, getProjectId());
	}

	/**
	 * 方法说明：删除无用文件
	 * 
	 * @param filename
	 * @param allfiles
	 * @param modle
	 * @return
	 */

	public String deleteUseLessFile(String filename, String[] allfiles,
			int modle) {
		String data = "";
		// Stops at the first "fail" from the service and returns it. Otherwise it returns the last
		// result, or "" when the list is null, empty or holds only filename.
		if (allfiles != null && allfiles.length > 0) {
			HttpServletRequest request = WebContextFactory.get()
					.getHttpServletRequest();
			String directory = request.getRealPath(path);

			for (String name : allfiles) {
				if (!name.equals(filename)) {
					data = tcComServiceImpl.deleteUploadFile(directory, name
							.substring(0, name.indexOf("_")), modle);
					if ("fail".equals(data)) {
						return data;
					}
				}
			}
			return data;
		}
		return data;
	}

	public void downloadFile(String filename) {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpServletResponse response = WebContextFactory.get()
				.getHttpServletResponse();

		FileInputStream in = null;
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			String directory = request.getRealPath(path);

			// The target is the folder named by the prefix before the first "_": "abc_report.doc"
			// resolves to <upload root>/abc. The client's full name is used as the attachment
			// name.
			File file = new File(directory + "/"
					+ filename.substring(0, filename.indexOf("_")));
			if (isWithinDirectory(directory, file) && file.exists()) {
				File[] tmpfiles = file.listFiles();
				// 只下载目录中的第一个文件
				int i = 0;
				// Only tmpfiles[0] is sent. listFiles gives no guaranteed order, so with several
				// files any one of them may be sent. The content is read into one buffer sized by
				// available().
				if (i < tmpfiles.length) {
					response.setContentType("application/x-msdownload");
					response.setHeader("Content-Disposition",
							"attachment;filename=" + filename);
					File tmpfile = tmpfiles[i];
					in = new FileInputStream(tmpfile);
					byte[] b = new byte[in.available()];
					in.read(b, 0, b.length);
					out.write(b);
					out.flush();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String isFileExit(String filename) {
		if (filename != null && filename.length() > 0) {
			HttpServletRequest request = WebContextFactory.get()
					.getHttpServletRequest();
			// For "abc_x.txt" the checked file is <upload root>/abc/abc_x.txt.
			String directory = request.getRealPath(path + "/"
					+ filename.substring(0, filename.indexOf("_")));
			File file = new File(directory + "/" + filename);
			// Names that resolve outside the upload root report "none" rather than revealing
			// whether the file exists.
			if (!isWithinDirectory(request.getRealPath(path), file)) {
				return "none";
			}
			if (file.exists()) {
				return "exist";
			} else {
				return "none";
			}
		} else {
			return "none";
		}
	}

	/**
	 * 方法说明：手工添加组件详细数据
	 * 
	 * @param com
	 * @param detail
	 * @return
	 */
	public String saveManualComponent(String com, String[][] detail) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		// The component comes from the session ComBean, which getComponentInfo or setCompoentName
		// must have set.
		ComBean bean = getComBean();
		return tcComServiceImpl.saveManualComponent(bean.getComName(), detail,
				getProjectId());
	}

	/**
	 * 方法说明：ID删除组件详细
	 * 
	 * @param ids
	 * @return
	 */
	public String deleteManualComponent(String ids) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		ComBean bean = getComBean();
		return tcComServiceImpl.deleteManualComponent(ids, bean.getComName(),
				getProjectId());
	}

	/**
	 * 方法说明：放置组件组件数据
	 * 
	 * @param com
	 * @param detail
	 * @return
	 */
	public String updateComponentData(String com, String[][] detail) {
		if (!isOwnEnditRight()) {
			return "对不起，你不具有编辑权限";
		}
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		String directory = request.getRealPath(path);
		return tcComServiceImpl.updateComponentData(com, directory, detail,
				getProjectId());
	}

	/**
	 * 方法说明：把树的查询条件存入session中的ComBean
	 * 
	 * @param qstr
	 * @return
	 */
	public String setTreeStr(String qstr) {
		// Expects a ComBean already stored under "comBean". The changed bean is written back under
		// the same key.
		ComBean bean = getComBean();
		bean.setQueryStr(qstr);
		setComBean(bean);
		return "success";
	}

	public void setCompoentName(String comName) {
		ComBean bean = getComBean();
		bean.setComName(comName);
		setComBean(bean);
	}

	private void setComBean(ComBean bean) {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		session.setAttribute("comBean", bean);
	}

	private ComBean getComBean() {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();
		HttpSession session = request.getSession();
		// Returns null when no ComBean is stored, and setTreeStr and setCompoentName dereference
		// the result directly.
		return (ComBean) session.getAttribute("comBean");
	}

	/**
	 * 判断文件是否位于指定目录之下
	 */
	private boolean isWithinDirectory(String directory, File file) {
		try {
			String base = new File(String.valueOf(directory)).getCanonicalPath();
			// The trailing separator stops prefix look-alikes. With base "/srv/com_manage/",
			// "/srv/com_manage2/x" fails, "com_manage/../etc" canonicalises outside and fails, and
			// the root folder itself fails too.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be canonicalised counts as outside.
			return false;
		}
	}

	/**
	 * 方法说明：重写组件脚本文件，type为1写.bsh，type为2写.java
	 * 
	 * @param script
	 * @param filename
	 * @param type
	 * @return
	 */
	public String updateSript(String script, String filename, String type) {
		HttpServletRequest request = WebContextFactory.get()
				.getHttpServletRequest();

		String directory = request.getRealPath(path);

		OutputStream out = null;
		File file = null;
		// Type "1" with filename "abc_run" writes <upload root>/abc/abc_run.bsh. Type "2" writes
		// abc_run.java. Any other type returns "" without writing.
		if ("1".equals(type)) {
			file = new File(directory + "/"
					+ filename.substring(0, filename.indexOf("_")) + "/"
					+ filename + ".bsh");
		} else if ("2".equals(type)) {
			file = new File(directory + "/"
					+ filename.substring(0, filename.indexOf("_")) + "/"
					+ filename + ".java");
		} else {
			return "";
		}
		if (!isWithinDirectory(directory, file)) {
			return "";
		}
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			// getBytes() encodes with the platform default charset.
			byte[] bytes = script.getBytes();
			out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		// Also reached after an IOException, which is only printed, so "success" does not prove
		// the write happened.
		return "success";
	}

	/**
	 * 方法说明：更新检查信息
	 * 
	 * @param array
	 * @return
	 */
	public String updateCheckInfo(String[] array) {

		// Any exception from the service becomes "failure". storeCheckInfo, copyQuoteDict and
		// deleteCheckInfo follow the same pattern.
		try {
			return tcComServiceImpl.updateCheckInfo(array, getProjectId());
		} catch (Exception e) {
		}
		return "failure";
	}

	/**
	 * 方法说明：存储检查数据
	 * 
	 * @param array
	 * @return
	 */
	public String storeCheckInfo(String[] array) {

		try {
			return tcComServiceImpl.storeCheckInfo(array, getProjectId());
		} catch (Exception e) {
		}
		return "failure";
	}

	/**
	 * 方法说明：copy数据字典Quote
	 * 
	 * @param array
	 * @return
	 */
	public String copyQuoteDict(String[] array) {
		try {
			return tcComServiceImpl.copyQuoteDict(array, getProjectId());
		} catch (Exception e) {
		}
		return "failure";
	}

	/**
	 * 方法说明：删除检查信息
	 * 
	 * @param consId
	 * @param comeId
	 * @return
	 */

	public String deleteCheckInfo(String consId, String comeId) {
		try {
			return tcComServiceImpl.deleteCheckInfo(consId, comeId,
					getProjectId());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "failure";

	}

	/**
	 * 方法说明：删除COpyQuote
	 * 
	 * @param relId
	 * @return
	 */
	public String deleteCopyQuote(String relId) {
		return tcComServiceImpl.deleteCopyQuote(relId);
	}

	/**
	 * 方法说明：重组数据
	 * 
	 * @param compId
	 * @return
	 */
	public List<Map> getEachComponentInfo(String compId) {
		return tcComServiceImpl.getEachComponentInfo(compId,getProjectId());
	}
}
