/*
 * Exposes test-set tree operations to DWR browser calls. Each call is passed to a TcSetService
 * obtained from ServiceFactory, together with the current project id. Most editing methods first
 * call isOwnEnditRight and return "right" without touching the service when it is false. Several
 * methods call setBaseInfo first, which writes the session user's name and data condition into the
 * service before the real call. The tree query string is kept in the session as a SetBean under
 * "SetBean": setCaseTreeStr stores it and loadSetTree reads it back.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcSetDwr extends BaseDwr {
	
	
	/**
	 * One service instance per DWR object; setBaseInfo writes user details into it before the
	 * calls that need them.
	 */
	private TcSetService setService = ServiceFactory.getInstance().getTcSetService();

	
	public TcSetDwr() {
		
		// Module key inherited from BaseDwr; the sibling classes set "configcontrol" and
		// "rolecontrol" in the same way.
		mudel="setcontrol";
	}
	
	 /**
     * 装载用例集树，使用session中保存的查询条件
     */
	public List loadSetTree(String classPath) throws Exception{
		setBaseInfo();
		// getSetBean never returns null, so before any query is stored a new SetBean's query
		// string is passed.
		return setService.loadSetTree(classPath,getSetBean().getQueryStr(),getProjectId());
	}
	 /**
  * 添加用例集的方法
  * @param setname
  * @return  没有编辑权限时返回“right”
  */
	public String addSetGroup(String setname)throws Exception{
		if(!isOwnEnditRight()){
			return ("right");
		}
		setBaseInfo();
		return setService.addSetGroup(setname,getProjectId());
	}
	
	/**
	 * 剪切用例集的方法
	 * @param sourceGroup  原大集的名称
	 * @param sourceName   被剪切set的名称
	 * @param sourceTableName  set表名
	 * @param targetName 粘贴的大集的名称
	 */
	public String[] cutSet(String sourceGroup, String sourceName,String sourceTableName,String targetName) throws Exception{
		return setService.cutSet(sourceGroup,sourceName,sourceTableName,targetName,getProjectId());
	}
	
/**
 * 复制set的方法
 * @param accessory   附属组名称
 * @param sourceGroup 原大集名称
 * @param sourceName  被复制set名称
 * @param sourceTableName   被复制set表名
 * @param targetName    粘贴处大集名称
 */
	
	public String[] pasteSet(String accessory, String sourceGroup,String sourceName, String sourceTableName 
			,String targetName)throws Exception{
		return setService.pasteSet(accessory,sourceGroup,sourceName,sourceTableName,targetName,getProjectId());
	}
	
	
	 /**
     *  删除用例集的方法用来删除数据库里的大集
     */
	public String deleteSetGroup(String setname)throws Exception{
		if(!isOwnEnditRight()){
			return ("right");
		}
		setBaseInfo();
		return setService.deleteSetGroup(setname,getProjectId());		
	}
	 /**
     * 更新用例组的方法
     */
	public String updateSetGroup(String oldName, String newName, String setId) throws Exception {
		 if (!isOwnEnditRight()) {
             return ("right");
         }
		return setService.updateSetGroup(oldName,newName,setId,getProjectId());
	}

	public String updateTestSet(String oldName, String newName, String setName, String type,String set) throws Exception {
		if (!isOwnEnditRight()) {
            return ("right");
        }
		return setService.updateTestSet(oldName,newName,setName,type,set,getProjectId());
	}
	  /**
     * 删除测试用例集
     */
	public String deleteSet(String setId, String table) throws Exception{
		if (!isOwnEnditRight()) {
            return ("right");
        }
		setBaseInfo();
		return setService.deleteSet(setId,table,getProjectId());
	}
	/**
     * 向用例集中添加用例
     */
	public String addSetCase(String setId, String tableName) throws Exception{
		if (!isOwnEnditRight()) {
            return ("right");
        }
		setBaseInfo();
		return setService.addSetCase(setId,tableName,getProjectId());
	}
	/**
     * 更新用例集中的用例数据，用例集取自session中的“id_set”
     */
	public String updateSetData(String setData,String id_set,String table,String typecode) {
		 
  		if (!isOwnEnditRight()) {
              return ("right");
          }
  		// The set id comes from the session attribute "id_set", and both it and the id_set
  		// argument are handed to the service.
  		HttpServletRequest request = WebContextFactory.get().getHttpServletRequest();
  		HttpSession session = request.getSession();
  		String set_id=(String) session.getAttribute("id_set");
          return setService.updateSetData(setData,set_id, id_set,table,typecode,getProjectId());
	}
	
   /**
    * 将查询条件存入session中的SetBean
    */
	public String setCaseTreeStr(String queryStr) {
		SetBean sb=getSetBean();
		if(sb == null)
			sb=new SetBean();
		// The bean is written back to the session so that a newly created one is kept for the next
		// loadSetTree.
		sb.setQueryStr(queryStr);
		setSetBean(sb);
		return "success";
	}

	/**
	 * Copies the user name and data condition from getUserSummary into the service; loadSetTree,
	 * addSetGroup, deleteSetGroup, deleteSet and addSetCase call this just before their service
	 * call.
	 */
	private void setBaseInfo() {
		setService.setUername(getUserSummary().getUserName());
		setService.setUserDataCondition(getUserSummary().getUction());
		
	}
	
	  /**
     * 将set查询 bean 放入session中
     */
	private void setSetBean(SetBean setBean){
		HttpServletRequest request =  WebContextFactory.get().getHttpServletRequest(); 
		HttpSession session = request.getSession();
		session.setAttribute("SetBean",setBean);
	}
	/**
     * 从session中获取SetBean
     */
	private SetBean getSetBean() {
		HttpServletRequest request =  WebContextFactory.get().getHttpServletRequest(); 
		HttpSession session = request.getSession();
		SetBean setBean=(SetBean) session.getAttribute("SetBean");
		// When the session holds no bean a fresh one is returned but not stored; callers that
		// change it must pass it to setSetBean to keep the change.
		if(setBean==null)
			setBean=new SetBean();
		return setBean;
	}
}
