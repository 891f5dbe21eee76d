<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.ixvavex.manualtest.form.RunByCaseForm" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- RunInfoAction readRunInfo (map(Integer-runID))：request RunInfo (RunByCaseForm) --%>
<% RunByCaseForm r = (RunByCaseForm) request.getAttribute("RunInfo"); %>
<html>
<head><title>运行统计</title></head>
<body>
<h2>运行统计</h2>
<% if (r != null) { %>
<table border="1">
<tr><th>运行时间</th><td><%= h(r.getRunTime()) %></td></tr>
<tr><th>用例组数</th><td><%= r.getCaseGroupG() %></td></tr>
<tr><th>用例总数</th><td><%= r.getCaseG() %></td></tr>
<tr><th>未执行</th><td><%= r.getNoCaseG() %></td></tr>
<tr><th>成功</th><td><%= r.getSucessCaseG() %></td></tr>
<tr><th>失败</th><td><%= r.getFailCaseG() %></td></tr>
</table>
<% } %>
<p><a href="<%= request.getContextPath() %>/runList.do?method=changeList&amp;nextpage=<%= com.ixvavex.manualtest.util.PageCon.nowpage %>">返回运行列表</a></p>
</body>
</html>
