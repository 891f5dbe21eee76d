/*
 * Loads per-module menu settings from an XML file into a static map and serves them by module
 * number. getControl3 parses the file and fills scecodMenu, mapping each module element under
 * tccontrol to a list of maps, one per child element, each with keys name and show.
 * getModuleControl turns a numeric code from 1 to 6 into one of the module keys and returns that
 * list, so getControl3 must run first for it to return data.
 */
package com.ixvavex.testcenter.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 
 *       tc控制
 */
public class TCControl {

	 /**
	  * Shared by all callers; keys are module element names and values are lists of name and show
	  * maps built by read.
	  */
	 public static final Map scecodMenu = new HashMap();

	 public static final String TC_CASE = "tccase";
	 public static final String TC_SET = "tcset";
	 public static final String TCSET_RUN = "tcset_run";
	 public static final String TCPLAN = "tcplan";
	 public static final String TCPLAN_RUN = "tcplan_run";
	 public static final String TCREQSCENE = "tcreqscene";

 public static TCControl instance;

 /**
  * Holds no state of its own, since the menu data lives in the static map.
  */
 public static TCControl getInstance()
 {
           if (instance == null)
           {
                     instance = new TCControl();

           }
           return instance;
 }


	public void getControl3(String filepath) {
		try {
			File f = new File(filepath);
			// A path that does not exist is skipped and leaves the map unchanged; parse and read
			// errors are only printed.
			if (f.exists()) {				
					SAXBuilder saxBuilder = new SAXBuilder();
					// 不解析外部实体
					saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document document = saxBuilder.build(f);
					read(document);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}

	}
	
	private void read(Document document) {
		Element root = document.getRootElement();
		// The root must have a tccontrol child, otherwise getChildren is called on null and
		// throws.
		Element tcontrol = root.getChild("tccontrol");
		List<Element> tmpModuls = tcontrol.getChildren();
		for (int i = 0; i < tmpModuls.size(); i++) {
			Element elem = (Element) tmpModuls.get(i);
			List muList = new ArrayList();
			List<Element> children = elem.getChildren();
			for(Element tmpElem :children){
				Map map = new HashMap();
				map.put("name", tmpElem.getName());
				// show holds the raw is_show attribute text, or null when the attribute is absent.
				map.put("show", tmpElem.getAttributeValue("is_show"));
				muList.add(map);				
			}			
			// Reading another file replaces the list for each module it names but keeps modules
			// from earlier reads that it omits.
			scecodMenu.put(elem.getName(), muList);
		}		

	}


 public static List<Map> getModuleControl(String mudle)
 {
           String key = "";
           // The code must parse as an int or NumberFormatException is thrown. A number outside 1
           // to 6 leaves key empty, so the empty key is looked up. For example "4" selects tcplan.
           switch (Integer.parseInt(mudle))
           {
                     case 1:
                               key = TC_CASE;
                               break;
                     case 2:
                               key = TC_SET;
                               break;
                     case 3:
                               key = TCSET_RUN;
                               break;
                     case 4:
                               key = TCPLAN;
                               break;
                     case 5:
                               key = TCPLAN_RUN;
                               break;
                     case 6:
                               key = TCREQSCENE;
                               break;
           }
           return (List)scecodMenu.get(key);
 }
	
	
}
