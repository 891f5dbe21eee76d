<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.hibernate.mapping.ProjectTable,com.allarel.struts.forms.ProjectForm" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- ProjectAction tomodify：request form (ProjectForm)、ppid (int，已选缺陷项目)、projectTable (List<ProjectTable>) --%>
<%
	String ctx = request.getContextPath();
	ProjectForm f = (ProjectForm) request.getAttribute("form");
	if (f == null) f = new ProjectForm();
	Object ppid = request.getAttribute("ppid");
	List pts = (List) request.getAttribute("projectTable");
%>
<html>
<head><title>修改项目</title></head>
<body>
<h2>修改项目</h2>
<form method="post" action="<%= ctx %>/allarelProject.do?oper=modify">
<input type="hidden" name="id" value="<%= h(f.getId()) %>">
<table border="1">
<tr><td>id</td><td><%= h(f.getId()) %></td></tr>
<tr><td>名称</td><td><input type="text" name="name" value="<%= h(f.getName()) %>"></td></tr>
<tr><td>文件路径</td><td><input type="text" name="file_path" value="<%= h(f.getFile_path()) %>"></td></tr>
<tr><td>描述</td><td><input type="text" name="desc" value="<%= h(f.getDesc()) %>"></td></tr>
<tr><td>缺陷项目</td><td><select name="jbtsName_Id">
<% if (pts != null) for (Object o : pts) { ProjectTable t = (ProjectTable) o; %>
<option value="<%= h(t.getId()) %>"<%= sel(t.getId(), ppid) %>><%= h(t.getName()) %></option>
<% } %>
</select></td></tr>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/allarelProject.do?oper=listPage">返回列表</a></p>
</body>
</html>
