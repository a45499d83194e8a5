/*
 * Registers a Spring controller for /data/cmd that declares no handler methods.
 */
package com.draredor.view.web.mng;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/data/cmd")
public class DataCmdCheckController {
}
