/*
 * Mutable view object for a data-pool node: a string id, a name, a remark, and an int use type
 * that defaults to 0. The remark property is spelled reMark, so its accessors are getReMark and
 * setReMark.
 */
package ixvavex.tcder.bean.vo;

/** 数据池 (tc_dataport) 节点 */
public class DataPoolBeanVo {
	private String id;
	private String name;
	private String reMark;
	private int useType;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getReMark() { return reMark; }
	public void setReMark(String reMark) { this.reMark = reMark; }
	public int getUseType() { return useType; }
	public void setUseType(int useType) { this.useType = useType; }
}
