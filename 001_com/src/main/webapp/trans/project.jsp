<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.ProjectTable,com.hibernate.mapping.UserTable,com.norvono.webteller.appbean.Project" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 项目 (Project)：008030 项目列表、008032 新增 (oper add)、008031 修改 (setDef 按 project_table_id 读出，oper update / delete)，
     008033 分类 (oper addcategory)、008034 项目用户 (oper adduser，selected_user_ids、fun_group_ids)、008035 自定义字段 (oper addcustomfield)、
     008036 角色 (oper addRole)；各子功能对 project_table_id 所指项目 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String code = f(uc, "func_code");
	String pid = f(uc, "project_table_id");
	Project pj = new Project();
	String[][] rows = { {"名称", "project_table_name"}, {"状态", "project_table_status"}, {"启用 (1/0)", "project_table_enabled"},
		{"可见性", "project_table_view_state"}, {"最低权限", "project_table_access_min"}, {"描述", "project_table_description"} };
	String[][] subs = { {"008033", "addcategory", "分类", "project_category_table_category"}, {"008034", "adduser", "用户 id", "selected_user_ids"},
		{"008035", "addcustomfield", "自定义字段 id", "custom_field_table_id"}, {"008036", "addRole", "角色名", "role_name"} };
%>
<html>
<head><title><%= h(f(uc, "func_name")) %></title></head>
<body>
<h2><%= h(f(uc, "func_name")) %></h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<% if ("008030".equals(code)) { %>
<table border="1">
<tr><th>id</th><th>名称</th><th>状态</th><th>启用</th><th>描述</th><th></th></tr>
<% for (Object o : pj.allProj("p.id", "asc")) { ProjectTable t = (ProjectTable) o; %>
<tr><td><%= t.getId() %></td><td><%= h(t.getName()) %></td><td><%= t.getStatus() %></td><td><%= t.getEnabled() %></td><td><%= h(t.getDescription()) %></td>
<td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008031&amp;project_table_id=<%= t.getId() %>">修改</a></td></tr>
<% } %>
</table>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008032&amp;project_table_id=">新增项目</a></p>
<% } else if ("008031".equals(code) || "008032".equals(code)) { %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="<%= h(code) %>">
<input type="hidden" name="oper" value="<%= "008032".equals(code) ? "add" : "update" %>"><input type="hidden" name="project_table_id" value="<%= h(pid) %>">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 40) %></td></tr><% } %>
</table>
<input type="submit" value="保存">
</form>
<% if ("008031".equals(code)) { %>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txsubmit&amp;func_code=008031&amp;oper=delete&amp;project_table_id=<%= u(pid) %>">删除项目</a>
<% for (String[] s : subs) { %><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=<%= s[0] %>&amp;project_table_id=<%= u(pid) %>"><%= s[2] %></a> <% } %><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008037&amp;project_table_id=<%= u(pid) %>&amp;user_profile_table_id=">平台配置</a></p>
<% } } else { %>
<p>项目 <%= h(pid) %></p>
<% if ("008034".equals(code) && pid.length() > 0) { %>
<table border="1"><tr><th>id</th><th>用户名</th></tr>
<% for (Object o : pj.queryUserInCurrentProject(uc)) { UserTable t = (UserTable) o; %><tr><td><%= t.getId() %></td><td><%= h(t.getUsername()) %></td></tr><% } %>
</table>
<% } %>
<% for (String[] s : subs) if (s[0].equals(code)) { %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="<%= s[0] %>"><input type="hidden" name="oper" value="<%= s[1] %>">
<input type="hidden" name="project_table_id" value="<%= h(pid) %>">
<%= s[2] %> <input type="text" name="<%= s[3] %>"> <input type="submit" value="添加">
</form>
<% } %>
<% } %>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008030">项目列表</a> <a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
