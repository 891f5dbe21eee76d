/*
 * Describes one form data item for formatting. Public fields give its name, label, alias and size,
 * and for grid items the row, grid and column it maps to. A Hashtable holds optional attributes
 * keyed by the ENUM_ATTR constants. newCopy produces a copy whose attribute table can be changed
 * without affecting the original.
 */
package com.norvono.dict.form;

import java.util.Hashtable;

/**
 * <p>Description:该类提供了表单数据格式化需要的相关数据 </p>
 */

public class DataFormat {
  //可配置属性的枚举
  public static final String ENUM_ATTR_PIC=    "PIC";     //掩码
  public static final String ENUM_ATTR_OCCURS= "OCCURS";  //日期
  public static final String ENUM_ATTR_GRID=   "GRID";    //Y/N
  public static final String ENUM_ATTR_COMP_VALUE= "COMPVALUE"; //转换表
  public static final String ENUM_ATTR_INDENT=     "INDENT";    //字段缩进数 
  public static final String ENUM_ATTR_ALIAS=      "ALIAS";     //别名

  //类型
  public final static char GRID = 'g';
  public final static char FIELD = 'f';

  //数据项
  public char  type = FIELD;                            //类型
  public String name = null;                            //英文名
  public String label = null;                           //三行，分别是数据项名称，缩进数，风格串。
  public String alias = null;                                //别名
  public int length = 0;                             //长度
  public int scale = 0;                              //刻度
  //导表
  public int row = 0;                                //行号
  public String gridName = null;                        //表格名
  public String column = null;                          //表格列英文名
  /**
   * Attributes never set read back as null from getAttrValue.
   */
  private Hashtable attrsTable=new Hashtable();

  //获取给定可配置属性名的属性值
  public String getAttrValue(String enumAttrName){
    return (String)attrsTable.get(enumAttrName);
  }
  //更新给定可配置属性名的属性值
  public void updateAttrValue(String enumAttrName,String newValue){
    // Hashtable rejects nulls, so a null name or value here throws NullPointerException.
    attrsTable.put(enumAttrName,newValue);
  }

  public DataFormat() {
	}

  /**
 * 返回数据格式对象的一个复制体
 * @return DataFormat
 */
public DataFormat newCopy(){
	DataFormat newFormat=new DataFormat();
    newFormat.alias=this.alias;
    // The table is cloned so later updates on either object stay separate; the String keys and
    // values themselves are shared, which causes no interference because Strings cannot change.
    newFormat.attrsTable=(Hashtable)attrsTable.clone();
    newFormat.column=this.column;
    newFormat.gridName=this.gridName;
    newFormat.label=this.label;
    newFormat.length=this.length;
    newFormat.name=this.name;
    newFormat.row=this.row;
    newFormat.scale=this.scale;
    newFormat.type=this.type;
    return newFormat;
}

}
