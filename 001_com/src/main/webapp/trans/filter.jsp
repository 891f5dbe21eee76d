<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.BugTable,com.hibernate.mapping.FiltersTable,com.norvono.webteller.appbean.Filter" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 过滤器 (func_code 003010，Filter)：oper search 按条件查缺陷 (结果为 filtersql 的查询)、save 存为过滤器 (filters_table_name、
     filters_table_is_public)、load / delete 对 filters_table_id、blank 清空条件；条件字段多值以逗号分隔 --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	Filter filter = new Filter();
	String[][] rows = { {"报告人 id", "reporter_id_filter"}, {"处理人 id", "handler_id_filter"}, {"监视人 id", "user_monitor_filter"},
		{"类别", "show_category_filter"}, {"严重性", "show_severity_filter"}, {"测试环境", "show_profile_filter"}, {"状态", "show_status_filter"},
		{"优先级", "show_priority_filter"}, {"过滤器名", "filters_table_name"}, {"公开 (1/0)", "filters_table_is_public"} };
%>
<html>
<head><title>过滤器</title></head>
<body>
<h2>过滤器</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="003010">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 30) %></td></tr><% } %>
</table>
<button type="submit" name="oper" value="search">查询</button> <button type="submit" name="oper" value="save">保存过滤器</button>
<button type="submit" name="oper" value="blank">清空</button>
</form>
<h3>我的过滤器</h3>
<table border="1"><tr><th>id</th><th>名称</th><th>公开</th><th></th></tr>
<% for (Object o : filter.myallfilters(uc)) { FiltersTable t = (FiltersTable) o; String a = ctx + "/servlet/ZZMain?func=txsubmit&amp;func_code=003010&amp;filters_table_id=" + t.getId() + "&amp;oper="; %>
<tr><td><%= t.getId() %></td><td><%= h(t.getName()) %></td><td><%= t.getIsPublic() %></td><td><a href="<%= a %>load">载入</a> <a href="<%= a %>delete">删除</a></td></tr>
<% } %>
</table>
<h3>结果</h3>
<table border="1"><tr><th>编号</th><th>标题</th><th>状态</th><th>严重性</th><th>优先级</th></tr>
<% for (Object o : filter.getResults(uc)) { BugTable b = (BugTable) o; %>
<tr><td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002011&amp;bug_table_id=<%= b.getId() %>&amp;bugfiletableId=-1&amp;oper=filter_view"><%= b.getBugnewid() %></a></td>
<td><%= h(b.getAlias()) %></td><td><%= b.getStatus() %></td><td><%= b.getSeverity() %></td><td><%= b.getPriority() %></td></tr>
<% } %>
</table>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
