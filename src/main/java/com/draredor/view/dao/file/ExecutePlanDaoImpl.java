/*
 * Stores execution plans as PlanInfo records in the dbplan store, each keyed by the plan name and
 * serialized through PlanInfo.toMap and fromMap. Saving under an existing name replaces that plan.
 * Reads decode the stored TMAP back into a new PlanInfo.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.dao.ExecutePlanDao;
import com.draredor.view.plan.PlanInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.lang.TMAP;
import jennifer.lang.TypeUtil;

import org.springframework.stereotype.Repository;

@Repository
public class ExecutePlanDaoImpl implements ExecutePlanDao {

    @Override
    public List<PlanInfo> list() {
        List<PlanInfo> list = new ArrayList<>();
        Map<String,byte[]> values = DomainScopePropertyDB.getInstance((short) 0, "dbplan").getAll();
        Iterator<String> itr = values.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            PlanInfo planData = new PlanInfo();
            planData.fromMap((TMAP) TypeUtil.next(values.get(key), 0));
            list.add(planData);
        }
        
        return list;
    }

    @Override
    public PlanInfo get(String name) {
        PlanInfo planData = new PlanInfo();
        byte[] planDataBytes = DomainScopePropertyDB.getInstance((short) 0, "dbplan").get(name);
        if (planDataBytes == null) {
            return null;
        }
        // An unknown name yields null. Otherwise the method returns whatever fromMap returns for
        // the decoded TMAP.
        return planData.fromMap((TMAP) TypeUtil.next(planDataBytes, 0));
    }

    @Override
    public boolean exist(String name) {
        // Existence is tested with a full get, so a stored plan is decoded just to check that it
        // is present.
        if (get(name) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void remove(String name) {
        // Removal goes through exist, so the record is decoded first, and nothing happens for an
        // unknown name.
        if (exist(name)) {
            DomainScopePropertyDB.getInstance((short) 0, "dbplan").remove(name);
        }
    }

    @Override
    public void save(PlanInfo data) {
        DomainScopePropertyDB.getInstance((short) 0, "dbplan").put(data.getName(), data.toMap().toBytes());
    }

}
