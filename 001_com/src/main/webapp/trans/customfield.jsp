<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lormeria.cbod.bean.UserContext,com.hibernate.mapping.CustomFieldTable,com.norvono.webteller.appbean.Customfield" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 自定义字段 (Customfield)：008050 列表 (每页 10 条，pageIndex)、008051 新增 (oper add)、008052 修改 (按 custom_field_table_id 读出，oper update / delete) --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String code = f(uc, "func_code");
	String[][] rows = { {"名称", "custom_field_table_name"}, {"类型", "custom_field_table_type"}, {"可选值", "custom_field_table_possible_values"},
		{"缺省值", "custom_field_table_default_value"}, {"校验正则", "custom_field_table_valid_regexp"}, {"读写权限", "custom_field_table_access_level_rw"},
		{"最短", "custom_field_table_length_min"}, {"最长", "custom_field_table_length_max"} };
%>
<html>
<head><title><%= h(f(uc, "func_name")) %></title></head>
<body>
<h2><%= h(f(uc, "func_name")) %></h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<% if ("008050".equals(code)) { %>
<table border="1">
<tr><th>id</th><th>名称</th><th>类型</th><th>可选值</th><th></th></tr>
<% for (Object o : new Customfield().customfield(uc)) { CustomFieldTable t = (CustomFieldTable) o; %>
<tr><td><%= t.getId() %></td><td><%= h(t.getName()) %></td><td><%= t.getType() %></td><td><%= h(t.getPossibleValues()) %></td>
<td><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008052&amp;custom_field_table_id=<%= t.getId() %>">修改</a></td></tr>
<% } %>
</table>
<p>第 <%= h(f(uc, "pageIndex")) %> / <%= h(f(uc, "pageCount")) %> 页 <a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008051">新增</a></p>
<% } else { %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="<%= h(code) %>">
<input type="hidden" name="oper" value="<%= "008051".equals(code) ? "add" : "update" %>"><input type="hidden" name="custom_field_table_id" value="<%= h(f(uc, "custom_field_table_id")) %>">
<table border="1">
<% for (String[] r : rows) { %><tr><td><%= r[0] %></td><td><%= in(uc, r[1], 40) %></td></tr><% } %>
</table>
<input type="submit" value="保存">
</form>
<% if ("008052".equals(code)) { %><p><a href="<%= ctx %>/servlet/ZZMain?func=txsubmit&amp;func_code=008052&amp;oper=delete&amp;custom_field_table_id=<%= u(f(uc, "custom_field_table_id")) %>">删除</a></p><% } %>
<% } %>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=008050">自定义字段列表</a> <a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
