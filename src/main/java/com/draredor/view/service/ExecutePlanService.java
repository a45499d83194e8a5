/*
 * Contract for listing, fetching, saving and removing execution plans identified by name.
 */
package com.draredor.view.service;

import com.draredor.view.plan.PlanInfo;

import java.util.List;

public interface ExecutePlanService {
	public List<PlanInfo> list();
	public PlanInfo get(String name);
	public void save(PlanInfo plan);
	public void remove(String name);
}
