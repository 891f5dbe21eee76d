<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 报告缺陷：由 txinit 进入 (func_ctl 中 bean BugReport、页面 bug_report 的功能码，BugReport.setDef 给缺省值)，
     ZZMain func=upload 在 session currentPage 为 bug_report 时也转回本页 (uc 错误信息为上传结果)。
     提交 func=txsubmit、oper=bugreport：字段经 ZZMain 存入 uc，BugManage.bugreport 读取 (另需 session currentProjectId、Summary) --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	session.setAttribute("currentPage", "bug_report");
	String caseId = f(uc, "fk_case_id");
%>
<html>
<head><title>报告缺陷</title></head>
<body>
<h2>报告缺陷</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="oper" value="bugreport">
<input type="hidden" name="fk_case_id" value="<%= h(caseId.length() == 0 ? "0" : caseId) %>">
<input type="hidden" name="bugfiletableId" value="<%= h(f(uc, "bugfiletableId")) %>">
<table border="1">
<tr><td>标题</td><td><%= in(uc, "bug_table_alias", 60) %></td></tr>
<tr><td>摘要</td><td><%= in(uc, "bug_table_summary", 60) %></td></tr>
<tr><td>类别 id</td><td><%= in(uc, "bug_table_category", 6) %></td></tr>
<tr><td>重现性 / 严重性 / 优先级</td><td><%= in(uc, "bug_table_reproducibility", 4) %> / <%= in(uc, "bug_table_severity", 4) %> / <%= in(uc, "bug_table_priority", 4) %></td></tr>
<tr><td>处理人 id</td><td><%= in(uc, "bug_table_handler_id", 6) %></td></tr>
<tr><td>抄送</td><td><%= in(uc, "bug_table_cc_id", 30) %></td></tr>
<tr><td>期限 (yyyy-MM-dd)</td><td><%= in(uc, "bug_table_deadline", 10) %></td></tr>
<tr><td>测试环境 id / 操作系统 / 版本</td><td><%= in(uc, "profile", 4) %> / <%= in(uc, "bug_table_os", 20) %> / <%= in(uc, "bug_table_os_build", 20) %></td></tr>
<tr><td>描述</td><td><textarea name="bug_text_table_description" rows="5" cols="60"><%= h(f(uc, "bug_text_table_description")) %></textarea></td></tr>
<tr><td>附加信息</td><td><textarea name="bug_text_table_additional_information" rows="3" cols="60"><%= h(f(uc, "bug_text_table_additional_information")) %></textarea></td></tr>
</table>
<input type="submit" value="提交">
</form>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="selectprofile">测试环境 id (项目平台配置，TxSelectProfile 填入平台、操作系统、版本) <%= in(uc, "profile", 4) %> <input type="submit" value="选用">
</form>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/servlet/ZZMain?func=upload">
附件 <input type="file" name="file"> <input type="submit" value="上传"> (已上传附件 id：<%= h(f(uc, "bugfiletableId")) %>)
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
