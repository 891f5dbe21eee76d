<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.UserTable,com.norvono.webteller.appbean.UserAccount" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 帐户 (UserAccount)：008020 帐户列表、008021 新增 (oper add)、008022 修改 (setDef 按 user_table_id 读出，oper update / delete / reset)、
     009010 我的帐户 (oper userupdate，改自己的姓名、邮件、口令) --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String code = f(uc, "func_code");
	String oper = "009010".equals(code) ? "userupdate" : "008021".equals(code) ? "add" : "update";
	String[][] rows = { {"用户名", "user_table_username"}, {"姓名", "user_table_realname"}, {"邮件", "user_table_email"}, {"权限级别", "user_table_access_level"},
		{"启用 (1/0)", "user_table_enabled"}, {"保护 (1/0)", "user_table_protected"}, {"口令", "user_table_password"}, {"确认口令", "user_table_password2"} };
%>
<html>
<head><title><%= h(f(uc, "func_name")) %></title></head>
<body>
<h2><%= h(f(uc, "func_name")) %></h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<% if ("008020".equals(code)) { %>
<table border="1">
<tr><th>id</th><th>用户名</th><th>姓名</th><th>邮件</th><th>级别</th><th>启用</th><th></th></tr>
<% for (Object o : new UserAccount().alluser()) { UserTable t = (UserTable) o; %>
<tr><td><%= t.getId() %></td><td><%= h(t.getUsername()) %></td><td><%= h(t.getRealname()) %></td><td><%= h(t.getEmail()) %></td><td><%= t.getAccessLevel() %></td><td><%= t.getEnabled() %></td>
<td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008022&amp;user_table_id=<%= t.getId() %>">修改</a></td></tr>
<% } %>
</table>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008021">新增帐户</a></p>
<% } else { %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="<%= h(code) %>"><input type="hidden" name="oper" value="<%= oper %>">
<input type="hidden" name="user_table_id" value="<%= h(f(uc, "user_table_id")) %>">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 30) %></td></tr><% } %>
</table>
<input type="submit" value="保存">
</form>
<% if ("008022".equals(code)) { %>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txsubmit&amp;func_code=008022&amp;oper=delete&amp;user_table_id=<%= u(f(uc, "user_table_id")) %>">删除</a>
<a href="<%= ctx %>/servlet/ZZMain?func=txsubmit&amp;func_code=008022&amp;oper=reset&amp;user_table_id=<%= u(f(uc, "user_table_id")) %>">重置口令</a></p>
<% } } %>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008020">帐户列表</a> <a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
