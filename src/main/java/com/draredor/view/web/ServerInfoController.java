/*
 * Controller under /serverInfo for server-level settings. It reports the view server version,
 * locates a class resource on the classpath, and manages SMTP server entries and the event email
 * settings through ServerInfoService. SMTP reachability is tested directly through SMTPAdapter
 * rather than the service.
 */
package com.draredor.view.web;

import com.draredor.view.service.ServerInfoService;
import com.draredor.view.smtp.SMTPAdapter;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

@Controller
@RequestMapping(value = "/serverInfo")
public class ServerInfoController extends BaseController {
    @Autowired private ServerInfoService serverService;

    @RequestMapping(value = "/version", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, String> getServerVersion() {
        // The JSON object has a single key, view, holding the value returned by
        // ServerInfoService.getViewServer.
        Map<String, String> result = new HashMap<String, String>();
        result.put("view", serverService.getViewServer());
        return result;
    }

    @RequestMapping(value = "/jarcheck", method = RequestMethod.GET)
    @ResponseBody
    public String jarcheck(HttpServletRequest request, HttpServletResponse response) {
        URL classUrl = null;
        String reqName = request.getParameter("name");
        StringBuffer sb = new StringBuffer();

        // With no name, or a blank one, the servlet base class is looked up by default.
        if (reqName == null || reqName.trim().length() == 0) {
            reqName = "javax.servlet.http.HttpServlet";
        }

        // A dotted class name becomes an absolute resource path, e.g. "java.lang.String" turns
        // into "/java/lang/String.class". The leading slash makes getResource search from the
        // classpath root instead of this controller's package.
        reqName = reqName.replace('.', '/').trim();
        reqName = "/" + reqName + ".class";

        classUrl = this.getClass().getResource(reqName);
        if (classUrl == null) {
            // The name is HTML-escaped before it is echoed because the response is HTML. When the
            // class is found, the escaped path is shown in bold followed by the file part of its
            // URL, which for a class inside a jar includes the jar location.
            sb.append(HtmlUtils.htmlEscape(reqName) + " not found");
        } else {
            sb.append("<b>" + HtmlUtils.htmlEscape(reqName) + "</b>: [" + classUrl.getFile() + "]\n");
        }
        sb.append("<br>");

        return sb.toString();
    }

    @RequestMapping(value = "/smtp/add", method = RequestMethod.POST)
    @ResponseBody
    public void addSmtpServerInfo(
            @RequestParam String alias,
            @RequestParam String host,
            @RequestParam int port,
            @RequestParam String id,
            @RequestParam String password,
            @RequestParam boolean ssl,
            @RequestParam(required = false, defaultValue = "false") boolean debug) {
        // debug defaults to false when omitted. The handler returns nothing, so a failure reaches
        // the client only as an exception.
        serverService.saveSmtpInfo(alias, host, port, id, password, ssl, debug);
    }

    @RequestMapping(value = "/smtp/update", method = RequestMethod.POST)
    @ResponseBody
    public void updateSmtpServerInfo(
            @RequestParam long key,
            @RequestParam String alias,
            @RequestParam String host,
            @RequestParam int port,
            @RequestParam String id,
            @RequestParam boolean ssl,
            @RequestParam(required = false, defaultValue = "") String password,
            @RequestParam(required = false, defaultValue = "false") boolean debug) {
        // key identifies the stored entry. password is optional here and arrives as an empty
        // string when not sent, and it is passed to the service unchanged.
        serverService.updateSmtpInfo(key, alias, host, port, id, password, ssl, debug);
    }

    @RequestMapping(value = "/smtp/remove", method = RequestMethod.POST)
    @ResponseBody
    public void removeSmtpServer(@RequestParam long key) {
        serverService.removeSmtpInfo(key);
    }

    @RequestMapping(value = "/smtp/check", method = RequestMethod.POST)
    @ResponseBody
    public boolean checkSmtpServer(@RequestParam String host, @RequestParam int port) {
        // Returns the SMTPAdapter verdict for host and port alone; no credentials are involved in
        // the check.
        return SMTPAdapter.check(host, port);
    }

    @RequestMapping(value = "/smtp/list", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public List<Map<String, Object>> eventNotifyNoticeList() {
        return serverService.getSmtpInfoList();
    }

    @RequestMapping(value = "/event/email/get", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getEventEmailInfo() {
        return serverService.getEventEmailInfo();
    }

    @RequestMapping(value = "/event/email/set", method = RequestMethod.POST)
    @ResponseBody
    public void setEventEmailInfo(
            @RequestParam long smtpKey,
            @RequestParam String sender,
            @RequestParam String receivers) {
        // smtpKey is a long key of the same kind that /smtp/update and /smtp/remove take.
        // receivers is passed as one string, and its format is left to the service.
        serverService.setEventEmailInfo(smtpKey, sender, receivers);
    }

}
