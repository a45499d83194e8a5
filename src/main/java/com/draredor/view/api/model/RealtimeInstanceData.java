package com.draredor.view.api.model;

/**
 * OpenAPI entry held by RealtimeInstanceDataSet. Nothing in this source fills or reads its members.
 */
public class RealtimeInstanceData {
}
