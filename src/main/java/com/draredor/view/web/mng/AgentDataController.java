/*
 * Exposes agent control actions under /agent and forwards each one to AgentControlService for the
 * data server named by sid. The thread-dump and service-dump handlers parse the agent string with
 * SystemOidFactory, pass its getOid() value to the service, and always render the "agent/control"
 * view. Most of them turn a DataServerException into a RuntimeException; the list and get handlers
 * only log it. The gc handler instead answers with a boolean body, and it checks the session
 * user's permission before the service is called.
 */
package com.draredor.view.web.mng;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.PermissionDef;
import com.draredor.view.service.agent.AgentControlService;

import javax.servlet.http.HttpServletRequest;

import jennifer.core.OID;
import jennifer.core.SystemOidFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value="/agent")
public class AgentDataController {
	@Autowired
	private AgentControlService	agentControl;
	
	@Deprecated
	@RequestMapping(value="/control")
	public ModelAndView control(){
		return new ModelAndView("agent/control");
	}
	
	@RequestMapping(value="/threadDumpJmx")
	public ModelAndView threadDumpJmx(@RequestParam short sid, @RequestParam 
			String agent, @RequestParam int time){
		try{
			// The agent string is parsed by SystemOidFactory.create, and only its getOid() value
			// reaches the service; the time argument is passed through unchanged.
			agentControl.threadDumpJmx(sid, SystemOidFactory.create(agent).getOid(), time);
		}catch(DataServerException e){
			LogUtil.error(e);
			// Rethrowing unchecked makes the request fail, so the control view is not rendered
			// after a failed dump.
			throw new RuntimeException(e);
			
		}
		
		return new ModelAndView("agent/control");
	}
	
	@RequestMapping(value="/serviceDump")
	public ModelAndView serviceDump(@RequestParam short sid, @RequestParam 
			String agent){
		try{
			agentControl.serviceDump(sid, SystemOidFactory.create(agent).getOid());
		}catch(DataServerException e){
			LogUtil.error(e);
			throw new RuntimeException(e);
			
		}
		
		return new ModelAndView("agent/control");
	}
	@RequestMapping(value="/serviceDumpList")
	public ModelAndView serviceDumpList(@RequestParam short sid, @RequestParam 
			String agent){
		try{
			agentControl.serviceDumpList(sid, SystemOidFactory.create(agent).getOid());
		}catch(DataServerException e){
			// Unlike the dump, delete and thread-dump handlers, a failure here is only logged, and
			// the control view is still returned.
			LogUtil.error(e);
			
		}
		
		return new ModelAndView("agent/control");
	}
	
	@RequestMapping(value="/serviceDumpGet")
	public ModelAndView serviceDumpGet(@RequestParam short sid, @RequestParam 
			String agent, @RequestParam String fileName){
		try{
			byte[] bytes = agentControl.serviceDumpGet(sid, SystemOidFactory.create(agent).getOid(), fileName);
			if(bytes!=null){
				// The bytes are decoded with the platform default charset and written to standard
				// output; the response itself is only the control view.
				System.out.println(new String(bytes));
			}
		}catch(DataServerException e){
			LogUtil.error(e);
			
		}
		
		return new ModelAndView("agent/control");
	}
	
	@RequestMapping(value="/serviceDumpDelete")
	public ModelAndView serviceDumpDelete(@RequestParam short sid, @RequestParam 
			String agent, @RequestParam String fileName){
		try{
			agentControl.serviceDumpDelete(sid, SystemOidFactory.create(agent).getOid(), fileName);
		}catch(DataServerException e){
			LogUtil.error(e);
			throw new RuntimeException(e);
		}
		
		return new ModelAndView("agent/control");
	}
	
	@RequestMapping(value="/gc")
	@ResponseBody
	public boolean gc(@RequestParam short sid, @RequestParam int agent, HttpServletRequest request) throws DataServerException {
		// A LoginUser must already be in the session under this key, because checkPermission is
		// called on it with no null check.
		LoginUser loginUser = (LoginUser) request.getSession().getAttribute("jennifer5user");
    	boolean havePermis = loginUser.checkPermission(PermissionDef.GC);
		
    	if (havePermis) {
    		// Here the agent arrives as an int and is wrapped in OID directly rather than parsed
    		// through SystemOidFactory; the boolean body tells the caller whether the GC
    		// permission allowed the call.
    		agentControl.gc(sid, new OID(agent).getOid());
    	} else {
    		return false;
    	}
		return true;
	}
	
}
