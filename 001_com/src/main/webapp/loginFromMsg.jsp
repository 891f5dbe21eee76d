<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- 从消息 (RTX/VP 提醒) 进入：参数 userId、bugId、projectId、language 交给 /login.do?oper=loginFromRtix，
     它在 session 设 vpflag、vptype、vperrorInfo (、bugId) 后转到 /TestLab/TestLab.html (不在本包中) --%>
<html>
<head><title>消息登录</title></head>
<body>
<h2>从消息登录</h2>
<% if (session.getAttribute("vpflag") != null) { %>
<p>上次结果：vpflag=<%= h(session.getAttribute("vpflag")) %>，vptype=<%= h(session.getAttribute("vptype")) %>，<%= h(session.getAttribute("vperrorInfo")) %>，bugId=<%= h(session.getAttribute("bugId")) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/login.do?oper=loginFromRtix">
<table border="1">
<tr><td>用户 id</td><td><input type="text" name="userId" value="<%= h(request.getParameter("userId")) %>"></td></tr>
<tr><td>缺陷编号</td><td><input type="text" name="bugId" value="<%= h(request.getParameter("bugId") == null ? "" : request.getParameter("bugId")) %>"></td></tr>
<tr><td>项目 id</td><td><input type="text" name="projectId" value="<%= h(request.getParameter("projectId")) %>"></td></tr>
<tr><td>语言</td><td><input type="text" name="language" value="<%= h(request.getParameter("language") == null ? "zh_CN" : request.getParameter("language")) %>"></td></tr>
</table>
<input type="submit" value="登录">
</form>
<p><a href="<%= request.getContextPath() %>/login.do?oper=checkLoginSource">登录结果 (JSON)</a> | <a href="<%= request.getContextPath() %>/index.jsp">首页</a></p>
</body>
</html>
