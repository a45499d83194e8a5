package com.draredor.view.dao;

import com.draredor.view.plan.PlanInfo;

import java.util.List;

public interface ExecutePlanDao {
    public List<PlanInfo> list();

    /**
     * get, exist and remove all take the plan guid as the key.
     */
    public PlanInfo get(String guid);

    public boolean exist(String planGuid);


    public void remove(String planGuid);

    public void save(PlanInfo info);

}
