<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.Whine_schedules,com.norvono.webteller.appbean.Whine" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 订阅 (Whine)：009011 订阅列表与新增 (oper add；whine_cycle 与 whine_unit d/h/m 为周期，首次运行 whine_date whine_hours:whine_minutes)、
     009012 修改 (按 whine_queries_id 读出，oper update / delete) --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String code = f(uc, "func_code");
	String[][] rows = { {"订阅名", "whine_queries_query_name"}, {"收件人", "whine_schedules_mailto"}, {"过滤器 id", "filters_table_id"},
		{"周期", "whine_cycle"}, {"单位 (d/h/m)", "whine_unit"}, {"首次日期 (yyyy-MM-dd)", "whine_date"}, {"时", "whine_hours"}, {"分", "whine_minutes"} };
%>
<html>
<head><title><%= h(f(uc, "func_name")) %></title></head>
<body>
<h2><%= h(f(uc, "func_name")) %></h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<% if ("009011".equals(code)) { %>
<table border="1">
<tr><th>id</th><th>订阅名</th><th>收件人</th><th>过滤器</th><th>周期</th><th>下次运行</th><th></th></tr>
<% for (Object o : new Whine().allWhine(uc)) { Whine_schedules t = (Whine_schedules) o; %>
<tr><td><%= t.getId() %></td><td><%= h(t.getName()) %></td><td><%= h(t.getMailto()) %></td><td><%= t.getFilter_id() %></td><td><%= h(t.getRun_time()) %></td><td><%= h(t.getRun_next()) %></td>
<td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=009012&amp;whine_queries_id=<%= t.getId() %>">修改</a></td></tr>
<% } %>
</table>
<% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="<%= h(code) %>">
<input type="hidden" name="oper" value="<%= "009011".equals(code) ? "add" : "update" %>"><input type="hidden" name="whine_queries_id" value="<%= h(f(uc, "whine_queries_id")) %>">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 40) %></td></tr><% } %>
</table>
<input type="submit" value="<%= "009011".equals(code) ? "新增订阅" : "保存" %>">
</form>
<% if ("009012".equals(code)) { %><p><a href="<%= ctx %>/servlet/ZZMain?func=txsubmit&amp;func_code=009012&amp;oper=delete&amp;whine_queries_id=<%= u(f(uc, "whine_queries_id")) %>">删除</a></p><% } %>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=009011">订阅列表</a> <a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
