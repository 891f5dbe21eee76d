<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- ZZMain 在没有 func 或 func=image 时转到本页。func=userlogin (TxUserLogin) 用 session userName、passWd、currentProjectId
     (旧界面登录所设) 登录缺陷管理，成功后进入 /servlet/ZZMain?func=txinit (func_code 002010) --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
%>
<html>
<head><title>缺陷管理登录</title></head>
<body>
<h2>缺陷管理登录</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<% if (session.getAttribute("userName") != null) { %>
<p>当前用户：<%= h(session.getAttribute("userName")) %>，项目 <%= h(session.getAttribute("currentProjectId")) %></p>
<p><a href="<%= ctx %>/servlet/ZZMain?func=userlogin">进入缺陷管理</a></p>
<% } else { %>
<p>请先 <a href="<%= ctx %>/allarelLogin.do?oper=tologin">登录</a>。</p>
<% } %>
<p><a href="<%= ctx %>/index.jsp">首页</a></p>
</body>
</html>
