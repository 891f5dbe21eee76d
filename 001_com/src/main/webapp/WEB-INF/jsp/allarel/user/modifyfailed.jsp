<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- UserAction modify：操作失败 (forward modifyfailed) --%>
<html>
<head><title>修改用户失败</title></head>
<body>
<h2>修改用户失败</h2>
<p><a href="<%= request.getContextPath() %>/user.do?oper=listPage">返回用户列表</a></p>
</body>
</html>
