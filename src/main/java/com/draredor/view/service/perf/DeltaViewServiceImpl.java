/*
 * Registers a Spring service that holds an injected ServletContext and declares no methods.
 */
package com.draredor.view.service.perf;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeltaViewServiceImpl implements DeltaViewService {

    @Autowired
    private ServletContext servletContext;

}
