package com.ralrivo.tc.model;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * 通用挑选Dialog
 *
 */
public interface IPickItem {

	/**
	 * 获取用户选择的值
	 * @return
	 */
	public Vector<Object> getPickedItems();
	/**
	 * 设置Available Items 列表的标题
	 * @param string
	 */
	public void setAvailableItemsLabel(String string);
	/**
	 * 设置选中项数据列表的标题
	 * @param string
	 */
	public void setItemLabel(String string);
	/**
	 * 用户是否确认选择了Items
	 * @return
	 */
	public boolean isConfirmed();
	/**
	 * 设置用户无选择时的错误提示
	 * @param string
	 */
	public void setMustSelectError(String string);
	/**
	 * 生成所要显示的Dialog
	 * @param owner
	 * @param createTitle
	 * @return
	 */
	public JDialog createDialog(Component owner, String createTitle);
}
