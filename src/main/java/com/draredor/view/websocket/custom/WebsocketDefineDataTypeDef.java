package com.draredor.view.websocket.custom;

import jennifer.annotaion.ClientDef;

/**
 * 웹소켓 커스텀 송신 데이터 타입 모음.
 */
@ClientDef
public class WebsocketDefineDataTypeDef {
    /**
     * Each custom data type needs its own code. 101 marks the xview point list.
     */
    public static final int XVIEW_POINT_LIST = 101;
}
