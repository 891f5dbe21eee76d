/*
 * Serves the project-group screens. Each public method reads a fixed set of request parameters
 * into a JSONObject, sometimes adding the user's name, id, language, access level or workflow id
 * from getUserSummary. It then calls the corresponding ProjectGroupService method and writes that
 * method's JSON result as text. Groups, group permissions, group-to-project links, bug queries,
 * saved filters, custom fields and permission checks all follow this pattern. outBugExcel differs:
 * it streams a byte array back as a downloadable .xls attachment. Every method returns null so
 * Struts does no forward, and the groupService reference is the only state the class holds.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.service.inter.ProjectGroupService;

import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 工程组Action Controller
 */
public class ProjectGroupAction extends BaseAction {

    /**
     * 代理类
     */
    private ProjectGroupService groupService = ServiceFactory.getInstance()
            .getProjectGroupService();

    /**
     * 分页查询所有工程组
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryAllGroup(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // pageIndex and pageCount are passed on as the raw strings from the request; nothing here
        // parses them, range-checks them or supplies defaults when they are missing.
        JSONObject params = new JSONObject();
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        this.writeResponse(response, groupService.queryAllGroup(params).toString());
        return null;
    }

    /**
     * 新增工程组以及角色权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward addProGroup(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The default_time request parameter is stored under the key defalut_time, spelled that
        // way; updateProGroup uses the same key.
        params.put("name", request.getParameter("name"));
        params.put("description", request.getParameter("description"));
        params.put("defalut_time", request.getParameter("default_time"));
        // The creator's name comes from the session's UserSummary rather than from the request, so
        // the client cannot set it.
        params.put("userName", this.getUserSummary(request).getUserName());
        json = groupService.addProGroup(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 修改工程组
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward updateProGroup(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Takes the same three fields as addProGroup, plus id to select the group. No user name is
        // sent on update.
        params.put("name", request.getParameter("name"));
        params.put("description", request.getParameter("description"));
        params.put("defalut_time", request.getParameter("default_time"));
        params.put("id", request.getParameter("id"));
        json = groupService.updateProGroup(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 删除工程组
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteProGroup(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // idstr is forwarded as one unsplit string, so any list of ids it carries is parsed on the
        // service side.
        params.put("idstr", request.getParameter("idstr"));
        json = groupService.deleteProGroup(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 增加工程组权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward addProjectGroupPriority(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The permission data arrives as the single detail parameter and is forwarded unparsed.
        params.put("detail", request.getParameter("detail"));
        json = groupService.addProjectGroupPriority(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 增加工程组和工程的关系
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward addProjectGroupRelation(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The keys are remapped here. The groupId parameter is stored under idstr, and the
        // request's idstr parameter is stored under detail, so the service receives different keys
        // from those the client sent.
        params.put("idstr", request.getParameter("groupId"));
        params.put("detail", request.getParameter("idstr"));
        json = groupService.addProjectGroupRelation(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 刪除工程组权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteProjectGroupPriorityByIdList(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The single raw idstr string is the only input to the service.
        params.put("idstr", request.getParameter("idstr"));
        json = groupService.deleteProjectGroupPriorityByIdList(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 刪除工程组和工程的关系
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteProjectGroupRelationByIdList(ActionMapping mapping,
            ActionForm form, HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Takes the same single idstr input as deleteProjectGroupPriorityByIdList, but calls the
        // relation-deleting service method.
        params.put("idstr", request.getParameter("idstr"));
        json = groupService.deleteProjectGroupRelationByIdList(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 查询工程组下所有的工程
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectByGroupId(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The group id is sent under the key idstr, not groupId, in the same way
        // addProjectGroupRelation sends it.
        params.put("idstr", request.getParameter("groupId"));
        json = groupService.queryProjectByGroupId(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 根据工程组ID查询工程组的用户权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectGroupPriority(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The group id travels under the key module. queryProjectGroupPriority1 calls the same
        // service method, but takes that value from the request's module parameter instead.
        params.put("module", request.getParameter("groupId"));
        json = groupService.queryProjectGroupPriority(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 根据工程组ID查询工程组的角色权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectRoleGroupPriority(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Like queryProjectGroupPriority, this puts the groupId parameter under module.
        // queryProjectGroupPriority2 reaches the same service method through the module parameter.
        params.put("module", request.getParameter("groupId"));
        json = groupService.queryProjectRoleGroupPriority(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 工程组未关联的工程
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryUnRelatedProject(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Unlike most group methods here, this keeps the groupId key name unchanged.
        params.put("groupId", request.getParameter("groupId"));
        json = groupService.queryUnRelatedProject(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 获取工程组可选用户数据
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getAllUser(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // username, type and module are forwarded raw. None of them passes through
        // Ixvavex.getUTFString, unlike the free-text fields in saveFilter and queryBugByFilter.
        params.put("username", request.getParameter("username"));
        params.put("type", request.getParameter("type"));
        params.put("module", request.getParameter("module"));
        //获取全部组员
        json = groupService.getAllUser(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * Lists roles for the request's module parameter through groupService.getAllRole and writes
     * the JSON result. It is the role counterpart of getAllUser and follows the same
     * request-to-service-to-response path.
     */
    public ActionForward getAllRole(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        params.put("module", request.getParameter("module"));
        //获取全部角色
        json = groupService.getAllRole(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 获取工程组下的缺陷信息
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectGroupBug(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Bug search across a group. Paging, groupId and the search fields (bug id, project name,
        // status, priority, requirement and handler names, alias, and the create and update time
        // ranges) are copied as raw strings.
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        params.put("groupId", request.getParameter("groupId"));
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        params.put("groupId", request.getParameter("groupId"));
        params.put("bugid", request.getParameter("bugid"));
        params.put("projectName", request.getParameter("projectName"));
        params.put("statusId", request.getParameter("statusId"));
        params.put("priority", request.getParameter("priority"));
        params.put("rqName", request.getParameter("rqName"));
        params.put("handlerName", request.getParameter("handlerName"));
        params.put("alias", request.getParameter("alias"));
        params.put("createBeginTime", request.getParameter("createBeginTime"));
        params.put("createEndTime", request.getParameter("createEndTime"));
        params.put("updateBeginTime", request.getParameter("updateBeginTime"));
        params.put("updateEndTime", request.getParameter("updateEndTime"));
        // The result comes from queryProjectGroupBugByGroupId. queryProjectBug sends the same
        // search keys but calls the by-project service method.
        json = groupService.queryProjectGroupBugByGroupId(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 获取工程下的缺陷信息
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectBug(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Builds the same key set as queryProjectGroupBug, groupId included, without a projectId
        // key, then calls queryProjectBugByProjectId.
        params.put("pageIndex", request.getParameter("pageIndex"));
        params.put("pageCount", request.getParameter("pageCount"));
        params.put("groupId", request.getParameter("groupId"));
        params.put("bugid", request.getParameter("bugid"));
        params.put("projectName", request.getParameter("projectName"));
        params.put("statusId", request.getParameter("statusId"));
        params.put("priority", request.getParameter("priority"));
        params.put("rqName", request.getParameter("rqName"));
        params.put("handlerName", request.getParameter("handlerName"));
        params.put("alias", request.getParameter("alias"));
        params.put("createBeginTime", request.getParameter("createBeginTime"));
        params.put("createEndTime", request.getParameter("createEndTime"));
        params.put("updateBeginTime", request.getParameter("updateBeginTime"));
        params.put("updateEndTime", request.getParameter("updateEndTime"));
        json = groupService.queryProjectBugByProjectId(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 查询工程关联的状态
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryStatusByProjectId(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Only projectId is forwarded; the service returns the statuses tied to that project.
        params.put("projectId", request.getParameter("projectId"));
        json = groupService.queryStatusByProjectId(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 查询工程关联的优先级
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward querypriorityByProjectId(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Mirrors queryStatusByProjectId but calls queryPriorityByProjectId; the method name's
        // lowercase p differs from the service method it calls.
        params.put("projectId", request.getParameter("projectId"));
        json = groupService.queryPriorityByProjectId(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 根据groupId查询组关联的筛选
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectGroupFilterById(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // groupId alone selects which saved filters come back.
        params.put("groupId", request.getParameter("groupId"));
        json = groupService.queryProjectGroupFilterById(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 新增缺陷或修改缺陷时获取必填字段和非必填字段
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getNewBugField(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The session user's language is passed as a separate argument next to groupId, not inside
        // params.
        String lang = this.getUserSummary(request).getLang();
        params.put("groupId", request.getParameter("groupId"));
        json = groupService.getNewBugField(params, lang);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 保存筛选
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward saveFilter(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The filter owner is the session user id, never a request value. filterName,
        // filterCondition and filterStringName pass through Ixvavex.getUTFString, while isPublic
        // and id stay raw.
        params.put("groupId", request.getParameter("groupId"));
        params.put("userId", this.getUserSummary(request).getUserID());
        params.put("filterName", Ixvavex.getUTFString(request.getParameter("filterName")));
        params.put("filterCondition",
                Ixvavex.getUTFString(request.getParameter("filterCondition")));
        params.put("filterStringName",
                Ixvavex.getUTFString(request.getParameter("filterStringName")));
        params.put("isPublic", request.getParameter("isPublic"));
        // id is forwarded whether or not the request supplied one; the service receives it either
        // way.
        params.put("id", request.getParameter("id"));
        json = groupService.saveFilter(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 删除筛选
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteFilter(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // id alone identifies the filter to delete; this method adds no ownership data from the
        // session.
        params.put("id", request.getParameter("id"));
        json = groupService.deleteFilter(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 根据筛选条件查询缺陷
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryBugByFilter(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        params.put("projectId", request.getParameter("projectId"));
        // The filter condition text goes through Ixvavex.getUTFString, in the same way saveFilter
        // handles filterCondition, before reaching the service.
        params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
        json = groupService.queryBugByFilter(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 根据工程组获取工程组所有的自定义字段
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getAllCustomField(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // The groupId parameter is forwarded under the same key to getAllCustomFieldBygroupId.
        params.put("groupId", request.getParameter("groupId"));
        json = groupService.getAllCustomFieldBygroupId(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 批量导出
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward outBugExcel(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // lang is read once, and getUserSummary is called again below for the user id and workflow
        // id.
        String lang = this.getUserSummary(request).getLang();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // path is the file-system location of the web application root, as given by
        // ServletContext.getRealPath("/"). It is handed to the service together with the export
        // filters.
        params.put("path", request.getSession().getServletContext().getRealPath("/"));
        // The project id is read from the groupProjectId parameter but stored under projectId.
        // user_ids, filterId and statusId stay raw.
        params.put("projectId", request.getParameter("groupProjectId"));
        params.put("userId", this.getUserSummary(request).getUserID());
        params.put("workFlowId", this.getUserSummary(request).getWorkflowId());
        params.put("startTime", request.getParameter("startTime"));
        params.put("endTime", request.getParameter("endTime"));
        params.put("user_ids", request.getParameter("user_ids"));
        params.put("filterId", request.getParameter("filterId"));
        params.put("statusId", request.getParameter("statusId"));
        // condition and fieldIds are the only export inputs passed through Ixvavex.getUTFString.
        params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
        params.put("fieldIds", Ixvavex.getUTFString(request.getParameter("fieldIds")));
        // A null result skips the whole write block. The method still returns null, and the client
        // receives an empty response with no attachment header.
        byte[] bytes = groupService.outBugExcel(params, lang);
        if (bytes != null) {
            OutputStream outs = null;
            try {
                outs = response.getOutputStream();
                // URLEncoder percent-encodes the non-ASCII file name as UTF-8, so the
                // Content-Disposition value stays plain ASCII. It also turns any space into +.
                String filename = URLEncoder.encode("缺陷集合.xls", "UTF-8");
                response.setHeader("Content-Disposition", "attachment;filename=" + filename);
                // The headers are set before the first write; once write and flush have sent
                // bytes, header changes no longer reach the client.
                response.setContentType("application/octet-stream;charset=UTF-8");
                outs.write(bytes);
                outs.flush();
            } finally {
                // The finally block closes the stream even when write or flush throws. outs is
                // still null only if getOutputStream itself failed, hence the check.
                if (outs != null) {
                    outs.close();
                }
            }
        }
        return null;
    }

    /**
     * 查询工程组权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward checkProjectGroupPermissions(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject params = new JSONObject();
        JSONObject json = new JSONObject();
        // The only inputs are the session user's access level and user name, so the answer depends
        // on who is logged in and not on any request parameter.
        params.put("accessLevel", this.getUserSummary(request).getAccessLevel());
        params.put("userName", this.getUserSummary(request).getUserName());
        json = groupService.checkProjectGroupPermissions(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 查询工程组报表的权限
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward checkReportPermissions(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject params = new JSONObject();
        JSONObject json = new JSONObject();
        // Sends the same two session values as checkProjectGroupPermissions, but asks
        // checkReportPermissions.
        params.put("accessLevel", this.getUserSummary(request).getAccessLevel());
        params.put("userName", this.getUserSummary(request).getUserName());
        json = groupService.checkReportPermissions(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 工程组员权限查看
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectGroupPriority1(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Calls the same service method as queryProjectGroupPriority, but copies the request's
        // module parameter directly instead of remapping groupId into module.
        params.put("module", request.getParameter("module"));
        json = groupService.queryProjectGroupPriority(params);
        this.writeResponse(response, json.toString());
        return null;
    }

    /**
     * 工程组员角色权限查看
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward queryProjectGroupPriority2(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //定义接收接口处理好返回的json对象
        JSONObject json = new JSONObject();
        // 定义接收参数的json
        JSONObject params = new JSONObject();
        // Calls the same service method as queryProjectRoleGroupPriority, taking the id from the
        // module parameter rather than groupId.
        params.put("module", request.getParameter("module"));
        json = groupService.queryProjectRoleGroupPriority(params);
        this.writeResponse(response, json.toString());
        return null;
    }
}
