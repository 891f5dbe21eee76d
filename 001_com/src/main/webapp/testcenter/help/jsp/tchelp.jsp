<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 帮助 (PageLoadService 菜单项 /TestLab/testcenter/help/jsp/tchelp.jsp)：各功能入口 --%>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>帮助</title></head>
<body>
<h2>TestLab 帮助</h2>
<table border="1">
<tr><th>功能</th><th>入口</th></tr>
<tr><td>登录 (旧界面)</td><td><a href="<%= ctx %>/allarelLogin.do?oper=tologin">allarelLogin.do?oper=tologin</a></td></tr>
<tr><td>手工测试运行与结果</td><td><a href="<%= ctx %>/runList.do?method=readRunList">runList.do?method=readRunList</a></td></tr>
<tr><td>手工测试运行历史</td><td><a href="<%= ctx %>/manualtestLogRunList.do?method=readLogRun">manualtestLogRunList.do?method=readLogRun</a></td></tr>
<tr><td>公告通知</td><td><a href="<%= ctx %>/notice.do?method=doQuery">notice.do?method=doQuery</a></td></tr>
<tr><td>缺陷管理</td><td><a href="<%= ctx %>/servlet/ZZMain?func=userlogin">servlet/ZZMain?func=userlogin</a></td></tr>
</table>
<p><a href="<%= ctx %>/index.jsp">首页</a></p>
</body>
</html>
