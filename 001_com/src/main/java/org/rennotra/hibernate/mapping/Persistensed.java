/*
 * Mapped flag record: an Integer key and a byte flag, with plain accessors.
 */
package org.rennotra.hibernate.mapping;

/**
 * 角色/用户/组是否已导入（ifpsersistensed 1 是），表 persistensed。
 */
public class Persistensed {
	private Integer psersistenseid;
	/**
	 * A Byte rather than a boolean, so besides its values it can also be null.
	 */
	private Byte ifpsersistensed;

	public Integer getPsersistenseid() {
		return psersistenseid;
	}
	public void setPsersistenseid(Integer psersistenseid) {
		this.psersistenseid = psersistenseid;
	}

	public Byte getIfpsersistensed() {
		return ifpsersistensed;
	}
	public void setIfpsersistensed(Byte ifpsersistensed) {
		this.ifpsersistensed = ifpsersistensed;
	}
}
