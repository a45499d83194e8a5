/*
 * Declares four consecutive short identifiers, 606 to 609, for service rate sections, under the
 * ClientDef annotation.
 */
package com.draredor.view.constant;

import jennifer.annotaion.ClientDef;

@ClientDef
public class ViewserverDefinedMxDef {
    public static final short service_rate_section_0 = 606;
    public static final short service_rate_section_1 = 607;
    public static final short service_rate_section_2 = 608;
    public static final short service_rate_section_3 = 609;
}
