<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.form.CaseByNameForm,com.hibernate.mapping.UserTable" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- CaseListAction updateCaseUser (caseName、caseid，逗号分隔)：request checkStr (List<CaseByNameForm>)、projectUser (List<UserTable>)。
     提交 changeOwner：strID (用例 id，逗号分隔)、text (新执行人用户名) --%>
<%
	List cases = (List) request.getAttribute("checkStr");
	List users = (List) request.getAttribute("projectUser");
	StringBuilder ids = new StringBuilder();
%>
<html>
<head><title>指派执行人</title></head>
<body>
<h2>指派执行人</h2>
<table border="1">
<tr><th>用例 id</th><th>用例</th></tr>
<% if (cases != null) for (Object o : cases) { CaseByNameForm c = (CaseByNameForm) o; if (ids.length() > 0) ids.append(','); ids.append(c.getId()); %>
<tr><td><%= h(c.getId()) %></td><td><%= h(c.getName()) %></td></tr>
<% } %>
</table>
<form method="post" action="<%= request.getContextPath() %>/caseList.do?method=changeOwner">
<input type="hidden" name="strID" value="<%= h(ids) %>">
执行人 <select name="text">
<% if (users != null) for (Object o : users) { UserTable t = (UserTable) o; %><option value="<%= h(t.getUsername()) %>"><%= h(t.getUsername()) %> <%= h(t.getRealname()) %></option><% } %>
</select>
<input type="submit" value="指派">
</form>
<p><a href="<%= request.getContextPath() %>/caseList.do?method=changeList&amp;nextpage=<%= com.ixvavex.manualtest.util.PageCon.nowpage %>">返回用例列表</a></p>
</body>
</html>
