/*
 * Manages user groups through GroupService: listing them, checking if one exists, creating or
 * updating one from request parameters, and removing one that no user belongs to. Saving rebuilds
 * the group's menus, permissions, flags and target map from the request, then persists it. When
 * the caller's own group was edited, the group cached in the session is replaced, so the session
 * holds the saved version.
 */
package com.draredor.view.web;

import com.draredor.view.dao.file.InitialData;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.User;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.MenuService;
import com.draredor.view.service.UserService;
import com.draredor.view.util.RequestUtils;

import java.util.List;

import javax.servlet.http.HttpSession;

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
@RequestMapping("/group")
public class GroupController extends BaseController {
    @Autowired
    private GroupService groupService;

    @Autowired
    private MenuService menuService;

    @Autowired
    private UserService userService;

    @RequestMapping("/list")
    public @ResponseBody
    List<Group> list() throws JSONException {
        return groupService.list();
    }

    @RequestMapping("/save")
    public @ResponseBody
    void save(String id, String name, String target, @RequestParam(required = false, defaultValue = "") String[] dashboard,
            @RequestParam(required = false, defaultValue = "") String[] realtime, @RequestParam(required = false, defaultValue = "") String[] analysis,
            @RequestParam(required = false, defaultValue = "") String[] statistics, @RequestParam(required = false, defaultValue = "") String[] management,
            @RequestParam(required = false) String report, @RequestParam(required = false) String userdefine,
            @RequestParam(required = false) short[] permission, WebRequest request) throws JSONException {
        // An unknown id starts a new group; a known one is updated in place, so target keeps its
        // stored value when that parameter is absent.
        Group group = groupService.find(id);
        if (group == null) {
            group = new Group();
        }
        group.setId(id);
        group.setName(name);
        group.setDashboard(dashboard);
        group.setRealtime(realtime);
        group.setAnalysis(analysis);
        group.setStatistics(statistics);
        group.setManagement(management);
        /**
         * 파라미터값이 넘어오지 않으면 기본 권한대로 셋팅하는 로직
         */
        if (permission == null) {
            // With no permission parameter, every default functional authority is written into the
            // group's authority map, overwriting those keys.
            InitialData.DefaultFunctionalAuthority[] authorityArr = InitialData.DefaultFunctionalAuthority.values();

            for (InitialData.DefaultFunctionalAuthority authority : authorityArr) {
                group.getFunctionalAuthority().put(authority.getKey(), authority.isAuthority());
            }
        } else {
            group.setPermission(permission);
        }
        // Only presence matters for report and userdefine: any value, even an empty one, turns the
        // flag on.
        if (report == null) {
            group.setReport(false);
        } else {
            group.setReport(true);
        }
        if (userdefine == null) {
            group.setUserdefine(false);
        } else {
            group.setUserdefine(true);
        }
        // target is a comma list of bare keys or key-agent items, turned into a JSON object of
        // arrays; e.g. A-1,A-2,B gives {"A":["1","2"],"B":[]}. Text after a second dash is
        // dropped.
        if (target != null) {
            String[] targetList = target.split(",");
            JSONObject jsonObj = new JSONObject();

            for (int i = 0; i < targetList.length; i++) {
                if (targetList[i].indexOf("-") > -1) {
                    String[] authStr = targetList[i].split("-");
                    if (jsonObj.isNull(authStr[0])) {
                        JSONArray agents = new JSONArray();
                        agents.put(authStr[1]);
                        jsonObj.put(authStr[0], agents);
                    } else {
                        JSONArray agents = jsonObj.getJSONArray(authStr[0]);
                        // An existing empty array is never extended, and a later bare key resets
                        // its array, so a bare key always ends as []; e.g. B,B-3 and B-3,B both
                        // give B:[].
                        if (agents.length() > 0) {
                            jsonObj.getJSONArray(authStr[0]).put(authStr[1]);
                        }
                    }
                } else {
                    jsonObj.put(targetList[i], new JSONArray());
                }
            }

            group.setTarget(jsonObj.toString());
        }
        groupService.save(group);

        HttpSession loginSession = RequestUtils.getSession(request);
        LoginUser loginUser = (LoginUser) loginSession.getAttribute("jennifer5user");
        Group loginGroup = loginUser.getGroup();
        if ((loginGroup != null) && (id.equals(loginGroup.getId()))) {
            loginUser.setGroup(group);
            // Setting the attribute again after changing loginUser stores the updated user back
            // into the session.
            loginSession.setAttribute("jennifer5user", loginUser);
        }
    }

    @RequestMapping("/exist")
    public @ResponseBody
    boolean exist(String id) {
        return groupService.find(id) != null;
    }

    @RequestMapping("/remove")
    public @ResponseBody
    boolean remove(String key) {
        List<User> users = userService.list();
        boolean isExist = false;

        for (User user : users) {
            if (key.equals(user.getGroupId())) {
                isExist = true;
            }
        }

        if (!isExist) {
            groupService.remove(key);
            return true;
        } else {
            return false;
        }
    }
}
