/*
 * Holds process-wide configuration in static maps: loadConfig parses an XML file with JDOM,
 * filling a string property table and a name-to-Class function table, and getProperty and
 * getFunction read those maps afterwards. Any function name with no mapped class resolves to
 * DefaultFunction.
 */
package com.lormeria.cbod.bean;

import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SystemDefault {
    public static String DBURL = "java:comp/env/jdbc/zzbug"; //数据库连接池的JNDI名称
    /**
     * Keys are function names; values are Class objects loaded through Class.forName during
     * loadConfig.
     */
    private static Map functions = new HashMap();  //应用类映射
    private static Map properties = new HashMap(); //属性表
    private static Class defaultfunc = DefaultFunction.class; //缺省的function类
    private static boolean isLoaded = false; //配置是否已经装入
    /**
     * Returns the mapped class, or defaultfunc when the name is absent or no config has been
     * loaded yet.
     */
    public  static Class getFunction(String name){
        Class func = (Class)functions.get(name);
        if (func==null){
            return defaultfunc;
        }
        return func;
    };
    public static String getProperty(String name){
        return (String)properties.get(name);
    }
    /**
     * 装入配置文件
     */
    public static void loadConfig(String path,String conf) throws Exception{
        // Later calls do nothing once a load has finished; the flag is set only after the whole
        // file is read, so a failed load can be run again.
        if (isLoaded) return;
        properties.put("sysrealpath",path);
        SAXBuilder mybuilder = new SAXBuilder(); //1. 创建解析工具
        Document doc = null;                //2. 获取要解析的文档
        doc = mybuilder.build(new FileReader(conf));
        Element root = doc.getRootElement();   //3 获取根元素
        //装入所有 property变量
        List props = root.getChildren("property");
        for (int i=0;i<props.size();i++){
            Element e = (Element)props.get(i);
            String name = e.getChildTextTrim("name");
            String value = e.getChildTextTrim("value");
            // A repeated property name overwrites the earlier value.
            properties.put(name,value);
        }
        //装入function mapping
        Element fm= root.getChild("fuction-mapping");
        if (fm!=null){
	        List fs = fm.getChildren("function");
	        for (int i=0;i<fs.size();i++){
	            Element e = (Element)fs.get(i);
	            String name = e.getChildTextTrim("name");
	            String value = e.getChildTextTrim("class");
	            // An unknown class name throws ClassNotFoundException, and isLoaded stays false.
	            functions.put(name,Class.forName(value));
	        }
        }
        isLoaded = true;
    }
}
