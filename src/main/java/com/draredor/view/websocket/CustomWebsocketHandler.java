/*
 * Dispatches JSON commands for predefined data types. A command is parsed, then checked for the
 * required keys, then routed by its defineDataType value to a task from DefinedDataTypeHandler
 * that runs on the chart-data executor and replies over this handler's connection.
 */
package com.draredor.view.websocket;

import com.draredor.view.LogUtil;
import com.draredor.view.concurrent.ConfiguredExecutors;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.util.StringUtils;
import com.draredor.view.websocket.custom.DefinedDataTypeHandler;
import com.draredor.view.websocket.custom.WebsocketDefineDataTypeDef;

import javax.servlet.ServletContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebsocketHandler extends AbstractWebsocketHandler {

	private DefinedDataTypeHandler definedDataTypeHandler;

	
	
	public CustomWebsocketHandler(ServletContext context, LoginUser user) {
		super(context, user);
		this.definedDataTypeHandler = DefinedDataTypeHandler.getObject(context);
	}
	@Override
	protected void onOpenProcess() {

	}

	@Override
	protected void onCloseProcess(String message) {

	}

	@Override
	protected void onMessageProcess(String message) {
		if (StringUtils.isEmpty(message) || "undefined".equals(message)) {
			return;
		}
		
		try {
			JSONObject command = new JSONObject(message);
			// The command must have requestKey, defineDataType and searchCondition; any other
			// command is logged and dropped.
			if (!validCheckCommand(command)) {
				return;
			}
			
			int defineDataType = command.getInt("defineDataType");
			// XVIEW_POINT_LIST is the only type handled here; any other value is ignored with no
			// reply.
			switch(defineDataType){
			case WebsocketDefineDataTypeDef.XVIEW_POINT_LIST : 
				ConfiguredExecutors.getChartDataExecutor.submit(this.definedDataTypeHandler.sendXviewPointList(command, connectionWithDataCheck));
			}
			
			
		} catch (JSONException e) {
			// Only JSON errors are caught here; errors thrown while building the task propagate.
			LogUtil.warn(e);
		}
	}


	private boolean validCheckCommand(JSONObject command) {
		if(command.has("requestKey") && command.has("defineDataType") && command.has("searchCondition")){
			return true;
		}else{
			LogUtil.error("command is invalid = "+command.toString());
			return false;
		}
	}

}
