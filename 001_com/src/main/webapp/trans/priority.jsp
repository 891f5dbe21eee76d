<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Map,com.lormeria.cbod.bean.UserContext,com.lormeria.cbod.priority.Application,com.lormeria.cbod.priority.Priority" %><%@ include file="/WEB-INF/jsp/inc.jspf" %><%@ include file="/WEB-INF/jsp/zz.jspf" %>
<%-- 角色权限 (func_code 002001，PriorityBean)：current_role_id 所选角色的功能 (Priority.getRoleById)，勾选即有权；
     oper changerole 换角色，updatepriority 存所选角色的功能 (参数名为功能名) --%>
<%
	String ctx = request.getContextPath();
	UserContext uc = (UserContext) session.getAttribute("uc");
	String role = f(uc, "current_role_id");
	Map apps = null;
	try { apps = Priority.getRoleById(Integer.parseInt(role), -1).getAppMap(); } catch (Exception e) { }
%>
<html>
<head><title>角色权限</title></head>
<body>
<h2>角色权限</h2>
<% if (uc != null && uc.getErrorMsg().length() > 0) { %><p><b><%= h(uc.getErrorMsg()) %></b></p><% } %>
<form method="post" action="<%= ctx %>/servlet/ZZMain">
<input type="hidden" name="func" value="txsubmit"><input type="hidden" name="func_code" value="002001">
角色 id <%= in(uc, "current_role_id", 4) %> <button type="submit" name="oper" value="changerole">切换角色</button>
<table border="1"><tr><th>功能</th><th>有权</th></tr>
<% if (apps != null) for (Object o : apps.values()) { Application a = (Application) o; %>
<tr><td><%= h(a.getAppName()) %></td><td><input type="checkbox" name="<%= h(a.getAppName()) %>" value="1"<%= "1".equals(a.getFlag()) ? " checked" : "" %>></td></tr>
<% } %>
</table>
<button type="submit" name="oper" value="updatepriority">保存</button>
</form>
<p><a href="<%= ctx %>/servlet/ZZMain?func=txinit&amp;func_code=002010">我的工作</a></p>
</body>
</html>
