/*
 * Manages test components that are organised as a tree of groups and components, together with
 * their script data files, field rows, check constraints and dictionary references. It does most
 * of the work by delegating to IComponentExtDAO, uses ISystemDAO to allocate component ids and
 * IDataDicExtDao to read dictionary items. Methods that write to the tree call setBaseInfo first,
 * which pushes the inherited user values onto the shared component DAO. Most methods return a
 * status string or an empty list instead of throwing. Creating or updating a component copies an
 * XML data file from directory/xml into a folder named after the script-name prefix, then reloads
 * the component's field rows from the script data.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.DSDAOFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.model.ComDictRelationModel;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.model.DicItemsModel;
import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.dao.inter.IComponentExtDAO;
import com.ixvavex.testcenter.dao.inter.IDataDicExtDao;
import com.ixvavex.testcenter.service.inter.TcComService;
import com.ixvavex.testcenter.util.DAOFactroy;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 组件业务实现类
 */
public abstract class TcComServiceImpl extends UserInfoDAO implements TcComService {
	private static String groupname = null;
	/**
	 * Obtained once per instance from the factories; setBaseInfo writes per-user values into
	 * objComExtDao, so any DAO call that depends on them must come after setBaseInfo.
	 */
	private ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	protected IComponentExtDAO objComExtDao = DAOFactroy.getInstance().getComponentExtDAO();
	private IDataDicExtDao dataDicDao = DAOFactroy.getInstance().getDataDicExtDao();
	
	//记录日志文件
	static Logger log = Logger.getLogger(TcComServiceImpl.class);
	
	/**
	 * Copies the inherited username and udtion fields onto the component DAO; loadComTree,
	 * storeComponentGroup, deleteComponentNode and storeComponent call it before their DAO work.
	 */
	private void setBaseInfo(){
		objComExtDao.setUername(username);
		objComExtDao.setUserDataCondition(udtion);
	}
	/**
	 * 获取组件树
	 */
	@SuppressWarnings("unchecked")
	public List loadComTree(String type, ComBean bean,String projectid) {
		// Stays null when the DAO throws, so callers receive null rather than an empty list on
		// failure.
		List list = null;
		try {
			setBaseInfo();
			// A null bean sends an empty query string to the DAO.
			String qstr = bean == null ? "" : bean.getQueryStr();
			list = objComExtDao.getInitComponentNode(type,qstr,projectid);
		} catch (Exception e) {
			log.error(e.getMessage());

		}
		return list;
	}
	/**
	 * 路径树组信息
	 */
	@Override
	public synchronized String storeComponentGroup(String name,String projectid) 
	{ 
		boolean bool = false;
		String status = "";
		try {
			// Level 1 checks group names; the name is trimmed here and the empty second argument
			// means there is no old name to exclude.
			bool = objComExtDao.isCompenentExit(name.trim(), "", 1, projectid);
			if (bool) {
				return "组名已存在！";
			} else {
				setBaseInfo();
				objComExtDao.storeComponentGroup(name, "业务组件", projectid);				
				status="true";
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			status="添加组失败！";

		}
		
		return status;
	}

	@Override
	public String queryInheritChildCom(String name,String projectid) 
	{
		// Joins the child component names with commas and inserts "<br>" before every fourth name;
		// children A to F give "A,B,C,D,<br>E,F".
		String str = "";
		try {
			ComponentTreeNode component=objComExtDao.returnComponentInfo(name,projectid);
			int comId = component.getComId();
			
			// projectid must parse as an integer; a NumberFormatException or an unknown name lands
			// in the silent catch below.
			List<ComponentTreeNode> clist=objComExtDao.getChildComponentList(comId,Integer.valueOf(projectid));
			for (int i=0;i<clist.size();i++)
			{
				
				if(!"".equals(str))
				{
					if(i>0 && i%4==0)
					{
						str+=","+"<br>"+clist.get(i).getName();
					}
					else
					{
						str+=","+clist.get(i).getName();
					}
					
				}
				else
				{
					str=clist.get(i).getName();
				}
			}
		} catch (Exception e) {
		
		}
		// Whatever was built before an exception is returned, and failures are not logged.
		return str;
	}
	
	/**
	 * 删除组件树节点
	 */
	@SuppressWarnings("unchecked")
	public String deleteComponentNode(String name, String path,int level,String projectid) 
	{
		String status = "";
		try 
		{
			setBaseInfo();
			//删除组件节点及其字段数据
			if(level==2)
			{
				ComponentTreeNode component=objComExtDao.getEachComponentInfo(name,projectid);
				int comId = component.getComId();
				List<ComponentTreeNode> clist=objComExtDao.getChildComponentList(comId,Integer.valueOf(projectid));
				for (int i=0;i<clist.size();i++)
				{
					String chname=clist.get(i).getName();
					objComExtDao.deleteComponentNode(chname,path,level,projectid );
				}

			}
			// Runs for every level, after any child deletions, so the named node is always the
			// last one removed.
			objComExtDao.deleteComponentNode(name,path,level,projectid );
			
			status="true";
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage());
			status="删除组失败！";
		}
		
		return status;
	}

	/**
	 * 添加组件
	 */
	@Override
	public synchronized String storeComponent(String[] arrays,String groupname ,String projectid, String directory) {
		boolean bool = false;
		String status = "";
		try {
			// Level 2 checks component names, not group names.
			bool = objComExtDao.isCompenentExit(arrays[1], "", 2, projectid);
			if (bool) {
				return "组件名已存在！";
			} else {
				ComponentTreeNode component=objComExtDao.returnComponentInfo(arrays[1],projectid);
				String scriptname = "";
				String dataname = "";
				int extendComId=0;
				int runId = 0;

				// Mode 1 takes the runner id directly and derives the data name from the script
				// name's prefix before "_", so "login_01" gives "login"; a script name without "_"
				// makes substring throw and the generic failure message is returned.
				if(Integer.valueOf(arrays[0]) == 1)
				{
					runId = Integer.valueOf(arrays[4]);
					if(!StringUtil.checkIsNull(arrays[6]))
					{
						scriptname = arrays[6];
						dataname = scriptname.substring(0, scriptname.indexOf("_"));
					}
					extendComId=0;
				}
				else 
				{
					// In any other mode the fields are filled only when an extended component id
					// is given; otherwise the run type and extend id stay 0 and the script and
					// data names stay empty.
					if(!StringUtil.checkIsNull(arrays[5]))
					{
						component=objComExtDao.returnComponentInfo(arrays[7],projectid);
						extendComId = Integer.valueOf(arrays[5]);
						//获取组件对象的表名称
						JSONObject jsonParam = objComExtDao.getComponentById(Integer.valueOf(projectid), extendComId);
						List cList=(List)jsonParam.get("comList");
						if(cList.size()>0)
						{
							Map cMap=(Map)cList.get(0);
							dataname=cMap.get("DATANAME").toString();
						}
						// The run type comes from the component named by arrays[7], which replaced
						// the earlier lookup of arrays[1].
						runId = component.getWLType();
						scriptname = arrays[6];
					}	
				}

				setBaseInfo();
				ComponentTreeNode newnode = new ComponentTreeNode();	
				newnode.setName(arrays[1]);
				newnode.setVersion(arrays[2]);
				newnode.setDescription(arrays[3]);
				newnode.setScriptName(scriptname);
				newnode.setWLType(runId);
				newnode.setExtendCompId(extendComId);
				newnode.setDataName(dataname);
				
				// A new per-project id is taken from the "component" counter before the node is
				// stored, and the same id is later used to store the field rows.
				int comId = syDao.increaseTranIndex("component",Integer.parseInt(projectid));
				newnode.setComId(comId);
				
				objComExtDao.storeComponent(newnode,"业务组件", groupname,projectid);
				
				//拷贝脚本数据表文件

				String oldPath = directory.concat("//xml//"+dataname+".xml");

				if(!StringUtil.checkIsNull(scriptname))
				{
					String folder = scriptname.substring(0, scriptname.indexOf("_"));
					String path = directory.concat("//"+ folder);
					File file = new File(path);
					// The copy happens only when the folder already exists and both the folder and
					// the script name contain no slash or backslash and are not "." or "..", so
					// the target stays directly under directory; with script "login_01" the target
					// is "/d//login//login_01.xml".
					if (isPlainName(folder) && isPlainName(scriptname) && file.exists()) {					
						String newPath = path.concat("//"+scriptname+".xml");
						copyFile(oldPath, newPath);											
					}
				}	
				Vector<String[]> vt = objComExtDao.getScriptData(directory,scriptname);
				// Field rows are stored under the new id only when the script data returns at
				// least one row.
				if(vt!=null && vt.size() >0)objComExtDao.storeFieldById(projectid, comId,vt);				
				status="true";
			}

		} catch (Exception ex) {
			log.error(ex.getMessage());
			status="添加组件失败！";
		}
		
		return status;
	}
	

	/**
	 * 修改组或组件名
	 */
	public String updateComponentName(String newName, String oldname,int type,String projectid) {
		// Level 1 is checked while excluding oldname. When the name is taken and type is not 1, no
		// rename happens and "success" is still returned.
		boolean bool = false;
		String status = "";
		try {
			bool = objComExtDao.isCompenentExit(newName, oldname, 1, projectid);
			if (bool) {
				if(type == 1)
				{
					return "组名已存在！";
				}
			} else {
				ComponentTreeNode comp=new ComponentTreeNode(newName);
				boolean flag = objComExtDao.updateComponentName(comp, oldname,1,projectid);
				if (!flag) {
					return "修改失败！";
				} 
			}	
			status="success";
		}
		catch (Exception ex) 
		{
			log.error(ex.getMessage());
			status="修改失败！";
		}

		return status;
	}
	/**
	 * 修改组件信息
	 */
	public String updateComponent(String[] arrays,String projectid,String directory)
	{
		boolean flag = false;
		String status = "";
		try {
			if(arrays[1].equals(arrays[2]))
			{
				flag=false;
			}
			else
			{
				flag=false;
			}
		
			if(flag)
			{
				return "该组件名已存在";
			}
			else 
			{
				ComponentTreeNode objComponentTreeNode = new ComponentTreeNode();
				objComponentTreeNode.setName(arrays[2].trim());
				objComponentTreeNode.setVersion(arrays[3].trim());
				objComponentTreeNode.setDescription(arrays[4].trim());
				int runId = 0;
				int extendComId = 0;
				String scriptname = "";
				ComponentTreeNode component=objComExtDao.returnComponentInfo(arrays[1],projectid);
				int comId = component.getComId();
				// Read before the update so that, outside mode 1, the folder of the previous
				// script can be deleted.
				String oldScriptName = component.getScriptName();
				scriptname = arrays[5];
				
				if (Integer.valueOf(arrays[0]) == 1) {
					// If arrays[6] is not a number, or the script name has no "_", the run type
					// falls back to the component's stored run type; in the second case the data
					// name is left unset.
					try {
						if(!StringUtil.checkIsNull(arrays[5]))
						{
							
							String dataName = arrays[5].substring(0, arrays[5].indexOf("_"));
							objComponentTreeNode.setDataName(dataName);
						}
						runId = Integer.parseInt(arrays[6]);
					} catch (Exception e) {
						runId = objComExtDao.returnComponentInfo(arrays[1],projectid).getWLType();
					}
				}
				else 
				{
					// An empty extended id is treated as "0".
					String extendComponentId = StringUtil.checkIsNullReturnDefault(arrays[7], "0");
					extendComId = Integer.valueOf(extendComponentId);
					if(!StringUtil.checkIsNull(arrays[6]))
					{
						// Outside mode 1 the data name and run type come from the source component
						// when one is named, otherwise from the component being edited.
						component=objComExtDao.returnComponentInfo(arrays[6],projectid);
					}
					objComponentTreeNode.setDataName(component.getDataName());		
				
					runId = component.getWLType();
					if (oldScriptName != null && !"".equals(oldScriptName)) {
						// Removes the upload folder named after the old script's prefix before
						// "_", using inherit 0.
						deleteUploadFile(directory,oldScriptName.substring(0, oldScriptName.indexOf("_")),0);
					}
				}
				objComponentTreeNode.setExtendCompId(extendComId);
				//目标组件路径
				objComponentTreeNode.setScriptName(scriptname);
				objComponentTreeNode.setWLType(runId);
				// The same value is written as both the run type and the runner id.
				objComponentTreeNode.setRunnerId(runId);
				
				// Level 2 updates the component record identified by the current name in
				// arrays[1].
				objComExtDao.updateComponentName(objComponentTreeNode, arrays[1],2,projectid);
				
				
				// The source XML is named after the data name of whichever component the branch
				// above left in component.
				String oldPath = directory.concat("//xml//"+component.getDataName()+".xml");

				if(!StringUtil.checkIsNull(scriptname))
				{
					String folder = scriptname.substring(0, scriptname.indexOf("_"));
					String path = directory.concat("//"+ folder);
					File file = new File(path);
					if (isPlainName(folder) && isPlainName(scriptname) && file.exists()) {					
						String newPath = path.concat("//"+scriptname+".xml");
						copyFile(oldPath, newPath);											
					}
				}
				Vector<String[]> vt = objComExtDao.getScriptData(directory,scriptname);
				// Unlike storeComponent, the script rows are passed on without checking for null
				// or empty.
				objComExtDao.storeFieldById(projectid, comId,vt);
				
				status="success";
			}
		}
		catch (Exception ex) {
			// Exceptions here are not logged; only the failure message is returned.
			status="组件修改失败";
		}
		return status;
	}
	
	@Override
	public List getComponentInfo(String comName, String path,String projectid) {
		try{
			return objComExtDao.getComponentInfo(comName, path,projectid);
		}catch(Exception e){
			// Errors are logged with a stack trace and produce an empty list.
			log.error("getComponentInfo 获取脚本失败"+e.getMessage());
			e.printStackTrace();
			return new ArrayList();
		}
		
	}
	@Override
	public List fillRunEnviromentList(String projectid) {
		try {
			List list = new ArrayList();

			List<Runner> tmp = objComExtDao.getRunner();
			if (tmp != null && tmp.size() > 0) {
				int len = tmp.size();
				for (int i = 0; i < len; i++) {
					Runner ru = tmp.get(i);
					Map map = new HashMap();
					map.put("desc", ru.getName());
					// Each runner becomes a desc/code pair, where code is the type and the
					// resource script joined by "_"; type 2 and script "run.sh" give "2_run.sh".
					map.put("code", ru.getType() + "_" + ru.getResScript());
					list.add(map);
				}
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return new ArrayList();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getScriptName(String resourceScript,String projectid) {
		try {
			Vector vc = objComExtDao.getScriptName(resourceScript, projectid);
			List list = new ArrayList();
			if (vc != null) {
				for (int i = 0; i < vc.size(); i++) {
					Map map = new HashMap();
					// The script name is used as both the label and the value of the option.
					map.put("bashName", vc.get(i));
					map.put("bashValue", vc.get(i));
					list.add(map);
				}
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return new ArrayList();
		}
	}
	
	
	
	
	
	
	@Override
	public List getComponentData(String comName, String path,String projectid) {
		try {
			List list = new ArrayList();
			Vector<String[]> vt = objComExtDao.getComponentData(comName, path,projectid);
			if (vt != null && vt.size() > 0) {
				for (String[] tempValue : vt) {
					Map map = new HashMap();
					// Each row is read as [data, value, desc]; a row with fewer than three entries
					// throws and the whole call yields an empty list.
					map.put("data", tempValue[0]);
					map.put("value", tempValue[1]);
					map.put("desc", tempValue[2]);
					list.add(map);
				}
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return new ArrayList();
		}
	}
	
	

	@Override
	public List loadComponentDesignInfo(String comName,String projectId) {
		try {
			List list = new ArrayList();
			Vector<String[]> vt = objComExtDao.loadComponentDesignInfo(comName,projectId);
			if (vt != null && vt.size() > 0) {
				int i = 1;
				for (String[] tempValue : vt) {
					Map map = new HashMap();
					// index numbers the rows from 1 in DAO order.
					map.put("index", i++);
					map.put("param", tempValue[0]);
					map.put("value", tempValue[1]);
					map.put("desc", tempValue[2]);
					list.add(map);
				}
			}
			return list;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			return new ArrayList();
		}
	}


	@Override
	public String deleteUploadFile(String directory, String filename,
			int inherit) {
		try {
			// Also used by updateComponent to remove the previous script folder; exceptions are
			// swallowed and reported only as "fail".
			objComExtDao.deleteUploadFile(directory, filename, inherit);
			return "success";
		} catch (Exception ex) {
			return "fail";
		}

	}


	/**
	 * 检验参数
	 * @param directory
	 * @param filename
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean checkParam(String directory, String filename) {
		// Returns true as soon as two lines of directory/filename.csv share the same first column;
		// lines "a,1", "b,2", "a,3" return true at the third line. A missing or unreadable file
		// returns false.
		File file = new File(directory + "/" + filename + ".csv");
		BufferedReader reader = null;
        try {
			if (file.exists()) {
				Map map = new HashMap();
				reader = new BufferedReader(new FileReader(file));
				String tmpline = null;
				while ((tmpline = reader.readLine()) != null) {
					// An empty line splits to a single empty key, so two empty lines also count as
					// a duplicate.
					String[] tmp = tmpline.split(",");
					if (map.get(tmp[0]) != null) {
						return true;
					}
					map.put(tmp[0], 1);
				}
				map = null;
			}
        } catch (FileNotFoundException e) {
        	log.error(e.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
		} finally {
			// The finally block closes the reader on every path, including the early return on a
			// duplicate.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}

		return false;
	}

	
	@Override
	public String saveManualComponent(String com1, String[][] detail,String projectid) {
        try {
            objComExtDao.saveManualComponent(com1, detail, projectid);
            return "success";
        } catch (Exception ex) {
        	log.error(ex.getMessage());
            return "fail";
        }
    }

	@Override
    public String deleteManualComponent(String param, String com1, String projectid) {
        try {
            objComExtDao.deleteManualComponent(param, com1, projectid);
            return "success";
        } catch (Exception ex) {
        	log.error(ex.getMessage());
            return "fail";
        }
    }

	@Override
	public String updateComponentData(String comName, String path,
			String[][] detail, String projectId) {
		OutputStream out = null;
        try {

			// The component is resolved by name to get its id before the data rows are passed on;
			// any failure returns "fail".
			ComponentTreeNode component=objComExtDao.returnComponentInfo(comName,projectId);
			objComExtDao.updateComponentData(component.getComId(), path, detail,projectId);

        } catch (Exception e) {
			log.error(e.getMessage());
            return "fail";
        } finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
        return "success";	
	}
	
	/**
	 * 获取组件下拉框列表
	 * @param comsName 组件名称
	 * @return
	 */

	@Override
	public List<Map> getComponentChecks(String comsName, String extendsComsName,String projectId) 
	{
		List consList = new ArrayList();

		try {		
			List<ComponentTreeNode> list = objComExtDao.getComponentList(comsName, extendsComsName,Integer.valueOf(projectId));
			for (int i=0;i<list.size();i++){
				Map map = new HashMap();
				// This test depends only on the parameters, not on the row, so either every row is
				// included or none is: rows are included when extendsComsName is empty or differs
				// from comsName.
				if(StringUtil.checkIsNull(extendsComsName) || !comsName.equals(extendsComsName))
				{
					map.put("extendComId", list.get(i).getComId());
					map.put("comsName", list.get(i).getName());
					map.put("description", list.get(i).getDescription());
					consList.add(map);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, and the rows collected so far are still returned.
			e.printStackTrace();
		}

		return consList;
	}

	/**
	 * 删除检验信息
	 * @param comName
	 * @return
	 * @throws SQLException
	 */
	@Override
	public String deleteCheckInfo(String consId,String comName, String projectId) 
			throws SQLException {
		String delStr ="failure";
		// Index 0 of the split is skipped, so ",3,5" deletes ids 3 and 5; the component id is
		// looked up again on each pass.
		String[] id = consId.split(",");
		try {	
			for(int i=1;i<id.length;i++)
			{		
				int comId = objComExtDao.returnComponentInfo(comName,projectId).getComId();
				objComExtDao.deleteCheckInfo(Integer.valueOf(id[i]), comId,Integer.valueOf(projectId));
			}		
			delStr = "success";
		} catch (Exception e) {
			delStr = "failure";
		}
		return delStr;
	}

	/**
	 * 根据组件名称保存相应的检验信息
	 * @param arrays
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	@Override
	public String storeCheckInfo(String[] arrays, String projectId) 
			throws Exception {
		String storeMsg ="";
		ConstraintsModel cm = new ConstraintsModel();
		cm.setTargetField(arrays[0]);
		ComponentTreeNode component=objComExtDao.returnComponentInfo(arrays[11],String.valueOf(projectId));
		cm.setComsId(component.getComId());
		if(Integer.valueOf(arrays[12])==1)
		{
			// The three parts are joined with "|", for example "amount|2|eq", which
			// getCompontChecksList splits again.
			cm.setConditionField(arrays[1]+"|"+arrays[2]+"|"+arrays[3]);
			cm.setCon_Value(arrays[4].trim());
			cm.setCon_value_index(Integer.valueOf(arrays[5]));
		}
		else
		{
			cm.setConditionField("");
			cm.setCon_Value("");
			// Without a condition, the condition fields are cleared and the index is set to -100.
			cm.setCon_value_index(-100);
		}
		cm.setCheckField(arrays[6]+"|"+arrays[7]+"|"+arrays[8]);
		cm.setCheck_value(arrays[9].trim());
		cm.setRes_value_index(Integer.valueOf(arrays[10]));
		cm.setHasCondition(Integer.valueOf(arrays[12]));
		boolean isStore = objComExtDao.storeCheckInfo(cm, projectId);
		if(isStore){
			storeMsg = "success";
		}
		return storeMsg;
	}

	@Override
	public String updateCheckInfo(String[] arrays, String projectId) throws Exception {
		// Uses the same layout as storeCheckInfo shifted by one, with the constraint id at [1];
		// exceptions are printed and, like a false result from the DAO, turn the reply into
		// "failure".
		String modifyMsg = "success";
		boolean isUpdate = false;
		try {
			ConstraintsModel cm = new ConstraintsModel();
			cm.setConsId(Integer.valueOf(arrays[1]));
			ComponentTreeNode component=objComExtDao.returnComponentInfo(arrays[12],projectId);
			cm.setComsId(component.getComId());
			cm.setTargetField(arrays[0]);
			if(Integer.valueOf(arrays[13])==1)
			{
				cm.setConditionField(arrays[2]+"|"+arrays[3]+"|"+arrays[4]);
				cm.setCon_Value(arrays[5].trim());
				cm.setCon_value_index(Integer.valueOf(arrays[6]));
			}
			else
			{
				cm.setConditionField("");
				cm.setCon_Value("");
				cm.setCon_value_index(-100);
			}		
			cm.setCheckField(arrays[7]+"|"+arrays[8]+"|"+arrays[9]);
			cm.setCheck_value(arrays[10].trim());
			cm.setRes_value_index(Integer.valueOf(arrays[11]));
			cm.setHasCondition(Integer.valueOf(arrays[13]));
			isUpdate = objComExtDao.updateCheckInfo(cm, Integer.valueOf(projectId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!isUpdate){
			modifyMsg = "failure";
		}
		return modifyMsg;
	}

	/**
	 * 获取组件字段
	 */
	@Override
	public List<Map> getFieldList(String comsName,String projectId) throws Exception {
		// Exceptions, including an unknown name or a non-numeric projectId, propagate to the
		// caller.
		ComponentTreeNode component=objComExtDao.returnComponentInfo(comsName,projectId);
		int componentId = component.getComId();
		return objComExtDao.getFieldList(Integer.valueOf(projectId),componentId,comsName);
	}



	@Override
	public List getCompontChecksList(int projectId, String comsName) throws Exception {
        List<Map> checkList = new ArrayList<Map>();
		ComponentTreeNode component=objComExtDao.returnComponentInfo(comsName,String.valueOf(projectId));
		// An unknown component yields an empty list.
		if(component!=null){
		int componentId = component.getComId();	
		List<String[]> list = objComExtDao.getCompontChecksList(projectId,componentId);
		for (String[] array : list) {
			Map map = new HashMap();
			String templateId = array[0];//模板Id
			String componentName = array[1];//组件名称
			String targetName = array[2];//目标字段
			if(StringUtil.checkIsNull(array[3])){
				map.put("conditionField", "");//条件字段
				map.put("con_index", "");//条件循环序号
				map.put("con_type", "");//条件检验字段的检验方式
			}else{
				// Pattern.quote is needed because split takes a regular expression, in which a
				// bare "|" matches the empty string; "amount|2|eq" gives amount, 2 and eq.
				String[] arr = array[3].split(Pattern.quote("|"));
				map.put("conditionField", arr[0]);//条件字段
				map.put("con_index", arr[1]);//条件循环序号
				map.put("con_type", arr[2]);//条件检验字段的检验方式
			}
			String condition = array[4];//条件检验值
			String[] checkArr = array[5].split(Pattern.quote("|"));
			String checkField = checkArr[0];//检验字段
			String res_index = checkArr[1];//检验字段循环序号
			String checkMode = checkArr[2];//检验字段的检验方式
			String checkValue = array[6];//检验值
			String con_value_index = array[7];//条件字段的循环次数
			String res_value_index = array[8];//检验字段的循环次数
			String hasCondition = array[9];//是否具有字典条件:1为具有，0为不具有
			map.put("checkId", templateId);
			// The componentId key carries the component name from column 1.
			map.put("componentId", componentName);
			map.put("targetField", targetName);
			map.put("condValue", condition);
			map.put("checkField", checkField);
			map.put("res_index", res_index);
			map.put("checkMode", checkMode);
			map.put("checkValue", checkValue);
			map.put("con_value_index", con_value_index);
			map.put("res_value_index", res_value_index);
			map.put("hasCondition", hasCondition);
			checkList.add(map);
		}
		}
		return checkList;
	}

	/**
	 * 保存从模板复制选择的字技
	 */
	@Override
	public String copyQuoteDict(String[] arrays, String projectId) {
		ComDictRelationModel cdrm = new ComDictRelationModel();
		String message = "success";
		try {
			// Any existing relation for this data id and items id is removed first, so saving
			// again replaces the relation instead of adding a second one.
			objComExtDao.deleteCopyQuote(0,Integer.valueOf(arrays[0]),Integer.valueOf(arrays[3]));
			cdrm.setDataId(Integer.valueOf(arrays[0]));
			cdrm.setCheckMode(arrays[1]);
			cdrm.setItemsName(arrays[2]);
			cdrm.setItemsId(Integer.valueOf(arrays[3]));

			String itemsValue="";
			String itemsInfo ="";
			
			DicItemsModel dim = dataDicDao.returnDataItemsInfo(Integer.valueOf(arrays[3]),0);

			int dictId = dim.getDicId();
			String itemsDesc = dim.getItemsDesc();
			itemsInfo = String.valueOf(dictId);
			if (!(StringUtil.checkIsNull(itemsDesc))) {
				// itemsInfo is the dictionary id alone, or id-description when a description
				// exists; 7 and "Gender" give "7-Gender".
				itemsInfo = dictId+"-"+itemsDesc;
			}
			cdrm.setItemsInfo(itemsInfo);
			// Only in "copy" mode are the item values joined as valueType=value pairs, for example
			// "1=M,2=F"; every other mode stores an empty value string.
			if("copy".equals(arrays[1])) {
				List<Map> valueList = dataDicDao.queryItemsValue(Integer.valueOf(arrays[3]));
				for (int i=0;i<valueList.size();i++){
					Map valueMap = valueList.get(i);
					String selectedValue = valueMap.get("selectedValue").toString();
					String valueType = valueMap.get("valueType").toString();
					String value = valueMap.get("value").toString();
					if(StringUtil.checkIsNull(itemsValue)){
						itemsValue = valueType.concat("=").concat(value+"");
					}else{
						itemsValue = itemsValue+","+valueType.concat("=").concat(value+"");
					}
				}
			}
			cdrm.setItemsValue(itemsValue);
			objComExtDao.copyQuoteDict(cdrm,projectId);
		} catch (Exception e) {
			message = "failure";
			// Failures are logged only at debug level and reported as "failure".
			log.debug(e.getMessage());
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public String deleteCopyQuote(String relsId) {
		try {
			String[] id = relsId.split(",");
			for (int i=0;i<id.length;i++) {
				// Empty tokens are skipped, so "4,,9," deletes 4 and 9; the first non-numeric
				// token stops the loop with "failure".
				if(!"".equals(id[i])) {
					int relId = Integer.valueOf(id[i]);
					objComExtDao.deleteCopyQuote(relId,0,0);
				}
			}
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			return "failure";
		}
	}

	@Override
	public List<Map> getEachComponentInfo(String comName, String projectId) {
		// Always returns a one-element list; the map is empty when no component matches the name.
		List<Map> list = new ArrayList<Map>();
		ComponentTreeNode node = objComExtDao.getEachComponentInfo(comName, projectId);
		Map map = new HashMap();
		String script = "";
		if(node != null){
			map.put("name", node.getName());
			map.put("version", node.getVersion());
			map.put("desc", node.getDescription());
			map.put("dataname", node.getDataName());
			map.put("scriptname", node.getScriptName());
			map.put("uploadScriptname", node.getUploadScriptName());
			// The runner is resolved from the configuration by run type; when no runner matches, a
			// placeholder name and type "0" are shown.
			Runner r = TCConfig.getRunner(node.getWLType());
			if(r == null){
				map.put("runnerid", "No RunEnviroment");
				map.put("type", "0");
			}else{
				map.put("runnerid",r.getName());
				map.put("type",r.getType());
			}
		}
		list.add(map);
		return list;
	}
	
	/**
	 * Rejects names that contain a slash or a backslash, and the names "." and "..", so a joined
	 * path cannot leave its parent folder.
	 */
	private static boolean isPlainName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !".".equals(name) && !"..".equals(name);
	}

	/**
	  * 复制文件
	  * @param oldPath
	  * @param newPath
	  */
	public void copyFile(String oldPath,String newPath){
		// Copies in 1 KB chunks only when the source exists, overwriting any existing target; any
		// exception is logged with the source path at info level and the method returns normally.
		try {
			int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
              inStream.close();
              fs.close();
            }
		} catch (Exception e) {
			log.info("复制源文件路径："+oldPath);
		}
	}
	
}
