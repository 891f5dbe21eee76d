/*
 * Gives DWR-exposed classes shared access to the current HTTP request through DWR's
 * WebContextFactory, the user summary kept in the session, and an edit-permission check. A
 * subclass sets mudel to its module key; isOwnEnditRight then loads the session's role once into
 * currentRole and asks whether that module's application is enabled. The project, user name and
 * user id accessors all read the "Summary" session attribute.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.NotFabricatedException;
import com.lormeria.cbod.priority.Role;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

/**
 * DWR类的基类，提供实现DWR类通用的方法
 *
 */
public class BaseDwr {
        /**
         * Module key set by subclasses; the value "test" makes isOwnEnditRight grant rights
         * without looking at the role.
         */
        protected String mudel = null;
        private Role currentRole = null;
        protected String caseFile = "uploadfile/case_manage";

        /**
         * 虚拟构造方法，从会话中读取当前角色
         */
        protected void BaseDwr(){
            // Requires a UserContext stored under "uc" in the session; being declared void, this
            // is an ordinary method rather than a constructor, so it runs only when
            // isOwnEnditRight finds currentRole null.
            UserContext uc =  (UserContext) getRequest().getSession().getAttribute("uc");
                currentRole = (Role) uc.getField("my_role").getObjectValue();

        }

        protected HttpServletRequest getRequest(){
                return (HttpServletRequest) WebContextFactory.get().getHttpServletRequest();
        }

        /**
         * 通过自身所带角色，来判断是否具有编辑权限
         * @return 是否具有编辑权限
         */
        public boolean isOwnEnditRight(){
                try {
                        //执行测试用直接返回true
                        if("test".equals(mudel))
                                return true;
                        if(currentRole == null)
                                BaseDwr();
                        return currentRole.getApplication(mudel).isEnabled();
                } catch (NotFabricatedException e) {
                        // A role without a fabricated application for this module is treated as
                        // having no edit right.
                        e.printStackTrace();
                        return false;
                }
        }
       
        public UserSummary getUserSummary()  {
            UserSummary summary = null;
            HttpServletRequest request = getRequest();
            if (request==null){
                return summary;
            }
            // getSession(false) never creates a session, so a request without one yields null
            // instead of an empty summary.
            HttpSession session = request.getSession(false);
            if(session!=null){
                summary = (UserSummary)session.getAttribute("Summary");
            }
            return summary;
        }
       
        /**
         * These accessors dereference getUserSummary without a null check, so they require a
         * session holding a "Summary" attribute.
         */
        public String getProjectId() {
            return getUserSummary().getProjectID().toString();
        }

        public String getUserName(){
            return getUserSummary().getUserName();
        }

        public int getUserId(){
                return getUserSummary().getUserID();
        }
}
