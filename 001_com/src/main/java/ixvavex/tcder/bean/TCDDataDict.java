/*
 * Mutable tree node for a data dictionary: an int id, a name, a description and a list of child
 * nodes of the same type, so dictionaries can nest to any depth.
 */
package ixvavex.tcder.bean;

import java.util.ArrayList;
import java.util.List;

/** 数据字典节点 (tc_data_dict), 子字典在 dictList */
public class TCDDataDict {
	private int id;
	private String dataDictName;
	private String dataDictDesc;
	/**
	 * Starts as an empty list, so getDictList returns null only after setDictList(null); the
	 * setter keeps the caller's list object itself.
	 */
	private List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getDataDictName() { return dataDictName; }
	public void setDataDictName(String dataDictName) { this.dataDictName = dataDictName; }
	public String getDataDictDesc() { return dataDictDesc; }
	public void setDataDictDesc(String dataDictDesc) { this.dataDictDesc = dataDictDesc; }
	public List<TCDDataDict> getDictList() { return dictList; }
	public void setDictList(List<TCDDataDict> dictList) { this.dictList = dictList; }
}
