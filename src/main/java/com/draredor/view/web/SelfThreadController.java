/*
 * Controller under /self that renders thread list and thread detail views. It picks the data
 * source from the request: ThreadDiagnosisService with or without a sid, or AgentThreadService for
 * one agent. Any other path below /self redirects to the thread page.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.agent.AgentThreadService;
import com.draredor.view.service.self.ThreadDiagnosisService;
import com.draredor.view.util.RequestUtils;

import javax.servlet.http.HttpSession;

import jennifer.core.SystemOidFactory;
import jennifer.util.Cast;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/self")
public class SelfThreadController extends BaseController {
	@Autowired private ThreadDiagnosisService jstThreadService;
	@Autowired private AgentThreadService agentThreadService;

	@RequestMapping("/*")
	public ModelAndView all(){
		return redirectWithoutModel("/self/thread");
	}

	@RequestMapping("/thread")
	public String threadList(@RequestParam(defaultValue="0") short sid, @RequestParam(defaultValue="") String agent, @RequestParam(defaultValue="0") long id, ModelMap model){
		
		// The agent name is turned into an oid, and an oid of 0 is treated as "no agent", which
		// selects the ThreadDiagnosisService branches.
		int iAgentOid = SystemOidFactory.create(agent).getOid();
		try {
			// With sid>0 and no agent the sid-scoped diagnosis service is used, and with sid>0 and
			// an agent the agent service is used. With sid<=0 any agent is ignored and the
			// sid-less calls are used. In every case id 0 gives the list view and a nonzero id
			// gives the detail view of that thread.
			if (sid > 0) {
				if (iAgentOid == 0) {
					if (id == 0) {
						model.addAttribute("thread_list", jstThreadService.getThreadList(sid));
						model.addAttribute("sid", new Short(sid));
						return "self/thread/list";
					} else {
						model.addAttribute("thread_detail", jstThreadService.getThreadDetail(sid, id));
						model.addAttribute("sid", new Short(sid));
						return "self/thread/view";
					}
				} else {
					if (id == 0) {
						model.addAttribute("thread_list", agentThreadService.getThreadList(sid, iAgentOid));
						model.addAttribute("sid", new Short(sid));
						model.addAttribute("agent", agent);
						return "self/thread/list";
					} else {
						model.addAttribute("thread_detail", agentThreadService.getThreadDetail(sid, iAgentOid, id));
						model.addAttribute("sid", new Short(sid));
						model.addAttribute("agent", agent);
						return "self/thread/view";
					}
				}	
			} else {
				if (id == 0) {
					model.addAttribute("thread_list", jstThreadService.getThreadList());
					return "self/thread/list";
				} else {
					model.addAttribute("thread_detail", jstThreadService.getThreadDetail(id));
					return "self/thread/view";
				}
			}
		} catch (DataServerException e) {
			LogUtil.error(e);
			// On a data-server failure the error is logged and the matching view is still
			// returned, without the thread attribute.
			if(id == 0) {
				return "self/thread/list";
			} else {
				return "self/thread/view";
			}
		}
	}
	
	protected short getSid(short sid, WebRequest request){
		HttpSession session = RequestUtils.getSession(request);
		// A zero sid is read back from the session and a nonzero one is stored there as a Short,
		// so later calls that omit the sid reuse the last one given.
		if(sid == 0) {
			sid = new Cast(session.getAttribute("sid")).cshort();
		} else if(sid != 0){
			session.setAttribute("sid", new Short(sid));
		}
		return sid;
	}
	
}
