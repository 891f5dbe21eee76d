<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.dao.module.*" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- CaseListAction updateCaseState/showCaseLogState/deleteFile、UpLoadAction：request caseInfo (McmCaseBaseinfo；file 为 List<McmCaseFile>，
     steps 为 McmCaseStepsBaseinfo 或 McmCaseLogStepsBaseinfo 的 List，reqStr)、userTxt、FileMessage；session time。
     提交：saveCaseState (caseId、caseState、desc、errordesc、flag)，上传 upLoad.do (theFile、caseId、caseName、desc、errordesc、caseState、time) --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/caseList.do?method=";
	McmCaseBaseinfo c = (McmCaseBaseinfo) request.getAttribute("caseInfo");
	if (c == null) c = new McmCaseBaseinfo();
	String name = request.getAttribute("userTxt") != null && !"".equals(request.getAttribute("userTxt")) ? String.valueOf(request.getAttribute("userTxt")) : c.getCaseName();
	Integer st = c.getCaseState();
	String keep = "&amp;caseId=" + u(c.getCaseId()) + "&amp;caseName=" + u(name) + "&amp;desc=" + u(c.getCaseDesc()) + "&amp;errordesc=" + u(c.getCaseErrorDesc()) + "&amp;caseState=" + u(st) + "&amp;time=" + u(session.getAttribute("time"));
%>
<html>
<head><title>执行用例</title></head>
<body>
<h2>执行用例：<%= h(name) %></h2>
<% if (request.getAttribute("FileMessage") != null) { %><p><b><%= h(request.getAttribute("FileMessage")) %></b></p><% } %>
<table border="1">
<tr><th>用例 id</th><td><%= h(c.getCaseId()) %></td></tr>
<tr><th>组</th><td><%= h(c.getGroupName()) %></td></tr>
<tr><th>版本</th><td><%= h(c.getCaseVersion()) %></td></tr>
<tr><th>执行人</th><td><%= h(c.getCaseUserName()) %></td></tr>
<tr><th>需求</th><td><%= h(c.getReqStr()) %></td></tr>
<tr><th>前置条件</th><td><%= h(c.getCasePrecondition()) %></td></tr>
<tr><th>开始 / 结束</th><td><%= h(c.getCaseStarttime()) %> / <%= h(c.getCaseEndtime()) %></td></tr>
</table>
<h3>步骤</h3>
<table border="1">
<tr><th>步骤</th><th>预期结果</th><th>实际结果</th><th>说明</th></tr>
<% if (c.getSteps() != null) for (Object o : c.getSteps()) {
	if (o instanceof McmCaseStepsBaseinfo) { McmCaseStepsBaseinfo s = (McmCaseStepsBaseinfo) o; %>
<tr><td><%= h(s.getCaseSteps()) %></td><td><%= h(s.getCaseExpectedResult()) %></td><td><%= h(s.getCaseFactResult()) %></td><td><%= h(s.getDescription()) %></td></tr>
<% } else if (o instanceof McmCaseLogStepsBaseinfo) { McmCaseLogStepsBaseinfo s = (McmCaseLogStepsBaseinfo) o; %>
<tr><td><%= h(s.getCaseSteps()) %></td><td><%= h(s.getCaseExpectedResult()) %></td><td><%= h(s.getCaseFactResult()) %></td><td><%= h(s.getDescription()) %></td></tr>
<% } } %>
</table>
<h3>附件</h3>
<table border="1">
<% if (c.getFile() != null) for (Object o : c.getFile()) { McmCaseFile cf = (McmCaseFile) o; %>
<tr><td><a href="<%= act %>download&amp;path=<%= cf.getFileId() %>"><%= h(cf.getFileStr()) %></a></td>
<td><a href="<%= act %>deleteFile&amp;fileId=<%= cf.getFileId() %><%= keep %>">删除</a></td></tr>
<% } %>
</table>
<h3>执行结果</h3>
<form method="post" enctype="multipart/form-data" action="<%= act %>saveCaseState">
<input type="hidden" name="caseId" value="<%= h(c.getCaseId()) %>">
<input type="hidden" name="caseName" value="<%= h(name) %>">
<input type="hidden" name="time" value="<%= h(session.getAttribute("time")) %>">
<table border="1">
<tr><td>状态</td><td><select name="caseState">
<option value="2"<%= sel(2, st) %>>2 成功</option>
<option value="3"<%= sel(3, st) %>>3 失败</option>
<option value="0"<%= sel(0, st) %>>0 未执行</option>
</select>
<select name="flag"><option value="1">执行完成 (记录开始和结束时间)</option><option value="0">只记录开始时间</option></select></td></tr>
<tr><td>说明</td><td><textarea name="desc" rows="3" cols="60"><%= h(c.getCaseDesc()) %></textarea></td></tr>
<tr><td>错误描述</td><td><textarea name="errordesc" rows="3" cols="60"><%= h(c.getCaseErrorDesc()) %></textarea></td></tr>
<tr><td>附件</td><td><input type="file" name="theFile"> <input type="submit" value="上传附件" formaction="<%= ctx %>/upLoad.do"></td></tr>
</table>
<input type="submit" value="保存结果">
</form>
<p><a href="<%= act %>submitBUG&amp;caseId=<%= u(c.getCaseId()) %>">提交缺陷</a>
| <a href="<%= act %>changeList&amp;nextpage=<%= com.ixvavex.manualtest.util.PageCon.nowpage %>">返回用例列表</a></p>
</body>
</html>
