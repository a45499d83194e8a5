/*
 * Handles login, logout, first-admin setup and session bookkeeping for a Spring MVC web console.
 * The form login, the auto-login and the embedded short-URL entry points all pass into
 * getModelAndViewForLogin. That method applies the lock, session-limit, password-age and
 * fail-count rules, picks a redirect target, and on success stores a LoginUser in the HTTP session
 * under "jennifer5user" and in the shared SessionListListener.sessions map. Push connections in
 * PushWorker.users are scanned to detect other logins of the same id or to send them messages.
 * Messages for the login pages travel in the Spring output flash map so they survive the redirect.
 */
package com.draredor.view.web;

import com.draredor.view.ExtensionLoader;
import com.draredor.view.LogUtil;
import com.draredor.view.adapter.JenniferLogin;
import com.draredor.view.adapter.model.JenniferUser;
import com.draredor.view.config.Configure;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.LoginUserPolicy;
import com.draredor.view.domain.User;
import com.draredor.view.domain.UserPasswordPolicy;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.listener.SessionListListener;
import com.draredor.view.push.PushUser;
import com.draredor.view.push.PushWorker;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.MenuService;
import com.draredor.view.service.ShortUrlService;
import com.draredor.view.service.UserService;
import com.draredor.view.util.HttpUtils;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jennifer.util.Base64;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.servlet.view.RedirectView;

@Controller
public class LoginController extends BaseController {
	/**
	 * Injected services: userService owns user records, policies and fail counts, groupService
	 * resolves groups, menuService checks menu permissions, shortUrlService stores embedded-login
	 * data and extensionService tells whether a login extension is registered.
	 */
	@Autowired private GroupService groupService;
	@Autowired private UserService userService;
	@Autowired private MenuService menuService;
	@Autowired private ShortUrlService shortUrlService;
	@Autowired private ExtensionService extensionService;


	/*
	 * 로그인 정보 확인
	 */
	@RequestMapping(value = "/login*", method = RequestMethod.GET)
	public ModelAndView login(WebRequest request, HttpServletResponse response) throws IOException {

		// With no users at all, any login page goes to the first-admin setup screen; returning
		// null tells Spring the response was already written by the redirect.
		if(userService.list().size() == 0) {
			response.sendRedirect("/login/setup");
			return null;
		}

		// Flash attributes left by a previous redirect, such as "msg" or "id", become the template
		// model.
		Map<String, ?> redirectMap = RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request));
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");

		String tplPath = "user/login";
		// A session user with an id but no group was let in while still unassigned (see the
		// empty-group branch of getModelAndViewForLogin), so the wait page is shown instead of the
		// form.
		if (loginUser.getId() != null && loginUser.getGroup() == null) {
			tplPath = "user/wait";
		}
		return new ModelAndView(tplPath, redirectMap);
	}


	/**
	 * This handler and the three below only render their template with any flash attributes from
	 * the redirect that led here; which page is reached is decided in getModelAndViewForLogin.
	 */
	@RequestMapping(value = "/login/setup", method = RequestMethod.GET)
	public ModelAndView admin(WebRequest request) {
		Map<String, ?> redirectMap = RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request));
		return new ModelAndView("user/setup", redirectMap);
	}

	@RequestMapping(value = "/login/wait", method = RequestMethod.GET)
	public ModelAndView wait(WebRequest request) {
		Map<String, ?> redirectMap = RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request));
		return new ModelAndView("user/wait", redirectMap);
	}


	@RequestMapping(value = "/login/lock", method = RequestMethod.GET)
	public ModelAndView lock(WebRequest request) {
		Map<String, ?> redirectMap = RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request));
		return new ModelAndView("user/lock", redirectMap);
	}


	@RequestMapping(value = "/login/change", method = RequestMethod.GET)
	public ModelAndView change(WebRequest request) {
		Map<String, ?> redirectMap = RequestContextUtils.getInputFlashMap(RequestUtils.getRequest(request));
		return new ModelAndView("user/change", redirectMap);
	}


	/*
	 * 단축 URL 키로 로그인 정보를 찾아 임베디드 로그인 화면으로 넘긴다.
	 */
	@RequestMapping(value = "/login/redirect", method = RequestMethod.GET)
	public ModelAndView redirect(@RequestParam String url, WebRequest request) {
		// The output flash map is filled here and used directly as the model of the rendered view.
		FlashMap redirectMap = RequestContextUtils.getOutputFlashMap(RequestUtils.getRequest(request));
		ModelAndView failMV = new ModelAndView("user/embedded_fail");
		JSONObject loginInfo = null;
		String shortUrlKey = null;
		String shortUrlData = null;

		// The url parameter is the Base64-encoded short URL key; a failed decode, a failed lookup,
		// missing data or non-JSON data each end at the embedded_fail view.
		try {
			shortUrlKey = new String(Base64.decode(url));
		}
		catch(Exception e) {
			LogUtil.error(e);
			return failMV;
		}

		try {
			shortUrlData = shortUrlService.get(shortUrlKey);
		}
		catch(Exception e) {
			LogUtil.error(e);
			return failMV;
		}

		// Both a null and an empty stored value are treated as an unknown key.
		if("".equals(shortUrlData) || shortUrlData == null) {
			return failMV;
		}

		try {
			loginInfo = new JSONObject(shortUrlData);
		}
		catch(JSONException e) {
			LogUtil.error(e);
			return failMV;
		}

		if(loginInfo == null) {
			return failMV;
		}

		// get params
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		// Every request parameter except url is kept and later URL-encoded as UTF-8. For example,
		// url=abc&from=x&y=1 yields "from=x&y=1", in the order getParameterNames gives.
		Iterator<String> params = request.getParameterNames();

		while(params.hasNext()) {
			String key = params.next();

			if(!key.equals("url")) {
				paramList.add(new BasicNameValuePair(key, request.getParameter(key)));
			}
		}

		// The stored JSON fields userId and key become the id and password that the embedded_login
		// view posts to /login/embedded; optString yields "" for a missing field.
		redirectMap.put("id", loginInfo.optString("userId"));
		redirectMap.put("password", loginInfo.optString("key"));
		redirectMap.put("url", loginInfo.optString("url"));
		redirectMap.put("params", URLEncodedUtils.format(paramList, "UTF-8"));

		return new ModelAndView("user/embedded_login", redirectMap);
	}


	/*
	 * 임베디드 로그인
	 */
	@RequestMapping(value = "/login/embedded", method = RequestMethod.POST)
	public ModelAndView embeddedAuthenticate(@RequestParam String id,
											 @RequestParam String password,
											 @RequestParam String url,
											 @RequestParam String params,
											 WebRequest request,
											 HttpServletResponse response) {
		// A user without a group id, or whose group is not found, gets the fail view before any
		// session state is touched.
		User user = userService.authenticateEncrypt(id, password);
		Group group = ((user != null) && (user.getGroupId() != null)) ? groupService.find(user.getGroupId()) : null;

		if (group == null) {
			return new ModelAndView("user/embedded_fail");
		}

		// Passing true means a successful login also sets the ID/PASSWORD cookies.
		ModelAndView mv = getModelAndViewForLogin(id, user, request, response, true);
		RedirectView rv = (RedirectView) mv.getView();

		// getModelAndViewForLogin always returns a RedirectView; a target under /login means lock,
		// change, wait or failure, and that outcome is returned unchanged.
		if (rv.getUrl().startsWith("/login")) {
			return mv;
		}

		// On success the landing page is replaced by the requested url. Forwarded params are
		// joined with "&" when url already has a query and "?" otherwise, e.g. "/x?a=1" plus "b=2"
		// gives "/x?a=1&b=2".
		if (!params.equals("") && params != null) {
			String prefix = (url.indexOf("?") != -1) ? "&" : "?";
			rv.setUrl(url + prefix + params);
		}
		else {
			rv.setUrl(url);
		}

		return mv;
	}

	/*
	 * 자동 로그인 (URL)
	 */
	@RequestMapping(value = "/login/auto", method = RequestMethod.POST)
	public ModelAndView autoAuthenticate(@RequestParam String id,
										 @RequestParam String password,
										 WebRequest request, HttpServletResponse response) {
		// Unlike the form login, this path skips the login extension, checks credentials with
		// authenticateEncrypt and always asks for the login cookies.
		User user = userService.authenticateEncrypt(id, password);
		return getModelAndViewForLogin(id, user, request, response, true);
	}

	/*
	 * 로그인
	 */
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public ModelAndView authenticate(@RequestParam String id,
									 @RequestParam String password,
									 @RequestParam(required = false, defaultValue = "false") boolean autoLogin,
									 WebRequest request, HttpServletResponse response) {
		// The login extension is tried first. Only if it yields no user is the local store
		// checked, and a stored user flagged as adapter-mode is then refused, so such accounts can
		// enter only through the extension.
		User user = createAdapterUser(id, password); //어댑터 모드로 등록된 사용자
		if (user == null) {
			user = userService.authenticate(id, password);    //view 모드로 등록된 사용자
			if (user != null && user.isAdapterMode()) {
				user = null;
			}
		}

		return getModelAndViewForLogin(id, user, request, response, autoLogin);
	}

	/**
	 * Returns null unless a login extension is loaded and registered and its preHandle returns a
	 * user. Missing adapter fields fall back to defaults: id and name to the typed id, password to
	 * the typed password, group to "admin", default menu to the adapter's redirect url or "/", and
	 * other text fields to "". A new id is saved; an existing one keeps its stored preferences,
	 * fail count, lock flag, group and default menu, and is rewritten with the adapter's profile
	 * data.
	 */
	private User createAdapterUser(String id, String password) {
		JenniferLogin loginAdapter = ExtensionLoader.getLogin();
		if (loginAdapter == null || extensionService.existExtensionInfo(ExtensionTypeDef.LOGIN, loginAdapter.getClass().getName()) == false) {
			return null;
		}

		JenniferUser user = loginAdapter.preHandle(id, password);
		// redirect is called before the null check, so it runs even when preHandle returns no
		// user.
		String url = loginAdapter.redirect(id, password);
		if (user == null) { return null; }

		User dbUser = new User();
		dbUser.setId(user.getId() == null ? id : user.getId());
		dbUser.setPassword(user.getPassword() == null ? password : user.getPassword());
		dbUser.setName(user.getName() == null ? id : user.getName());
		dbUser.setGroupId(user.getGroupId() == null ? "admin" : user.getGroupId());
		dbUser.setDefaultMenuCode(url == null ? "/" : url);
		dbUser.setEmail(user.getEmail() == null ? "" : user.getEmail());
		dbUser.setCompany(user.getCompany() == null ? "" : user.getCompany());
		dbUser.setDept(user.getDept() == null ? "" : user.getDept());
		dbUser.setJobTitle(user.getJobTitle() == null ? "" : user.getJobTitle());
		dbUser.setCellphone(user.getCellphone() == null ? "" : user.getCellphone());
		dbUser.setAdapterMode(true);

		if (!userService.exist(dbUser.getId())) {
			userService.save(dbUser);
		} else {
			User oldUser = userService.find(dbUser.getId());
			dbUser.setLanguage(oldUser.getLanguage());
			dbUser.setLoginFailCnt(oldUser.getLoginFailCnt());
			dbUser.setLoginLock(oldUser.isLoginLock());
			dbUser.setLastDt(oldUser.getLastDt());
			dbUser.setCheckAlarmDt(oldUser.getCheckAlarmDt());
			dbUser.setThemeName(oldUser.getThemeName());
			dbUser.setSoundPush(oldUser.isSoundPush());
			dbUser.setBrowserPush(oldUser.isBrowserPush());
			dbUser.setDesktopPush(oldUser.isDesktopPush());
			dbUser.setEmailPush(oldUser.isEmailPush());
			dbUser.setNormalSound(oldUser.isNormalSound());
			dbUser.setWarningSound(oldUser.isWarningSound());
			dbUser.setFatalSound(oldUser.isFatalSound());
			dbUser.setExpandedDashboardTargetCount(oldUser.getExpandedDashboardTargetCount());

			// Whenever they differ, the stored group and default menu replace the adapter's
			// values, so values set in the console stay in effect across later adapter logins.
			if(!oldUser.getGroupId().equals(dbUser.getGroupId())){
				dbUser.setGroupId(oldUser.getGroupId());
			}
			if(!oldUser.getDefaultMenuCode().equals(dbUser.getDefaultMenuCode())) {
				dbUser.setDefaultMenuCode(oldUser.getDefaultMenuCode());
			}
			userService.modify(dbUser);
		}

		return dbUser;
	}

	/**
	 * Decides the outcome of a login attempt; a null user means the credentials failed. The checks
	 * run in this order: lock flag, session limit, empty group, password age, fail count, then
	 * permission for the default page. Every path returns a RedirectView, with messages and ids
	 * passed through the flash map.
	 */
	private ModelAndView getModelAndViewForLogin(String loginId, User user, WebRequest request, HttpServletResponse response, boolean autoLogin) {
		boolean isRealLogIn = false;
		FlashMap redirectMap = RequestContextUtils.getOutputFlashMap(RequestUtils.getRequest(request));
		UserPasswordPolicy policy = userService.getPasswordPolicy();

		HttpSession loginSession = RequestUtils.getSession(request);
		LoginUser loginUser = new LoginUser();
		loginUser.setId(loginId);
		loginUser.setClientIp(RequestUtils.getRemoteHost(request));
		loginUser.setBrowser(HttpUtils.getBrowser(RequestUtils.getRequest(request)));
		loginUser.setSessionId(loginSession.getId());

		// The target defaults to /login. Model attributes are not exposed so that flash values
		// stay out of the redirect query string.
		RedirectView rv = new RedirectView("/login");
		rv.setExposeModelAttributes(false);

		if (user != null) {
			String groupId = user.getGroupId();
			loginUser.setName(user.getName());
			loginUser.setThemeName(user.getThemeName());
			loginUser.setExpandedDashboardTargetCount(user.getExpandedDashboardTargetCount());

			// With no saved language, the best match for the request is used and saved for the
			// user.
			if(user.getLanguage() != null && !user.getLanguage().equals("")) {
				loginUser.setLanguage(user.getLanguage());
			}
			else {
				String language = I18nManager.getBestLanguage(RequestUtils.getRequest(request));
				loginUser.setLanguage(language);
				userService.saveLanguage(loginUser.getId(), language);
			}

			if (user.isLoginLock()) {
				redirectMap.put("msg", "M0296");
				rv.setUrl("/login/lock");
			} else {
				LoginUserPolicy userPolicy = userService.getLoginUserPolicy();
				int limitCount = userPolicy.getTotalSessionCount();
				// A limit of 0 or less means no limit. With a limit of 10 and 10 non-null entries
				// in the shared map, the 11th login is refused.
				if (limitCount > 0 && getSessionUserCount() >= limitCount) {
					redirectMap.put("msg", "M0298");
					rv.setUrl("/login");
				} else {
					// An empty group id leads to the wait page but still falls through to the
					// cookie and session storage below, so the user is stored without a group and
					// isRealLogIn stays false.
					if (groupId.equals("")) {
						rv.setUrl("/login/wait");
					} else {
						Group group = groupService.find(groupId);
						loginUser.setGroup(group);

						// 패스워드 경과일로 인해 로그인 중지
						if (policy.isEnablePasswordPolicy() && user.getChangePwdDt() != null && user.getChangePwdDt().length() > 0) {
							long time = Long.parseLong(user.getChangePwdDt());
							if (time + (86400000L * policy.getChangingDate()) <= System.currentTimeMillis()
									&& !(policy.getSignLockCount() > 0 && user.getLoginFailCnt() >= policy.getSignLockCount())) {
								redirectMap.put("id", user.getId());
								redirectMap.put("delay", policy.isDelayPeriod());
								rv.setUrl("/login/change");
								loginSession.setAttribute("jennifer5user", loginUser);
								loginUser.setRealLogIn(true);
								return new ModelAndView(rv);
							}
						}

						// 로그인 카운트로 인해 로그인 중지
						if (policy.getSignLockCount() > 0 && user.getLoginFailCnt() >= policy.getSignLockCount()) {
							redirectMap.put("msg", "M0278");
							rv.setUrl("/login/lock");
							return new ModelAndView(rv, redirectMap);
						} else {
							// The counter is cleared both in the store and on this in-memory user.
							userService.resetLoginFailCount(loginId);
							user.setLoginFailCnt(0); // userService.login(user) below writes this user back
							// An empty default goes to "/". A default containing /dashboard/,
							// /realtime/, /analysis/ or /statistics/ is checked against the
							// group's permission for that section; without permission the section
							// root is used instead, e.g. "/realtime/xyz" becomes "/realtime". Any
							// other default is used as is.
							String defaultUrl = user.getDefaultMenuCode();
							if (defaultUrl.equals("")) {
								rv.setUrl("/");
							} else if (defaultUrl.indexOf("/dashboard/") > -1) {
								if (!menuService.isPermission("dashboard", defaultUrl, group.getDashboard())) {
									rv.setUrl("/dashboard");
								} else {
									rv.setUrl(defaultUrl);
								}
							} else if (defaultUrl.indexOf("/realtime/") > -1) {
								if (!menuService.isPermission("realtime", defaultUrl, group.getRealtime())) {
									rv.setUrl("/realtime");
								} else {
									rv.setUrl(defaultUrl);
								}
							} else if (defaultUrl.indexOf("/analysis/") > -1) {
								if (!menuService.isPermission("analysis", defaultUrl, group.getAnalysis())) {
									rv.setUrl("/analysis");
								} else {
									rv.setUrl(defaultUrl);
								}
							} else if (defaultUrl.indexOf("/statistics/") > -1) {
								if (!menuService.isPermission("statistics", defaultUrl, group.getStatistics())) {
									rv.setUrl("/statistics");
								} else {
									rv.setUrl(defaultUrl);
								}
							} else {
								rv.setUrl(defaultUrl);
							}
							isRealLogIn = true;
						}
					}
					// The cookies last changingDate days, and their names carry the port suffix
					// added by getCookieLogin.
					if (autoLogin) {
						Cookie cookieId = getCookieLogin("ID", user.getId(), policy.getChangingDate());
						Cookie cookiePwd = getCookieLogin("PASSWORD", user.getPassword(), policy.getChangingDate());
						response.addCookie(cookieId);
						response.addCookie(cookiePwd);
					}
					// The order is: the session attribute, then the shared-map entry (replacing
					// any entry for this session id), then notices to other sessions of the same
					// id, then userService.login.
					loginSession.setAttribute("jennifer5user", loginUser);
					addSessionUser(loginSession.getId(), loginUser);
					preventDuplicateUser(loginUser);
					userService.login(user);
				}
			}
		} else {
			// An unknown id or wrong password increments the fail count stored for the typed id.
			userService.addLoginFailCount(loginId);
			redirectMap.put("msg", "M0003");
			rv.setUrl("/login");
		}
		// Only the normal success path sets this to true; wait-page logins leave it false.
		loginUser.setRealLogIn(isRealLogIn);
		return new ModelAndView(rv, redirectMap);
	}

	@RequestMapping(value = "/login/timezone", method = RequestMethod.POST)
	public @ResponseBody
	boolean checkTimezone(@RequestParam int browserOffset) {
		// Reports to the browser whether its offset matches the server's; see equalTimezone.
		return equalTimezone(browserOffset);
	}

	@RequestMapping(value = "/login/list", params = "format=json", method = RequestMethod.GET)
	public @ResponseBody
	List<Map<String, Object>> getLoginUserList(WebRequest request) {
		// Lists every non-null entry of the shared session map; isSelf marks the caller's own
		// session.
		LoginUser selfUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Iterator<String> keys = SessionListListener.sessions.keySet().iterator();

		while (keys.hasNext()) {
			LoginUser loginUser = SessionListListener.sessions.get(keys.next());
			if (loginUser != null) {
				Map<String, Object> user = new HashMap<String, Object>();
				user.put("sessionId", loginUser.getSessionId());
				user.put("id", loginUser.getId());
				user.put("clientIp", loginUser.getClientIp());
				user.put("browser", loginUser.getBrowser());
				user.put("lastDt", loginUser.getLastDt());
				user.put("isSelf", loginUser.getSessionId().equals(selfUser.getSessionId()));
				list.add(user);
			}
		}
		return list;
	}

	@RequestMapping(value = "/login/duplicate", params = "format=json", method = RequestMethod.POST)
	public @ResponseBody
	boolean checkDuplicateUser(@RequestParam String id) {
		// Only when duplicate logins are disallowed is the id searched among the push connections;
		// true means another live connection already belongs to it.
		LoginUserPolicy policy = userService.getLoginUserPolicy();

		if (!policy.isDuplicatedLogin()) {
			Iterator<Integer> iter = PushWorker.users.keySet().iterator();

			while (iter.hasNext()) {
				PushUser pUser = PushWorker.users.get(iter.next());
				if (pUser.getUser().getId().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	@RequestMapping(value = "/login/ban", params = "format=json", method = RequestMethod.POST)
	public @ResponseBody
	boolean forcedBanUser(@RequestParam String session, WebRequest request) {
		// Each push connection whose session matches receives a forcedBan message carrying the
		// requesting user's IP and browser. A JSON or send failure returns false before the
		// shared-map entry is removed. The HTTP session itself is left as is; only the shared-map
		// entry goes.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		Iterator<Integer> iter = PushWorker.users.keySet().iterator();
		while (iter.hasNext()) {
			PushUser pUser = PushWorker.users.get(iter.next());
			if (pUser != null && pUser.getSession().equals(session)) {
				JSONObject result = new JSONObject();
				try {
					JSONObject data = new JSONObject();
					data.put("ip", user.getClientIp());
					data.put("browser", user.getBrowser());
					result.put("key", "forcedBan");
					result.put("data", data);
					pUser.getSocket().sendMessage(result.toString());
				} catch (JSONException e) {
					LogUtil.error(e);
					return false;
				} catch (IOException e) {
					LogUtil.error(e);
					return false;
				}
			}
		}
		deleteSessionUser(session);
		return true;
	}

	@RequestMapping("/login/user/save")
	public @ResponseBody
	String saveNoLogin(@RequestParam String id,
					   @RequestParam String name,
					   @RequestParam String password,
					   @RequestParam(required = false, defaultValue = "") String company,
					   @RequestParam(required = false, defaultValue = "") String dept,
					   @RequestParam(required = false, defaultValue = "") String jobTitle,
					   @RequestParam(required = false, defaultValue = "") String cellphone,
					   @RequestParam(required = false, defaultValue = "") String email,
					   WebRequest request) {

		// Self-registration is allowed only for a session user that has no group; the checks below
		// return the first message code that applies. The saved user gets no group id here.
		LoginUser loginUser = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");

		//세션이 없거나 그룹이 지정된 사용자면 리턴
		if (loginUser == null || loginUser.getGroup() != null) {
			return "M0329";
		}

		UserPasswordPolicy policy = userService.getPasswordPolicy();

		if (id.equals("") || password.equals("") || name.equals("")) {
			return "M0103";
		}

		if(!userService.checkUserId(id)) {
			return "M0118";
		}

		// 동일한 사용자 id 존재
		if (userService.exist(id)) {
			return "M0101";
		}

		// 패스워드 정책을 적용한다면
		if (policy.isEnablePasswordPolicy() && !userService.checkUserPasswordPolicy(password)) {
			return "M0104";
		}

		User user = new User();
		user.setId(id);
		user.setName(name);
		user.setPassword(password);
		user.setCompany(company);
		user.setDept(dept);
		user.setJobTitle(jobTitle);
		user.setCellphone(cellphone);
		user.setEmail(email);

		userService.save(user);

		return "M0107";
	}

	@RequestMapping("/login/user/setup")
	public @ResponseBody
	String saveNoLoginForAdmin(@RequestParam String id,
							   @RequestParam String name,
							   @RequestParam String password) {
		// 초기 관리자 등록은 사용자가 없을 때만 가능
		if (userService.list().size() != 0) {
			return "M0329";
		}

		if (id.equals("") || password.equals("") || name.equals("")) {
			return "M0103";
		}

		if(!userService.checkUserId(id)) {
			return "M0118";
		}

		// 동일한 사용자 id 존재
		if (userService.exist(id)) {
			return "M0101";
		}

		User user = new User();
		user.setId(id);
		user.setName(name);
		user.setPassword(password);
		user.setGroupId("admin");
		user.setChangePwdDt(System.currentTimeMillis() + "");

		userService.save(user);

		return "M0478";
	}

	@RequestMapping("/login/password/policy/get")
	public @ResponseBody
	UserPasswordPolicy getPasswordPolicyForNoLogin() {
		// Returns the current password policy as the response body.
		return userService.getPasswordPolicy();
	}

	/*
	 * 로그 아웃
	 */
	@RequestMapping(value = "/logout", method = RequestMethod.GET)
	public ModelAndView logout(ModelMap model, WebRequest request, HttpServletResponse response) {
		// The session user is flagged as logged out by the user before the session is invalidated.
		if (RequestUtils.getUser(request) != null) {
			RequestUtils.getUser(request).setLogoutedByUser(true);
		}

		HttpSession logoutSession = RequestUtils.getSession(request);
		logoutSession.invalidate();

		RedirectView rv = new RedirectView("/login");
		rv.setExposeModelAttributes(false);

		// Zero max-age cookies with the same names replace the login cookies so the browser drops
		// them.
		Cookie cookieId = getCookieLogin("ID", "", (short)0);
		Cookie cookiePwd = getCookieLogin("PASSWORD", "", (short)0);
		response.addCookie(cookieId);
		response.addCookie(cookiePwd);

		deleteSessionUser(logoutSession.getId());

		return new ModelAndView(rv);
	}

	/**
	 * The cookie name is the key plus the port, taken from listen_port, else server_port, else
	 * 7900, e.g. "ID7900". Max age is 86400 × day seconds, so day 0 deletes the cookie.
	 */
	private Cookie getCookieLogin(String key, String value, short day) {
		int port = Integer.parseInt(Configure.getValue("listen_port", Configure.getValue("server_port", "7900")));
		Cookie cookie = new Cookie(key + port, value);
		cookie.setMaxAge(86400 * day);
		cookie.setPath("/");
		return cookie;
	}

	private void addSessionUser(String sessionId, LoginUser loginUser) {
		// Any entry for the session id is removed before the new one is put.
		deleteSessionUser(sessionId);
		SessionListListener.sessions.put(sessionId, loginUser);
	}

	private void deleteSessionUser(String sessionId) {
		if (SessionListListener.sessions.containsKey(sessionId)) {
			SessionListListener.sessions.remove(sessionId);
		}
	}

	/**
	 * Counts only non-null values of the shared map; this count is what the session limit is
	 * compared against.
	 */
	private int getSessionUserCount() {
		int count = 0;
		Iterator<String> keys = SessionListListener.sessions.keySet().iterator();

		while (keys.hasNext()) {
			LoginUser loginUser = SessionListListener.sessions.get(keys.next());

			if (loginUser != null) {
				count++;
			}
		}
		return count;
	}

	private void preventDuplicateUser(LoginUser user) {
		// When duplicate logins are disallowed, each push connection whose user has the same id
		// gets a forcedLogout message with the new login's IP and browser. Failures are logged and
		// the loop goes on to the next connection.
		LoginUserPolicy policy = userService.getLoginUserPolicy();

		if (!policy.isDuplicatedLogin()) {
			Iterator<Integer> iter = PushWorker.users.keySet().iterator();

			while (iter.hasNext()) {
				PushUser pUser = PushWorker.users.get(iter.next());
				if (pUser.getUser().getId().equals(user.getId())) {
					JSONObject result = new JSONObject();
					try {
						JSONObject data = new JSONObject();
						data.put("ip", user.getClientIp());
						data.put("browser", user.getBrowser());
						result.put("key", "forcedLogout");
						result.put("data", data);
						pUser.getSocket().sendMessage(result.toString());
					} catch (JSONException e) {
						LogUtil.error(e);
					} catch (IOException e) {
						LogUtil.error(e);
					}
				}
			}
		}
	}

	private boolean equalTimezone(int browserOffset) {
		Calendar c = Calendar.getInstance();
		// The server offset is turned into minutes with its sign flipped. For UTC+9, 32,400,000 ms
		// becomes -540, so a browser in the same zone sending -540 gets true.
		int offset = -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / (60 * 1000);
		return browserOffset == offset;
	}
}
