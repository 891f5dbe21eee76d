<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.allarel.bean.ProjectBean" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- LoginAction tologin/tologin2/logout/logout2：request lsProjectBeans (List<ProjectBean>，表 project)，error --%>
<%
	String ctx = request.getContextPath();
	List projects = (List) request.getAttribute("lsProjectBeans");
%>
<html>
<head><title>登录</title></head>
<body>
<h2>TestLab 登录</h2>
<% if (request.getAttribute("error") != null) { %><p><b><%= h(request.getAttribute("error")) %></b></p><% } %>
<form method="post" action="<%= ctx %>/allarelLogin.do?oper=login">
<table border="1">
<tr><td>用户名</td><td><input type="text" name="userName" value="<%= h(request.getParameter("userName")) %>"></td></tr>
<tr><td>密码</td><td><input type="password" name="passWd"></td></tr>
<tr><td>项目</td><td><select name="project">
<% if (projects != null) for (Object o : projects) { ProjectBean p = (ProjectBean) o; %>
<option value="<%= h(p.getId()) %>"><%= h(p.getName()) %></option>
<% } %>
</select></td></tr>
</table>
<input type="submit" value="登录 (arcore_user)">
<input type="submit" value="登录 (user_table)" formaction="<%= ctx %>/allarelLogin.do?oper=login2">
</form>
<p><a href="<%= ctx %>/index.jsp">首页</a></p>
</body>
</html>
