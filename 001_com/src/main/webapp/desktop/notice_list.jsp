<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ralrivo.tc.model.NoticeModel,com.ixvavex.manualtest.util.PageCon" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- NoticeAction doQuery：request LIST (List<NoticeModel>，近 10 天的公告)；changeList 只设 PageCon.nowpage (及 UserName、userID)，
     所以列表存于 session noticeList 供翻页 --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/notice.do?method=";
	List list = (List) request.getAttribute("LIST");
	if (list != null) session.setAttribute("noticeList", list); else list = (List) session.getAttribute("noticeList");
	int size = 10, total = list == null ? 0 : list.size(), pages = (total + size - 1) / size;
	int now = Math.max(0, Math.min(PageCon.nowpage, pages - 1));
%>
<html>
<head><title>公告通知</title></head>
<body>
<h2>公告通知</h2>
<p><a href="<%= ctx %>/desktop/notice_edit.jsp">新增公告</a> | <a href="<%= act %>doQuery">刷新</a> | <a href="<%= ctx %>/index.jsp">首页</a></p>
<table border="1">
<tr><th>标题</th><th>重要程度</th><th>状态</th><th>创建时间</th><th>创建人</th><th>操作</th></tr>
<% for (int i = now * size; list != null && i < total && i < (now + 1) * size; i++) { NoticeModel n = (NoticeModel) list.get(i); %>
<tr><td><a href="<%= act %>doView&amp;pk=<%= h(n.getPkId()) %>"><%= h(n.getTitle()) %></a></td>
<td><%= h(n.getSignificance()) %></td><td><%= h(n.getStatus()) %></td><td><%= h(n.getCreatedDate()) %></td><td><%= h(n.getUser()) %></td>
<td><a href="<%= act %>displayEdit&amp;pk=<%= h(n.getPkId()) %>">编辑</a> <a href="<%= act %>doDelete&amp;checkIds=<%= h(n.getPkId()) %>">删除</a></td></tr>
<% } %>
</table>
<p>第 <%= pages == 0 ? 0 : now + 1 %> / <%= pages %> 页
<% if (now > 0) { %><a href="<%= act %>changeList&amp;nextpage=<%= now - 1 %>">上一页</a><% } %>
<% if (now + 1 < pages) { %><a href="<%= act %>changeList&amp;nextpage=<%= now + 1 %>">下一页</a><% } %></p>
</body>
</html>
