/*
 * Lists the zip backups in every project folder under the web root's backup folder, giving one
 * JSON entry per file tagged with its folder name. Folders and files are sorted by name, so
 * entries come project by project in name order.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.util.Arrays;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 数据库备份文件查询: 备份文件为 <webroot>/DBBackTempFile/<项目id>/<yyyy-MM-dd_HHmmss>_Admin.zip
 */
public class DBBackServiceImpl {

	/**
	 * 某日 (yyyy-MM-dd) 的全部备份文件, 每项 {name: 不带 .zip 的文件名, proId: 项目id}; 日期为空时列出全部
	 */
	public JSONArray getFileNamesByDate(String date, String webRoot) {
		JSONArray names = new JSONArray();
		File[] projects = new File(webRoot, "DBBackTempFile").listFiles();
		// A missing backup folder makes listFiles return null, and the result is then an empty
		// array.
		if (projects == null) return names;
		Arrays.sort(projects);
		for (File dir : projects) {
			File[] files = dir.isDirectory() ? dir.listFiles() : null;
			if (files == null) continue;
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName();
				// The date test is a plain prefix match on the file name, so any shorter prefix of
				// a date also matches.
				if (name.endsWith(".zip") && (date == null || date.length() == 0 || name.startsWith(date))) {
					JSONObject obj = new JSONObject();
					obj.put("name", name.substring(0, name.length() - 4));
					obj.put("proId", dir.getName());
					names.add(obj);
				}
			}
		}
		return names;
	}
}
