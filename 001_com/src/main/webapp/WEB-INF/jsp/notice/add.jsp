<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- NoticeAction addNoticeFile / deleteFile (flag=0)：新增公告时上传或删除附件后回到表单。
     属性与编辑页相同 (form、fileList、FileMessage、noticeId)，pkId 为 0，由 /desktop/notice_edit.jsp 显示 --%>
<% request.getRequestDispatcher("/desktop/notice_edit.jsp").forward(request, response); %>
