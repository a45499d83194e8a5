/*
 * Gates page navigation by the logged-in user's group permissions and sends each section root to
 * the first menu the group may see. The catch-all handler reads the LoginUser from the session and
 * redirects the bare root to the user's default menu or to the dashboard. For any other path it
 * checks the URI prefix against the group's per-section permission value through MenuService,
 * redirecting to the permission-denied page on failure and returning the incoming model when
 * allowed. The section-root handlers each reload the Group, list its menus for that section and
 * redirect to the first entry. The remaining handlers store and read a logo value and open the
 * labs page.
 */
package com.draredor.view.web;

import com.draredor.view.core.Perspective;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.Menu;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.domain.User;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.LogoService;
import com.draredor.view.service.MenuService;
import com.draredor.view.service.UserService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.userdefine.DashboardSerivce;
import com.draredor.view.util.RequestUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jennifer.lang.TABLE;
import jennifer.lang.TableHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;

@Controller
public class IndexController extends BaseController {

    @Autowired
    private DomainService domainService;

    @Autowired
    private AgentService agentService;

    @Autowired
    private MenuService menuService;

    @Autowired
    private LogoService logoService;

    @Autowired
    private GroupService groupService;

    @Autowired
    private DashboardSerivce dashboardService;

    @Autowired
    private UserService userService;

    /**
     * Matches any path of one to three segments. Spring prefers the literal GET mappings below,
     * such as /dashboard, over these wildcard patterns, so this runs for deeper pages and for
     * other paths. A returned RedirectView replaces the page.
     */
    @RequestMapping(value = {"/*", "/*/*", "/*/*/*"})
    public ModelAndView directPage(WebRequest request, ModelAndView model) throws JSONException {

        // Precondition: the session holds a LoginUser under this attribute, because the lines
        // below call its methods directly.
        final LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        String uri = RequestUtils.getRequest(request).getRequestURI();
        // '/' 입력시, start page 이동
        if (uri.equals("/") || uri.equals("")) {
            // The stored user record, not the session copy, supplies the default menu code. A
            // missing record falls back to /dashboard.
            User u = userService.find(user.getId());
            if (u != null) {
                String spage = u.getDefaultMenuCode();
                // An empty code means no start page was chosen. For example, "" redirects to
                // /dashboard, while "/realtime" redirects to /realtime.
                if (!spage.equals("")) {
                    return directStartPage(spage);
                } else {
                    return directStartPage("/dashboard");
                }
            } else {
                return directStartPage("/dashboard");
            }
        }

        // 사용자의 메뉴 권한을 참조
        if (user.getGroup() != null) {
            // Reached only when the user has a group; without one, every path falls through to the
            // model unchanged. The group is reloaded so the current permission values are checked.
            Group group = groupService.find(user.getGroup().getId());
            // 대쉬 보드 처리
            if (uri.startsWith("/dashboard") && (menuService.isPermission("dashboard", uri, group.getDashboard()) == false)) {
                // 임시 대시보드 plugin 은 예외처리.
                if (!uri.startsWith("/dashboard/plugin")) {
                    // Only non-plugin dashboard URIs get here; /dashboard/plugin/x with no
                    // matching menu permission still falls through to the normal view.
                    return directPermissionDenied();
                }
            } else if (uri.startsWith("/realtime") && (menuService.isPermission("realtime", uri, group.getRealtime()) == false)) {
                // 임시 실시간 plugin 은 예외처리.
                if (!uri.startsWith("/realtime/plugin")) {
                    return directPermissionDenied();
                }

            } else if (uri.startsWith("/analysis") && (menuService.isPermission("analysis", uri, group.getAnalysis()) == false)) {
                // 임시 분석 plugin 은 예외처리
                // 임시 sub 은 예외처리
                if (!uri.startsWith("/analysis/plugin") && !uri.startsWith("/analysis/sub")) {
                    // For example, /analysis/sub/x passes even when the group's analysis value
                    // grants no matching menu.
                    return directPermissionDenied();
                }

            } else if (uri.startsWith("/statistics") && (menuService.isPermission("statistics", uri, group.getStatistics()) == false)) {
                // 임시 통계 plugin 은 예외처리.
                if (!uri.startsWith("/statistics/plugin")) {
                    return directPermissionDenied();
                }

            } else if (uri.startsWith("/report") && (group.getReport() == false)) {
                // Report and user-define sections are gated by one boolean on the group, not per
                // menu, so every page under them is allowed or denied as a whole.
                return directPermissionDenied();
            } else if (uri.startsWith("/userdefine") && (group.getUserDefine() == false)) {
                return directPermissionDenied();
            } else {
                // 관리 메뉴 권한은 query string 을 포함한 uri 로 확인
                String query = RequestUtils.getRequest(request).getQueryString();
                // Only the management check sees the query string, so the menu lookup receives,
                // for example, /mng/page?tab=2 rather than /mng/page.
                if (query != null) {
                    uri += "?" + query;
                }
                // A URI that reaches this branch without the /mng prefix is never denied. The
                // listed /mng prefixes pass regardless of the management permission.
                if (uri.startsWith("/mng") && (menuService.isPermission("management", uri, group.getManagement()) == false)
                        && !uri.startsWith("/mng/plugin") && !uri.startsWith("/mng/index") && !uri.startsWith("/mng/eventRuleMetrics")
                        && !uri.startsWith("/mng/viewserver") && !uri.startsWith("/mng/mustget")) {
                    return directPermissionDenied();
                }
            }
        }

        // With no view set on the model, Spring derives the view name from the request path.
        return model;
    }

    /**
     * Disabling model exposure keeps model attributes from being appended as query parameters to
     * the redirect target.
     */
    private ModelAndView directStartPage(String uri) {
        RedirectView rv = new RedirectView(uri);
        rv.setExposeModelAttributes(false);
        return new ModelAndView(rv);
    }
    /**
     * Every denial in this controller uses this helper or an inline copy of the same redirect.
     */
    private ModelAndView directPermissionDenied() {
        RedirectView rv = new RedirectView("/error/permissionDenied");
        rv.setExposeModelAttributes(false);
        return new ModelAndView(rv);
    }

    /**
     * Chooses the dashboard landing page. This is the first dashboard menu the group may see,
     * unless that list contains a realtimeAdmin menu and the group can reach at least one data
     * server; then a platform-specific realtimeAdmin page is used.
     */
    @RequestMapping(value = "/dashboard", method = RequestMethod.GET)
    public ModelAndView authLocationDashboard(WebRequest request) throws JSONException, DataServerException {
        String uri = RequestUtils.getRequest(request).getRequestURI();
        String reload1st = RequestUtils.getRequest(request).getParameter("reload");

        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        Group group = groupService.find(user.getGroup().getId());
        List<Menu> list = menuService.list("dashboard", group.getDashboard());
        // An empty menu list means the group has no dashboard menus at all.
        if (list.size() == 0) {
            return directPermissionDenied();
        }

        String redirectUrl = list.get(0).getUrl();
        // These are the data servers allowed by the group's target; only the first one's sid is
        // used below.
        DataServer[] dataServers = domainService.accessibleList(group.getTarget());
        boolean hasCPU = false;
        boolean hasRealtimeAdmin = false;
        // A menu whose URL contains realtimeAdmin anywhere sets the flag; the first menu's URL
        // stays the fallback target.
        for (Menu menu : list) {
            String url = menu.getUrl();
            if (url.indexOf("realtimeAdmin") > -1) {
                hasRealtimeAdmin = true;
            }
        }
        // 실시간 관리 기능이 없다면 첫 번째 메뉴로 이동
        if(!hasRealtimeAdmin) {
            RedirectView rv = new RedirectView(redirectUrl);
            rv.setExposeModelAttributes(false);
            return new ModelAndView(rv);
        }else {
            // With no accessible data server, the redirect stays on the first menu URL even when
            // realtimeAdmin is present.
            if((dataServers != null) && (dataServers.length != 0)) {
                short sid = dataServers[0].getSid();
                // A DataServerException from this call propagates out of the handler instead of
                // producing a redirect.
                TABLE agent = agentService.getAllInstanceList(sid);
                TableHelper helper = new TableHelper(agent);
                helper.size();
                // The java platform picks the resource variant when the first menu URL contains
                // "resource". PHP and .NET get their own pages, and any other platform keeps the
                // first menu URL.
                if (Perspective.currentPlatform == Perspective.Platform.java) {
                    if (redirectUrl.indexOf("resource") > -1) {
                        redirectUrl = "/dashboard/realtimeAdmin_resource";
                    } else {
                        redirectUrl = "/dashboard/realtimeAdmin";
                    }
                } else if (Perspective.currentPlatform == Perspective.Platform.php) {
                    redirectUrl = "/dashboard/realtimeAdmin_php";
                } else if (Perspective.currentPlatform == Perspective.Platform.net) {
                    redirectUrl = "/dashboard/realtimeAdmin_net";
                }
            }
        }
        RedirectView rv = new RedirectView(redirectUrl);
        rv.setExposeModelAttributes(false);
        return new ModelAndView(rv);
    }

    /**
     * Redirects to the first realtime menu the group may see, or to the denial page when there is
     * none. The analysis and statistics roots below follow the same pattern with their own section
     * value.
     */
    @RequestMapping(value = "/realtime", method = RequestMethod.GET)
    public ModelAndView authLocationRealtime(WebRequest request) throws JSONException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        Group group = groupService.find(user.getGroup().getId());
        List<Menu> list = menuService.list("realtime", group.getRealtime());
        if (list.size() == 0) {
            RedirectView rv = new RedirectView("/error/permissionDenied");
            rv.setExposeModelAttributes(false);
            return new ModelAndView(rv);
        }
        RedirectView rv = new RedirectView(list.get(0).getUrl());
        rv.setExposeModelAttributes(false);

        return new ModelAndView(rv);
    }

    @RequestMapping(value = "/analysis", method = RequestMethod.GET)
    public ModelAndView authLocationAnalysis(WebRequest request) throws JSONException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        Group group = groupService.find(user.getGroup().getId());
        List<Menu> list = menuService.list("analysis", group.getAnalysis());
        if (list.size() == 0) {
            RedirectView rv = new RedirectView("/error/permissionDenied");
            rv.setExposeModelAttributes(false);
            return new ModelAndView(rv);
        } else {
            RedirectView rv = new RedirectView(list.get(0).getUrl());
            rv.setExposeModelAttributes(false);
            return new ModelAndView(rv);
        }
    }


    @RequestMapping(value = "/statistics", method = RequestMethod.GET)
    public ModelAndView authLocationStatistics(WebRequest request) throws JSONException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        Group group = groupService.find(user.getGroup().getId());
        List<Menu> list = menuService.list("statistics", group.getStatistics());
        if (list.size() == 0) {
            RedirectView rv = new RedirectView("/error/permissionDenied");
            rv.setExposeModelAttributes(false);
            return new ModelAndView(rv);
        }
        RedirectView rv = new RedirectView(list.get(0).getUrl());
        rv.setExposeModelAttributes(false);

        return new ModelAndView(rv);
    }

    /**
     * The landing page is the first user-defined dashboard listed for the group, addressed by its
     * key. For example, key abc gives /userdefine/dashboard?key=abc.
     */
    @RequestMapping(value = "/userdefine", method = RequestMethod.GET)
    public ModelAndView authLocationUserdefine(WebRequest request) throws JSONException {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        JSONArray dashboardInfoList = dashboardService.list(user.getGroup().getId());
        if (dashboardInfoList.length() == 0) {
            RedirectView rv = new RedirectView("/error/permissionDenied");
            rv.setExposeModelAttributes(false);
            return new ModelAndView(rv);
        }
        RedirectView rv = new RedirectView("/userdefine/dashboard?key=" + ((JSONObject) dashboardInfoList.get(0)).getString("key"));
        rv.setExposeModelAttributes(false);
        return new ModelAndView(rv);
    }

    @RequestMapping(value = "/report", method = RequestMethod.GET)
    public ModelAndView authLocationReport(WebRequest request) throws JSONException {
        // Redirects unconditionally to the report list page.
        RedirectView rv = new RedirectView("/report/reportList");
        rv.setExposeModelAttributes(false);
        return new ModelAndView(rv);
    }

    @RequestMapping(value = "/logo/set")
    @ResponseBody
    public void setLogoPath(String path) {
        // The incoming value is handed to LogoService as-is.
        logoService.setLogoPath(path);
    }

    @RequestMapping(value = "/logo/get")
    @ResponseBody
    public String getLogoPath(String path) {
        // Returns the value LogoService holds, which both /logo/set and /logo/upload write.
        return logoService.getLogoPath();
    }

    @RequestMapping(value = "/logo/upload", method = RequestMethod.POST)
    @ResponseBody
    public boolean uploadLogo(@RequestParam(value = "mng_file") MultipartFile file, HttpServletRequest request, HttpServletResponse response) {
        // The stored logo comes from the base64 text field sent with the form, through the same
        // setter as /logo/set. The handler returns true once the call completes.
        String fileBase64 = request.getParameter("mng_file_base64");
        logoService.setLogoPath(fileBase64);
        return true;
    }

    @RequestMapping(value = "/labs", method = RequestMethod.GET)
    @ResponseBody
    public ModelAndView labs(WebRequest request) {
        LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
        // Only users whose LoginUser carries the labs permission see the labs view; all others are
        // redirected to the denial page.
        if(!user.checkPermission(PermissionDef.JENNIFER_LABS)) {
            return directPermissionDenied();
        }
        return new ModelAndView("include/labs");
    }
}
