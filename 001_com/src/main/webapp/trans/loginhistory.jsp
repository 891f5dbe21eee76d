<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.LoginHistory,com.norvono.webteller.appbean.LoginHistoryManage" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 登录历史 (func_code 008070，LoginHistoryManage)：按请求参数 username (用户名或 IP)、starttime、endTime (yyyy-MM-dd)
     查 login_history，每页 13 条，pageIndex 为页码 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String user = request.getParameter("username") == null ? "" : request.getParameter("username");
	String start = request.getParameter("starttime") == null ? "" : request.getParameter("starttime");
	String end = request.getParameter("endTime") == null ? "" : request.getParameter("endTime");
	int pageIndex = 1;
	try { pageIndex = Math.max(1, Integer.parseInt(request.getParameter("pageIndex"))); } catch (Exception e) { }
	LoginHistoryManage m = new LoginHistoryManage();
	int pages = m.getPageCount(m.getAllLoginHistoryCount(user, start, end));
	String zz = ctx + "/servlet/ZZMain?func=txinit&amp;func_code=008070&amp;username=" + u(user) + "&amp;starttime=" + u(start) + "&amp;endTime=" + u(end) + "&amp;pageIndex=";
%>
<html>
<head><title>登录历史</title></head>
<body>
<h2>登录历史</h2>
<form method="get" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txinit"><input type="hidden" name="func_code" value="008070">
用户名或 IP <input type="text" name="username" value="<%= h(user) %>"> 从 <input type="text" name="starttime" size="10" value="<%= h(start) %>">
到 <input type="text" name="endTime" size="10" value="<%= h(end) %>"> <input type="submit" value="查询">
</form>
<table border="1">
<tr><th>用户名</th><th>IP</th><th>登录时间</th><th>退出时间</th></tr>
<% for (Object o : m.getAllLoginHistory(user, start, end, pageIndex)) { LoginHistory t = (LoginHistory) o; %>
<tr><td><%= h(t.getUsername()) %></td><td><%= h(t.getIp()) %></td><td><%= h(t.getLoginTime()) %></td><td><%= h(t.getLogoutTime()) %></td></tr>
<% } %>
</table>
<p><% if (pageIndex > 1) { %><a href="<%= zz %><%= pageIndex - 1 %>">上一页</a><% } %> 第 <%= pageIndex %> / <%= pages %> 页
<% if (pageIndex < pages) { %><a href="<%= zz %><%= pageIndex + 1 %>">下一页</a><% } %></p>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
