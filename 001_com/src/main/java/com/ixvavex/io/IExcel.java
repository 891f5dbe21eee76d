package com.ixvavex.io;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 测试对象（需求、用例、组件、数据字典）与 Excel 文件的互换，供版本管理使用。
 * 对象是一个 Map：每个列表值（如 reqList、sceneList）存为同名的一页，首行为列名；
 * 键 fileName 给出文件名，其余单个值存于 "_fields" 页。读出时还原为同样结构的 JSONObject，数值读出为文本（调用方按字符串取用）。
 */
public interface IExcel {

	void writeCaseObjToExcel(Map obj, String dir) throws Exception;

	void writeComObjToExcel(JSONObject obj, String dir) throws Exception;

	void writeDictObjToExcel(JSONObject obj, String dir) throws Exception;

	void writeTestObjToExcel(JSONObject obj, String dir) throws Exception;

	JSONObject readTestObjFromExcel(String path) throws Exception;

	JSONObject readDictObjFromExcel(String path) throws Exception;

	/** path 为文件或目录：其中全部 .xls 读出的需求对象（JSONArray） */
	Object getAllReq(String path) throws Exception;

	/** path 为文件或目录：其中全部 .xls 读出的组件对象（JSONArray） */
	Object getAllZJ(String path) throws Exception;

	/** 删除文件或整个目录 */
	void deleteTestObj(String path) throws Exception;
}
