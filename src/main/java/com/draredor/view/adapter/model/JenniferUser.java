/*
 * Carries the account details a login extension hands back. Every field is a plain String that
 * starts null and is only read or written through its getter and setter. Nothing here checks,
 * trims or converts a value.
 */
package com.draredor.view.adapter.model;

/**
 * User that a login extension hands back. Fields left null take the login form's id, password or
 * the defaults LoginController gives.
 */
public class JenniferUser {
	private String id;
	private String password;
	private String name;
	/**
	 * groupId is stored as given. This class does not check that it names an existing group, and
	 * it may stay null.
	 */
	private String groupId;
	private String email;
	private String company;
	private String dept;
	private String jobTitle;
	private String cellphone;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	public String getCellphone() {
		return cellphone;
	}
	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}
}
