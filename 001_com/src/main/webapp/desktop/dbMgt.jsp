<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- 手工测试 DBBackupAction (/manualtestDBBackup.do) doBackup (map(tcDBIP)、map(tcName))、doRecover (map(reName)、map(tcDBIP))：
     request backInfo、recoverInfo --%>
<% String act = request.getContextPath() + "/manualtestDBBackup.do?method="; %>
<html>
<head><title>数据库备份</title></head>
<body>
<h2>数据库备份</h2>
<% if (request.getAttribute("backInfo") != null) { %><p><b><%= h(request.getAttribute("backInfo")) %></b></p><% } %>
<% if (request.getAttribute("recoverInfo") != null) { %><p><b><%= h(request.getAttribute("recoverInfo")) %></b></p><% } %>
<form method="post" action="<%= act %>doBackup">
数据库主机 <input type="text" name="map(tcDBIP)" value="127.0.0.1"> 数据库名 <input type="text" name="map(tcName)">
<input type="submit" value="备份">
</form>
<form method="post" action="<%= act %>doRecover">
数据库主机 <input type="text" name="map(tcDBIP)" value="127.0.0.1"> 备份文件名 <input type="text" name="map(reName)">
<input type="submit" value="检查恢复文件">
</form>
<p><a href="<%= request.getContextPath() %>/index.jsp">首页</a></p>
</body>
</html>
