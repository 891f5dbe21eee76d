/*
 * Declares linking attributes to a project: adding one relation with its column sequence and
 * order, or a whole list, removing one, reading the project's relations as an Integer map, and an
 * existence check.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 项目与属性关系数据访问接口
 */
public interface IProjectAttributeRelationDao {

	public void addRelation(int projectId,int attributeId,int columnSeq,int orderid) throws SQLException;
	public void deleleteRelation(int projectId, int attributeId) throws SQLException;
	public Map<Integer, Integer> getRelationByProjectId(int projectId) throws SQLException;
	public void addRelations(List<AttriButeProject> attList, Integer projectId) throws SQLException;
	public boolean existProject(Integer id,Integer projectId) throws SQLException;
}
