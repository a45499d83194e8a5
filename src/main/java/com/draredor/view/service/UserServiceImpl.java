/*
 * Manages user accounts on top of UserDao. Passwords are passed through Password.encryptString
 * before they are stored or looked up. The password change, last login and alarm-check times are
 * written as strings of System.currentTimeMillis. modify reloads the stored user to keep the old
 * password when a blank one is sent, and to keep the group ID when none is sent. The fail-count,
 * alarm and password-date helpers all call find and then modify. Password and login policies fall
 * back to built-in defaults when none is stored.
 */
package com.draredor.view.service;

import com.draredor.view.dao.UserDao;
import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.User;
import com.draredor.view.domain.UserPasswordPolicy;
import com.draredor.view.util.Password;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

	@Autowired
	private UserDao userDao;

	@Override
	public List<User> list() {
		return userDao.list();
	}

	@Override
	public User authenticate(String id, String password) {
		// The plain password is encrypted first, so the DAO matches it against the stored
		// encrypted form; authenticateEncrypt skips this step for callers that already hold the
		// encrypted value.
		return userDao.find(id, Password.encryptString(password));
	}

	@Override
	public User authenticateEncrypt(String id, String encryptPassword) {
		return userDao.find(id, encryptPassword);
	}

	@Override
	public User find(String id) {
		User user = userDao.find(id);

		// The password is blanked on the returned object. Since modify treats a blank password as
		// "keep the stored one", a find followed by modify leaves the password unchanged.
		if (user != null)
			user.setPassword("");

		return user;
	}

	@Override
	public boolean exist(String id) {
		return userDao.find(id) != null;
	}

	@Override
	public void save(User user) {
		// Changes the caller's User in place: it stamps the change time and replaces the plain
		// password with its encrypted form before saving.
		user.setChangePwdDt("" + System.currentTimeMillis());
		user.setPassword(Password.encryptString(user.getPassword()));

		userDao.save(user);
	}

	@Override
	public void modify(User modifyUser) {
		User user= userDao.find(modifyUser.getId());

		String pwd= modifyUser.getPassword();
		// A non-empty password counts as a new one and gets a fresh change time and encryption.
		// Both pwd and the stored user are dereferenced, so neither may be null.
		if (!pwd.equals("")) {
			modifyUser.setChangePwdDt("" + System.currentTimeMillis());
			modifyUser.setPassword(Password.encryptString(modifyUser.getPassword()));
		} else {
			modifyUser.setPassword(user.getPassword());
		}

		// 그룹 ID가 전달되지 않은 경우 기존 그룹 ID를 유지한다
		if (!user.getGroupId().equals("") && modifyUser.getGroupId() == null) {
			modifyUser.setGroupId(user.getGroupId());
		}

		userDao.save(modifyUser);
	}

	@Override
	public void changePassword(User user) {
		user.setChangePwdDt("" + System.currentTimeMillis());
		user.setPassword(Password.encryptString(user.getPassword()));

		userDao.modify(user);
	}

	@Override
	public void login(User user) {
		user.setLastDt("" + System.currentTimeMillis());
		userDao.modify(user);
	}

	@Override
	public void remove(String id) {
		userDao.remove(id);
	}

	@Override
	public void saveLanguage(String id, String language) {
		userDao.saveLanguage(id, language);
	}

	@Override
	public void saveThemeName(String id, String themeName) {
		userDao.saveThemeName(id, themeName);
	}


	@Override
	public boolean savePasswordPolicy(UserPasswordPolicy policy) {
		userDao.setUserPasswordPolicy(policy);
		return true;
	}

	@Override
	public UserPasswordPolicy getPasswordPolicy() {
		UserPasswordPolicy policy = userDao.getUserPasswordPolicy();

		// 별도의 패스워드 정책이 설정되어 있지 않은경우 디폴트 셋업값 설정
		if (policy == null) {
			// With these defaults, checkUserPasswordPolicy rejects only passwords shorter than 4,
			// since every character-class minimum is 0.
			policy = new UserPasswordPolicy();
			policy.setEnablePasswordPolicy(false);
			policy.setDelayPeriod(false);
			policy.setPasswordLength((short) 4);
			policy.setMinDigit((short) 0);
			policy.setMinLowercase((short) 0);
			policy.setMinUppercase((short) 0);
			policy.setMinSpecial((short) 0);
			policy.setChangingDate((short) 60);
			policy.setSignLockCount((short) 0);
		}
		return policy;
	}


	@Override
	public boolean checkUserId(String id) {
		// IDs must be at least 4 characters long and use only lowercase letters, digits and
		// underscore: "ab_12" passes, while "Ab12" (uppercase) and "ab-1" (non-word character)
		// fail.
		if( id.length() < 4 ) return false;
		if( patternCount("\\W", id) > 0) return false;
		if( patternCount("[A-Z]", id) > 0) return false;

		return true;
	}

	// 패스워드 정책 위반여부를 체크한다.
	@Override
	public boolean checkUserPasswordPolicy(String password) {
		UserPasswordPolicy policy = getPasswordPolicy();

		// For example, with minUppercase 1 and minDigit 2, "Secret1" fails (one digit) and
		// "Secret12" passes. \W matches neither letters, digits nor underscore, so "_" does not
		// count as special.
		if( password.length() < policy.getPasswordLength() ) return false;
		if( patternCount("[A-Z]", password) < policy.getMinUppercase() ) return false;
		if( patternCount("[a-z]", password) < policy.getMinLowercase() ) return false;
		if( patternCount("[0-9]", password) < policy.getMinDigit() ) return false;
		if( patternCount("\\W", password) < policy.getMinSpecial() ) return false;

		return true;
	}

	@Override
	public void addLoginFailCount(String id) {

		// An unknown id is ignored. find hands back a blank password, so the modify call below
		// keeps the stored one.
		User user = find(id);
		if(user == null) return;

		int count = user.getLoginFailCnt();
		user.setLoginFailCnt(count + 1);
		modify(user);
	}

	@Override
	public void resetLoginFailCount(String id) {

		User user = find(id);
		if(user == null) return;

		user.setLoginFailCnt(0);
		modify(user);
	}

	/**
	 * 입력한 pt문자열타입과 일치하는 element의 갯수를 반환한다.
	 *
	 * @param pt
	 *            "[a-z]","[0-9]","\\W"
	 * @param t
	 *            원본문자열
	 */
	private int patternCount(String pt, String t) {
		int count = 0;

		Pattern p = Pattern.compile(pt);
		Matcher m = p.matcher(t);
		// Each search restarts at the end of the previous match, so matches never overlap; "[0-9]"
		// on "a1b22" counts 3.
		for (int i = 0; m.find(i); i = m.end()) {
			count++;
		}

		return count;
	}

	@Override
	public boolean saveLoginUserPolicy(LoginUserPolicy policy) {
		userDao.setLoginUserPolicy(policy);
		return true;
	}

	@Override
	public LoginUserPolicy getLoginUserPolicy() {
		LoginUserPolicy policy = userDao.getLoginUserPolicy();

		// 별도의 로그인 정책이 설정되어 있지 않은경우 디폴트 셋업값 설정
		if (policy == null) {
			policy = new LoginUserPolicy();
			policy.setTotalSessionCount(0);
			policy.setIsDuplicatedLogin(true);
		}
		return policy;
	}

	@Override
	public void updateCheckAlarmDate(String id) {
		User user = find(id);
		if(user == null) return;
		user.setCheckAlarmDt("" + System.currentTimeMillis());
		modify(user);
	}

	@Override
	public void changePasswordDate(String id) {
		User user = find(id);
		if(user == null) return;
		user.setChangePwdDt("" + System.currentTimeMillis());
		modify(user);
	}

	@Override
	public void changePasswordDate(String id, long time) {
		User user = find(id);
		if(user == null) return;
		// Stores the caller's time instead of the current one; for example, 0 is saved as "0".
		user.setChangePwdDt(""+time);
		modify(user);
	}


	@Override
	public String getPassword(String id) {
		// Reads the DAO directly rather than through find, which would blank the password, so the
		// stored encrypted value is returned.
		User user = userDao.find(id);
		if(user != null) return user.getPassword();

		return null;
	}


}
