/*
 * Serializable link row pairing one user with one group; membership in several groups takes
 * several rows.
 */
package org.rennotra.hibernate.mapping;

/**
 * 用户与组的关系，表 usergroupref。
 */
public class Usergroupref implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private User user;
	private Group group;

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	public Group getGroup() {
		return group;
	}
	public void setGroup(Group group) {
		this.group = group;
	}
}
