/*
 * Declares a service contract that has no methods.
 */
package com.draredor.view.service.perf;

public interface DeltaViewService {

}
