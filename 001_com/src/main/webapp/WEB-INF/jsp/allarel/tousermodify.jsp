<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.allarel.bean.RoleBean,com.allarel.struts.forms.UserForm" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- UserAction tomodify：request userForm (UserForm)、jbtsRoleBeans (List<RoleBean>) --%>
<%
	String ctx = request.getContextPath();
	UserForm f = (UserForm) request.getAttribute("userForm");
	if (f == null) f = new UserForm();
	List roles = (List) request.getAttribute("jbtsRoleBeans");
%>
<html>
<head><title>修改用户</title></head>
<body>
<h2>修改用户</h2>
<form method="post" action="<%= ctx %>/user.do?oper=modify">
<input type="hidden" name="id" value="<%= h(f.getId()) %>">
<table border="1">
<tr><td>id</td><td><%= h(f.getId()) %></td></tr>
<tr><td>用户名</td><td><input type="text" name="userName" value="<%= h(f.getUserName()) %>"></td></tr>
<tr><td>密码</td><td><input type="password" name="passWd" value="<%= h(f.getPassWd()) %>"></td></tr>
<tr><td>Email</td><td><input type="text" name="email" value="<%= h(f.getEmail()) %>"></td></tr>
<tr><td>电话</td><td><input type="text" name="phone" value="<%= h(f.getPhone()) %>"></td></tr>
<tr><td>手机</td><td><input type="text" name="mobile" value="<%= h(f.getMobile()) %>"></td></tr>
<tr><td>缺陷权限</td><td><select name="jbtsPri">
<% if (roles != null) for (Object o : roles) { RoleBean r = (RoleBean) o; %>
<option value="<%= h(r.getRoleId()) %>"<%= sel(r.getRoleId(), f.getJbtsPri()) %>><%= h(r.getDesc()) %></option>
<% } %>
</select></td></tr>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/user.do?oper=listPage">返回列表</a></p>
</body>
</html>
