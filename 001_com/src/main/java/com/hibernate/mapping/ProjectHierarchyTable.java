/*
 * Carries only a ProjectHierarchyTableId, given through the one-argument constructor or setId and
 * returned unchanged by getId.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class ProjectHierarchyTable implements Serializable {

	// Fields
	
	private ProjectHierarchyTableId id;
	
	public ProjectHierarchyTable(){
		
	}
	
	public ProjectHierarchyTable(ProjectHierarchyTableId id){
		this.id=id;
	}

	public ProjectHierarchyTableId getId() {
		return id;
	}

	public void setId(ProjectHierarchyTableId id) {
		this.id = id;
	}
	
}
