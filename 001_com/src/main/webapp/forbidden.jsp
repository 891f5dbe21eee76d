<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 无权访问 (CheckSessionFilter 放行的禁止页) --%>
<html>
<head><title>禁止访问</title></head>
<body>
<h2>禁止访问</h2>
<p>您没有访问该页面的权限，或会话已过期。</p>
<p><a href="<%= request.getContextPath() %>/welcome/login.jsp">重新登录</a> | <a href="<%= request.getContextPath() %>/index.jsp">首页</a></p>
</body>
</html>
