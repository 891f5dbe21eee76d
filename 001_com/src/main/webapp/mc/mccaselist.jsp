<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.dao.module.McmCaseBaseinfo,com.ixvavex.manualtest.util.PageCon" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- CaseListAction readCaseList/selectCaseList/sortList/changeList：request caseList (List<McmCaseBaseinfo>)、UserName、userID；
     session runname、planname、runId、selectgroup (List 组名)、StringGroupName、caseState、permissions (Boolean)。
     列表存于 session allList：changeOwner、saveCaseState 读它，changeList 翻页也用它 --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/caseList.do?method=";
	List list = (List) request.getAttribute("caseList");
	if (list != null) session.setAttribute("allList", list); else list = (List) session.getAttribute("allList");
	int size = 15, total = list == null ? 0 : list.size(), pages = (total + size - 1) / size;
	int now = Math.max(0, Math.min(PageCon.nowpage, pages - 1));
	List groups = (List) session.getAttribute("selectgroup");
	Object grp = session.getAttribute("StringGroupName"), st = session.getAttribute("caseState");
	boolean admin = Boolean.TRUE.equals(session.getAttribute("permissions"));
%>
<html>
<head><title>用例执行</title></head>
<body>
<h2>用例执行：<%= h(session.getAttribute("runname")) %></h2>
<p>计划：<%= h(session.getAttribute("planname")) %>　运行 id：<%= h(session.getAttribute("runId")) %>　当前用户：<%= h(request.getAttribute("UserName")) %></p>
<form method="post" action="<%= act %>selectCaseList">
组 <select name="map(String-%-groupName-%)">
<option value="">全部</option>
<% if (groups != null) for (Object g : groups) { %><option value="<%= h(g) %>"<%= sel(g, grp) %>><%= h(g) %></option><% } %>
</select>
状态 <select name="map(Integer-caseState)">
<option value="">全部</option>
<option value="0"<%= sel("0", st) %>>0 未执行</option>
<option value="2"<%= sel("2", st) %>>2 成功</option>
<option value="3"<%= sel("3", st) %>>3 失败</option>
</select>
执行人 <input type="text" name="map(String-%-caseUserName-%)">
<input type="submit" value="筛选">
</form>
<table border="1">
<tr><th>用例</th><th>组</th><th>版本</th><th>执行人</th><th><a href="<%= act %>sortList&amp;case=state">状态</a></th><th><a href="<%= act %>sortList&amp;case=time">开始时间</a></th><th>结束时间</th><th>操作</th></tr>
<% for (int i = now * size; i < total && i < (now + 1) * size; i++) { McmCaseBaseinfo c = (McmCaseBaseinfo) list.get(i); String id = u(c.getCaseId()); %>
<tr><td><%= h(c.getCaseName()) %></td><td><%= h(c.getGroupName()) %></td><td><%= h(c.getCaseVersion()) %></td><td><%= h(c.getCaseUserName()) %></td>
<td><%= h(c.getCaseState()) %></td><td><%= h(c.getCaseStarttime()) %></td><td><%= h(c.getCaseEndtime()) %></td>
<td><a href="<%= act %>updateCaseState&amp;caseId=<%= id %>&amp;userTxt=<%= u(c.getCaseName()) %>">执行</a>
<a href="<%= act %>submitBUG&amp;caseId=<%= id %>">提交缺陷</a>
<% if (admin) { %><a href="<%= act %>updateCaseUser&amp;caseid=<%= id %>&amp;caseName=<%= u(c.getCaseName()) %>">指派</a><% } %></td></tr>
<% } %>
</table>
<p>第 <%= pages == 0 ? 0 : now + 1 %> / <%= pages %> 页
<% if (now > 0) { %><a href="<%= act %>changeList&amp;nextpage=<%= now - 1 %>">上一页</a><% } %>
<% if (now + 1 < pages) { %><a href="<%= act %>changeList&amp;nextpage=<%= now + 1 %>">下一页</a><% } %></p>
<p><a href="<%= act %>runEnd&amp;runid=<%= u(session.getAttribute("runId")) %>">结束本次运行</a> | <a href="<%= ctx %>/runList.do?method=readRunList">返回运行列表</a></p>
</body>
</html>
