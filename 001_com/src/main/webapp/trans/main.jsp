<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.BugTable,com.norvono.webteller.appbean.Bugmange" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 我的工作 (func_code 002010，Bugmange.submit 也转到本页)：用 Bugmange.queryBugByCondition 按请求参数
     status (7 全部、8 待确认、9 待解决、10 待分配)、bugId、startTime、endTime、pageIndex (从 1 起) 列出缺陷 --%>
<%
	String ctx = request.getContextPath();
	String zz = ctx + "/servlet/ZZMain?func=txinit&amp;func_code=002010";
	UserContext uc = (UserContext) session.getAttribute("uc");
	int pageIndex = 1;
	try { pageIndex = Math.max(1, Integer.parseInt(request.getParameter("pageIndex"))); } catch (Exception e) { }
	List list = null;
	String err = null;
	try { if (uc != null) list = new Bugmange().queryBugByCondition(request, uc, pageIndex); } catch (Exception e) { err = String.valueOf(e); }
	String stq = request.getParameter("status") == null ? "" : "&amp;status=" + u(request.getParameter("status"));
%>
<html>
<head><title>我的工作</title></head>
<body>
<h2>我的工作</h2>
<p>用户：<%= h(f(uc, "user_table_username")) %>　项目：<%= h(session.getAttribute("currentProjectId")) %></p>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<% if (err != null) { %><p><b>查询失败：<%= h(err) %></b></p><% } %>
<form method="get" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txinit"><input type="hidden" name="func_code" value="002010">
范围 <select name="status"><option value="">我的</option><option value="7"<%= sel("7", request.getParameter("status")) %>>全部</option>
<option value="8"<%= sel("8", request.getParameter("status")) %>>待确认</option><option value="9"<%= sel("9", request.getParameter("status")) %>>待解决</option>
<option value="10"<%= sel("10", request.getParameter("status")) %>>待分配</option></select>
编号 <input type="text" name="bugId" size="8" value="<%= h(request.getParameter("bugId")) %>">
从 <input type="text" name="startTime" size="10" value="<%= h(request.getParameter("startTime")) %>">
到 <input type="text" name="endTime" size="10" value="<%= h(request.getParameter("endTime")) %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>编号</th><th>标题</th><th>类别</th><th>状态</th><th>优先级</th><th>严重性</th><th>提交人</th><th>处理人</th><th>更新时间</th></tr>
<% if (list != null) for (Object o : list) { BugTable b = (BugTable) o; %>
<tr><td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002011&amp;bug_table_id=<%= b.getId() %>&amp;bugfiletableId=-1&amp;oper=view_detail"><%= b.getBugnewid() %></a></td>
<td><%= h(b.getAlias()) %></td><td><%= h(b.getCategory()) %></td><td><%= b.getStatus() %></td><td><%= b.getPriority() %></td><td><%= b.getSeverity() %></td>
<td><%= h(b.getCreateName()) %></td><td><%= h(b.getFitName()) %></td><td><%= h(b.getLastUpdated()) %></td></tr>
<% } %>
</table>
<p><% if (pageIndex > 1) { %><a href="<%= zz %><%= stq %>&amp;pageIndex=<%= pageIndex - 1 %>">上一页</a><% } %>
第 <%= pageIndex %> 页 <a href="<%= zz %><%= stq %>&amp;pageIndex=<%= pageIndex + 1 %>">下一页</a></p>
<form method="get" action="<%= ctx %>/servlet/ZZMain"><input type="hidden" name="func" value="txinit">
交易功能码 <input type="text" name="func_code" size="8"> <input type="submit" value="进入"> (页面与交易 bean 由 func_ctl 表的 input_pagename、bean_name 决定)</form>
<p><a href="<%= ctx %>/index.jsp">首页</a></p>
</body>
</html>
