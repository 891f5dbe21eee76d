<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 添加附件 (func_code 002013，AddFile)：提交 func=txsubmit、oper save，以 bug_file_table_* 字段存一条 bug_file_table
     (内容 bug_file_table_content 为文本，大小 bug_file_table_filesize 为整数)；查看缺陷页以 bug_file_table_bug_id 进入 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String[][] rows = { {"缺陷 id", "bug_file_table_bug_id"}, {"标题", "bug_file_table_title"}, {"描述", "bug_file_table_description"},
		{"文件名", "bug_file_table_filename"}, {"磁盘文件", "bug_file_table_diskfile"}, {"目录", "bug_file_table_folder"},
		{"类型", "bug_file_table_file_type"}, {"大小", "bug_file_table_filesize"} };
%>
<html>
<head><title>添加附件</title></head>
<body>
<h2>添加附件</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="002013"><input type="hidden" name="oper" value="save">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 40) %></td></tr><% } %>
<tr><td>内容</td><td><textarea name="bug_file_table_content" rows="8" cols="60"><%= h(f(uc, "bug_file_table_content")) %></textarea></td></tr>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002011&amp;bug_table_id=<%= u(f(uc, "bug_file_table_bug_id")) %>&amp;bugfiletableId=-1">查看缺陷</a>
<a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
