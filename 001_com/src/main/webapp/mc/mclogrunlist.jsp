<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo,com.ixvavex.manualtest.util.PageCon" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- LogRunListAction readLogRun/selectLogRun/sortList：request logRunList (List<McmRunLogBaseinfo>)；session StringRunName、StringRunPlanName。
     changeList 只设 PageCon.nowpage，所以列表存于 session logRunList 供翻页 --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/manualtestLogRunList.do?method=";
	List list = (List) request.getAttribute("logRunList");
	if (list != null) session.setAttribute("logRunList", list); else list = (List) session.getAttribute("logRunList");
	int size = 15, total = list == null ? 0 : list.size(), pages = (total + size - 1) / size;
	int now = Math.max(0, Math.min(PageCon.nowpage, pages - 1));
%>
<html>
<head><title>手工测试运行历史</title></head>
<body>
<h2>手工测试运行历史</h2>
<form method="post" action="<%= act %>selectLogRun">
运行名称 <input type="text" name="map(String-%-runName-%)" value="<%= h(session.getAttribute("StringRunName")) %>">
计划 <input type="text" name="map(String-%-runPlanName-%)" value="<%= h(session.getAttribute("StringRunPlanName")) %>">
<input type="submit" value="查询"> <a href="<%= act %>readLogRun">全部</a> <a href="<%= ctx %>/runList.do?method=readRunList">当前运行</a>
</form>
<table border="1">
<tr><th>运行名称</th><th>计划</th><th>执行人</th><th><a href="<%= act %>sortList&amp;case=time">开始时间</a></th><th>结束时间</th>
<th><a href="<%= act %>sortList&amp;case=success">成功</a></th><th><a href="<%= act %>sortList&amp;case=fail">失败</a></th><th>未执行</th><th>操作</th></tr>
<% for (int i = now * size; i < total && i < (now + 1) * size; i++) { McmRunLogBaseinfo r = (McmRunLogBaseinfo) list.get(i); %>
<tr><td><%= h(r.getRunName()) %></td><td><%= h(r.getRunPlanName()) %></td><td><%= h(r.getRunOwnerUname()) %></td><td><%= h(r.getRunStarttime()) %></td><td><%= h(r.getRunEndtime()) %></td>
<td><%= r.getRunSuccessNum() %></td><td><%= r.getRunFailNum() %></td><td><%= r.getRunNotexecNum() %></td>
<td><a href="<%= ctx %>/logCaseList.do?method=selectLogCaseByID&amp;logRunId=<%= h(r.getRunLogId()) %>">用例</a>
<a href="<%= ctx %>/manualTestReport.do?method=readPDF&amp;id=<%= h(r.getRunLogId()) %>&amp;projectId=0">PDF</a>
<a href="<%= ctx %>/manualTestReport.do?method=readWord&amp;id=<%= h(r.getRunLogId()) %>&amp;projectId=0">Word</a></td></tr>
<% } %>
</table>
<p>第 <%= pages == 0 ? 0 : now + 1 %> / <%= pages %> 页
<% if (now > 0) { %><a href="<%= act %>changeList&amp;nextpage=<%= now - 1 %>">上一页</a><% } %>
<% if (now + 1 < pages) { %><a href="<%= act %>changeList&amp;nextpage=<%= now + 1 %>">下一页</a><% } %></p>
</body>
</html>
