/*
 * Serves menu lists as JSON for the web UI, built from the menu service and, on the
 * accessible-list endpoints, filtered by the user's group for the current platform. Each handler
 * gets a LoginUser, gathers Menu entries per type, then passes them through replaceMenuInfo, which
 * localizes names and rewrites thumbnail URLs for the user's theme. The accessible-list endpoints
 * then append page plugins through addPluginMenus, and the all-types variant also appends the
 * group's user-defined dashboards. Both helpers change the list in place, so localization runs
 * before plugin and dashboard entries are added, and those later entries are never passed through
 * it.
 */
package com.draredor.view.web;

import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.draredor.view.AdapterLoader;
import com.draredor.view.ExtensionLoader;
import com.draredor.view.adapter.JenniferPlugin;
import com.draredor.view.core.Perspective;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.Menu;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.domain.User;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.extension.def.PluginTypeDef;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.MenuService;
import com.draredor.view.service.UserService;
import com.draredor.view.service.userdefine.DashboardSerivce;
import com.draredor.view.util.I18nManager;
import com.draredor.view.util.I18nPluginManager;
import com.draredor.view.util.RequestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jennifer.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/menu")
public class MenuController extends BaseController {
	@Autowired
	private UserService userService;
	@Autowired
	private MenuService menuService;
	@Autowired
	private GroupService groupService;
	@Autowired
	private DashboardSerivce dashboardService;
	@Autowired
	private ExtensionService extensionService;

	@RequestMapping("/list/all")
	@ResponseBody
	public List<Menu> listAll(WebRequest request) throws JSONException {
		// The session attribute "jennifer5user" holds the LoginUser; here it is used only for
		// localization and theme, not for access filtering.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");

		// Six menu types are concatenated in a fixed order (dashboard, realtime, userdefine,
		// analysis, statistics, report), and the client receives them in that order, unfiltered by
		// group.
		List<Menu> list = new ArrayList<Menu>();
		list.addAll(menuService.list("dashboard"));
		list.addAll(menuService.list("realtime"));
		list.addAll(menuService.list("userdefine"));
		list.addAll(menuService.list("analysis"));
		list.addAll(menuService.list("statistics"));
		list.addAll(menuService.list("report"));
		replaceMenuInfo(list, user);
		return list;
	}

	@RequestMapping("/list")
	@ResponseBody
	public List<Menu> list(@RequestParam String type, WebRequest request) throws JSONException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		List<Menu> list = menuService.list(type);
		replaceMenuInfo(list, user);
		return list;
	}

	@RequestMapping("/accessbleList")
	@ResponseBody
	public List<Menu> accessbleList(@RequestParam String type, WebRequest request) throws JSONException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		// The group is reloaded from groupService by id, so its accessible menus come from the
		// service rather than from the copy held in the session user.
		Group group = groupService.find(user.getGroup().getId());
		String[] accessbleMenus = group.getAccessbleMenus(type, Perspective.currentPlatform.toString());

		List<Menu> list = menuService.list(type, accessbleMenus);
		replaceMenuInfo(list, user);
		// Any type other than labs gets only plugins whose menu type equals that type; labs gets
		// the plugins whose menu type is null.
		if (!type.equals(Menu.TYPE_LABS)) {
			addPluginMenus(list, user, type);
		} else {
			// labs lists the plugins that have no menu type
			addPluginMenus(list, user, null);
		}
		
		return list;
	}

	@RequestMapping("/accessbleList/all")
	@ResponseBody
	public List<Menu> accessbleListAll(WebRequest request) throws JSONException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		return getAccessbleListAll(user);
	}

	@RequestMapping("/accessbleList/all/user")
	@ResponseBody
	public List<Menu> accessbleListAllForUser(@RequestParam String userId) throws JSONException {
		User user = userService.find(userId);
		if (user != null) {
			Group group = groupService.find(user.getGroupId());
			if (group != null) {
				LoginUser loginUser = new LoginUser();
				loginUser.setId(user.getId());
				loginUser.setLanguage(user.getLanguage());
				loginUser.setGroup(group);
				loginUser.setThemeName(user.getThemeName());

				return getAccessbleListAll(loginUser);
			}
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Covers the same six types as listAll, but each type is restricted to the group's accessible
	 * menu ids for the current platform.
	 */
	private List<Menu> getAccessbleListAll(LoginUser user) throws JSONException {
		Group group = groupService.find(user.getGroup().getId());

		List<Menu> list = new ArrayList<Menu>();
		list.addAll(menuService.list(Menu.TYPE_DASHBOARD, group.getAccessbleMenus(Menu.TYPE_DASHBOARD, Perspective.currentPlatform.toString())));
		list.addAll(menuService.list(Menu.TYPE_REALTIME, group.getAccessbleMenus(Menu.TYPE_REALTIME, Perspective.currentPlatform.toString())));
		list.addAll(menuService.list(Menu.TYPE_USERDEFINE, group.getAccessbleMenus(Menu.TYPE_USERDEFINE, Perspective.currentPlatform.toString())));
		list.addAll(menuService.list(Menu.TYPE_ANALYSIS, group.getAccessbleMenus(Menu.TYPE_ANALYSIS, Perspective.currentPlatform.toString())));
		list.addAll(menuService.list(Menu.TYPE_STATISTICS, group.getAccessbleMenus(Menu.TYPE_STATISTICS, Perspective.currentPlatform.toString())));
		list.addAll(menuService.list(Menu.TYPE_REPORT, group.getAccessbleMenus(Menu.TYPE_REPORT, Perspective.currentPlatform.toString())));
		replaceMenuInfo(list, user);

		// A null type means only plugins without a menu type are appended here.
		addPluginMenus(list, user, null);
		// Each dashboard object supplies a "title", which is cast to String, and a "key", which
		// becomes the URL query; for example key 7 gives "/userdefine/dashboard?key=7".
		JSONArray dashboardInfoList = dashboardService.list(user.getGroup().getId());
		for (int i = 0; i < dashboardInfoList.length(); i++) {
			JSONObject obj = (JSONObject) dashboardInfoList.get(i);
			Menu menu = new Menu();
			menu.setType("userdefineddashboard");
			menu.setName((String) obj.get("title"));
			menu.setUrl("/userdefine/dashboard?key=" + obj.get("key"));
			list.add(menu);
		}

		return list;
	}

	/**
	 * Only menus with an i18n code are changed: the name comes from I18nManager for the user and
	 * falls back to the code itself when the lookup gives none. Theme rewriting of the image URL
	 * also happens only for these menus.
	 */
	public void replaceMenuInfo(List<Menu> list, LoginUser user) {
		for (Menu menu : list) {
			if (StringUtils.isNotNone(menu.getI18code())) {
				String name = I18nManager.get(user, menu.getI18code());
				replaceThemeImageUrl(user, menu);
				if (StringUtils.isNotNone(name)) {
					menu.setName(name);
				} else {
					menu.setName(menu.getI18code());
				}
			}
		}
	}

	/**
	 * Merges the adapter plugins with the PAGE extension plugins and adds nothing at all unless
	 * the user holds the JENNIFER_LABS permission.
	 */
	public void addPluginMenus(List<Menu> list, LoginUser user, String type) {
		List<JenniferPlugin> plugins = new ArrayList<JenniferPlugin>();
		plugins.addAll(AdapterLoader.plugins);
		plugins.addAll(ExtensionLoader.getPlugins(PluginTypeDef.PAGE));

		if (user.checkPermission(PermissionDef.JENNIFER_LABS)) {
			for (JenniferPlugin jp : plugins) {
				String menuType = jp.getMenuType();
				// A plugin is skipped when its menu type doesn't match the requested type (with a
				// null type, only plugins whose menu type is also null pass), when it has no page,
				// or when its main URL isn't registered as a PLUGIN extension.
				if ((type == null && menuType != null)
						|| ((type != null && !type.equals(menuType)) || !jp.existPage() || !extensionService.existExtensionInfo(ExtensionTypeDef.PLUGIN, jp.getMainUrl())))
					continue;

				I18nPluginManager manager = new I18nPluginManager(user, jp);

				Menu m = new Menu();
				m.setName(manager.get(jp.getTitle()));
				m.setType(menuType == null ? "labs" : menuType);
				// A null menu type gives "/plugin/<menuName>"; otherwise the type is used as a
				// prefix, so type "analysis" and menu name "foo" give "/analysis/plugin?t=foo".
				m.setUrl((menuType == null ? "/plugin/" : "/" + m.getType() + "/plugin?t=") + jp.getMenuName());
				m.setEnable((byte) 1);
				m.setDescription(manager.get(jp.getDescription()));

				String theme = user.getThemeName();
				// The thumbnail for the user's theme is used; the classic theme falls back to the
				// "jennifer" thumbnail. The bytes are embedded as a base64 data URI, or an empty
				// string is used when there are none.
				byte[] datas = jp.getThumbnail(theme);
				if (datas == null && theme.equals("classic"))
					datas = jp.getThumbnail("jennifer");

				m.setImageUrl(datas != null ? "data:image/jpg;base64," + Base64.encodeBase64String(datas) : "");

				// Index -1, or an index at or past the end, appends the menu; otherwise it is
				// inserted and later entries shift. For example, with 5 entries, index 2 makes it
				// the third entry, and index 9 appends it. Because each insert shifts what comes
				// after it, plugins placed earlier can move.
				int index = jp.getMenuIndex();
				if (index != -1) {
					if (index >= list.size()) {
						list.add(m);
					} else {
						list.add(index, m);
					}
				} else {
					list.add(m);
				}
			}
		}
	}

	private void replaceThemeImageUrl(LoginUser user, Menu menu) {
		String theme = user.getThemeName();
		String url = menu.getImageUrl();
		// Inserts the theme after every "/image/thumbnail/" segment, so with theme "dark",
		// "/image/thumbnail/a.png" becomes "/image/thumbnail/dark/a.png". Running it twice on the
		// same menu would add the theme twice.
		menu.setImageUrl(url.replace("/image/thumbnail/", "/image/thumbnail/" + theme + "/"));
	}
}
