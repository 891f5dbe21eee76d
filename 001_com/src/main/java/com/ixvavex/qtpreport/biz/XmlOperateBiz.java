package com.ixvavex.qtpreport.biz;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 读取 QTP 执行结果文件（Results.xml）：Summary 元素的属性（开始/结束时间、通过/失败/警告数）
 * 与各 Step 元素（NodeArgs 的 status 及 Disp 显示名）。
 */
public class XmlOperateBiz {

	/**
	 * 结果 {summary:{属性名:值}, steps:[{name, status}]}；文件不存在或不能解析时为空串。
	 */
	public Object getResult(String xmlPath) {
		File file = new File(xmlPath);
		if (!file.isFile()) {
			return "";
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(file);
			JSONObject result = new JSONObject();
			JSONObject summary = new JSONObject();
			NodeList summaries = doc.getElementsByTagName("Summary");
			if (summaries.getLength() > 0) {
				NamedNodeMap attrs = summaries.item(0).getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					summary.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
			}
			result.put("summary", summary);
			JSONArray steps = new JSONArray();
			NodeList stepNodes = doc.getElementsByTagName("Step");
			for (int i = 0; i < stepNodes.getLength(); i++) {
				Element step = (Element) stepNodes.item(i);
				JSONObject s = new JSONObject();
				Element args = first(step, "NodeArgs");
				Element disp = args == null ? null : first(args, "Disp");
				s.put("name", disp == null ? "" : disp.getTextContent().trim());
				s.put("status", args == null ? "" : args.getAttribute("status"));
				steps.add(s);
			}
			result.put("steps", steps);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Element first(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}
}
