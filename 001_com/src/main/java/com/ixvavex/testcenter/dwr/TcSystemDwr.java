/*
 * Forwards runner and run-parameter configuration requests from DWR to a TcSystemService from
 * ServiceFactory. The four methods that change settings return "right" without calling the service
 * when isOwnEnditRight is false, while getRunParaInfo and Test do not check. No project id is
 * passed to this service.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcSystemService;
import com.ixvavex.testcenter.util.ServiceFactory;

import java.util.Map;

public class TcSystemDwr extends BaseDwr {
	

	private TcSystemService systemimpl=ServiceFactory.getInstance().getTcSystemService();
	
	public TcSystemDwr(){
		mudel="configcontrol";
	}
	
	  /**
 * 添加执行器
 * @return 没有编辑权限时返回“right”
 */
 public String addRunners(String bashpath,String filename,String executeclass,String projectname){
	     if (!isOwnEnditRight()) {
             return ("right");
         }
	     return systemimpl.addRunners(bashpath,filename,executeclass,projectname);
  }
 
 /**
 * 更新执行器信息
* @return 没有编辑权限时返回“right”
*/
 public String updateRunners(String newbashpath,String newfilename,String newexecuteclass,String oldfilename,String oldbashpath){
 	if(!isOwnEnditRight()){
 		return ("right");
 	}
 	// The new path, file name and class come first, then the old file name and old bash path, in
 	// the order updateRunner takes them.
 	return systemimpl.updateRunner(newbashpath,newfilename,newexecuteclass,oldfilename,oldbashpath);
 }
 
 /**
  * 删除执行器
  * @return 没有编辑权限时返回“right”
  */
  public String deleteRunner(String id_set){
  	if(!isOwnEnditRight()){
  		return ("right");
  	}
  	return systemimpl.deleteRunner(id_set);
  }
  /**
  * 设置运行参数
  * @return 没有编辑权限时返回“right”
  */
  public String setRunning(String casepath,String casename,String caseclass,String projectName){
  	if(!isOwnEnditRight()){
  		return ("right");
  	}
  	return systemimpl.setRunning(casepath,casename,caseclass,projectName);
  }
  
  /**
  * 获取执行配置参数值的方法
  */
  public Map getRunParaInfo(){
  	return systemimpl.getRunParaInfo();
  }
  
  /**
   * Returns a fixed string and makes no service call.
   */
  public String Test(){
	  return "hello";
  }
}
