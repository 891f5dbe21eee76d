/*
 * Logs in a user whose name and password were placed in the HTTP session earlier. It looks the
 * user up, and on first sight creates both an account and a workflow-engine user. It then fills
 * the context with user, project and role fields and routes to txinit. If no user results, it
 * sends the request to /index.jsp instead. On success the session also receives the name, the
 * password and a WorkflowBean for the user id.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.UserTable;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.Account;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.rennotra.engine.Engine;

/**
 * 用户登录服务
 *
 */
public class TxUserLogin extends DefaultFunction{
    public TxUserLogin(){

    }
    /**
     * 用户登录提交
     * @param uc UserContext
     * @param oper String
     * @throws Exception
     * @return ZZPage
     */
    public ZZPage doService(UserContext uc, String oper) throws Exception {
        ZZPage nextPage = new ZZPage();

	HttpServletRequest request = uc.gethttpServletRequest();
	HttpSession session = request.getSession();
	ServletContext servletContext = uc.getServletContext();

	String userName         = (String)session.getAttribute("userName");
	String password         = (String)session.getAttribute("passWd");
        String currentProjectId = (String)session.getAttribute("currentProjectId");

        Account account = new Account();

        UserTable user = null;
        // Without both session attributes no lookup happens and user stays null, which routes the
        // request to /index.jsp below.
        if ( userName != null && password != null ) {
	//查数据库
	  user = account.getUserByName(userName, password);
      if ( user == null ){//表中没有此用户时，自动插入该用户
          uc.getField("user_table_username").setValue(userName);
          uc.getField("user_table_realname").setValue(userName);
          uc.getField("user_table_email").setValue(session.getAttribute("userEmail"));
		  // The access level is the jbtsPri session attribute turned into text; it must parse as
		  // an integer for the workflow registration below.
		  uc.getField("user_table_access_level").setValue( ""+session.getAttribute("jbtsPri") );
          uc.getField("user_table_enabled").setValue("1");
          uc.getField("user_table_password").setValue( password);
		  if ( account.add( uc ) ){
			Engine wfuser = Engine.getInstance();
			// Reads user_table_id from the context after add; if the engine refuses the new user,
			// the account just added is deleted again.
			if ( !wfuser.addUserDefinition( Integer.parseInt(uc.getField("user_table_id").getValue()) ,
					uc.getField("user_table_username").getValue() ,
					Integer.parseInt( uc.getField("user_table_access_level").getValue() ) ) ) {
			  account.mydelete(uc);
			}
		  }
		  // Looks the user up again, so a successful insert yields a non-null user; if add or
		  // registration failed, user stays null.
		  user = account.getUserByName(userName, password);
		}
      }else{
          nextPage.setUrl("/index.jsp");
      }

	if (user == null) { //如果没有这样的用户，回到主登录页面
		nextPage.setUrl("/index.jsp");
	} else {//保存用户信息

	WorkflowBean wfBean = new WorkflowBean();
	Integer userId = user.getId();
	// Resets the context's user data before binding it to the new user id.
	uc.resetUserDatas();
	uc.setUserId(String.valueOf(userId));
        account.updateUserLoginDate(user); //更新最后登录时间

	//存Session
	session.setAttribute("uname", userName );
	session.setAttribute("upwd", password );
	//存字段值
	uc.getField("user_table_username").setValue( userName );
        // With no project in the session, the project id becomes -1.
        if (currentProjectId == null) {
            uc.getField("current_project_id").setValue("-1");
        }
        else {
            uc.getField("current_project_id").setValue(String.valueOf(currentProjectId));
        }
        uc.getField("workflow").setValue("1");
        uc.getField("myid").setValue(String.valueOf(userId));

	wfBean.setUserId( userId );
	session.setAttribute("wfBean", wfBean);
	// 登录成功 直接进入缺省的 mainpage
	Role myRole = Priority.getRoleById(user.getAccessLevel().shortValue(), -1);
	uc.getField("my_role").setValue(myRole);
        uc.getField("current_role_id").setValue(new Account().getlevel(userId.intValue()));
	servletContext.getServletContextName();
	uc.getField("func_code").setValue("002010");
	nextPage.setUrl("/servlet/ZZMain?func=txinit");
	}
	 return nextPage;
    }
}
