/*
 * Accepts Jetty websocket connections and picks a handler from the last path segment of the
 * request URI, passing the session's user along. Any segment it does not recognize falls back to a
 * realtime handler.
 */
package com.draredor.view.websocket;

import com.draredor.view.LogUtil;
import com.draredor.view.domain.LoginUser;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

public class WebSocketDispather extends WebSocketServlet {
    private static final long serialVersionUID = 50425262760566945L;
    
    public WebSocket doWebSocketConnect(HttpServletRequest req, String protocol) {
        // getSession() creates a session if none exists, so the user may be null and is passed on
        // unchecked.
        LoginUser user = (LoginUser) req.getSession().getAttribute("jennifer5user");
        
        try {            
            // For a URI ending in "/ws/topology", the segment is "topology".
            int index = req.getRequestURI().toString().lastIndexOf("/");
            String type = req.getRequestURI().toString().substring(index + 1);
    
            if ("bigdata".equals(type)) {
                return new BigdataHandler(this.getServletContext(), user);
            }
            else if ("realtime".equals(type)) {
                return new RealtimeHandler(this.getServletContext(), user);
            }
            else if ("push".equals(type)) {
                return new PushHandler(this.getServletContext(), user);
            }
            else if ("topology".equals(type)) {
                return new TopologyHandler(this.getServletContext(), user);
            }
            else if ("custom".equals(type)) {
                return new CustomWebsocketHandler(this.getServletContext(), user);
            }
        }
        catch (StringIndexOutOfBoundsException e) {
            LogUtil.warn(e);
        }
        
        // The fallback for unrecognized segments, including the empty segment after a trailing
        // slash.
        return new RealtimeHandler(this.getServletContext(), user);
    }
}
