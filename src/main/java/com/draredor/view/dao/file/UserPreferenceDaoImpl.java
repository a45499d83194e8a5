/*
 * Handles user preferences stored in the "user_preference" DB of domain 0. findByUser decodes
 * every stored value as a TMAP, converts it to JSON and maps that onto a User through ObjectUtil,
 * collecting the results in a local list, and returns null. add, modify and remove return null or
 * 0 without touching storage.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.dao.UserPreferenceDao;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.User;
import com.draredor.view.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class UserPreferenceDaoImpl implements UserPreferenceDao{
	
	public UserPreferenceDaoImpl() {
	}
	

	@Override
	public Map<String, String> findByUser(LoginUser loginUser) throws Exception{
		List<User> list = new ArrayList<User>();
		Map<String, byte[]> values = DomainScopePropertyDB.getInstance((short) 0, "user_preference").getAll();
		TypeUtil typeUtil = null;
		for (Iterator<String> itr = values.keySet().iterator(); itr.hasNext(); ) {
    		String key = itr.next();
    		// Each entry gets its own TypeUtil, and next() reads the first value in its bytes.
    		typeUtil = new TypeUtil(values.get(key));
    		User user = new User();
    		TMAP tmap = ((TMAP)typeUtil.next());
    		
    		// The JSON round trip builds the User, replacing the instance created just above.
    		user = (User)ObjectUtil.jsonToObject(tmap.toJSONString(), User.class);
    		list.add(user);
    	}
		return null;
	}


	@Override
	public Map<String, String> add(Map<String, String> map) {
		return null;
	}


	@Override
	public int modify(Map<String, String> map) {
		return 0;
	}


	@Override
	public int remove(Map<String, String> map) {
		return 0;
	}
	
}
