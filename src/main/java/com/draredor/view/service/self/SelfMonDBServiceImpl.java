/*
 * Registers a Spring service bean for the empty interface, adding no behavior.
 */
package com.draredor.view.service.self;

import org.springframework.stereotype.Service;

@Service
public class SelfMonDBServiceImpl implements SelfMonDBService {
}
