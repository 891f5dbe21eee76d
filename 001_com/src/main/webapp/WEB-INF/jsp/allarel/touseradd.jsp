<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.allarel.bean.RoleBean" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- UserAction toadd：request jbtsRoleBeans (List<RoleBean>，选 jbtsPri)；表单字段见 UserForm (add 以用户名作 id) --%>
<%
	String ctx = request.getContextPath();
	List roles = (List) request.getAttribute("jbtsRoleBeans");
%>
<html>
<head><title>新增用户</title></head>
<body>
<h2>新增用户</h2>
<form method="post" action="<%= ctx %>/user.do?oper=add">
<table border="1">
<tr><td>用户名</td><td><input type="text" name="userName"></td></tr>
<tr><td>密码</td><td><input type="password" name="passWd"></td></tr>
<tr><td>Email</td><td><input type="text" name="email"></td></tr>
<tr><td>电话</td><td><input type="text" name="phone"></td></tr>
<tr><td>手机</td><td><input type="text" name="mobile"></td></tr>
<tr><td>缺陷权限</td><td><select name="jbtsPri">
<% if (roles != null) for (Object o : roles) { RoleBean r = (RoleBean) o; %>
<option value="<%= h(r.getRoleId()) %>"><%= h(r.getDesc()) %></option>
<% } %>
</select></td></tr>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/user.do?oper=listPage">返回列表</a></p>
</body>
</html>
