package com.draredor.view.adapter.wrapper;

import com.draredor.view.domain.Group;
import com.draredor.view.domain.User;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * 데이터 서비스를 제공하는 Jennifer View 컴포넌트에 대한 Wrapper
 * 
 * 데이터 서비스를 제공하는 컴포넌트의 메소드를 Wrapping 한다.
 * 
 */
@Service
public class ServiceWrapper {
	
	/**
	 * Spring injects both services. The wrappers pass ids and results through unchanged, including
	 * nulls.
	 */
	@Autowired
	private GroupService groupService;
	
	@Autowired
	private UserService userService;
	
	/**
	 * GroupService 래핑
	 */
	public Group findGroup(String id) {
		return groupService.find(id);
	}
	
	/**
	 * UserService 래핑
	 */
	public User findUser(String id) {
		return userService.find(id);
	}
	
}
