/*
 * Declares case import configuration handling in two forms. Save and get exchange JSON, while
 * createXML and getReqConfigInfo work with a CaseConfigBean at a path for a project.
 */
package com.lormeria.cbod.flex.service.inter;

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

/** 服务接口, 实现为 TcRequirementServiceExtendImpl */
public interface TcRequirementExtendService {
	public JSONObject saveCaseImportConfig(JSONObject param);
	/**
	 * Returns nothing and declares IOException; getReqConfigInfo instead declares
	 * DocumentException and returns the bean.
	 */
	public void createXML(CaseConfigBean bean,String path,int projectId) throws IOException;
	public JSONObject getCaseImportConfig(JSONObject param);
	public CaseConfigBean getReqConfigInfo(String path,Integer projectId) throws DocumentException;
}
