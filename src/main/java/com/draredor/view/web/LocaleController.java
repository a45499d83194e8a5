/*
 * Switches the UI locale and stores a user's preferred language. A locale change writes a Locale
 * into the session attribute that SessionLocaleResolver reads, then redirects to /index. The
 * language endpoint updates the LoginUser held in the session and saves the choice through
 * UserService by user id.
 */
package com.draredor.view.web;

import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.UserService;
import com.draredor.view.util.RequestUtils;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

@Controller
public class LocaleController extends BaseController{
	@Autowired
	private UserService userService;
	
	public static final String KOREA_LOCALE = "ko";
	public static final String ENGLISH_LOCALE = "en";
	
	/**
	 * With no locale segment in the path, Korean is used.
	 */
	@RequestMapping("/changeLocale/")
	public ModelAndView changeLocale(WebRequest request) {
		return changeLocale(KOREA_LOCALE, request);
	}
	
	@RequestMapping(value = "/language/{language}", method = RequestMethod.GET)
	@ResponseBody
	public boolean language(@PathVariable String language, ModelMap model, WebRequest request){
		LoginUser loginUser = RequestUtils.getUser(request);
		loginUser.setLanguage(language);
		// The updated user is put back under the "jennifer5user" session key so later requests in
		// this session see the new language; the language string is stored as given, without the
		// ko/en mapping used below.
		RequestUtils.getSession(request).setAttribute("jennifer5user", loginUser);
		userService.saveLanguage(loginUser.getId(), language);
		
		return true;
	}
	
	@RequestMapping("/changeLocale/{locale}")
	public ModelAndView changeLocale(@PathVariable String locale, WebRequest request) {
		Locale LOCALE = null;
		
		// Only "ko" and "en" are recognized; any other value, such as "fr", falls back to Korean.
		if (KOREA_LOCALE.equals(locale)) LOCALE = Locale.KOREAN;
		else if(ENGLISH_LOCALE.equals(locale)) LOCALE = Locale.ENGLISH;
		else LOCALE = Locale.KOREAN;
		
		// SCOPE_SESSION stores the locale in the HTTP session under the name SessionLocaleResolver
		// looks up, so it lasts for later requests of that session.
		request.setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, LOCALE, RequestAttributes.SCOPE_SESSION);
		
		return redirectWithoutModel("/index");
	}
}
