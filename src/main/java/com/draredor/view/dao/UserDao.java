/*
 * Declares user account storage: listing users, finding them by a User, by id or by id and
 * password, and saving, modifying and removing them. It also stores each user's language and
 * theme, plus the global password and login policies.
 */
package com.draredor.view.dao;

import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.User;
import com.draredor.view.domain.UserPasswordPolicy;

import java.util.List;

public interface UserDao {
    public List<User> list();
    public User find(User user);
    public User find(String userId);
    public User find(String userId, String password);
    public void save(User user);
    public int modify(User user);
    public int remove(String userId);
    public void saveLanguage(String loginUserId, String language);
    public void saveThemeName(String loginUserId, String theme);
    public void setUserPasswordPolicy(UserPasswordPolicy value);
    public UserPasswordPolicy getUserPasswordPolicy();
    public void setLoginUserPolicy(LoginUserPolicy value);
    public LoginUserPolicy getLoginUserPolicy();
}
