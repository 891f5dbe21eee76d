<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 查看缺陷 (func_code 002011，BugView.setDef 按 bug_table_id 读出缺陷；bugfiletableId=-1 时读全部字段)。
     提交 func=txsubmit：oper monitor / cancelmonitor / addnote (bugnote_text_table_note)；修改进 002012 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String zz = ctx + "/servlet/ZZMain?func=txsubmit&amp;func_code=002011&amp;bug_table_id=" + u(f(uc, "bug_table_id")) + "&amp;oper=";
	String[][] rows = { {"编号", "bug_new_id"}, {"标题", "bug_table_alias"}, {"摘要", "bug_table_summary"}, {"类别", "bug_table_category"},
		{"状态", "bug_table_status"}, {"严重性", "bug_table_severity"}, {"优先级", "bug_table_priority"}, {"重现性", "bug_table_reproducibility"},
		{"报告人", "bug_table_reporter_id"}, {"处理人", "bug_table_handler_id"}, {"抄送", "bug_table_cc_id"}, {"提交时间", "bug_table_date_submitted"},
		{"更新时间", "bug_table_last_updated"}, {"期限", "bug_table_deadline"}, {"平台 / 操作系统 / 版本", "bug_table_platform"},
		{"", "bug_table_os"}, {"", "bug_table_os_build"}, {"当前环节", "curr_activity_id"}, {"描述", "bug_text_table_description"},
		{"附加信息", "bug_text_table_additional_information"} };
%>
<html>
<head><title>查看缺陷</title></head>
<body>
<h2>查看缺陷</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= h(f(uc, r[1])) %></td></tr><% } %>
</table>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002012">修改</a> <a href="<%= zz %>monitor">监视</a> <a href="<%= zz %>cancelmonitor">取消监视</a>
<a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002013&amp;bug_file_table_bug_id=<%= u(f(uc, "bug_table_id")) %>">添加附件</a></p>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="002011"><input type="hidden" name="oper" value="addnote">
<input type="hidden" name="bug_table_id" value="<%= h(f(uc, "bug_table_id")) %>">
备注 <textarea name="bugnote_text_table_note" rows="3" cols="60"></textarea> <input type="submit" value="添加备注">
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
