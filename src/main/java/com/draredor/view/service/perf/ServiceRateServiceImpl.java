/*
 * Fetches the per-second service rate summary by sending one parameterless command through
 * ViewDataIOCommandCaller.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.ServiceRateBySecondsByInstanceAndDomainSummary;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataIOCommandCaller;
import com.draredor.view.service.ViewDataResponseFuture;

import org.springframework.stereotype.Service;

@Service
public class ServiceRateServiceImpl implements ServiceRateService{

	@Override
	public ViewDataResponseFuture<ServiceRateBySecondsByInstanceAndDomainSummary> getServiceRateBySeconds(short sid) throws DataServerException {
		// Sends command 744 sub-code 1 with a null body and returns the future at once. The
		// summary type comes from the generic return type.
		return ViewDataIOCommandCaller.send(sid, (short)744, (byte)1, null);
	}
}
