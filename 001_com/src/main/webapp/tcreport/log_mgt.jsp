<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- ReportLogAction deleteAutoLog / deleteManualLog：request info。表单字段 map(startTime)、map(endTime) (yyyy-MM-dd)、map(runUser)、map(runName)，四个都要提交 --%>
<html>
<head><title>测试记录管理</title></head>
<body>
<h2>测试记录管理</h2>
<% if (request.getAttribute("info") != null) { %><p><b><%= h(request.getAttribute("info")) %></b></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/reportLog.do?method=deleteManualLog">
<table border="1">
<tr><td>开始日期</td><td><input type="text" name="map(startTime)"></td></tr>
<tr><td>结束日期</td><td><input type="text" name="map(endTime)"></td></tr>
<tr><td>执行人</td><td><input type="text" name="map(runUser)"></td></tr>
<tr><td>运行名称</td><td><input type="text" name="map(runName)"></td></tr>
</table>
<input type="submit" value="删除手工测试记录">
<input type="submit" value="删除自动测试记录" formaction="<%= request.getContextPath() %>/reportLog.do?method=deleteAutoLog">
</form>
<p><a href="<%= request.getContextPath() %>/index.jsp">首页</a></p>
</body>
</html>
