/*
 * Delegates plan storage to ExecutePlanDao, keyed by plan name. save replaces an existing plan by
 * removing it first. remove and get check for existence first, so get returns null for an unknown
 * name and remove does nothing.
 */
package com.draredor.view.service;

import com.draredor.view.dao.ExecutePlanDao;
import com.draredor.view.plan.PlanInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExecutePlanServiceImpl implements ExecutePlanService {
	@Autowired private ExecutePlanDao planDao;

	public List<PlanInfo> list() {
		return planDao.list();
	}

	public void save(PlanInfo data) {
		if(planDao.exist(data.getName())) {
			planDao.remove(data.getName());
		}
		planDao.save(data);
	}

	public void remove(String name) {
		if(planDao.exist(name)) {
			planDao.remove(name);
		}
	}

	public PlanInfo get(String name) {
		if(planDao.exist(name)) {
			return planDao.get(name);
		}
		return null;
	}
	
}
