/*
 * Table model for a two-level tree: the root holds one node per Runner from TCConfig, and each
 * Runner node holds the WLInfo objects of work lines whose type matches the runner's type. Work
 * lines are matched by object identity when added or removed, and each change fires
 * nodeStructureChanged on the affected runner node only. Column 1 shows a work line's host; every
 * other cell shows an empty string.
 */
package com.ralrivo.tc.runner;

import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ralrivo.tc.sysuser.SUGroup;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import com.ralrivo.tc.gui.TreeNodeTableModel;

public class WLTreeTableModel extends TreeNodeTableModel {

	private Vector<String> headerVector = null;

	private DefaultMutableTreeNode wlRoot = null;

	private SUGroup[] sugs = null;
	
	public WLTreeTableModel() {
		prepareHeader();
		prepareDefaultTree();
	}

	/**
	 * Runner nodes are built once here; later changes touch only their children.
	 */
	private void prepareDefaultTree() {
		wlRoot = new DefaultMutableTreeNode();
		List<Runner> rs = TCConfig.getRunners();
		for (int i = 0; i < rs.size(); i++) {
			wlRoot.add(new DefaultMutableTreeNode(rs.get(i)));
		}
		this.setRoot(wlRoot);
	}


	/**
	 * The number of headers decides getColumnCount, so adding a header adds a column.
	 */
	private void prepareHeader() {
		this.headerVector = new Vector<String>();
		String[] headers = new String[] { "测试工具", "IP地址" };
		for (int i = 0; i < headers.length; i++) {
			this.headerVector.add(headers[i]);
		}

	}

	@Override
	public int getColumnCount() {
		return this.headerVector.size();
	}

	@Override
	public String getColumnName(int col) {
		return this.headerVector.get(col);
	}

	@Override
	public Object getValueAt(Object node, int col) {
		if (!(node instanceof DefaultMutableTreeNode)) {
			return "";
		} else {
			Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
			// Runner rows show nothing in either column.
			if (userObject instanceof Runner) {
				return "";
			} else if (userObject instanceof WLInfo) {
				WLInfo wlInfo = (WLInfo) userObject;
				if (col == 1) {
					return wlInfo.getHost();
				}
			}
		}
		return "";
	}

	/**
	 * Searches only the first runner whose type matches; if the WLInfo is not under it, nothing is
	 * removed.
	 */
	public void removeWLInfo(WLInfo wlInfo) {
		Enumeration esc = this.wlRoot.children();
		while (esc.hasMoreElements()) {
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) esc.nextElement();
			Runner runner = (Runner) tn.getUserObject();
			if (runner.getType() == wlInfo.getType()) {
				Enumeration chs = tn.children();
				while (chs.hasMoreElements()) {
					DefaultMutableTreeNode tc = (DefaultMutableTreeNode) chs.nextElement();
					Object o = tc.getUserObject();
					// Identity comparison: an equal but different WLInfo instance is not removed.
					if (o == wlInfo) {
						tn.remove(tc);
						nodeStructureChanged(tn);
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Adds the WLInfo under the first runner of the same type unless that exact instance is
	 * already there; with no matching runner it is not added at all.
	 */
	public void addWLInfo(WLInfo wlInfo) {
		Enumeration esc = this.wlRoot.children();
		while (esc.hasMoreElements()) {
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) esc.nextElement();
			Runner runner = (Runner) tn.getUserObject();
			if (runner.getType() == wlInfo.getType()) {
				boolean isExisted = false;
				Enumeration chs = tn.children();
				while (chs.hasMoreElements()) {
					DefaultMutableTreeNode tc = (DefaultMutableTreeNode) chs
							.nextElement();
					Object o = tc.getUserObject();
					if (o == wlInfo) {
						isExisted = true;
					}
				}
				if (!isExisted) {
					DefaultMutableTreeNode child = new DefaultMutableTreeNode(
							wlInfo);
					tn.add(child);
					nodeStructureChanged(tn);
				}
				break;
			}
		}
	}

	/**
	 * Runner nodes stay; only their work line children are dropped.
	 */
	public void removeAllWLInfo() {
		Enumeration esc = this.wlRoot.children();
		while (esc.hasMoreElements()) {
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) esc.nextElement();
			tn.removeAllChildren();
			this.nodeStructureChanged(tn);
		}
	}
}
