package com.draredor.data;

import java.io.Serializable;
import java.util.Map;

/**
 * GC time in ms by memory area name.
 */
public class GcTimeByMemoryArea implements Serializable {
	public Map<String, Long> memoryAreaNameGcTimePair;
}
