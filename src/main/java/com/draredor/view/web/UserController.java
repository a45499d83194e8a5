/*
 * User account and preference endpoints. Most handlers read the logged-in user from a session
 * attribute, check that the caller may act on the target account, and then delegate storage and
 * validation to UserService. Each handler returns a message code string, or an empty string on
 * success, or a boolean, in place of throwing. Account changes check the password policy from
 * getPasswordPolicy only when that policy is enabled.
 */
package com.draredor.view.web;

import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.User;
import com.draredor.view.domain.UserPasswordPolicy;
import com.draredor.view.listener.SessionListListener;
import com.draredor.view.service.UserService;
import com.draredor.view.util.RequestUtils;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/user")
public class UserController extends BaseController {
	@Autowired
	private UserService userService;

	@RequestMapping(value = "/list", params="format=json")
	@ResponseBody
	public List<User> list(){
		return userService.list();
	}

	@RequestMapping(value = "/find", params="format=json")
	@ResponseBody
	public User find(@RequestParam String id){
		return userService.find(id);
	}

	/**
	 * Only members of the "admin" group may create users. The checks run in order: required
	 * fields, user id check, then existence; the password policy applies only to a new id.
	 */
	@RequestMapping(value = "/save")
	@ResponseBody
	public String save(@ModelAttribute User user, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");
		Group group = loginUser.getGroup();
		if (group == null || !group.getId().equals("admin"))
			return "M0328";

		UserPasswordPolicy policy = userService.getPasswordPolicy();
		// Id, password and name must all be non-empty. Empty values return before any service
		// lookup.
		if (user.getId().equals("") || user.getPassword().equals("") || user.getName().equals(""))
			return "M0103";

		if (!userService.checkUserId(user.getId())) {
			return "M0118";
		}

		if (!userService.exist(user.getId())) {
			if(policy.isEnablePasswordPolicy()) {
				if (!userService.checkUserPasswordPolicy(user.getPassword())){
					return "M0104";
				}
			}
			userService.save(user);
		} else {
			return "M0101";
		}
		return "M0107";
	}

	@RequestMapping(value = "/remove")
	@ResponseBody
	public String remove(@RequestParam String id, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");

		if (loginUser.getId().equals(id))
			return "M0331";

		Group group = loginUser.getGroup();
		if (group == null || !group.getId().equals("admin"))
			return "M0330";

		if (id.equals("admin"))
			return "M0078";

		if (!userService.exist(id)) {
			return "M0114";
		}
		// Scans every tracked session. The removal is refused if any session belongs to the target
		// id, and null session entries are skipped.
		Iterator<String> allUsers = SessionListListener.sessions.keySet().iterator();
		while (allUsers.hasNext()) {
			LoginUser targetLoginUser = SessionListListener.sessions.get(allUsers.next());
			if (targetLoginUser != null) {
				if (targetLoginUser.getId().equals(id)) {
					return "M0272";
				}
			}
		}
		userService.remove(id);

		return "";
	}

	/**
	 * Users may edit their own record. Editing anyone else needs the admin group.
	 */
	@RequestMapping(value = "/modify")
	@ResponseBody
	public String modify(@ModelAttribute User user, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");

		if (!loginUser.getId().equals(user.getId())) {
			Group group = loginUser.getGroup();
			if (group == null || !group.getId().equals("admin"))
				return "M0328";
		}

		UserPasswordPolicy policy = userService.getPasswordPolicy();
		if (user.getId().equals("") || user.getName().equals(""))
			return "M0103";

		if (!userService.checkUserId(user.getId())) {
			return "M0118";
		}

		if (policy.isEnablePasswordPolicy() && !user.getPassword().equals("")) {
			if (!userService.checkUserPasswordPolicy(user.getPassword())){
				return "M0104";
			}
		}

		if (userService.exist(user.getId())) {
			userService.modify(user);
		} else {
			return "M0114";
		}

		return "";
	}

	/**
	 * Only the account owner may change the date. A time of 0, the default, uses the overload that
	 * takes no time argument.
	 */
	@RequestMapping("/modify/password/changedate")
	@ResponseBody
	public boolean modifyChangeDate(@RequestParam String id
			, @RequestParam(required = false, defaultValue = "0")long time, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");

		if (!loginUser.getId().equals(id)) {
			return false;
		}

		if (time == 0){
			userService.changePasswordDate(id);
		}else{
			userService.changePasswordDate(id, time);
		}

		return true;
	}

	@RequestMapping("/modify/password")
	@ResponseBody
	public String modifyPassword(@RequestParam String id,
                                 @RequestParam String password,
                                 @RequestParam String newPassword,
                                 WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");

		if (!loginUser.getId().equals(id)) {
			return "M0328";
		}

		UserPasswordPolicy policy = userService.getPasswordPolicy();

		// The current password must authenticate first. A new password equal to the old one is
		// refused before the policy check runs.
		User user = userService.authenticate(id, password);
		if (user == null) {
			return "M0117";
		} else if (password.equals(newPassword)) {
			return "M0111";
		}
		if (policy.isEnablePasswordPolicy()) {
			if (!userService.checkUserPasswordPolicy(newPassword)){
				return "M0104";
			}
		}
		user.setPassword(newPassword);
		userService.save(user);
		return "M0116";
	}

	@RequestMapping("/modify/push")
	@ResponseBody
	public boolean modifyPush(@RequestParam boolean browser, @RequestParam boolean desktop,
			 @RequestParam boolean sound, @RequestParam(defaultValue="false", required=false) boolean email, WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");
		User user = userService.find(loginUser.getId());

		// empty password leaves the stored password untouched
		user.setPassword("");

		user.setBrowserPush(browser);
		user.setDesktopPush(desktop);
		user.setSoundPush(sound);
		user.setEmailPush(email);
		userService.modify(user);

		return true;
	}

	/**
	 * Updates the session object as well as the stored record, so the new target count applies in
	 * this session without a new login.
	 */
	@RequestMapping("/modify/screen")
	@ResponseBody
	public boolean modifyScreen(@RequestParam String startPage, @RequestParam int targetCount,
                                WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");

		loginUser.setExpandedDashboardTargetCount(targetCount);

		User user = userService.find(loginUser.getId());
		user.setPassword("");
		user.setDefaultMenuCode(startPage);
		user.setExpandedDashboardTargetCount(targetCount);
		userService.modify(user);

		return true;
	}

	@RequestMapping(value="/password/policy/save")
	@ResponseBody
	public String savePasswordPolicy(@ModelAttribute UserPasswordPolicy policy) {
		// The policy is stored only when checkPasswordLength accepts it. The two return codes
		// distinguish stored from refused.
		if(policy.checkPasswordLength()){
			userService.savePasswordPolicy(policy);
			return "M0112";
		}
		return "M0113";
	}

	@RequestMapping(value="/password/policy/get")
	@ResponseBody
	public UserPasswordPolicy getPasswordPolicy() {
		UserPasswordPolicy policy = userService.getPasswordPolicy();

		return policy;
	}

	@RequestMapping(value="/loginuser/policy/save")
	@ResponseBody
	public boolean saveLoginUserPolicy(@ModelAttribute LoginUserPolicy policy) {
		UserPasswordPolicy pwdPolicy = userService.getPasswordPolicy();
		pwdPolicy.setSignLockCount(policy.getSignLockCount());
		userService.savePasswordPolicy(pwdPolicy);
		userService.saveLoginUserPolicy(policy);
		return true;
	}

	@RequestMapping(value="/loginuser/policy/get")
	@ResponseBody
	public LoginUserPolicy getLoginUserPolicy() {
		// The sign lock count is read back from the password policy, matching where
		// saveLoginUserPolicy stores it.
		UserPasswordPolicy pwdPolicy = userService.getPasswordPolicy();
		LoginUserPolicy lgPolicy = userService.getLoginUserPolicy();
		lgPolicy.setSignLockCount(pwdPolicy.getSignLockCount());
		return lgPolicy;
	}

	@RequestMapping(value="/alarm/check")
	@ResponseBody
	public boolean checkAlarmDate(WebRequest request) {
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request)
				.getAttribute("jennifer5user");
		userService.updateCheckAlarmDate(loginUser.getId());
		return true;
	}

	@RequestMapping(value="/theme/{themeName}", method=RequestMethod.GET)
	@ResponseBody
	public boolean changeTheme(@PathVariable String themeName, ModelMap model, WebRequest request){
		LoginUser loginUser = RequestUtils.getUser(request);

		loginUser.setThemeName(themeName);
		// The changed user is set on the session again so later session reads see the new theme.
		// The theme is also stored by user id.
		RequestUtils.getSession(request).setAttribute("jennifer5user", loginUser);
		userService.saveThemeName(loginUser.getId(), themeName);
		return true;
	}

}
