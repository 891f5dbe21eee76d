<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<html>
<head><title>TestLab</title></head>
<body>
<h2>TestLab</h2>
<p>当前用户：<%= h(session.getAttribute("userName")) %></p>
<h3>登录</h3>
<ul>
<li><a href="<%= request.getContextPath() %>/allarelLogin.do?oper=tologin">旧界面登录 (allarelLogin.do)</a></li>
<li><a href="<%= request.getContextPath() %>/welcome/login.jsp">测试中心登录 (login.do，返回 JSON)</a></li>
<li><a href="<%= request.getContextPath() %>/servlet/ZZMain">缺陷管理登录 (ZZMain)</a></li>
</ul>
<h3>登录后</h3>
<ul>
<li><a href="<%= request.getContextPath() %>/toDesktop.do">我的项目 / 切换项目</a></li>
<li><a href="<%= request.getContextPath() %>/allarelProject.do?oper=listPage">项目管理 (旧界面)</a></li>
<li><a href="<%= request.getContextPath() %>/user.do?oper=listPage">用户管理 (旧界面)</a></li>
<li><a href="<%= request.getContextPath() %>/runList.do?method=readRunList">手工测试：运行列表</a></li>
<li><a href="<%= request.getContextPath() %>/manualtestLogRunList.do?method=readLogRun">手工测试：运行历史</a></li>
<li><a href="<%= request.getContextPath() %>/notice.do?method=doQuery">公告通知</a></li>
<li><a href="<%= request.getContextPath() %>/servlet/ZZMain?func=userlogin">缺陷管理 (我的工作)</a></li>
<li><a href="<%= request.getContextPath() %>/servlet/ZZMain?func=txmng&amp;oper=query">功能码维护</a></li>
<li><a href="<%= request.getContextPath() %>/allarelLogin.do?oper=logout">退出 (旧界面)</a></li>
</ul>
</body>
</html>
