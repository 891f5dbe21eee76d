/*
 * Defines the add, modify, remove, paging, lookup and project-item operations a DAO offers,
 * passing rows as Entity objects identified by Serializable ids.
 */
package com.allarel.dao;

import com.allarel.entity.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface IBasicDAO {

	public boolean addEntity(Entity entity);

	public boolean modifyEntity(Entity entity);

	public boolean removeEntity(Serializable id);

	public ArrayList<Entity> list(int pageIndex);
	
	public ArrayList<Entity> listAll();

	public boolean removeEntities(Serializable[] id);

	public Entity getOneEntity(Serializable id);
	
	public List getJbtsProjectItem();
	
	public int getjbtsProjectId(final String id);
}
