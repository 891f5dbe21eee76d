<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.allarel.bean.*" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- ProjectAction listPage：request pageBean (PageBean)、lsProjectBeans (List<ProjectBean>，表 project) --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/allarelProject.do?oper=";
	PageBean pg = (PageBean) request.getAttribute("pageBean");
	List list = (List) request.getAttribute("lsProjectBeans");
%>
<html>
<head><title>项目管理</title></head>
<body>
<h2>项目管理</h2>
<p><a href="<%= act %>toadd">新增项目</a> | <a href="<%= ctx %>/index.jsp">首页</a></p>
<form method="post" action="<%= act %>removeSelected">
<table border="1">
<tr><th></th><th>id</th><th>名称</th><th>文件路径</th><th>描述</th><th>用户</th><th>操作</th></tr>
<% if (list != null) for (Object o : list) { ProjectBean p = (ProjectBean) o; %>
<tr><td><input type="checkbox" name="ids" value="<%= h(p.getId()) %>"></td>
<td><%= h(p.getId()) %></td><td><%= h(p.getName()) %></td><td><%= h(p.getFile_path()) %></td><td><%= h(p.getDesc()) %></td><td><%= h(p.getUserid()) %></td>
<td><a href="<%= act %>tomodify&amp;id=<%= u(p.getId()) %>">修改</a> <a href="<%= act %>removeOne&amp;id=<%= u(p.getId()) %>">删除</a></td></tr>
<% } %>
</table>
<input type="submit" value="删除所选">
</form>
<% if (pg != null) { %>
<p>第 <%= pg.getPageIndex() %> / <%= pg.getPagecount() %> 页，共 <%= pg.getItemcount() %> 条
<% if (pg.getPageIndex() > 1) { %><a href="<%= act %>listPage&amp;pageIndex=<%= pg.getPageIndex() - 1 %>">上一页</a><% } %>
<% if (pg.getPageIndex() < pg.getPagecount()) { %><a href="<%= act %>listPage&amp;pageIndex=<%= pg.getPageIndex() + 1 %>">下一页</a><% } %></p>
<% } %>
</body>
</html>
