<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.ProjectProfileTable,com.norvono.webteller.appbean.PersonMessage" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 平台配置 (func_code 008037，PersonMessage)：project_table_id 所指项目的平台配置 (测试环境) 列表；
     setDef 按 user_profile_table_id 读出一条。提交 func=txsubmit：oper add (新增到 project_table_id 项目)、
     update / delete (按 user_profile_table_id，之后回到修改项目 008031)。报告缺陷页以 func=selectprofile 选用 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String pid = f(uc, "project_table_id");
	String id = f(uc, "user_profile_table_id");
	String[][] rows = { {"平台", "user_profile_table_platform"}, {"操作系统", "user_profile_table_os"}, {"版本", "user_profile_table_os_build"},
		{"描述", "user_profile_table_description"} };
%>
<html>
<head><title>平台配置</title></head>
<body>
<h2>平台配置 (项目 <%= h(pid) %>)</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<table border="1">
<tr><th>id</th><th>平台</th><th>操作系统</th><th>版本</th><th>描述</th><th></th></tr>
<% if (pid.matches("\\d+")) for (Object o : new PersonMessage().allPlatform(Integer.valueOf(pid))) { ProjectProfileTable t = (ProjectProfileTable) o; %>
<tr><td><%= t.getId() %></td><td><%= h(t.getPlatform()) %></td><td><%= h(t.getOs()) %></td><td><%= h(t.getOsBuild()) %></td><td><%= h(t.getDescription()) %></td>
<td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008037&amp;project_table_id=<%= u(pid) %>&amp;user_profile_table_id=<%= t.getId() %>">修改</a></td></tr>
<% } %>
</table>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="008037">
<input type="hidden" name="project_table_id" value="<%= h(pid) %>"><input type="hidden" name="user_profile_table_id" value="<%= h(id) %>">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 40) %></td></tr><% } %>
</table>
<button type="submit" name="oper" value="add">新增</button>
<% if (id.length() > 0) { %><button type="submit" name="oper" value="update">保存</button> <button type="submit" name="oper" value="delete">删除</button><% } %>
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008031&amp;project_table_id=<%= u(pid) %>">修改项目</a> <a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
