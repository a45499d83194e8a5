/*
 * Empty service interface; it declares no operations for implementers.
 */
package com.draredor.view.service.self;

public interface SelfMonDBService {
}
