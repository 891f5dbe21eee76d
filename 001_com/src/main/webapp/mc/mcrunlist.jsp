<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.dao.module.McmRunBaseinfo,com.ixvavex.manualtest.util.PageCon" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- RunListAction readRunList/selectRunList/sortList：request allRunInfo (List<McmRunBaseinfo>)，CaseListAction runEnd 另有 message；
     session selectedIndex (筛选的 planState)。changeList 只设 PageCon.nowpage，所以列表存于 session allRunInfo 供翻页 --%>
<%
	String ctx = request.getContextPath();
	List list = (List) request.getAttribute("allRunInfo");
	if (list != null) session.setAttribute("allRunInfo", list); else list = (List) session.getAttribute("allRunInfo");
	int size = 15, total = list == null ? 0 : list.size(), pages = (total + size - 1) / size;
	int now = Math.max(0, Math.min(PageCon.nowpage, pages - 1));
	Object st = session.getAttribute("selectedIndex");
%>
<html>
<head><title>手工测试运行</title></head>
<body>
<h2>手工测试运行</h2>
<% if (request.getAttribute("message") != null) { %><p><b><%= h(request.getAttribute("message")) %></b></p><% } %>
<form method="post" action="<%= ctx %>/runList.do?method=selectRunList">
状态 <select name="map(Integer-planState)">
<option value="">全部</option>
<option value="0"<%= sel("0", st) %>>0 未开始</option>
<option value="1"<%= sel("1", st) %>>1 执行中</option>
</select>
运行名称 <input type="text" name="map(String-%-runName-%)">
<input type="submit" value="查询">
<a href="<%= ctx %>/runList.do?method=readRunList">全部</a>
<a href="<%= ctx %>/manualtestLogRunList.do?method=readLogRun">运行历史</a>
</form>
<table border="1">
<tr><th>运行名称</th><th>计划</th><th><a href="<%= ctx %>/runList.do?method=sortList">加入时间</a></th><th>开始时间</th><th>执行人</th><th>状态</th><th>描述</th><th>操作</th></tr>
<% for (int i = now * size; i < total && i < (now + 1) * size; i++) { McmRunBaseinfo r = (McmRunBaseinfo) list.get(i); String id = u(r.getRunId()); %>
<tr><td><%= h(r.getRunName()) %></td><td><%= h(r.getPlanRunName()) %></td><td><%= h(r.getRunAddTime()) %></td><td><%= h(r.getRunPerformStarttime()) %></td>
<td><%= h(r.getRunPerformUname()) %></td><td><%= h(r.getPlanState()) %></td><td><%= h(r.getRunDesc()) %></td>
<td><a href="<%= ctx %>/caseList.do?method=readCaseList&amp;map(Integer-runID)=<%= id %>">执行用例</a>
<a href="<%= ctx %>/runInfo.do?method=readRunInfo&amp;map(Integer-runID)=<%= id %>">统计</a>
<a href="<%= ctx %>/caseList.do?method=runEnd&amp;runid=<%= id %>">结束运行</a></td></tr>
<% } %>
</table>
<p>第 <%= pages == 0 ? 0 : now + 1 %> / <%= pages %> 页
<% if (now > 0) { %><a href="<%= ctx %>/runList.do?method=changeList&amp;nextpage=<%= now - 1 %>">上一页</a><% } %>
<% if (now + 1 < pages) { %><a href="<%= ctx %>/runList.do?method=changeList&amp;nextpage=<%= now + 1 %>">下一页</a><% } %></p>
</body>
</html>
