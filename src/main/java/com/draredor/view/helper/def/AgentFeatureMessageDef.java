/*
 * Defines four fixed agent-feature status strings and a name map that FieldNameMap builds from
 * this class when the class is first initialized.
 */
package com.draredor.view.helper.def;

import jennifer.annotaion.ClientDef;
import jennifer.util.FieldNameMap;

@ClientDef
public class AgentFeatureMessageDef {

    public static final String SUPPORTED = "Supported";
    public static final String STOPPED = "Stopped";
    public static final String NO_LICENSE = "No License";
    public static final String NOT_SUPPORTED_AGENT = "Not supported Agent";

    public static FieldNameMap names = FieldNameMap.toMap(AgentFeatureMessageDef.class);
}
