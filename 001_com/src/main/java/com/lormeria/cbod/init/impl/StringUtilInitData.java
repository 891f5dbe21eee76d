/*
 * Keeps an in-memory cache of projects and users, loaded by initLoadInfo through the DAO
 * factories, together with a button map and a cloud-version flag. The lookup methods only read the
 * cached maps and never go back to the database. The add and update methods keep the cache in step
 * with later changes. PROJECTMAP and USERIDMAP stay null until initLoadInfo has run, so lookups on
 * them need that call first. USERMAP is built from USERIDMAP's values, so both maps hold the same
 * UserTable objects.
 */
package com.lormeria.cbod.init.impl;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.IUserAccountDAO;
import com.norvono.dbi.PickListDAO;
import com.norvono.dbi.PickListItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class StringUtilInitData {
	
	/**
	 * Keyed by project id; initLoadInfo replaces the whole map with the DAO result.
	 */
	private static Map<Integer, ProjectTable> PROJECTMAP = null;
	
	/**
	 * Keyed by username and filled from USERIDMAP; it is never cleared, and a second put for the
	 * same username replaces the earlier user.
	 */
	private static Map<String,UserTable> USERMAP = new HashMap<String, UserTable>();
	
	private static Map<Integer, UserTable> USERIDMAP = null;
	
	/**
	 * Stays 0 unless initLoadInfo finds a cloud_version_enable item, whose index it then takes.
	 */
	public static Integer isCloudVersion=0;
	
	/**
	 * Linear scan that returns the first match in the map's iteration order, or null; code must be
	 * non-null because equals is called on it.
	 */
	public static ProjectTable getProjectTableByCode(String code){
		Collection<ProjectTable> projectList = PROJECTMAP.values();
		for (ProjectTable pt : projectList) {
			if(code.equals(pt.getPro_code())){
				return pt;
			}
		}
		return null;
	}
	
	public static ProjectTable getProjectTableByName(String name){
		Collection<ProjectTable> projectList = PROJECTMAP.values();
		for (ProjectTable pt : projectList) {
			if(pt.getName().equals(name)){
				return pt;
			}
		}
		return null;
	}
	
	/**
	 * Returns an empty string rather than null for an unknown id, so callers can show the result
	 * directly.
	 */
	public static String getProjectNameById(Integer id){
		if(PROJECTMAP.containsKey(id)){
			return PROJECTMAP.get(id).getName();
		}
		return "";
	}
	
	public static Integer getUserIdByUserName(String userName){
		if(USERMAP.containsKey(userName)){
			return USERMAP.get(userName).getId();
		}
		return null;
	}
	
	public static String getUserNameById(Integer id){
		if(USERIDMAP.containsKey(id)){
			return USERIDMAP.get(id).getUsername();
		}
		return "";
	}
	
	public static UserTable getUserTableId(Integer id){
		if(USERIDMAP.containsKey(id)){
			return USERIDMAP.get(id);
		}
		return null;
	}
	
	/**
	 * Scans every cached user and returns the id of the first whose realname equals the argument,
	 * or null when nothing matches.
	 */
	public static Integer getUserIdByRealName(Object realName) {
		if(realName==null){
			return null;
		}
		if(USERMAP != null){
			Collection<UserTable> userCol = USERMAP.values();
			for (UserTable tuser : userCol) {
				if(tuser.getRealname().equals(realName)){
					return tuser.getId();
				}
			}
		}
		
		return null;
	}

	/**
	 * 选择列表 field 的各项 {id: tx_index, text: tx_desc}；type 为项目号（0 为中心库 testcenter 的列表）
	 */
	public static JSONArray getDataJSONArrByField(String field,Integer type) {
		JSONArray jsonArr = new JSONArray();
		// type is passed straight to the pick-list query, and each item becomes one {id, text}
		// object in query order.
		List<PickListItem> items = DAOFactory.getInstance().getPickListDAO().queryForProjectPLMemos(field, type);
		for (PickListItem item : items) {
			JSONObject json = new JSONObject();
			json.put("id", item.getIndex());
			json.put("text", item.getDesc());
			jsonArr.add(json);
		}
		return jsonArr;
	}
	
	public static Map<Integer, JSONArray> butMap = null;
	
	public static void initLoadInfo(){
		System.out.println("加载基本信息开始...");
		
		IProjectDAO project = DAOFactory.getInstance().getProjectDAO();
		PROJECTMAP = project.getAllProject();
		
		IUserAccountDAO userDao = DAOFactory.getInstance().getUserAccountDAO();
		// Users must be loaded before the loop below, which derives USERMAP from this map.
		USERIDMAP = userDao.getAlluser();
		
		// 以用户名为键建立用户缓存
		if (USERIDMAP != null) {
			Collection<UserTable> userCol = USERIDMAP.values();
			for (UserTable tuser : userCol) {
				USERMAP.put(tuser.getUsername(), tuser);
			}
		}
  		butMap = FlexDAOFactory.getInstance().getPriorityDAO().loadBution();
  		
  		PickListDAO pickDao = DAOFactory.getInstance().getPickListDAO();
  		List<PickListItem> items = pickDao.queryAdminUsers("cloud_version_enable");
  		// Only the first returned item counts; with no items the flag keeps its previous value.
  		if(items!=null && items.size()>0){
  			PickListItem pkItem = items.get(0);
  			isCloudVersion = pkItem.getIndex();
  		}
		
		
		System.out.println("加载基本信息结束...");
	}
	
	/**
	 * 添加最新的项目信息到缓存中
	 */
	public static void addProjectInfo(ProjectTable pt){
		// put replaces any cached project that has the same id.
		PROJECTMAP.put(pt.getId(), pt);
	}
	
	/**
	 * 更新最新的项目信息到缓存中
	 */
	public static void updateProjectInfo(ProjectTable pt){
		// Copies only these four fields into the cached object in place; an id that is not cached
		// is ignored, so new projects need addProjectInfo.
		if(PROJECTMAP.containsKey(pt.getId())){
			ProjectTable tmpPt = PROJECTMAP.get(pt.getId());
			tmpPt.setName(pt.getName());
			tmpPt.setPro_code(pt.getPro_code());
			tmpPt.setPro_pm(pt.getPro_pm());
			tmpPt.setPro_testManager(pt.getPro_testManager());
		}
	}
	
	/**
	 * 添加最新的用户信息到缓存中
	 */
	public static void addUserInfo(UserTable ut){
		// Both maps must be updated so that lookups by id and by username find the same object.
		USERIDMAP.put(ut.getId(),ut);
		USERMAP.put(ut.getUsername(),ut);
	}
	
	/**
	 * 更新最新的用户信息到缓存中
	 */
	public static void updateUserInfo(UserTable ut){
		// Changes the shared cached object in place, so the new fields are also seen through the
		// USERMAP entry.
		if(USERIDMAP.containsKey(ut.getId())){
			UserTable tmpUt = USERIDMAP.get(ut.getId());
			tmpUt.setUsername(ut.getUsername());
			tmpUt.setRealname(ut.getRealname());
			tmpUt.setAccessLevel(ut.getAccessLevel());
			tmpUt.setEnabled(ut.getEnabled());
			tmpUt.setEmail(ut.getEmail());
		}
	}
	
}
