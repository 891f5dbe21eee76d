<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.ixvavex.testcenter.FormBean.NoticeForm" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- NoticeAction doView：request form (NoticeForm；公告不存在时没有) --%>
<%
	String act = request.getContextPath() + "/notice.do?method=";
	NoticeForm f = (NoticeForm) request.getAttribute("form");
%>
<html>
<head><title>查看公告</title></head>
<body>
<h2>查看公告</h2>
<% if (f == null) { %>
<p>公告不存在。</p>
<% } else { %>
<table border="1">
<tr><th>标题</th><td><%= h(f.getTitle()) %></td></tr>
<tr><th>内容</th><td><pre><%= h(f.getContents()) %></pre></td></tr>
<tr><th>重要程度</th><td><%= f.getSignificance() %></td></tr>
<tr><th>状态</th><td><%= f.getStatus() %></td></tr>
</table>
<p><a href="<%= act %>displayEdit&amp;pk=<%= f.getPkId() %>">编辑</a></p>
<% } %>
<p><a href="<%= act %>doQuery">返回列表</a></p>
</body>
</html>
