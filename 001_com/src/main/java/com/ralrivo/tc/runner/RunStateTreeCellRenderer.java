/*
 * Renders each run tree row with the default label first, then changes the text and colour only
 * for AbstractCase nodes.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.tester.ICase;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 运行报告树的结点绘制：显示用例/组件名及运行状态，按状态着色
 * （运行中蓝、成功绿、失败红、检查点失败橙，其余默认色）。
 */
public class RunStateTreeCellRenderer extends DefaultTreeCellRenderer {

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Called first so the default icon, selection colours and foreground are in place; the
		// code below overrides only the text and the foreground.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof AbstractCase) {
			AbstractCase ac = (AbstractCase) value;
			// For a case named Login, the label reads Login followed by its state name in square
			// brackets; other nodes keep the default text.
			setText(ac.getName() + " [" + ac.getStateName() + "]");
			// Selected rows keep the selection foreground set by the superclass, so state colours
			// show only on unselected rows.
			if (!sel) {
				Color c = null;
				switch (ac.getState()) {
				case ICase.STATE_RUNNING:
					c = Color.BLUE;
					break;
				case ICase.STATE_SUCCESS:
					c = new Color(0, 128, 0);
					break;
				case ICase.STATE_FAILED:
					c = Color.RED;
					break;
				case ICase.STATE_CHECK_FAILED:
					c = Color.ORANGE.darker();
					break;
				default:
					break;
				}
				// Any other state leaves c null and keeps the foreground the superclass set.
				if (c != null) {
					setForeground(c);
				}
			}
		}
		return this;
	}
}
