/*
 * Loads a dictionary of field and grid definitions from an XML resource once and keeps them in two
 * maps for lookup by name. The single instance is created on the first getInstance call. Its
 * constructor takes the resource name from SystemDefault under the key dict-file and calls
 * readDictFile, which fills fields with DictField objects and grids with DictGrid objects. Any
 * load error is printed, leaving the maps holding whatever was read before it.
 */
package com.norvono.dict;

import com.lormeria.cbod.bean.SystemDefault;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TDict{
	/**
	 * Keyed by name; a later entry with the same name replaces an earlier one.
	 */
	Map fields = null;
	Map grids = null;
	
	private static TDict Instance = null;
    private TDict(){
        fields = new HashMap();
        grids = new HashMap();
        try{
            readDictFile(SystemDefault.getProperty("dict-file"));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null for names not in the dictionary, including after a failed load.
     */
    public DictField getDictField(String fieldname){
        return (DictField)(fields.get(fieldname));
    }
    
    public DictGrid getDictGrid(String gridname){
        return (DictGrid)(grids.get(gridname));
    }
    
    public static TDict getInstance(){
        if(Instance == null)
            Instance = new TDict();
            
        return Instance;
    }
    
    /**
    * 读出TBTS的对象文件(XML形式)
    */
   public void readDictFile(String filename) throws Exception {
       System.out.println("loadbjects from xml...");

       SAXBuilder mybuilder = new SAXBuilder();
       //不解析外部实体
       mybuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
       mybuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       Document doc = null;

       // Class.getResource resolves a name without a leading slash relative to this class's
       // package.
       doc = mybuilder.build(this.getClass().getResource(filename));
       Element root = doc.getRootElement();

       Element fields = root.getChild("fields"); //获取fields节点
       Element grids = root.getChild("grids"); //获取grids节点
      
       if(fields != null) {
       	List fieldlist = fields.getChildren(); //获取field队列
       	for(int i = 0; i < fieldlist.size(); i++) {
       		DictField dictfield = new DictField();
       		
       		Element field = (Element)fieldlist.get(i);
       		dictfield.setName(field.getAttributeValue("fieldname"));
       		dictfield.setDatatype(field.getAttributeValue("type"));
       		dictfield.setLength(field.getAttributeValue("length"));
       		dictfield.setScale(field.getAttributeValue("scale"));
       		dictfield.setLabel(field.getAttributeValue("label"));
       		dictfield.setPattern(field.getAttributeValue("pattern"));

       		String tmp = field.getAttributeValue("echo");
       		// Echo defaults to true when the attribute is absent; Boolean.parseBoolean gives true
       		// only for "true" in any letter case, so "yes" becomes false.
       		if(tmp != null){
       		    dictfield.setEcho(Boolean.parseBoolean(tmp));
       		}
       		else{
       		    dictfield.setEcho(true);
       		}
       		
       		this.fields.put(dictfield.getName(),dictfield);
       	}
       }
       
       if(grids != null) {
       	List gridlist = grids.getChildren(); //获取grid队列
       	for(int i = 0; i < gridlist.size(); i++) {
       		DictGrid dictgrid = new DictGrid();
       		Element grid = (Element)gridlist.get(i);
       		List attrs = grid.getAttributes();
       		// The array has one slot fewer than the attributes, leaving room for every attribute
       		// except gridname; e.g. gridname="g1" a="x" b="y" gives columns "x" and "y" in the
       		// order JDOM lists them.
       		dictgrid.columns = new String[attrs.size() - 1];
       		dictgrid.setName(grid.getAttributeValue("gridname"));
       		
       		int counter = 0;
       		for(int j = 0; j < attrs.size(); j++) {
       			Attribute attr = (Attribute)attrs.get(j);
       			// The match ignores case, so an attribute named GRIDNAME is left out of the
       			// columns too.
       			if( !attr.getName().equalsIgnoreCase("gridname")){
       				dictgrid.columns[counter++] = attr.getValue();
       			}
       		}

       		this.grids.put(dictgrid.getName(),dictgrid);
       	}
       }
   }

    public static void main(String[] args) {
        TDict.getInstance();

    }
}
