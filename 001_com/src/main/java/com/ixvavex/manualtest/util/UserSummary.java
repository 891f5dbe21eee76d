/*
 * Holds the logged-in user's project-scoped data, such as project, user, role, access level,
 * workflow and language, kept in the session as "Summary". It can keep one snapshot per project in
 * a lazily created map. addUserInfo fills the map, and getUserInfoByProjectId copies a stored
 * snapshot's fields into this object to switch projects. copy builds such snapshots. The manager
 * flag is stored only when the cloud setting equals 1.
 */
package com.ixvavex.manualtest.util;

import com.lormeria.cbod.init.impl.StringUtilInitData;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class UserSummary {
	
	private Integer projectID;//项目编号
	private String proCode;
	private String projectName;//项目名称
	private Integer userID;//用户ID
	private String userORadmin; //用户及管理员标注
	private String userName; //列表头显示的登陆用户名称
	
	/**
	 * Edit-permission flag, read through isPermissions and carried across by copy and by project
	 * switching.
	 */
	private boolean Permissions;//是否为编辑权限
	
	private UserDataCondition uction;//记录用户条件数据
	
	private int accessLevel;
	private Role userRole;

    private int workflowId;				//BUG流程类ID
    private Timestamp lastAccessTime;	//用户上一次登录时间
    private WorkflowBean wfBean;		//BUG工作流的“起始”、“下一步”、“终点”、“箭头关系”的集合类对象
    private boolean isVersionFree;      //true免费版 ,false Enterprise版本
    private String lang;                //语言标识
    
    /**
     * Starts at 0; setManager keeps it at 0 unless the cloud setting equals 1.
     */
    private Integer manager =0;	// 标识是否为“经理”角色，仅应用于云测时。
    /**
     * Created on the first addUserInfo call. Until then it stays null, and avaliable and
     * isProjectInfoExist report false.
     */
    Map<Integer,UserSummary> projectUserInfo= null;
	public WorkflowBean getWfBean() {
		return wfBean;
	}


	public String getLang() {
		return lang;
	}


	public void setLang(String lang) {
		this.lang = lang;
	}


	public void setWfBean(WorkflowBean wfBean) {
		this.wfBean = wfBean;
	}


	public Timestamp getLastAccessTime() {
		return lastAccessTime;
	}


	public void setLastAccessTime(Timestamp lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}


	public int getWorkflowId() {
		return workflowId;
	}


	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}


	public Role getUserRole() {
		return userRole;
	}


	public void setUserRole(Role userRole) {
		this.userRole = userRole;
	}


	public UserDataCondition getUction() {
		return uction;
	}


	public void setUction(UserDataCondition uction) {
		this.uction = uction;
	}


	public Integer getProjectID() {
		return projectID;
	}


	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
	}


	public String getUserORadmin() {
		return userORadmin;
	}


	public void setUserORadmin(String userORadmin) {
		this.userORadmin = userORadmin;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public Integer getUserID() {
		return userID;
	}


	public void setUserID(Integer userID) {
		this.userID = userID;
	}


	public boolean isPermissions() {
		return Permissions;
	}


	public void setPermissions(boolean permissions) {
		Permissions = permissions;
	}


	public String getProjectName() {
		return projectName;
	}


	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Only access level 7 counts as admin; any other value, including 0 before it is set, returns
	 * false.
	 */
	public boolean isAdminRole() {
		if (this.accessLevel == 7){
			return true;
		}
		return false;
	}


	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}


	public int getAccessLevel() {
		return accessLevel;
	}


	public boolean isVersionFree() {
		return isVersionFree;
	}


	public void setVersionFree(boolean isVersionFree) {
		this.isVersionFree = isVersionFree;
	}


	public String getProCode() {
		return proCode;
	}


	public void setProCode(String proCode) {
		this.proCode = proCode;
	}
	
	/**
	 * Keeps the first snapshot stored for a project id, so a later call with the same id leaves
	 * the map unchanged.
	 */
	public void addUserInfo(Integer projectId,UserSummary userInfo){
		if(projectUserInfo == null){
			projectUserInfo = new HashMap<Integer,UserSummary>();
		}
		if(!projectUserInfo.containsKey(projectId)){
			projectUserInfo.put(projectId, userInfo);
		}
	}
	
	/**
	 * Does nothing when the map was never created or has no entry for the id.
	 */
	public void removeProjectUserInfo(Integer _projectId){
		if(projectUserInfo != null){
			if(projectUserInfo.containsKey(_projectId)){
				projectUserInfo.remove(_projectId);
			}
		}
	}
	
	/**
	 * Returns nothing; it overwrites this object's fields from the stored snapshot when the id
	 * differs from the current one. projectID and projectId must be non-null and the map must hold
	 * the id, or a NullPointerException follows. isVersionFree, manager and the map itself are
	 * left as they were.
	 */
	public void getUserInfoByProjectId(Integer projectId){


		if(projectID.intValue() != projectId.intValue()){
			UserSummary tmpUser = (UserSummary)projectUserInfo.get(projectId);
			this.projectID			    =   tmpUser.getProjectID();
			this.proCode= tmpUser.getProCode();
			this.projectName		    =   tmpUser.getProjectName();
			this.userID					=	tmpUser.getUserID();
			this.userORadmin			=	tmpUser.getUserORadmin();
			this.userName 				= 	tmpUser.getUserName();
			this.Permissions			=	tmpUser.isPermissions();
			this.uction					=	tmpUser.getUction();
			
			this.accessLevel			= 	tmpUser.getAccessLevel();
			this.userRole				=	tmpUser.getUserRole();
			this.workflowId				=	tmpUser.getWorkflowId();
			this.lastAccessTime			=	tmpUser.getLastAccessTime();
			this.wfBean 				=   tmpUser.getWfBean();
			this.lang	= tmpUser.getLang();
		}
	}
	
	/**
	 * Shallow copy that shares the condition, role, timestamp and workflow objects with this
	 * summary. isVersionFree, manager and the project map are not copied, so the copy has manager
	 * 0 and no stored projects.
	 */
	public UserSummary copy(){
		UserSummary tmpUser = new UserSummary();
		
		tmpUser.setProjectID(this.projectID);
		tmpUser.setProCode(this.proCode);
		tmpUser.setProjectName(this.projectName);
		tmpUser.setUserID(this.userID);
		tmpUser.setUserORadmin(this.userORadmin);
		tmpUser.setUserName(this.userName);
		tmpUser.setPermissions(this.Permissions);
		tmpUser.setUction(this.uction);
		
		tmpUser.setAccessLevel(this.accessLevel);
		tmpUser.setUserRole(this.userRole);
		tmpUser.setWorkflowId(this.workflowId);
		tmpUser.setLastAccessTime(this.lastAccessTime);
		tmpUser.setWfBean(this.wfBean);
		tmpUser.setLang(this.lang);
		
		return tmpUser;
		
	}
	
	/**
	 * True once at least one project snapshot has been added and not all have been removed.
	 */
	public boolean avaliable(){
		if(projectUserInfo != null && projectUserInfo.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Reports only whether a snapshot is stored for the id; it does not compare it with the
	 * current projectID.
	 */
	public boolean isProjectInfoExist(Integer projectId){

		if(projectUserInfo != null && projectUserInfo.containsKey(projectId)){
				return true;		
		}else{
			return false;	
		}
	

}


	public Integer getManager() {
		return manager;
	}


	/**
	 * For example, setManager(1) stores 1 only when isCloudVersion is 1; with any other setting
	 * the field becomes 0 whatever is passed.
	 */
	public void setManager(Integer manager) {
		// 维护MODE下manage为0
		if(StringUtilInitData.isCloudVersion == 1)
			this.manager = manager;
		else
			this.manager = 0;
	}
	
}
