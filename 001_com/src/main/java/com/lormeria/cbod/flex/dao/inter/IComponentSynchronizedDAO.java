/*
 * Declares adding a component group, or a leaf together with a Vector of String arrays; each
 * reports success as a boolean.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 组件同步新增数据访问接口
 */
public interface IComponentSynchronizedDAO {

	public boolean addGroup(ComponentBean component) throws SQLException;
	public boolean addLeaf(ComponentBean component, Vector<String[]> vt) throws SQLException;
}
