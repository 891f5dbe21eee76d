<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 修改缺陷 (func_code 002012，由查看缺陷的 oper=activity 转来，字段为 002011 已读出的值)。
     提交 func=txsubmit、oper=bugupdate：BugUpdate.bugupdate 写回 bug_table、bug_text_table --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String[][] rows = { {"摘要", "bug_table_summary"}, {"类别", "bug_table_category"}, {"状态", "bug_table_status"}, {"处理结果", "bug_table_resolution"},
		{"严重性", "bug_table_severity"}, {"优先级", "bug_table_priority"}, {"重现性", "bug_table_reproducibility"}, {"投影", "bug_table_projection"},
		{"ETA", "bug_table_eta"}, {"报告人 id", "bug_table_reporter_id"}, {"处理人 id", "bug_table_handler_id"}, {"项目 id", "bug_table_project_id"},
		{"可见性", "bug_table_view_state"}, {"测试环境 id", "bug_table_profile_id"}, {"平台", "bug_table_platform"}, {"操作系统", "bug_table_os"},
		{"系统版本", "bug_table_os_build"}, {"版本", "bug_table_version"}, {"构建", "bug_table_build"}, {"修复版本", "bug_table_fixed_in_version"},
		{"描述", "bug_text_table_description"}, {"重现步骤", "bug_text_table_steps_to_reproduce"}, {"附加信息", "bug_text_table_additional_information"} };
%>
<html>
<head><title>修改缺陷</title></head>
<body>
<h2>修改缺陷 <%= h(f(uc, "bug_new_id")) %></h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="002012"><input type="hidden" name="oper" value="bugupdate">
<input type="hidden" name="bug_table_id" value="<%= h(f(uc, "bug_table_id")) %>"><input type="hidden" name="bug_table_bug_text_id" value="<%= h(f(uc, "bug_table_bug_text_id")) %>">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 40) %></td></tr><% } %>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002011&amp;bug_table_id=<%= u(f(uc, "bug_table_id")) %>&amp;bugfiletableId=-1">查看缺陷</a>
<a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
