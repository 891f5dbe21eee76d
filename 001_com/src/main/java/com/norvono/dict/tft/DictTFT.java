/*
 * Loads a transaction format template from an XML file and keeps its ordered list of DataFormat
 * entries along with their summed length. load reads the file named by the tft-path property under
 * sysrealpath and finds the first trx element whose trxcode equals the requested id. Each child of
 * that element becomes a DataFormat of one of two kinds: a plain field ('f'), which must exist in
 * TDict with the same length, or a grid cell ('g'), located by grid name, column and row. Callers
 * such as TTFT then walk the entries by index through getElementNumber and getDataFormat.
 */
package com.norvono.dict.tft;

import com.lormeria.cbod.bean.SystemDefault;
import com.norvono.dict.DictField;
import com.norvono.dict.TDict;
import com.norvono.dict.form.DataFormat;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class DictTFT {
    private String id;
    private char type;
    /**
     * DataFormat entries in document order; TTFT concatenates bytes in this same order.
     */
    private Vector formats;
    /**
     * Sum of the length attributes of the children read by load; it is not reset, so a second load
     * on the same object adds to it.
     */
    private int length = 0;
    public DictTFT() {
        id = null;
        formats = new Vector();
    }

    public String getID() {
        return id;
    }

    public char getType() {
        return type;
    }

    /**
     * Returns false only when load could not read or parse the file; DictTFTs relies on this to
     * decide whether to cache the template.
     */
    public boolean init(String formid) throws Exception {
        if( !load(formid)) return false;
        return true;
    }

    public static void main(String[] argv ) {
        DictTFT tft = new DictTFT();
        tft.load("output");
    }

    public boolean load(String id) {
        this.id = id;
        // The file name comes from the tft-path property alone, not from id, so every id is looked
        // up in the same file; .xml is appended when missing, e.g. "conf/tft" becomes
        // "conf/tft.xml".
        String filename = SystemDefault.getProperty("tft-path");
        if( !filename.endsWith(".xml")) filename = filename + ".xml";
        System.out.println("load tft from "+filename);
        SAXBuilder mybuilder = new SAXBuilder();
        // do not resolve external entities
        mybuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        mybuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
                 // sysrealpath and the file name are joined with no separator, so sysrealpath must
                 // end with one.
                 doc = mybuilder.build( new FileReader(SystemDefault.getProperty("sysrealpath") + filename) );
             } catch( JDOMException ex ) {ex.printStackTrace();return false;}
             catch( IOException ex2 ) { ex2.printStackTrace();return false;}
        if( doc == null ) {
            System.out.println("doc is null, return;");
        }else {
            // A missing root and a trxcode that matches no trx both end with true and an empty
            // format list.
            if( doc.getRootElement() == null ) return true;
            List trxlist = doc.getRootElement().getChildren("trx");
            for(int i=0;i<trxlist.size();i++) {
                Element trx = (Element) trxlist.get(i);
                // Only the first trx with a matching trxcode is read; the method returns right
                // after its children.
                if( trx.getAttributeValue("trxcode").equals(id) ) {
                    List elelist = trx.getChildren();
                    for(int j=0;j<elelist.size();j++) {
                        Element ele = (Element) elelist.get(j);
                        DataFormat df = new DataFormat();
                        df.name = ele.getAttributeValue("name");
                        df.label = ele.getAttributeValue("desc");
                        // A missing or non-numeric length attribute throws NumberFormatException
                        // out of load; it is not caught like the parse errors above.
                        df.length = Integer.parseInt(ele.getAttributeValue("length"));
                        length += df.length;
                        Element grid = ele.getChild("grid");
                        // A child with no grid element, or an empty one, is a plain field and is
                        // checked against the data dictionary.
                        if( grid == null || grid.getChildren().size() == 0)
                        {
                          DictField field = TDict.getInstance().getDictField(df.name);
                          if( field == null) {
                              System.err.println("数据字典项目："+df.name+"不存在！" );
                              // Entries unknown to the dictionary, or whose length differs from
                              // it, are reported and left out of formats.
                              continue;
                          }
                          if( field.getLength() != df.length ) {
                              System.err.println("TFT."+df.name+" 与数据字典项目长度不匹配！" );
                              continue;
                          }

                          df.type = 'f';
                        }else {
                          // Grid cells skip the dictionary check; rowindex is the row TTFT later
                          // asks TGrid to encode.
                          df.type = 'g';
                          df.alias = grid.getAttributeValue("gridname");
                          df.column = grid.getAttributeValue("colname");
                          df.row = Integer.parseInt(grid.getAttributeValue("rowindex"));
                        }
                        System.out.println("df.name:"+df.name
                                         + " type:"+ df.type
                                         + " alisa:"+ df.alias
                                         + " length:"+df.length
                                         + " scale:"+df.scale
                                         + " col:"+ df.column
                                         + " row:"+ df.row );
                        formats.add(df);
                    }//end for(j)

                    return true;
                }
            }
        }
        //load form is finished
        return true;
    }

    public int getLength() {
        return length;
    }

    public int getElementNumber() {
        if( formats == null) return 0;
        return formats.size();
    }

    public DataFormat getDataFormat(int i) {
        return (DataFormat) formats.get(i);
    }


}
