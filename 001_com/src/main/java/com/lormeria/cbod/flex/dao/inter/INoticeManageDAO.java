package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.Notice;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Paged notice queries. query takes pageSize and pageNo, and queryCount with the same projectId
 * and modulusId gives the total for computing page counts.
 */
public interface INoticeManageDAO {

	/**
	 * 查询公告内容
	 * 
	 * @param projectId
	 * @param modulusId
	 * @param pageSize
	 * @param pageNo
	 * @return
	 */

	public Vector<Notice> query(int projectId, int modulusId, int pageSize, int pageNo) throws SQLException;

	/**
	 * 
	 * 删除选中的公告内容
	 * 
	 * @param noticeId
	 * @param type
	 * 
	 * @return
	 */
	public boolean deleteNotice(int noticeId, int type) throws SQLException;

	/**
	 * 求出公告内容的总数
	 * 
	 * @param projectId
	 * @param modulusId
	 * @return
	 */
	public int queryCount(int projectId, int modulusId) throws SQLException;

	/**
	 * 修改公告内容
	 * 
	 * @param notice
	 *            公告bean
	 * @return
	 */
	public boolean updateNotice(Notice notice) throws SQLException;

	/**
	 * 增加公告内容
	 * 
	 * @param notice
	 *            公告bean
	 * @return
	 */
	public boolean addNotice(Notice notice) throws SQLException;

	/**
	 * Interface members are implicitly public, so this matches the others. It is keyed by user
	 * rather than by project.
	 */
	Vector<Notice> queryNoticeTask(Integer userID) throws SQLException;
}
