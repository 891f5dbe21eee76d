<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List" %>
<%-- CaseListAction changeOwner/saveCaseState (request caseList：更新后的列表)、saveBugInfo、downloadT，CaseInfoAction、BugSubmitAction：操作完成 --%>
<%
	List list = (List) request.getAttribute("caseList");
	if (list != null) session.setAttribute("allList", list);
%>
<html>
<head><title>完成</title></head>
<body>
<p>操作已完成。</p>
<p><a href="<%= request.getContextPath() %>/caseList.do?method=changeList&amp;nextpage=<%= com.ixvavex.manualtest.util.PageCon.nowpage %>">返回用例列表</a>
| <a href="<%= request.getContextPath() %>/runList.do?method=readRunList">返回运行列表</a></p>
</body>
</html>
