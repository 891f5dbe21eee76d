<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.allarel.bean.*" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- UserAction listPage：request pageBean (PageBean)、lsUserBeans (List<UserBean>，表 arcore_user) --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/user.do?oper=";
	PageBean pg = (PageBean) request.getAttribute("pageBean");
	List list = (List) request.getAttribute("lsUserBeans");
%>
<html>
<head><title>用户管理</title></head>
<body>
<h2>用户管理</h2>
<p><a href="<%= act %>toadd">新增用户</a> | <a href="<%= ctx %>/index.jsp">首页</a></p>
<form method="post" action="<%= act %>removeSelected">
<table border="1">
<tr><th></th><th>id</th><th>用户名</th><th>Email</th><th>电话</th><th>手机</th><th>缺陷权限</th><th>测试权限</th><th>操作</th></tr>
<% if (list != null) for (Object o : list) { UserBean b = (UserBean) o; %>
<tr><td><input type="checkbox" name="ids" value="<%= h(b.getId()) %>"></td>
<td><%= h(b.getId()) %></td><td><%= h(b.getUserName()) %></td><td><%= h(b.getEmail()) %></td><td><%= h(b.getPhone()) %></td><td><%= h(b.getMobile()) %></td>
<td><%= b.getJbtsPri() %></td><td><%= b.getTcPri() %></td>
<td><a href="<%= act %>tomodify&amp;id=<%= u(b.getId()) %>">修改</a> <a href="<%= act %>removeOne&amp;id=<%= u(b.getId()) %>">删除</a></td></tr>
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
