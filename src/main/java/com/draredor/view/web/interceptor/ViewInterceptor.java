/*
 * Wraps page requests with login enforcement, audit logging and shared page data. preHandle traces
 * the URL and parameters when enabled, logs user operations for real logins, and redirects other
 * users to /login unless the URI starts with an excepted prefix. postHandle fills the model with
 * the data servers and agents the user's group may see, plus permission codes, theme, logo and
 * layout classes; "/mng/" URIs skip the domain part. The domain data is built in a fixed order:
 * filter the connected servers by the group's target, sort them, then look up instance orders and
 * agent work lists per sid.
 */
package com.draredor.view.web.interceptor;

import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.constant.URIMappingAgentFeatureCode;
import com.draredor.view.core.Perspective;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.enums.UserOperationLog;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.LogoService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.util.JSONUtil;
import com.draredor.view.util.MetricsDataConvertor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jennifer.exception.JenniferTimeoutException;
import jennifer.lang.TABLE;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Service
public class ViewInterceptor extends HandlerInterceptorAdapter {

    /**
     * Prefixes that need no login; matched with startsWith, so "/error" also covers
     * "/error/permissionDenied" and "/plugin" covers any URI beginning with that text.
     */
    private static final String[] LOGIN_EXCEPT_PAGES = {"/login","/logout","/api","/googleapi","/error","/job","/plugin","/report/view"};
    
    @Autowired
    private DomainService domainService;
    
    @Autowired
    private AgentService agentService;
    
    @Autowired
    private GroupService groupService;
    
    @Autowired
    private LogoService logoService;
    
    /**
     * Returns false only after redirecting a request without a real login whose URI is outside the
     * excepted prefixes.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
            Object handler) {

        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        
        // The parameter string is built only when trace logging is on, since it walks every
        // parameter.
        if (LogUtil.getLoggerFactory().isTraceEnabled()) {
            StringBuilder sb = new StringBuilder();
            
            sb.append("URL = {")
                .append(request.getRequestURL().toString())
                .append("}");
            
            String paramStr = this.getParameterString(request);
            
            if(paramStr != null) {
                sb.append(", Param = {");
                sb.append(this.getParameterString(request));
                sb.append("}");
            }
            
            LogUtil.trace(sb.toString());
        }
        
        if (loginUser!=null && loginUser.isRealLogIn()) {
            String url = request.getRequestURL().toString();
            // Keyed by the full request URL including scheme and host; only URLs for which
            // UserOperationLog returns a message are recorded, as "id(ip), message => params",
            // with params "null" when there are none.
            String log = UserOperationLog.getLog(url);
            if (log!=null) {
                String id = loginUser.getId();
                String ip = loginUser.getClientIp();
                String paramStr = this.getParameterString(request);
                LogUtil.info(id+"("+ip+"), "+log+" => "+paramStr);
            }
        } else {
            // Covers both a missing session user and one that is not a real login.
            if (isLoginCheckUrl(request)) {
                try {
                    response.sendRedirect("/login");
                } catch (IOException e) {
                    LogUtil.warn(e);
                }
                
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public void postHandle(HttpServletRequest request,
            HttpServletResponse response, Object handler, ModelAndView modelAndView) throws DataServerException {

        if(modelAndView != null) {
            LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
            
            if(!isManagementCheckUrl(request)) {
                DataServer[] domainList = domainService.connectedList();
                
                if(isRealLoginUser(loginUser)) {
                    // The group is reloaded by id from groupService, so permissions and targets
                    // come from the stored group, not only the copy kept in the session.
                    Group recentGroup = groupService.find(loginUser.getGroup().getId());
                    Map<String, Object> domainInfo = getAccessibleDataServerJSON(domainList, recentGroup,  URIMappingAgentFeatureCode.get(request.getRequestURI()));
    
                    modelAndView.addObject("domain", domainInfo.get("domainList"));
                    modelAndView.addObject("domainJson", domainInfo.get("domainJson"));
                    modelAndView.addObject("domainListJson", domainInfo.get("domainListJson"));
                    modelAndView.addObject("domainGroupListJson", domainInfo.get("domainGroupListJson"));
                    modelAndView.addObject("isDomainGroupUsage", domainInfo.get("isDomainGroupUsage"));
                    modelAndView.addObject("permission", getPermissionCode(recentGroup.getFunctionalAuthority()));
                    modelAndView.addObject("permissionMenu", getPermissionMenuCode(recentGroup));
                } else {
                    // Placeholders under the same keys let views render for users without a real
                    // login or group.
                    modelAndView.addObject("domain", Collections.EMPTY_LIST);
                    modelAndView.addObject("domainJson", "{\"domainList\": {}}");
                    modelAndView.addObject("domainListJson", "{\"domainList\": {}}");
                    modelAndView.addObject("domainGroupListJson", "{\"domainGroupList\": {}}");
                    modelAndView.addObject("isDomainGroupUsage", "false");
                    modelAndView.addObject("permission", null);
                    modelAndView.addObject("permissionMenu", null);
                }
                
                // Counts every connected data server, not just those the group can access.
                modelAndView.addObject("domainCount", domainList.length);
            }
            
            modelAndView.addObject("platform", Perspective.currentPlatform);
            // Falls back to theme "classic" and an empty userId when there is no session user.
            modelAndView.addObject("themeName", (loginUser != null)?loginUser.getThemeName():"classic");
            modelAndView.addObject("userId", (loginUser != null)?loginUser.getId():"");
            modelAndView.addObject("logoUrl", logoService.getLogoPath());
            modelAndView.addObject("enableOEM", ConfigValue.enable_oem);
            setLayoutClass(modelAndView, request.getRequestURI());
        }
    }

    /**
     * Returns "domainList", the connected data servers named in the group's target sorted by
     * order, and "agentList", a map from sid to the agent ids listed for it. Example: target
     * {"2":[5,6],"9":[1]} with only sid 2 connected yields domainList [server 2] and agentList {2:
     * JSONUtil.toList([5,6])}; sid 9 is dropped because it is not connected.
     */
    private Map<String, Object> getAccessibleDataServer(DataServer[] domainList, Group group) {
        Map<String, Object> result = new HashMap<String, Object>();
        List<DataServer> accessibleDataServer = new ArrayList<DataServer>();
        Map<Short, List<Integer>> accessibleAgents = new HashMap<Short, List<Integer>>();
        
        Map<Short, DataServer> domainMap = new HashMap<Short, DataServer>();
        
        if (domainList!=null) {
            for (int i=0;i<domainList.length;i++) {
                domainMap.put(domainList[i].getSid(), domainList[i]);
            }
        }
        
        try {
            // The target's keys are sids written as decimal strings; a JSONException stops the
            // scan but keeps the servers collected so far.
            JSONObject jsonObj = new JSONObject(group.getTarget());
            Iterator<String> keys = jsonObj.keys();
            
            while(keys.hasNext()){
                String key = keys.next();
                DataServer dataServer = domainMap.get(Short.parseShort(key)); 
                
                // Skips sids already added and sids with no connected server.
                if (!accessibleDataServer.contains(dataServer)) {
                    short sid = Short.parseShort(key);
                    if (domainMap.get(sid)!=null) {
                        accessibleDataServer.add(domainMap.get(Short.parseShort(key)));
                        accessibleAgents.put(sid, JSONUtil.toList(jsonObj.getJSONArray(key)));
                    }
                }
            }
            
        } catch (JSONException e1) {
            LogUtil.warn(e1);
        }
        
        // Ascending by getOrder(), e.g. orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(accessibleDataServer, new Comparator<DataServer>() {

            @Override
            public int compare(DataServer o1, DataServer o2) {
                return o1.getOrder() - o2.getOrder();
            }
            
        });
        
        result.put("domainList", accessibleDataServer);
        result.put("agentList", accessibleAgents);
        
        return result;
    }

    /**
     * Extends getAccessibleDataServer's result with "domainJson", "domainListJson",
     * "isDomainGroupUsage" and "domainGroupListJson". If any caught exception occurs it is only
     * logged, and the keys not yet added stay absent, so postHandle's Map.get yields null for
     * them.
     */
    private Map<String, Object> getAccessibleDataServerJSON(DataServer[] domainList, Group group, short featureCode) {
        Map<String, Object> result = getAccessibleDataServer(domainList, group);
        
        try {
            Map<Short, Map<Integer, Short>> orderInfo = new HashMap<Short, Map<Integer, Short>>();
            // sids follow the sorted domain order, and every later lookup uses this same order.
            DataServer[] accessibleDomainList = ((List<DataServer>)result.get("domainList")).toArray(new DataServer[0]);
            short[] sids = new short[accessibleDomainList.length];
            
            if (accessibleDomainList!=null) {
                for (int i=0, max=accessibleDomainList.length;i<max;i++) {
                    sids[i] = accessibleDomainList[i].getSid();
                    orderInfo.put(sids[i], domainService.getInstanceOrders(sids[i]));
                }
            }
            
            // The loop below pairs agentWorkingTable[i] with sids[i], so the work list is expected
            // in sids order with one entry per sid.
            TABLE[] agentWorkingTable = agentService.getWorkList(sids);
            
            Map<Short, TABLE> agentWorkingMap = new HashMap<Short, TABLE>();
            
            for (int i=0;i<sids.length;i++) {
                agentWorkingMap.put(sids[i], agentWorkingTable[i]);
            }
            
            result.put("domainJson", MetricsDataConvertor.getDomainIncludeAgent("domainList", accessibleDomainList, agentWorkingMap, (Map)result.get("agentList"), featureCode, orderInfo));
            result.put("domainListJson", MetricsDataConvertor.getDomainInstnaceList("domainList", accessibleDomainList, agentWorkingMap, (Map)result.get("agentList"), featureCode, orderInfo));
            result.put("isDomainGroupUsage", domainService.isDomainGroupUsage());
            
            // The domain group list comes from one of two domainService lookups depending on
            // whether domain grouping is enabled; both receive the accessible sids.
            if(domainService.isDomainGroupUsage()) {
                result.put("domainGroupListJson", MetricsDataConvertor.getDomainGroupList("domainGroupList", domainService.getDomainGroupsWithUncategory(sids)));
            } else {
                result.put("domainGroupListJson", MetricsDataConvertor.getDomainGroupList("domainGroupList", domainService.getUnknownDomainGroups(sids)));
            }

        } catch (JSONException e) {
            LogUtil.warn(e);
        } catch (JenniferTimeoutException jte) {
            LogUtil.warn(jte);
        } catch (DataServerException dse) {
            LogUtil.warn(dse);
        } catch (InterruptedException e) {
            LogUtil.warn(e);
        } catch (ExecutionException e) {
            LogUtil.warn(e);
        }
        
        return result;
    }
    
    /**
     * Sets layout classes from the URI path segments: "/report/view" splits into "", "report",
     * "view", giving mainClass "report" and subClass "view"; "/dashboard" gives mainClass
     * "dashboard" only; deeper paths add neither key.
     */
    private void setLayoutClass(ModelAndView model, String uri) {
        if (uri.equals("/include/plugin")) {
            model.addObject("mainClass", "plugin");
            model.addObject("subClass", "");
        } else {
            String[] types = uri.split("/");
            
            if(types.length == 3) {
                // Keeps only the text before any "?".
                String[] subTypes = types[2].split("\\?");
                model.addObject("mainClass", types[1]);
                model.addObject("subClass", subTypes[0]);
            } else if(types.length == 2){
                model.addObject("mainClass", types[1]);
            }
        }
    }
    
    /**
     * Stricter than the isRealLogIn check in preHandle: the user must also have a group with a
     * non-empty id before group data is loaded.
     */
    private boolean isRealLoginUser(LoginUser loginUser) {
        if(loginUser == null) {
            return false;
        }
        
        if(!loginUser.isRealLogIn()) {
            return false;
        }
        
        if(loginUser.getGroup() == null) {
            return false;
        }
        
        if(loginUser.getGroup().getId().equals("")) {
            return false;
        }
        
        return true;
    }
    
    private boolean isManagementCheckUrl(HttpServletRequest request) {
        String url = request.getRequestURI();
        
        if (url.startsWith("/mng/")) {
            return true;
        }

        return false;
    }
    
    private boolean isLoginCheckUrl(HttpServletRequest request) {
        String url = request.getRequestURI();
        
        for (int i=0;i<LOGIN_EXCEPT_PAGES.length;i++) {
            String page = LOGIN_EXCEPT_PAGES[i];   
            
            if (url.startsWith(page)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Joins with commas the keys whose value is true, in the map's iteration order; e.g. {1:true,
     * 2:false, 5:true} gives "1,5", and a null map gives "".
     */
    private String getPermissionCode(Map<Short, Object> functionalAuthority) {
        String result = "";
        
        if(functionalAuthority != null) {
            Iterator<Short> keys = functionalAuthority.keySet().iterator();
            int i = 0;
            
            while(keys.hasNext()){
                Short key = keys.next();
                
                if((Boolean)functionalAuthority.get(key)) {
                    if(result.length() > 0) {
                        result += ",";
                    }
                    
                    result += key;
                }
                
                i++;
            }
        }
        
        return result;
    }
    
    /**
     * "management" is true when the group has at least one management entry.
     */
    private Map<String, Boolean> getPermissionMenuCode(Group group) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        
        result.put("report", group.getReport());
        result.put("userdefine", group.getUserDefine());
        result.put("management", group.getManagement().length!=0);
        
        return result;
    }
    
    /**
     * Formats parameters as "name:value" pairs separated by ", ", e.g. a=1&b=2 gives "a:1, b:2";
     * only the first value of a repeated name appears, and null is returned when there are no
     * parameters.
     */
    private String getParameterString(HttpServletRequest request) {
        List<String> requestParameterNames = Collections.list(request.getParameterNames());
        
        if(requestParameterNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            
            for(int i=0; i<requestParameterNames.size(); i++) {
                String parameterName = requestParameterNames.get(i);
                
                sb.append(parameterName)
                    .append(":")
                    .append(request.getParameter(parameterName));
                    
                if(i<requestParameterNames.size()-1) {
                    sb.append(", ");
                }
            }
            
            return sb.toString();
        }
            
        return null;
    }
}
