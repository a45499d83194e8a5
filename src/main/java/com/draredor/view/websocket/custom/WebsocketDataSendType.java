package com.draredor.view.websocket.custom;

/**
 * 웹소켓 전송 데이터의 처리 방식 관련 타입 정의.
 */
public class WebsocketDataSendType {
    /**
     * Only these two send modes are defined, and both are compared as shorts.
     */
    public final static short SEQUENCE_BY_DATASERVER = 0;
    public final static short MERGE_BY_DATASERVER = 1;
}
