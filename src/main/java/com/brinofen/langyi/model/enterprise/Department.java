/*
 * Describes one node of the enterprise department hierarchy, where a child points to its parent
 * through parentId. All fields start at 0 or null until set.
 */
package com.brinofen.langyi.model.enterprise;

/**
 * A department of the enterprise directory; parentId 0 = top level.
 */
public class Department {

	private int id;
	private int parentId;
	private String departmentName;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getParentId() { return parentId; }
	public void setParentId(int parentId) { this.parentId = parentId; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
}
