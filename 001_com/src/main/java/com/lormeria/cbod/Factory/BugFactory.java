/*
 * Keeps one factory, created under the class lock, that lazily creates and reuses a single
 * WorkflowDeal; getWorkflowDeal is also synchronized, so concurrent first calls create one.
 */
package com.lormeria.cbod.Factory;

import com.lormeria.cbod.bean.WorkflowDeal;
import com.norvono.webteller.appbean.BugManage;

public class BugFactory{

	private static BugFactory instance = null;

	private  BugManage bugManage = null;
	private  WorkflowDeal workflowDeal = null;

	public static synchronized BugFactory getInstance()  {
		  if(instance == null) {
		      instance = new BugFactory();
		  }
		  return instance;
   }

	public synchronized WorkflowDeal getWorkflowDeal() {
		if(workflowDeal==null) {
			workflowDeal=new WorkflowDeal();
		}
		return workflowDeal;
	}

	}
