/*
 * Guards and renders plugin pages. preHandle lets a request without a real login through only when
 * its URI maps to a plugin that has no page, and redirects the rest to /login. postHandle acts for
 * logged-in users with the JENNIFER_LABS permission, rendering the plugin's main Velocity template
 * with the handler's model plus i18n, user and theme. It then switches the view to the shared
 * "/include/plugin" page carrying that output, title, description, style and asset lists.
 * findPlugin serves both methods and checks built-in adapters before registered extensions.
 */
package com.draredor.view.web.interceptor;

import com.draredor.view.AdapterLoader;
import com.draredor.view.ExtensionLoader;
import com.draredor.view.LogUtil;
import com.draredor.view.adapter.JenniferPlugin;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.service.ExtensionService;
import com.draredor.view.util.I18nPluginManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.view.InternalResourceView;
import org.springframework.web.servlet.view.RedirectView;

@Service
public class PluginInterceptor extends HandlerInterceptorAdapter {

    @Autowired
    private ExtensionService extensionService;
    
    /**
     * A session user that exists but is not a real login is handled the same as no user.
     */
    public boolean preHandle(HttpServletRequest request,
            HttpServletResponse response, Object handler) {

        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        if (loginUser==null || !loginUser.isRealLogIn()) {
            try {
                String path = request.getRequestURI();
                JenniferPlugin plugin = findPlugin(path);
                // Unknown URIs (plugin null) and plugins that have a page both fall through to the
                // redirect.
                if (plugin!=null && !plugin.existPage()) {
                    return true;
                }

                response.sendRedirect("/login");
            } catch (IOException e) {
                LogUtil.warn(e);
            }

            // Also reached when sendRedirect throws, so the handler is skipped in that case too.
            return false;
        }

        return true;
    }
    
    /**
     * Runs only when the handler returned a ModelAndView; users without a real login are left
     * untouched.
     */
    public void postHandle(HttpServletRequest request,
            HttpServletResponse response, Object handler, ModelAndView modelAndView) throws DataServerException {

        LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
        if (loginUser!=null && loginUser.isRealLogIn() && modelAndView!=null) {
            if(!loginUser.checkPermission(PermissionDef.JENNIFER_LABS)) {
                RedirectView rv = new RedirectView("/error/permissionDenied");
                // Keeps the model entries from being appended to the redirect URL as query
                // parameters.
                rv.setExposeModelAttributes(false);
                modelAndView.setView(rv);
            } else {
                String path = request.getRequestURI();
                JenniferPlugin plugin = findPlugin(path);

                if (plugin!=null) {
                    // Copies every handler model entry into the Velocity context; the i18n, user
                    // and theme entries put afterwards override model keys of the same name.
                    Map map = modelAndView.getModelMap();
                    VelocityContext context = new VelocityContext();
                    Iterator<String> iter = map.keySet().iterator();

                    while(iter.hasNext()) {
                        String key = iter.next();
                        context.put(key, map.get(key));
                    }
                    
                    I18nPluginManager manager = new I18nPluginManager(loginUser, plugin);

                    context.put("i18n", manager);
                    context.put("user", loginUser);
                    context.put("theme", loginUser.getThemeName());

                    String title = plugin.getTitle();
                    String description = plugin.getDescription();
                    modelAndView.setView(new InternalResourceView("/include/plugin"));
                    // "contents" holds the already-rendered output of the plugin's main template,
                    // which the /include/plugin view embeds.
                    modelAndView.addObject("contents", createTemplate(context, plugin.getMainTpl()));
                    modelAndView.addObject("title", manager.get(title));
                    modelAndView.addObject("description", manager.get(description));
                    // True when the plugin declares any menu type.
                    modelAndView.addObject("isIframe", plugin.getMenuType()!=null);
                    String styleContents = plugin.getStyle(loginUser.getThemeName());

                    if (styleContents!=null) {
                        modelAndView.addObject("styleContents", styleContents);
                    }

                    modelAndView.addObject("cssFiles", plugin.getCssFiles());
                    modelAndView.addObject("jsFiles", plugin.getJsFiles());
                }
            }
        }
    }
    
    private String createTemplate(VelocityContext context, String tpl) {
        VelocityEngine ve;
        
        ve = new VelocityEngine();
        ve.setProperty("input.encoding", "UTF-8");
        ve.init();
        
        StringWriter writer = new StringWriter();
                
        // Renders the template text itself, not a file name, against the context; the third
        // argument only labels the template in Velocity log and error messages.
        Velocity.evaluate(context, writer, "JENNIFER5 Template Engine (Velocity)", tpl);
        
        return writer.toString();
    }
    
    /**
     * Plugins from AdapterLoader take precedence; ExtensionLoader is asked only when
     * extensionService records a PLUGIN extension for the same URL, so null means neither source
     * knows the URL.
     */
    private JenniferPlugin findPlugin(String url) {
        JenniferPlugin plugin;
        
        plugin = AdapterLoader.getPlugin(url);
        if (plugin==null) {
            if (extensionService.existExtensionInfo(ExtensionTypeDef.PLUGIN, url)) {
                plugin = ExtensionLoader.getPlugin(url);
            }
        }
 
        return plugin;
    }
    
}
