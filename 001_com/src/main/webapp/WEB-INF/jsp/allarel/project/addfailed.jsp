<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- ProjectAction add：操作失败 (forward addfailed) --%>
<html>
<head><title>新增项目失败</title></head>
<body>
<h2>新增项目失败</h2>
<p><a href="<%= request.getContextPath() %>/allarelProject.do?oper=listPage">返回项目列表</a></p>
</body>
</html>
