package com.draredor.view.dao;

import com.draredor.view.plan.PlanInfo;

import java.util.List;

public interface ExecutePlanDao {
    public List<PlanInfo> list();

    /**
     * get, exist and remove all take the plan name as the key.
     */
    public PlanInfo get(String name);

    public boolean exist(String name);


    public void remove(String name);

    public void save(PlanInfo info);

}
