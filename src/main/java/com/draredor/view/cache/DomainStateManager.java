package com.draredor.view.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class DomainStateManager {

	private final static Map<Short, Boolean> isBatchjobDomains;
	private static DomainStateManager instance = null;

	private DomainStateManager() {

	}

	public static DomainStateManager get() {
		synchronized (DomainStateManager.class) {
			if (instance == null) {
				instance = new DomainStateManager();
			}

			return instance;
		}
	}

	/**
	 * 도메인이 배치잡을 수행하는지 여부를 조회한다.
	 * 
	 * @param domainId
	 * @return 배치잡 실행 유무
	 */
	public boolean isBatchjobDomain(short domainId) {
		// A domain with no stored state counts as not running batch jobs.
		if (isBatchjobDomains.containsKey(domainId)) {
			return isBatchjobDomains.get(domainId);
		} else {
			return false;
		}
	}

	/**
	 * 배치잡 실행여부를 맵 형태로 저장한다.
	 * 
	 * 사용하는 곳은 DomainStateWorker
	 */

	public void putIsBatchjobDomain(short domainId, boolean state) {
		// DomainStateWorker writes this about once a second for each connected domain. A later
		// value overwrites the earlier one.
		isBatchjobDomains.put(domainId, state);
	}

	static {
		isBatchjobDomains = new ConcurrentHashMap<Short, Boolean>();
	}
}
