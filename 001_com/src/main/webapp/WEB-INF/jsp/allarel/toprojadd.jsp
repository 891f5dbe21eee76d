<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.hibernate.mapping.ProjectTable" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- ProjectAction toadd：request projectTable (List<ProjectTable>，选 jbtsName_Id)；表单字段见 ProjectForm --%>
<%
	String ctx = request.getContextPath();
	List pts = (List) request.getAttribute("projectTable");
%>
<html>
<head><title>新增项目</title></head>
<body>
<h2>新增项目</h2>
<form method="post" action="<%= ctx %>/allarelProject.do?oper=add">
<table border="1">
<tr><td>id</td><td><input type="text" name="id"></td></tr>
<tr><td>名称</td><td><input type="text" name="name"></td></tr>
<tr><td>文件路径</td><td><input type="text" name="file_path"></td></tr>
<tr><td>描述</td><td><input type="text" name="desc"></td></tr>
<tr><td>缺陷项目</td><td><select name="jbtsName_Id">
<% if (pts != null) for (Object o : pts) { ProjectTable t = (ProjectTable) o; %>
<option value="<%= h(t.getId()) %>"><%= h(t.getName()) %></option>
<% } %>
</select></td></tr>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/allarelProject.do?oper=listPage">返回列表</a></p>
</body>
</html>
