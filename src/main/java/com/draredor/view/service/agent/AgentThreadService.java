/*
 * Declares two thread queries for one agent on the server picked by sid: a list table, and one
 * thread's detail map by id.
 */
package com.draredor.view.service.agent;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.TABLE;
import jennifer.lang.TMAP;

public abstract interface AgentThreadService
{
  abstract public TMAP getThreadDetail(short sid, int agent, long id) throws DataServerException;

  abstract public TABLE getThreadList(short sid, int agent) throws DataServerException;
}
