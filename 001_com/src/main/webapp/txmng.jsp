<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 功能码维护 (ZZMain func=txmng，TXModuleManage)：oper query / add / myupdate / mydelete，
     字段 func_code func_name input_pagename system_id subsystem_id is_local bean_name auth 经 ZZMain 存入 uc，query 后 uc 中为查到的值 --%>
<%
	UserContext uc = (UserContext) session.getAttribute("uc");
	String[][] fs = { { "func_code", "功能码" }, { "func_name", "名称" }, { "input_pagename", "页面 (/trans/<名>.jsp)" }, { "system_id", "系统" },
		{ "subsystem_id", "子系统" }, { "is_local", "本地处理 (Y/N)" }, { "bean_name", "交易 bean" }, { "auth", "授权" } };
%>
<html>
<head><title>功能码维护</title></head>
<body>
<h2>功能码维护</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/servlet/ZZMain">
<input type="hidden" name="func" value="txmng">
<table border="1">
<% for (String[] x : fs) { %><tr><td><%= h(x[1]) %></td><td><input type="text" name="<%= x[0] %>" value="<%= h(f(uc, x[0])) %>"></td></tr><% } %>
</table>
<select name="oper"><option value="query">查询</option><option value="add">新增</option><option value="myupdate">修改</option><option value="mydelete">删除</option></select>
<input type="submit" value="执行">
</form>
<p><a href="<%= request.getContextPath() %>/index.jsp">首页</a></p>
</body>
</html>
