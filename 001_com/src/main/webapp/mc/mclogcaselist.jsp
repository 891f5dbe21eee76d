<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.dao.module.*,com.ixvavex.manualtest.util.PageCon" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- LogCaseListAction selectLogCaseByID (logRunId)/selectLogCase/sortList/changeList：request logCaseList (List<McmCaseLogBaseinfo>)、
     logRunInfo (McmRunLogBaseinfo，session 也有)；session selectgroup (组名)、logCaseGroup、logState、logRunId。列表存于 session logCaseList 供翻页 --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/logCaseList.do?method=";
	List list = (List) request.getAttribute("logCaseList");
	if (list != null) session.setAttribute("logCaseList", list); else list = (List) session.getAttribute("logCaseList");
	int size = 15, total = list == null ? 0 : list.size(), pages = (total + size - 1) / size;
	int now = Math.max(0, Math.min(PageCon.nowpage, pages - 1));
	McmRunLogBaseinfo r = (McmRunLogBaseinfo) (request.getAttribute("logRunInfo") != null ? request.getAttribute("logRunInfo") : session.getAttribute("logRunInfo"));
	List groups = (List) session.getAttribute("selectgroup");
	Object grp = session.getAttribute("logCaseGroup"), st = session.getAttribute("logState");
%>
<html>
<head><title>运行历史用例</title></head>
<body>
<h2>运行历史用例</h2>
<% if (r != null) { %>
<p>运行：<%= h(r.getRunName()) %>　计划：<%= h(r.getRunPlanName()) %>　执行人：<%= h(r.getRunOwnerUname()) %>　<%= h(r.getRunStarttime()) %> ~ <%= h(r.getRunEndtime()) %>
　成功 <%= r.getRunSuccessNum() %>　失败 <%= r.getRunFailNum() %>　未执行 <%= r.getRunNotexecNum() %></p>
<% } %>
<form method="post" action="<%= act %>selectLogCase">
组 <select name="map(String-%-logCaseGroupName-%)">
<option value="">全部</option>
<% if (groups != null) for (Object g : groups) { %><option value="<%= h(g) %>"<%= sel(g, grp) %>><%= h(g) %></option><% } %>
</select>
状态 <select name="map(Integer-logState)">
<option value="">全部</option>
<option value="0"<%= sel("0", st) %>>0 未执行</option>
<option value="2"<%= sel("2", st) %>>2 成功</option>
<option value="3"<%= sel("3", st) %>>3 失败</option>
</select>
<input type="submit" value="筛选">
</form>
<table border="1">
<tr><th>用例</th><th>组</th><th>版本</th><th>执行人</th><th><a href="<%= act %>sortList&amp;case=state">状态</a></th><th><a href="<%= act %>sortList&amp;case=time">开始时间</a></th><th>说明</th><th>错误描述</th><th></th></tr>
<% for (int i = now * size; i < total && i < (now + 1) * size; i++) { McmCaseLogBaseinfo c = (McmCaseLogBaseinfo) list.get(i); %>
<tr><td><%= h(c.getLogCaseName()) %></td><td><%= h(c.getLogCaseGroupName()) %></td><td><%= h(c.getLogCaseVersion()) %></td><td><%= h(c.getLogUserName()) %></td>
<td><%= h(c.getLogState()) %></td><td><%= h(c.getLogCaseStarttime()) %></td><td><%= h(c.getCaseDesc()) %></td><td><%= h(c.getCaseErrorDesc()) %></td>
<td><a href="<%= ctx %>/caseList.do?method=showCaseLogState&amp;logId=<%= c.getLogId() %>">详情</a></td></tr>
<% } %>
</table>
<p>第 <%= pages == 0 ? 0 : now + 1 %> / <%= pages %> 页
<% if (now > 0) { %><a href="<%= act %>changeList&amp;nextpage=<%= now - 1 %>">上一页</a><% } %>
<% if (now + 1 < pages) { %><a href="<%= act %>changeList&amp;nextpage=<%= now + 1 %>">下一页</a><% } %></p>
<p><a href="<%= ctx %>/manualtestLogRunList.do?method=changeList&amp;nextpage=0">返回运行历史</a></p>
</body>
</html>
