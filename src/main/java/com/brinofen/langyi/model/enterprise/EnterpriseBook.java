package com.brinofen.langyi.model.enterprise;

import com.brinofen.langyi.model.Document;

import java.util.List;

/**
 * The enterprise directory (101031): departments in the data list, the employees, and the time of
 * this version of the directory.
 */
public class EnterpriseBook extends Document {

	private long updateTime;
	private List<Employee> employeeDataList;

	public long getUpdateTime() { return updateTime; }
	public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
	public List<Employee> getEmployeeDataList() { return employeeDataList; }
	public void setEmployeeDataList(List<Employee> employeeDataList) { this.employeeDataList = employeeDataList; }
}
