<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ixvavex.manualtest.dao.module.*,com.ixvavex.manualtest.form.CaseBugForm,com.hibernate.mapping.*" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- CaseListAction submitBUG/deleteFileT、UpLoadAction (bug 参数)：request bugInfo (CaseBugForm：Tx_pklistmemo、ProjectCategoryTable、
     ProjectProfileTable、UserTable 的列表)、caseInfo (McmCaseBaseinfo)、bugTableInfo (BugTable，已选值)、FileMessage；session errordesc。
     提交 saveBugInfo 的 map 键：errorDesc casegoryId casegory reproducibility severity priority endTime tableName assigned ccid caseName caseId --%>
<%!
static String opts(List l, int cur) {
	StringBuilder b = new StringBuilder();
	if (l != null) for (Object o : l) { Tx_pklistmemo t = (Tx_pklistmemo) o;
		b.append("<option value=\"").append(t.getIndex()).append('"').append(t.getIndex() == cur ? " selected" : "").append('>').append(h(t.getDesc())).append("</option>"); }
	return b.toString();
}
%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/caseList.do?method=";
	CaseBugForm bi = (CaseBugForm) request.getAttribute("bugInfo");
	if (bi == null) bi = new CaseBugForm();
	McmCaseBaseinfo c = (McmCaseBaseinfo) request.getAttribute("caseInfo");
	if (c == null) c = new McmCaseBaseinfo();
	BugTable bt = (BugTable) request.getAttribute("bugTableInfo");
	if (bt == null) bt = new BugTable();
	String err = c.getCaseErrorDesc() != null ? c.getCaseErrorDesc() : (String) session.getAttribute("errordesc");
	String catName = "";
	if (bi.getCategory() != null) for (Object o : bi.getCategory()) { ProjectCategoryTable pc = (ProjectCategoryTable) o; if (catName.length() == 0 || pc.getCategoryId() == bt.getCategoryId()) catName = pc.getCategory(); }
%>
<html>
<head><title>提交缺陷</title></head>
<body>
<h2>提交缺陷：<%= h(c.getCaseName()) %></h2>
<% if (request.getAttribute("FileMessage") != null) { %><p><b><%= h(request.getAttribute("FileMessage")) %></b></p><% } %>
<p>用例 id：<%= h(c.getCaseId()) %>　需求：<%= h(c.getReqStr()) %></p>
<form method="post" enctype="multipart/form-data" action="<%= act %>saveBugInfo">
<input type="hidden" name="map(caseId)" value="<%= h(c.getCaseId()) %>">
<input type="hidden" name="caseId" value="<%= h(c.getCaseId()) %>">
<input type="hidden" name="map(caseName)" value="<%= h(c.getCaseName()) %>">
<input type="hidden" name="caseName" value="<%= h(c.getCaseName()) %>">
<input type="hidden" name="map(tableName)" value="<%= h(c.getDemandId()) %>">
<input type="hidden" name="bug" value="1">
<input type="hidden" name="map(casegory)" value="<%= h(catName) %>">
<table border="1">
<tr><td>类别</td><td><select name="map(casegoryId)" onchange="this.form['map(casegory)'].value=this.options[this.selectedIndex].text">
<% if (bi.getCategory() != null) for (Object o : bi.getCategory()) { ProjectCategoryTable pc = (ProjectCategoryTable) o; %>
<option value="<%= pc.getCategoryId() %>"<%= sel(pc.getCategoryId(), bt.getCategoryId()) %>><%= h(pc.getCategory()) %></option>
<% } %>
</select></td></tr>
<tr><td>重现性</td><td><select name="map(reproducibility)"><%= opts(bi.getReproducibility(), bt.getReproducibility()) %></select></td></tr>
<tr><td>严重性</td><td><select name="map(severity)"><%= opts(bi.getSeverity(), bt.getSeverity()) %></select></td></tr>
<tr><td>优先级</td><td><select name="map(priority)"><%= opts(bi.getPriority(), bt.getPriority()) %></select></td></tr>
<tr><td>指派给</td><td><select name="map(assigned)">
<% if (bi.getUserTable() != null) for (Object o : bi.getUserTable()) { UserTable t = (UserTable) o; %>
<option value="<%= h(t.getId()) %>"<%= sel(t.getId(), bt.getHandlerId()) %>><%= h(t.getUsername()) %></option>
<% } %>
</select></td></tr>
<tr><td>抄送 (用户 id)</td><td><input type="text" name="map(ccid)"></td></tr>
<tr><td>期限 (yyyy-MM-dd)</td><td><input type="text" name="map(endTime)" value="<%= h(bt.getSummary() == null || "0".equals(bt.getSummary()) ? "" : bt.getSummary()) %>"></td></tr>
<tr><td>描述</td><td><textarea name="map(errorDesc)" rows="5" cols="60"><%= h(err) %></textarea></td></tr>
<tr><td>附件</td><td><input type="file" name="theFile"> <input type="submit" value="上传附件" formaction="<%= ctx %>/upLoad.do"></td></tr>
</table>
<input type="submit" value="提交缺陷">
</form>
<table border="1">
<tr><th>附件</th><th></th></tr>
<% if (c.getFile() != null) for (Object o : c.getFile()) { McmCaseFile cf = (McmCaseFile) o; %>
<tr><td><a href="<%= act %>download&amp;path=<%= cf.getFileId() %>"><%= h(cf.getFileStr()) %></a></td>
<td><a href="<%= act %>deleteFileT&amp;fileId=<%= cf.getFileId() %>&amp;caseId=<%= u(c.getCaseId()) %>&amp;errordesc=<%= u(err) %>">删除</a></td></tr>
<% } %>
</table>
<p><a href="<%= act %>changeList&amp;nextpage=<%= com.ixvavex.manualtest.util.PageCon.nowpage %>">返回用例列表</a></p>
</body>
</html>
