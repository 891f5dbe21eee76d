<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.allarel.bean.*,com.ixvavex.manualtest.util.UserSummary" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- LoginAction login / CurrentProjectAction / ToDesktopAction：session userBean (login 为 UserBean，login2 为 UsrBean)、
     myUsername、currentProjectId、projectBean (ProjBean)、lsAllProjects (List<ProjBean>)、Summary (UserSummary) --%>
<%
	String ctx = request.getContextPath();
	Object ub = session.getAttribute("userBean");
	ProjBean pb = (ProjBean) session.getAttribute("projectBean");
	UserSummary sum = (UserSummary) session.getAttribute("Summary");
	List projects = (List) session.getAttribute("lsAllProjects");
	Object cur = session.getAttribute("currentProjectId");
%>
<html>
<head><title>主页</title></head>
<body>
<h2>TestLab 主页</h2>
<table border="1">
<tr><th>用户</th><td><%= h(session.getAttribute("myUsername")) %></td></tr>
<% if (ub instanceof UserBean) { UserBean u = (UserBean) ub; %>
<tr><th>用户 id</th><td><%= h(u.getId()) %></td></tr>
<tr><th>Email</th><td><%= h(u.getEmail()) %></td></tr>
<tr><th>电话 / 手机</th><td><%= h(u.getPhone()) %> / <%= h(u.getMobile()) %></td></tr>
<tr><th>权限 (jbtsPri)</th><td><%= u.getJbtsPri() %></td></tr>
<% } else if (ub instanceof UsrBean) { UsrBean u = (UsrBean) ub; %>
<tr><th>用户 id</th><td><%= h(u.getId()) %></td></tr>
<tr><th>Email</th><td><%= h(u.getEmail()) %></td></tr>
<tr><th>电话 / 手机</th><td><%= h(u.getPhone()) %> / <%= h(u.getMobile()) %></td></tr>
<tr><th>权限 (jbtsPri)</th><td><%= u.getJbtsPri() %></td></tr>
<% } %>
<tr><th>当前项目 id</th><td><%= h(cur) %></td></tr>
<% if (pb != null) { %>
<tr><th>当前项目</th><td><%= h(pb.getName()) %> (<%= h(pb.getDescription()) %>，状态 <%= pb.getStatus() %>，<%= pb.isEnabled() ? "启用" : "停用" %>)</td></tr>
<% } %>
<% if (sum != null) { %>
<tr><th>会话 (Summary)</th><td><%= h(sum.getUserName()) %> / 项目 <%= h(sum.getProjectID()) %> <%= h(sum.getProjectName()) %></td></tr>
<% } %>
</table>
<h3>切换当前项目</h3>
<form method="post" action="<%= ctx %>/currentProject.do">
<select name="currentProjectId">
<option value="-1">(不选项目)</option>
<% if (projects != null) for (Object o : projects) { ProjBean p = (ProjBean) o; %>
<option value="<%= h(p.getId()) %>"<%= sel(p.getId(), cur) %>><%= h(p.getName()) %></option>
<% } %>
</select>
<input type="submit" value="切换">
<a href="<%= ctx %>/toDesktop.do">刷新我的项目</a>
</form>
<h3>功能</h3>
<ul>
<li><a href="<%= ctx %>/allarelProject.do?oper=listPage">项目管理</a></li>
<li><a href="<%= ctx %>/user.do?oper=listPage">用户管理</a></li>
<li><a href="<%= ctx %>/runList.do?method=readRunList">手工测试：运行列表</a></li>
<li><a href="<%= ctx %>/manualtestLogRunList.do?method=readLogRun">手工测试：运行历史</a></li>
<li><a href="<%= ctx %>/notice.do?method=doQuery">公告通知</a></li>
<li><a href="<%= ctx %>/servlet/ZZMain?func=userlogin">缺陷管理</a></li>
<li><a href="<%= ctx %>/allarelLogin.do?oper=logout">退出</a></li>
</ul>
</body>
</html>
