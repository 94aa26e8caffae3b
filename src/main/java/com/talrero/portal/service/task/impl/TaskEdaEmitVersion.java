/*
 * Packs an emit version number and emit flags into a single long mask: bits 0–2 hold the flags and
 * bits 3–6 hold the version. The static block indexes every constant by its version number so
 * fromLong can look one up. setVersion writes the version field, and getVersion, hasEmitVersion
 * and isEmitEnabled read the fields back.
 */
package com.talrero.portal.service.task.impl;

import java.util.HashMap;
import java.util.Map;

public enum TaskEdaEmitVersion {
    EDA_EMIT_NERV_V1(1L),
    EDA_EMIT_NERV_V2(2L),
    EDA_EMIT_DES(3L); /* DES extension support  */
    
    /**
     * With a 3-bit shift and the 0x78 field mask, version numbers 0 through 15 fit in the field.
     */
    private static final int EMIT_TYPE_BITS_SHIFT = 3;
    private static final long EDA_MASK_TASK_EMIT_TYPE_MASK =  0x78;
	private static final long EMIT_FLAGS_MASK = 0x7;
    private static final Map<Long, TaskEdaEmitVersion> map = new HashMap<Long, TaskEdaEmitVersion>();
    static
    {
        for (TaskEdaEmitVersion each : values())
            map.put(each.getVersion(), each);
    }
    private long version;
	private boolean supported;

    private TaskEdaEmitVersion(long version) {
    	this(version, true);
    }
    
    private TaskEdaEmitVersion(long version, boolean supported) {
        this.version = version;
        this.supported = supported;
    }

    public long getVersion() {
        return version;
    }
    
    public boolean isSupported() {
		return supported;
	}

    /**
     * Exact lookup through the map built in the static block; an unknown number such as 5 gives
     * null, unlike getVersion(long), which falls back.
     */
    public static TaskEdaEmitVersion fromLong(long value) {
        return map.get(value);
    }
    
    public static TaskEdaEmitVersion getLatestVersion() {
        return EDA_EMIT_NERV_V2;
    }

	/**
	 * Clears bits 3–6 and then ORs in the shifted version, leaving the flag bits and higher bits
	 * as they were; for mask 0x45 and EDA_EMIT_NERV_V2, 0x45 & ~0x78 = 0x05, then 0x05 | (2 << 3)
	 * = 0x15.
	 */
	public static long setVersion(long mask, TaskEdaEmitVersion version) {
        return (mask & ~EDA_MASK_TASK_EMIT_TYPE_MASK) | (version.getVersion() << EMIT_TYPE_BITS_SHIFT);
    }
    
    public static TaskEdaEmitVersion getVersion(long mask) {
    	long emitMaskValue = readEmitVersion(mask);
    	for (TaskEdaEmitVersion each : values()) {
    		if (each.getVersion() == emitMaskValue) {
    			return each;
    		}
    	}
    	
    	// A zero or unmatched field falls back to getLatestVersion(), which is EDA_EMIT_NERV_V2
    	// and not the higher-numbered EDA_EMIT_DES; hasEmitVersion tells a zero field apart.
    	return getLatestVersion();
    }

	public static boolean hasEmitVersion(long mask) {
		return readEmitVersion(mask) != 0;
	}

	/**
	 * True when any of the three low flag bits is set, whatever the version field holds.
	 */
	public static boolean isEmitEnabled(long mask) {
		return (mask & EMIT_FLAGS_MASK) != 0;
	}
	
	private static long readEmitVersion(long mask) {
		return (mask & EDA_MASK_TASK_EMIT_TYPE_MASK) >> EMIT_TYPE_BITS_SHIFT;
	}
}
