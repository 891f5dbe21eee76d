<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.ixvavex.manualtest.util.UserSummary" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- 测试中心登录页 (CheckSessionFilter 放行)。flex LoginAction (/login.do) 各方法都答 JSON：
     login (username、password、language、isAutoLogin)、adminLogin (username、password、language)、
     queryProject (项目 id/name)、loginSelectProgram (projectId、language)、logout。session Summary 为登录结果 --%>
<%
	String act = request.getContextPath() + "/login.do?oper=";
	UserSummary sum = (UserSummary) session.getAttribute("Summary");
%>
<html>
<head><title>测试中心登录</title></head>
<body>
<h2>测试中心登录</h2>
<% if (session.getAttribute("errorInfo") != null) { %><p><b><%= h(session.getAttribute("errorInfo")) %></b></p><% } %>
<% if (sum != null) { %>
<p>已登录：<%= h(sum.getUserName()) %> (id <%= h(sum.getUserID()) %>)，当前项目 <%= h(sum.getProjectID()) %> <%= h(sum.getProjectName()) %></p>
<% } %>
<form method="post" action="<%= act %>login">
<table border="1">
<tr><td>用户名</td><td><input type="text" name="username"></td></tr>
<tr><td>密码</td><td><input type="password" name="password"></td></tr>
<tr><td>语言</td><td><select name="language"><option value="zh_CN">中文</option><option value="en">English</option></select></td></tr>
<tr><td>自动进入上次项目</td><td><select name="isAutoLogin"><option value="0">否</option><option value="1">是</option></select></td></tr>
</table>
<input type="submit" value="登录"> <input type="submit" value="管理员登录" formaction="<%= act %>adminLogin">
</form>
<h3>选择项目</h3>
<form method="post" action="<%= act %>loginSelectProgram">
项目 id <input type="text" name="projectId">
<input type="hidden" name="language" value="<%= h(session.getAttribute("language") == null ? "zh_CN" : session.getAttribute("language")) %>">
<input type="submit" value="进入项目"> <a href="<%= act %>queryProject">我的项目 (JSON)</a>
</form>
<p><a href="<%= act %>logout">退出</a> | <a href="<%= request.getContextPath() %>/index.jsp">首页</a></p>
</body>
</html>
