/*
 * Writes a workflow definition and its roles as an XML file in the WEB-INF/BugWorkflow folder
 * under a given path, then loads that file into the workflow Engine. createWorkflow first picks
 * the workflow id: either the one the workflow already has, or the lowest id from 1 up not taken
 * by a file name in that folder. createEachXML then builds the dom4j tree and writes
 * BugWorkflow_<id>.xml. Activity, next-status, role, route and previous-activity entries come out
 * in ascending key order via getKeyList, and each route with previous activities gets a nested xor
 * conditions block.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.rennotra.engine.Engine;
import org.rennotra.model.Activity;
import org.rennotra.model.Role;
import org.rennotra.model.Route;
import org.rennotra.model.Status;
import org.rennotra.model.Transition;
import org.rennotra.model.Workflow;

public class RoleManageSynServiceImpl{
	
	/**
	 * Created lazily on the first getInstance call and shared afterwards; the class keeps no other
	 * state.
	 */
	private static  RoleManageSynServiceImpl instance = null;
	
	public static RoleManageSynServiceImpl getInstance() {
		if(instance==null)instance = new RoleManageSynServiceImpl();
		return instance;
	}
	
	/**
	 * 生成XML文件
	 * @param path
	 * @param roles
	 */
	public synchronized int createWorkflow(String path,Workflow tmpWorkflow,List<Role> roles,boolean isUsed) throws IOException{
		
		//通过生成XML文件的路径获取id
		String filePath = path.concat("/WEB-INF/BugWorkflow");
		// When isUsed is true the workflow keeps its own id, so its existing file is overwritten;
		// otherwise a fresh id is taken from the folder.
		int workflowId=tmpWorkflow.getId();//获取工作流id
		if(!isUsed){
			
			workflowId=getWorkflowId(filePath);
		}
		// Nothing is written when the id is 0 or negative, which can only come from the workflow's
		// own id since getWorkflowId starts at 1; synchronized keeps two calls on the shared
		// instance from picking the same free id before either file exists.
		if(workflowId>0){
			tmpWorkflow.setId(workflowId);
			
			String fileName = createEachXML(filePath, tmpWorkflow, roles);
			File f = new File(fileName);
			// The engine is reconfigured only if the file is actually there.
			if(f.exists()){
				Engine.getInstance().configure(f);
			}
		}
		return workflowId;
	}

	
	public int getWorkflowId(String filePath){
		// Example: with BugWorkflow_1.xml, BugWorkflow_2.xml and BugWorkflow_4.xml present, ids
		// [1, 2, 4] are collected and 3 is returned; a missing folder gives 1.
		int workflowId=1;
		try{
			File f = new File(filePath);
			if(f.exists()){
				//从已有文件名的"_"之后取出已占用的id
				List<Integer> idList=new ArrayList<Integer>();
				
				File[] children=f.listFiles();
				
				if(children!=null){
					for(File child:children){
						int beginIndex=child.getName().lastIndexOf("_");
						
						// The id is the text between the last underscore and the last dot; names
						// without an underscore are skipped.
						if(beginIndex>=0){
							String id=child.getName().substring(beginIndex+1, child.getName().lastIndexOf("."));
							idList.add(Integer.parseInt(id));
						}
					}
				}
		
				while(idList.contains(workflowId)){
					
					workflowId++;
				}
				return workflowId;
			}
			
		}catch(Exception e){
			// If any name yields no number, parsing throws and 1 is returned, because the search
			// loop has not run yet.
			return workflowId;
		}
		return workflowId;
	}

	/**
	 * Builds the whole document in memory first and writes it afterwards; null roles, statuses,
	 * activities or routes produce empty set elements, and the returned path stays empty only if
	 * writing failed before the name was formed.
	 */
	public String createEachXML(String filePath,Workflow tmpWorkflow,List<Role> roles) throws IOException{
		String fileName = "";
		System.out.println("..........生成XML");
		Document doc = DocumentHelper.createDocument();
		Element workflowSet = doc.addElement("workflow-set");//工作流程
		workflowSet.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		workflowSet.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");
		
		// Roles become role-define entries with id and name, in list order.
		Element roleSet = workflowSet.addElement("role-set");//角色集合
		if(roles!=null){
			
			for(Role tmpRole:roles){
				Element role = roleSet.addElement("role-define");//角色
				role.addAttribute("id", tmpRole.getId().toString());//角色id
				role.addAttribute("name", tmpRole.getName());
			}
		}
		
		//封装建立工作流。。。。。。。。。。。。。。。。。。。。
		if(tmpWorkflow!=null){
			Element workflow = workflowSet.addElement("workflow");//工作流
			workflow.addAttribute("id", tmpWorkflow.getId().toString());//获得工作流id
			Element workflowName = workflow.addElement("workflow-name");//工作流名称
			workflowName.setText(tmpWorkflow.getName());//获取工作流名称
			Element statusSet = workflow.addElement("status-define-set");//状态集合
			
			// Statuses are written in the map's own iteration order, not sorted.
			Map<Integer,Status> statuses = tmpWorkflow.getStatuses();
			if(statuses!=null){
				
				Iterator<Map.Entry<Integer,Status>> iter = statuses.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<Integer,Status> entry = iter.next();
					Status value = entry.getValue();
					Element status = statusSet.addElement("status-define");//状态
					status.addAttribute("id", value.getId().toString());//状态id
					status.addAttribute("name", value.getName());//状态名
				 }
			}
			
			workflow.addElement("app-data-url");
			
			
			Map<Integer, Activity> activities = tmpWorkflow.getActivities();//获得流程步骤
			Element activitiesSet = workflow.addElement("activity-set");//流程设定集合
			if(activities!=null){
			// Activities are written in ascending id order, each with its name, head flag, status
			// element, next statuses, acting roles and, when it has next statuses, its
			// transitions.
			Integer[] activiesKey = getKeyList(activities.keySet()); 
				for(int i=0; i<activiesKey.length; i++){
					Activity activity = activities.get(activiesKey[i]);
					Element activityNode = activitiesSet.addElement("activity");
					activityNode.addAttribute("id", activity.getId().toString());
					Element nameNode = activityNode.addElement("activity-name");
					nameNode.setText(activity.getName());
					Element ifHeadNode = activityNode.addElement("if-head");
					ifHeadNode.setText(activity.isHead()+"");
					Element statusNode = activityNode.addElement("status");//当前状态
					statusNode.addAttribute("status-id", activity.getId().toString());
					Map<Integer, Status> nextStatus = activity.getNextStatus();
					if(nextStatus!=null){
						Integer[] nextStatusKey = getKeyList(nextStatus.keySet());
						for(int j=0;j<nextStatusKey.length;j++){
							Status tmpStatus = nextStatus.get(nextStatusKey[j]);
							Element nextStatusNode = activityNode.addElement("next-status");//后续状态
							nextStatusNode.addAttribute("status-id", tmpStatus.getId().toString());
						}
					}
					Map<Integer, Role> roleMap = activity.getRoles();
					// getRoles() is read without a null check, so every activity must carry a role
					// map, even an empty one.
					Integer[] roleKey = getKeyList(roleMap.keySet());
					Element actorSet  = activityNode.addElement("actor");//角色集合
					for(int j=0;j<roleKey.length;j++){
						Role tmpRole = roleMap.get(roleKey[j]);
						Element roleNode = actorSet.addElement("role");
						roleNode.addAttribute("role-id", tmpRole.getId().toString());
					}
					
					// Transitions are emitted only for activities that have a next-status map;
					// target becomes activity for 'a' and route for 'r', and is left out for any
					// other code.
					if(nextStatus!=null){
						Set<Transition> transSet = activity.getTransitions();
						if(transSet!=null){
							for(Transition trans: transSet){
								Element transTo = activityNode.addElement("transition-to");
								transTo.addAttribute("target-id", trans.getTargetId().toString());
								if(trans.getTarget()=='a'){
									transTo.addAttribute("target", "activity");
								}else if(trans.getTarget()=='r'){
									transTo.addAttribute("target", "route");
								}
								
							}
						}
					}
				}
				
			}
			Map<Integer, Route> routeMap = tmpWorkflow.getRoutes();
			
			Element routesSet = workflow.addElement("route-set");
			
			if(routeMap!=null){
				Integer[] routeKey = getKeyList(routeMap.keySet());
				
				for(int i=0;i<routeKey.length;i++){
					Route tmpRoute = routeMap.get(routeKey[i]);
					Element routeNode =  routesSet.addElement("route");
					routeNode.addAttribute("id", tmpRoute.getId().toString());
					Element routeName = routeNode.addElement("route-name");
					routeName.addText(tmpRoute.getName());
					
					Set<Transition> transSet = tmpRoute.getTransitions();
					
					if(transSet!=null){
						for(Transition trans:transSet){
							Element transTo = routeNode.addElement("transition-to");
							transTo.addAttribute("target-id", trans.getTargetId().toString());
							// Route transitions read their target code from
							// getTRANSITION_TARGET_ACTIVITY(), with the same 'a'/'r' mapping.
							if(trans.getTRANSITION_TARGET_ACTIVITY()=='a'){
								transTo.addAttribute("target", "activity");
							}else if(trans.getTRANSITION_TARGET_ACTIVITY()=='r'){
								transTo.addAttribute("target", "route");
							}
						}
					}
					
					Map<Integer, Activity> priviousActivitySet = tmpRoute.getPriviousActivities();
					
					if(priviousActivitySet!=null){
						Integer[] priviousKey = getKeyList(priviousActivitySet.keySet());
						for(int j=0;j<priviousKey.length;j++){
							Activity priActivity = priviousActivitySet.get(priviousKey[j]);
							Element priActivityNode = routeNode.addElement("privious-activity");
							priActivityNode.addAttribute("activity-id", priActivity.getId().toString());
						}
						// The sorted previous-activity ids are copied into a mutable list because
						// createConditionNode shortens it by removing entries.
						List<Integer> priviousKeyList = new ArrayList<Integer>(priviousKey.length);
						for(Integer pkey:priviousKey){
							priviousKeyList.add(pkey);
						}
						
						if(priviousKeyList.size()>0){
							createConditionNode(routeNode, priviousKeyList);
						}
					}
					
				}
				
			}
			
		}
		
		System.out.println("..........XML生成成功："+workflowSet.toString());
		//生成
		XMLWriter formatWriter = null;
		OutputStream out = null;
		try{
			File f = new File(filePath);
			if(!f.exists()){
				// mkdir creates only the last folder level, so WEB-INF must already exist.
				f.mkdir();
			}
			// One file per workflow id, e.g. id 3 gives BugWorkflow_3.xml; an existing file is
			// deleted first and the document is rewritten pretty-printed in UTF-8.
			fileName = filePath+File.separator+"BugWorkflow_"+tmpWorkflow.getId()+".xml";
			f = new File(fileName);
			if(f.exists()){
				f.delete();
			}
			out = new FileOutputStream(f);
			//设置文件编码
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            //生成xml文件
            formatWriter = new XMLWriter(out, format);
            formatWriter.write(doc);
            formatWriter.flush();
		}catch(Exception e){
			// Write errors are only printed and the file name is still returned, which is why
			// createWorkflow checks that the file exists.
			e.printStackTrace();
		}finally{
			if(out!=null){
				out.close();
			}
			if(formatWriter!=null){
				formatWriter.close();
			}
		}
		return fileName;
	}
	
	//以xor嵌套的方式为每个前序步骤生成条件节点
	private void createConditionNode(Element parentNode, List<Integer> priForRouteSet ){
		// Each call puts the first id's condition under a new xor and recurses on the rest, so the
		// last two ids share the innermost xor; e.g. [1, 2, 3] gives xor(cond 1,
		// conditions/xor(cond 2, cond 3)), and the caller's list is shortened along the way.
		Element conditionsNode = parentNode.addElement("conditions");
		
		Element xnode = conditionsNode.addElement("xor");
		
		createConditionNode(xnode, priForRouteSet.get(0));
		priForRouteSet.remove(0);
		if(priForRouteSet.size()>1){
			
			createConditionNode(xnode,priForRouteSet);
		}else{
			createConditionNode(xnode, priForRouteSet.get(0));
		}
		
	}
	
	private void createConditionNode(Element parentNode, Integer priorityKey){
		// One condition states that the activity with this id has attribute passed equal to true.
		Element conditionNode = parentNode.addElement("conditions");
		
		Element routeActivityNode = conditionNode.addElement("activity-id");
		routeActivityNode.setText(priorityKey.toString());
		
		Element routeAttributeNode = conditionNode.addElement("attribute-name");
		routeAttributeNode.setText("passed");
		
		Element routeAttributeValueNode = conditionNode.addElement("attribute-value");
		routeAttributeValueNode.setText("true");
		
	}
	
	//返回按升序排列的键数组
	private Integer[] getKeyList(Set<Integer> keySet){
		// Sorts the copied keys ascending by swapping in place, e.g. {5, 2, 9} becomes [2, 5, 9];
		// the set itself is not changed.
		Integer[] keyArr = new Integer[keySet.size()];
		keySet.toArray(keyArr);
		Integer tmpKey;
		int len = keySet.size();
		for(int i=0;i<len;i++){
			for(int j=i+1;j<len;j++){
				if(keyArr[i]>keyArr[j]){
					tmpKey = keyArr[j];
					keyArr[j] = keyArr[i];
					keyArr[i] = tmpKey;
				}
			}
		}
		
		return keyArr;
	}
	
}
