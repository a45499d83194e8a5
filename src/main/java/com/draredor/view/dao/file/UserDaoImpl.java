/*
 * Stores users and two policy records as serialized TMAP bytes in domain-0 property DBs. Users
 * live in "user", keyed by id; the password policy and login-user policy each sit under the single
 * key "policy" in "mng_password" and "mng_loginuser". Reads decode the first value with
 * TypeUtil.next(bytes, 0) and fill a fresh domain object through fromMap; writes serialize with
 * toMap().toBytes(). Lookups return null when no bytes are stored, and the password-checking finds
 * also return null on a mismatch.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.UserDao;
import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.User;
import com.draredor.view.domain.UserPasswordPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class UserDaoImpl implements UserDao{
	
	public UserDaoImpl() {
	}
	
	@Override
	public void save(User user) {
		// Overwrites any record with the same id; modify performs the same put.
		DomainScopePropertyDB.getInstance((short) 0, "user").put(user.getId(), user.toMap().toBytes());
	}
	
	@Override
	public void setUserPasswordPolicy(UserPasswordPolicy policy) {
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_password");
		pdb.put("policy", policy.toMap().toBytes());
	}
	
	@Override
	public UserPasswordPolicy getUserPasswordPolicy() {
		UserPasswordPolicy policy = new UserPasswordPolicy();
		
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_password");
		byte[] policyBytes = pdb.get("policy"); 
		// Returns null rather than a default policy when none is stored; getLoginUserPolicy does
		// the same.
		if (policyBytes == null) {
			return null;
		}
		policy.fromMap((TMAP)TypeUtil.next(policyBytes, 0));
		return policy;
	}
	
	@Override
	public void setLoginUserPolicy(LoginUserPolicy policy) {
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_loginuser");
		pdb.put("policy", policy.toMap().toBytes());
	}
	
	@Override
	public LoginUserPolicy getLoginUserPolicy() {
		LoginUserPolicy policy = new LoginUserPolicy();
		
		PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, "mng_loginuser");
		byte[] policyBytes = pdb.get("policy"); 
		if (policyBytes == null) {
			return null;
		}
		policy.fromMap((TMAP)TypeUtil.next(policyBytes, 0));
		return policy;
	}

	
	@Override
	public List<User> list() {
		List<User> list = new ArrayList<User>();
		// getAll loads every user at once; the list order follows the map's key iteration.
		Map<String, byte[]> values = DomainScopePropertyDB.getInstance((short) 0, "user").getAll();
		for (Iterator<String> itr = values.keySet().iterator(); itr.hasNext(); ) {
    		String key = itr.next();
    		User user = new User();
    		user.fromMap((TMAP)TypeUtil.next(values.get(key), 0));
    
    		list.add(user);
    	}
		return list;
	}
	
	/**
	 * Copies menuNm and menuNmCd from the TMAP stored at key in db into tmap, as defaultMenuName
	 * and defaultMenuCode; nothing is copied when those bytes hold no value.
	 */
	private void findDefaultMenu(Map<String, byte[]> db, TMAP tmap, String key) throws Exception {
		TypeUtil tu = new TypeUtil(db.get(key));
		if (tu.hasNext()) {
			TMAP tm = (TMAP)tu.next();
			tmap.put("defaultMenuName", tm.get("menuNm"));
			tmap.put("defaultMenuCode", tm.get("menuNmCd"));
		}
	}
	
	@Override
	@Deprecated
	public User find(User user) {
		User findUser = new User();
		byte[] findUserBytes = DomainScopePropertyDB.getInstance((short) 0, "user").get(user.getId());
		if (findUserBytes == null) {
			return null;
		}
		
		findUser.fromMap((TMAP)TypeUtil.next(findUserBytes, 0));
		// The stored password is compared with equals against whatever form the caller's User
		// carries.
		if (findUser.getPassword().equals(user.getPassword())) {
			return findUser;
		}
		
		return null;
	}
	
	@Override
	public User find(String id) {
		User findUser = new User();
		byte[] findUserBytes = DomainScopePropertyDB.getInstance((short) 0, "user").get(id);
		if (findUserBytes == null) {
			return null;
		}
		
		return findUser.fromMap((TMAP)TypeUtil.next(findUserBytes, 0));
	}
	
	@Override
	public User find(String id, String encryptPwd) {
		User findUser = new User();
		byte[] findUserBytes = DomainScopePropertyDB.getInstance((short) 0, "user").get(id);
		if (findUserBytes == null) {
			return null;
		}
		
		findUser.fromMap((TMAP)TypeUtil.next(findUserBytes, 0));
		// No hashing happens here, so encryptPwd must already be in the stored form.
		if (findUser.getPassword().equals(encryptPwd)) {
			return findUser;
		}
		
		return null;
	}
	
	@Override
	public void saveLanguage(String id, String language) {
		User findUser = new User();
		// Read-modify-write: an unknown id is silently ignored, and all other user fields are
		// kept; saveThemeName follows the same pattern.
		byte[] findUserBytes = DomainScopePropertyDB.getInstance((short) 0, "user").get(id);
		if (findUserBytes == null) {
			return ;
		}
		
		findUser.fromMap((TMAP)TypeUtil.next(findUserBytes, 0));
		findUser.setLanguage(language);
		
		save(findUser);
	}
	
	@Override
	public void saveThemeName(String id, String themeName) {
		User findUser = new User();
		byte[] findUserBytes = DomainScopePropertyDB.getInstance((short) 0, "user").get(id);
		if (findUserBytes == null) {
			return ;
		}
		
		findUser.fromMap((TMAP)TypeUtil.next(findUserBytes, 0));
		findUser.setThemeName(themeName);
		
		save(findUser);
	}
	
	@Override
	public int remove(String id) {
		// Returns 0 whether or not the id existed.
		DomainScopePropertyDB.getInstance((short) 0, "user").remove(id);
		return 0;
	}
	
	@Override
	public int modify(User user) {
		DomainScopePropertyDB.getInstance((short) 0, "user").put(user.getId(), user.toMap().toBytes());
		return 0;
	}
}
