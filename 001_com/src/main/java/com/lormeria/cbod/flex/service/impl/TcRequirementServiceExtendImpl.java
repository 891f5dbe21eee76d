/*
 * Saves and loads a per-project case-import configuration as an XML file named after the project
 * id under a given root path. saveCaseImportConfig copies the JSON request into a CaseConfigBean
 * and passes it to createXML, which builds a caseConfig document with one caseAttribute list and
 * one BaseInfo element and writes it pretty-printed in UTF-8. getCaseImportConfig and
 * getReqConfigInfo both go through getConfigInfo, which parses that file back into a bean. Both
 * JSON entry points report their outcome through a "flag" key that starts true and is set false on
 * failure.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.flex.service.inter.TcRequirementExtendService;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * 用例导入配置Service实现类
 * 
 */
public class TcRequirementServiceExtendImpl implements TcRequirementExtendService {
	
	/**
	 * 保存用例导入配置
	 * @param JSONObject
	 * projectId 项目id <Integer>
	 * path 项目的根路径 <String>
	 * startSheet 起始sheet <Integer>
	 * endSheet	结束sheet <Integer>
	 * startRow	起始行 <Integer>
	 * splitFlag	分隔符 <String>
	 * columnArrtribute <JSONArray>
	 * 	columName 字段名 <String>
	 * 	column 列号 <Integer> 
	 * 	flag 是否选中 0：未选择；1：选择  <Integer>
	 * 	label 显示名称 <String>
	 * 	
	 * @return JSONObject
	 * flag true:保存配置成功  false:保存配置失败<false|true> 必填
	 * 
	 */	
	public JSONObject saveCaseImportConfig(JSONObject param){
		
		JSONObject returnObj = new JSONObject();
		// The flag starts true and only the catch below sets it false, so the caller gets no error
		// text, only the printed stack trace.
		returnObj.put("flag", true);
		try {
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			CaseConfigBean bean = new CaseConfigBean();
			String splitFlag = param.getString("splitFlag");
			// A single backslash separator is doubled, e.g. "\" becomes "\\", and the doubled form
			// is what the bean holds and createXML writes.
			if(splitFlag.equals("\\")){
				splitFlag = splitFlag.concat(splitFlag);
			}
			bean.setSplitFlag(splitFlag);
			
			JSONArray columnArr =param.getJSONArray("columnArrtribute");
			if(columnArr != null && columnArr.size() > 0){
				for(int i= 0; i < columnArr.size(); i++){
					JSONObject json = columnArr.getJSONObject(i);
					// Each column entry becomes a four-slot array in the order name, column index,
					// selection flag, label; createXML and getConfigInfo read the slots by these
					// same positions. A missing column or flag makes getInt throw, failing the
					// whole save.
					Object[] ob = new Object[4];
					ob[0] = json.get("columName");
					ob[1] = Integer.valueOf(json.getInt("column"));
					ob[2] = Integer.valueOf(json.getInt("flag"));
					ob[3] = json.get("label");
					bean.setCaseColumn(ob);
				}
			}
			int startSheet = param.getInt("startSheet");
			bean.setStartSheet(startSheet);
			int endSheet = param.getInt("endSheet");
			bean.setEndSheet(endSheet);
			int startRow = param.getInt("startRow");
			bean.setStartRow(startRow);
			//生成xml
			createXML(bean,path,projectId);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
		}
		return returnObj;
	}

	/**
	 * 创建用例导入配置xml
	 * @param bean 用例导入配置
	 * @param path 项目的根路径
	 * @param projectId 项目id
	 */
	public void createXML(CaseConfigBean bean,String path,int projectId) throws IOException{
		System.out.println("..........生成XML");
		
		// Layout produced: root caseConfig with schema attributes, then caseAttribute holding one
		// Attribute per column array, then BaseInfo with sheet, row and separator attributes.
		Document doc = DocumentHelper.createDocument();
		Element caseConfig = doc.addElement("caseConfig");
		caseConfig.addAttribute("xmlns:xsi" , "http://www.w3.org/2001/XMLSchema-instance");
		caseConfig.addAttribute("xsi:noNamespaceSchemaLocation","./simpleworkflow.xsd");
		//用例属性
		Element attributeList = caseConfig.addElement("caseAttribute");
		if(bean.getCaseColumList() != null){
			for(Object[] ob : bean.getCaseColumList()){
				Element attribute = attributeList.addElement("Attribute");
				// Every slot of each column array must be non-null, since toString is called on
				// all four.
				attribute.addAttribute("name",ob[0].toString());
				attribute.addAttribute("columnIndex",ob[1].toString());
				attribute.addAttribute("flag",ob[2].toString());
				attribute.addAttribute("label",ob[3].toString());
			}
		}
		//基本信息
		Element baseInfo = caseConfig.addElement("BaseInfo");
		baseInfo.addAttribute("startSheet",String.valueOf(bean.getStartSheet()));
		baseInfo.addAttribute("endSheet",String.valueOf(bean.getEndSheet()));
		baseInfo.addAttribute("startRow",String.valueOf(bean.getStartRow()));
		baseInfo.addAttribute("splitFlag",bean.getSplitFlag());				
		System.out.println("..........XML生成成功：" + caseConfig.toString());
		
		//写xml文件
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try {
		
			// For example path "d:/lib" and projectId 10 give "d:/lib/10.xml"; getConfigInfo
			// builds the same name, so save and load must use the same root.
			String filePath = path.concat("/").concat(projectId+".xml");
	        out = new FileOutputStream(new File(filePath));
	        OutputFormat format = OutputFormat.createPrettyPrint();
	        format.setEncoding("UTF-8");
	        formatWriter = new XMLWriter(out, format);
		       formatWriter.write(doc); // 写入XML
		       formatWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
			if (formatWriter != null) {
				formatWriter.close();
			}
		}
	}
	
	/**
	 * 读取用例导入配置
	 * @param JSONObject
	 * projectId 项目id <Integer>
	 * path 项目的根路径 <String>
	 * 
	 * @return JSONObject
	 * flag true:读取配置成功  false:读取配置失败<false|true> 必填
	 * columnArrtribute 用例属性 <List>
	 * 	columName 字段名 <String>
	 * 	column 列号 <Integer> 
	 * 	flag 是否选中 0：未选择；1：选择  <Integer>
	 * 	label 显示名称 <String>
	 * 	
	 */
	public JSONObject getCaseImportConfig(JSONObject param){
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		
		try {
			int projectId = param.getInt("projectId");
			String path = param.getString("path");
			
			//读取xml文件
			File file=new File(path);
			// The check is on the root path itself, not on the XML file; if the folder exists but
			// the file does not, getConfigInfo returns an empty bean and flag stays true.
			if(file.exists()){
				CaseConfigBean bean = getConfigInfo(path,projectId);
				returnJson.put("columnArrtribute",bean.getCaseColumList());
				returnJson.put("splitFlag",bean.getSplitFlag());
				returnJson.put("columnContent",bean.getContentColumnList());
				returnJson.put("startSheet",bean.getStartSheet());
				returnJson.put("endSheet",bean.getEndSheet());
				returnJson.put("startRow",bean.getStartRow());
			}else{
				returnJson.put("flag", false);
			}
			
		} catch (DocumentException e) {
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
	
	/**
	 * 获取用例导入配置
	 * @param path 项目的根路径
	 * @param projectId 项目id
	 * @return
	 */
    private CaseConfigBean getConfigInfo(String path,Integer projectId) throws DocumentException {
        Document doc = null;
		CaseConfigBean bean = new CaseConfigBean();
		File file=new File(path + "/" + projectId + ".xml");
		if(file.exists()){
	        SAXReader reader = new SAXReader();
	        //配置文件不含DTD，禁止DOCTYPE以防外部实体
	        try {
	        	// A parser that does not support this feature throws SAXException, which is
	        	// wrapped so callers only deal with DocumentException.
	        	reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (SAXException e) {
	        	throw new DocumentException(e);
	        }
	        doc = reader.read(file);
	        Element root = doc.getRootElement();	        
	        //获取用例属性
	        Element caseAttributeEle = (Element) root.elements("caseAttribute").get(0);
	        List<Element> attributeList = caseAttributeEle.elements();
	        if(attributeList != null && attributeList.size() > 0){
	        	for(Element attribute : attributeList){
	        		Object[] ob = new Object[4];
	        		ob[0] = attribute.attributeValue("name");
	        		ob[1] = attribute.attributeValue("columnIndex");
	        		ob[2] = attribute.attributeValue("flag");
	        		ob[3] = attribute.attributeValue("label");
	        		bean.setCaseColumn(ob);
	        	}
	        }
	        
	        //获取基本信息
	        List<Element> list = root.elements("BaseInfo");
	        // A BaseInfo element must exist and its startSheet, endSheet and startRow must be
	        // integers, otherwise parseInt throws.
	        Element ele = list.get(0);
	        //sheet
	        bean.setStartSheet(Integer.parseInt(ele.attributeValue("startSheet")));
	        bean.setEndSheet(Integer.parseInt(ele.attributeValue("endSheet")));
	        //行
	        bean.setStartRow(Integer.parseInt(ele.attributeValue("startRow")));
	        //分割标志
	        bean.setSplitFlag(ele.attributeValue("splitFlag"));	        	        
		}
        return bean;		
	}
    
    /**
     * 获得requirement导入配置信息
     * @param path requirement导入配置xml文件所在路径
     * @param projectId 项目id
     * @return
     * @throws DocumentException 
     */
    public CaseConfigBean getReqConfigInfo(String path,Integer projectId) throws DocumentException{
    	// Public entry to the private reader, with the same file naming and the same failure
    	// cases.
    	return getConfigInfo(path, projectId);
    }
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		JSONObject param = new JSONObject();
		param.put("projectId", 10);
		param.put("path", "d:/lib");
	}

}
