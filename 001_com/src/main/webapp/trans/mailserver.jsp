<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.MailServer,com.norvono.webteller.appbean.MailServerManage" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 邮件服务器 (func_code 008060，MailServerManage)：表单值为 mail_server 中 id 1 的行 (getMailServer)；
     提交 func=txsubmit 以 mail_protocol、mail_host、mail_port、mail_user、mail_password、mail_auth、mail_url 存回该行 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	MailServer ms = new MailServerManage().getMailServer();
	String[][] rows = { {"协议", "mail_protocol", ms == null ? "" : ms.getProtocol()}, {"主机", "mail_host", ms == null ? "" : ms.getHost()},
		{"端口", "mail_port", ms == null ? "" : ms.getPort()}, {"用户", "mail_user", ms == null ? "" : ms.getUser()},
		{"口令", "mail_password", ms == null ? "" : ms.getPassword()}, {"认证 (true/false)", "mail_auth", ms == null ? "" : ms.getAuth()},
		{"URL", "mail_url", ms == null ? "" : ms.getUrl()} };
%>
<html>
<head><title>邮件服务器</title></head>
<body>
<h2>邮件服务器</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="008060">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><input type="text" name="<%= r[1] %>" size="40" value="<%= h(r[2]) %>"></td></tr><% } %>
</table>
<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
