/*
 * Declares the user store's operations: listing, finding and authenticating users by id with a
 * plain or an encrypted password, adding, changing and removing them, per-user language and theme,
 * one password policy and one login policy, login failure counts and password-change dates.
 */
package com.draredor.view.service;

import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.User;
import com.draredor.view.domain.UserPasswordPolicy;

import java.util.List;

/**
 * Users, their password and login policies.
 */
public interface UserService {
	public List<User> list();
	public User authenticate(String id, String password);
	/**
	 * Takes the password in its already encrypted form, where authenticate takes it as typed.
	 */
	public User authenticateEncrypt(String id, String encryptPassword);
	public User find(String id);
	public boolean exist(String id);
	public void save(User user);
	public void modify(User modifyUser);
	public void changePassword(User user);
	public void login(User user);
	public void remove(String id);
	public void saveLanguage(String id, String language);
	public void saveThemeName(String id, String themeName);
	public boolean savePasswordPolicy(UserPasswordPolicy policy);
	public UserPasswordPolicy getPasswordPolicy();
	public boolean checkUserId(String id);
	public boolean checkUserPasswordPolicy(String password);
	public void addLoginFailCount(String id);
	public void resetLoginFailCount(String id);
	public boolean saveLoginUserPolicy(LoginUserPolicy policy);
	public LoginUserPolicy getLoginUserPolicy();
	public void updateCheckAlarmDate(String id);
	public void changePasswordDate(String id);
	/**
	 * Overload of the one above that is given the time as a long instead of taking none.
	 */
	public void changePasswordDate(String id, long time);
	public String getPassword(String id);
}
