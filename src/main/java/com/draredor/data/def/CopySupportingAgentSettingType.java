package com.draredor.data.def;

/**
 * The kinds of agent setting that can be copied from one agent to others: its configuration, and
 * its advanced options.
 */
public enum CopySupportingAgentSettingType {
	CONFIG, ADVANCED_OPTION
}
