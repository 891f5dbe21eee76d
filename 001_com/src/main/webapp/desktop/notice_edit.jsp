<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,com.ralrivo.tc.model.NoticeFileModel,com.ixvavex.testcenter.FormBean.NoticeForm" %><%@ include file="/WEB-INF/jsp/inc.jspf" %>
<%-- NoticeAction displayEdit / uploadNoticeFile / deleteFile (edit)，以及 /WEB-INF/jsp/notice/add.jsp 转来的新增：
     request form (NoticeForm)、fileList (List<NoticeFileModel>)、FileMessage、noticeId。pkId 为 0 时是新增 (doAdd / addNoticeFile，附件删除 flag=0) --%>
<%
	String ctx = request.getContextPath();
	String act = ctx + "/notice.do?method=";
	NoticeForm f = (NoticeForm) request.getAttribute("form");
	if (f == null) f = new NoticeForm();
	boolean add = f.getPkId() == 0;
	List files = (List) request.getAttribute("fileList");
%>
<html>
<head><title><%= add ? "新增公告" : "编辑公告" %></title></head>
<body>
<h2><%= add ? "新增公告" : "编辑公告" %></h2>
<% if (request.getAttribute("FileMessage") != null) { %><p><b><%= h(request.getAttribute("FileMessage")) %></b></p><% } %>
<form method="post" enctype="multipart/form-data" action="<%= act %><%= add ? "doAdd" : "doModify" %>">
<input type="hidden" name="pkId" value="<%= f.getPkId() %>">
<input type="hidden" name="noticeId" value="<%= f.getPkId() %>">
<input type="hidden" name="path" value="<%= h(f.getPath()) %>">
<table border="1">
<tr><td>标题</td><td><input type="text" name="title" size="60" value="<%= h(f.getTitle()) %>"></td></tr>
<tr><td>内容</td><td><textarea name="contents" rows="8" cols="60"><%= h(f.getContents()) %></textarea></td></tr>
<tr><td>重要程度</td><td><input type="text" name="significance" value="<%= f.getSignificance() %>"></td></tr>
<tr><td>状态</td><td><input type="text" name="status" value="<%= f.getStatus() %>"></td></tr>
<tr><td>附件</td><td><input type="file" name="theFile">
<input type="submit" value="上传附件" formaction="<%= act %><%= add ? "addNoticeFile" : "uploadNoticeFile" %>"></td></tr>
</table>
<input type="submit" value="保存">
</form>
<table border="1">
<tr><th>附件</th><th>操作</th></tr>
<% if (files != null) for (Object o : files) { NoticeFileModel nf = (NoticeFileModel) o; %>
<tr><td><a href="<%= act %>downloadFile&amp;path=<%= u(nf.getFilePath() + "/" + nf.getFilename()) %>"><%= h(nf.getFilename()) %></a></td>
<td><a href="<%= act %>deleteFile&amp;noticeId=<%= f.getPkId() %>&amp;fileId=<%= nf.getFileId() %>&amp;path=<%= u(nf.getFilePath()) %>&amp;finename=<%= u(nf.getFilename()) %>&amp;flag=<%= add ? 0 : 1 %>">删除</a></td></tr>
<% } %>
</table>
<p><a href="<%= act %>doQuery">返回列表</a></p>
</body>
</html>
