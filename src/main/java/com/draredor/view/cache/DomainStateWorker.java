package com.draredor.view.cache;

import com.draredor.view.LogUtil;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.DomainServiceImpl;

import java.util.Map;

import org.springframework.web.context.WebApplicationContext;

/**
 * 연결된 모든 도메인을 조사해서 배치잡 수행 여부를 업데이트한다
 */
public class DomainStateWorker implements Runnable {

	private DomainService domainService;
	private DomainStateManager domainStateManager = DomainStateManager.get();
	
	public DomainStateWorker(WebApplicationContext context) {
		this.domainService = context.getBean(DomainServiceImpl.class);
	}
	
	@Override
	public void run() {
		// Polls for the life of the thread. An interrupt during the sleep is logged, and
		// polling ends.
		while(true) {
			
			// Nothing is removed for domains that disconnect, so they keep their last stored
			// state.
			DataServer[] domainList = domainService.connectedList(); 
			
			for (int i = 0; i < domainList.length; i++) {
				short sid = domainList[i].getSid();
				
				Map<String, Object> result = domainService.getInstanceManagePolicy(sid);
				// The policy map's "batchJob" entry is cast to Boolean.
				domainStateManager.putIsBatchjobDomain(sid, 
				(Boolean) result.get("batchJob")
				);
			} 
			
			try {
				Thread.sleep(1000);
			}catch(InterruptedException e) {
				LogUtil.warn(e.getMessage());
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
