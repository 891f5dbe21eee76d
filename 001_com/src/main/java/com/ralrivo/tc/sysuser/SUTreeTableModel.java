/*
 * Swing tree-table model of system users, grouped under four fixed group nodes and backed by the
 * system-user DAO. The constructor builds the headers, then the group nodes, then places each user
 * from the DAO under the group whose index equals the user's type. addUser, removeUser and
 * modifyUser write to the DAO first and then mirror the change in the tree. Each fires
 * nodeStructureChanged on the groups it touches so the view refreshes.
 */
package com.ralrivo.tc.sysuser;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemUserDAO;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import com.ralrivo.tc.gui.TreeNodeTableModel;

public class SUTreeTableModel extends TreeNodeTableModel {

	private Vector<String>	headerVector			=	null;
	private MutableTreeNode	suRoot					=	null;
	private SUGroup[]			sugs					=	null;
	private ISystemUserDAO sysuDao	=	DSDAOFactory.getInstance().getSystemUserDAO();
	
	public SUTreeTableModel() {
		
		prepareHeader();
		prepareDefaultTree();
	}

	private void prepareDefaultTree() {
		
		suRoot	=	new DefaultMutableTreeNode();
		
		// The array index is the user type, so a user with type 2 goes under the third group.
		String[] groupName	=	new String[]{
									"系统管理员",
									"测试经理",
									"BA",
									"Viewer"
										};
		
		sugs	=	new SUGroup[groupName.length];
		
		for(int i=0;i<groupName.length;i++){
			
			sugs[i]	=	new SUGroup();
			sugs[i].setName(groupName[i]);
			((DefaultMutableTreeNode)suRoot).add(sugs[i]);
		
		}
		
		loadSysUsers();
		setRoot(suRoot);	
	}

	private void prepareHeader() {
	
		headerVector	=	new Vector<String>();
		String[]	headers	=	new String[]{
				"用户组",				
				"电子邮箱",				
				"固定电话",
				"移动电话"					
												};
		for(int i=0;i<headers.length;i++)
				headerVector.add(headers[i]);
	}

	@Override
	public int getColumnCount() {
		return headerVector.size();
	}
	@Override
	public String getColumnName(int col) {
		return headerVector.get(col);
	}

	/**
	 * Group rows show only their name in column 0; user rows fill columns 1 to 3 from email, phone
	 * and mobile and leave column 0 empty.
	 */
	@Override
	public Object getValueAt(Object node,int col) {
		
		String cond	=	null;
		
		if(node instanceof SUGroup)
		{
				if(col==0)
					return ((SUGroup)node).getName();
				else
					return "";
		}
		else if(node instanceof DefaultMutableTreeNode)
		{
			
			SysUser su	=	(SysUser)((DefaultMutableTreeNode)node).getUserObject();
			
			if(col==1)
				return su.getEmail();
			else if(col==2)
				return su.getPhone();
			else if(col==3)
				return su.getMobile();
			
		}
		else if(node instanceof DefaultMutableTreeNode)
			return "";
		
		return "";
	}

	public void loadSysUsers() {
		Vector<SysUser> sus	=	sysuDao.getAll();
		for(int i=0;i<sus.size();i++){
			SysUser su	=	sus.get(i);
			// Users whose type has no matching group are skipped.
			if(su.getType()>=0&&su.getType()<sugs.length)
				sugs[su.getType()].add(new DefaultMutableTreeNode(su));
			
		}
		
	}
	
	public void addUser(SysUser su) throws Exception{
		
		if(su.getType()<0)
			return;
		
			sysuDao.addUser(su);
			
			// The stored id is got by reading the user back by name and password and is copied
			// onto su; removeUser and modifyUser later find tree nodes by that id.
			SysUser su1	=	 sysuDao.getSysUser(su.getName(), su.getPasswd().toCharArray());
			
			su.setId(su1.getId());
			
			// A type at or above the group count throws here, after the DAO insert has already
			// been made.
			sugs[su.getType()].add(new DefaultMutableTreeNode(su));
			
			nodeStructureChanged(sugs[su.getType()]);
	}
	
	public void removeUser(SysUser su) throws Exception{
		
		if(su==null||su.getType()<0)
			return;
		
		sysuDao.removeSysUser(su.getId());
		
		Enumeration e	=	sugs[su.getType()].children();
		
		// i counts the children before the match; with no match it ends equal to the child count,
		// e.g. 3 of 3, and the check below removes nothing.
		int i=0;
		while(e.hasMoreElements())
		{
			SysUser s	=	(SysUser)((DefaultMutableTreeNode)e.nextElement()).getUserObject();
			
			if(s.getId()==su.getId()){
				break;
			}
			i++;
		}
		
		if(i<sugs[su.getType()].getChildCount()){
			sugs[su.getType()].remove(i);
			nodeStructureChanged(sugs[su.getType()]);
			
		}
			
	
	}

	public void modifyUser(SysUser oldsu,SysUser newsu) throws Exception{
		
		if(oldsu==null||newsu==null||oldsu.getType()<0||newsu.getType()<0)
			return;

		sysuDao.modifyUser(newsu);
		
		// Fields are copied onto oldsu, the object held by the existing tree node, so that node
		// shows the new values without being replaced.
		oldsu.setName(newsu.getName());
		oldsu.setPasswd(newsu.getPasswd());
		oldsu.setEmail(newsu.getEmail());
		oldsu.setMobile(newsu.getMobile());
		oldsu.setPhone(newsu.getPhone());
		
		// On a group change the old node is found by id and removed, and a node for newsu is added
		// under the new group.
		if(newsu.getType()!=oldsu.getType()){
			
			Enumeration e	=	sugs[oldsu.getType()].children();
			
			int i=0;
			
			while(e.hasMoreElements())
			{
				SysUser s	=	(SysUser)((DefaultMutableTreeNode)e.nextElement()).getUserObject();
				
				if(s.getId()==oldsu.getId()){
					break;
				}
				i++;
			}
			
			if(i<sugs[oldsu.getType()].getChildCount()){
				sugs[oldsu.getType()].remove(i);
				nodeStructureChanged(sugs[oldsu.getType()]);
			}
			
			oldsu.setType(newsu.getType());
			sugs[newsu.getType()].add(new DefaultMutableTreeNode(newsu));
			nodeStructureChanged(sugs[newsu.getType()]);
			
		}
		else{
		
			oldsu.setType(newsu.getType());			
			nodeStructureChanged(sugs[oldsu.getType()]);
		}
		
		
	}

}
