/*
 * Turns lists of generic Entity rows into bean lists by reading fixed column positions into
 * setters. One new bean is made per row, and input order is kept.
 */
package com.allarel.util;

import com.allarel.bean.ProjectBean;
import com.allarel.bean.UserBean;
import com.allarel.entity.Entity;

import java.util.ArrayList;
import java.util.Iterator;

public class BeanWrapper {
	/**
	 * Positions 1 to 6 are read as strings and 7 and 8 as ints. A null list throws
	 * NullPointerException at iterator().
	 */
	public static ArrayList<UserBean> wrapToUserBeanList(ArrayList<Entity> list) {
		ArrayList<UserBean> beanList = new ArrayList<UserBean>();
		for (Iterator<Entity> iter = list.iterator(); iter.hasNext();) {
			Entity element = iter.next();
			UserBean tmp = new UserBean();
			tmp.setId(element.getString(1));
			tmp.setUserName(element.getString(2));
			tmp.setPassWd(element.getString(3));
			tmp.setEmail(element.getString(4));
			tmp.setPhone(element.getString(5));
			tmp.setMobile(element.getString(6));
			tmp.setJbtsPri(element.getInt(7));
			tmp.setTcPri(element.getInt(8));
			beanList.add(tmp);
		}
		return beanList;
	}
	
	public static ArrayList<ProjectBean> wrapToProjectBeanList(ArrayList<Entity> list) {
		ArrayList<ProjectBean> beanList = new ArrayList<ProjectBean>();
		for (Iterator<Entity> iter = list.iterator(); iter.hasNext();) {
			Entity element = iter.next();
			ProjectBean tmp = new ProjectBean();
			tmp.setId(element.getString(1));
			tmp.setName(element.getString(2));
			tmp.setFile_path(element.getString(3));
			tmp.setDesc(element.getString(4));
			// Position 5 is not read, and the user id comes from position 6.
			tmp.setUserid(element.getString(6));
			beanList.add(tmp);
		}
		return beanList;
	}
}
