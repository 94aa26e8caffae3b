package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.system.IClusterSystemEvent;
import com.talrero.rtl.event.Event;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Iterator;

/**
 * A super event for any event caused by system-level but cluster-visible actions. For more information, see the
 * interface contained within: {@link IClusterSystemEvent}.
 * 
 *
 */
public class ClusterSystemEvent extends Event implements IClusterSystemEvent {

	/** Version compatibility */
	private static final long serialVersionUID = 1L;

	/** {@link DifferenceMap} containing the different properties */
	private DifferenceMap properties = new DifferenceMap();

	/**
	 * Instantiates a ClusterSystemEvent.
	 * 
	 * @param updatedProperties See {@link IClusterSystemEvent#getUpdatedProperties()}.
	 */
	public ClusterSystemEvent(DifferenceMap updatedProperties) {

		// Each entry is copied into this event's own map, so later changes to the caller's map
		// structure do not alter it. A null map throws NullPointerException.
		for (Iterator<DifferenceEntry> it = updatedProperties.iterator(); it.hasNext();) {
			DifferenceEntry de = it.next();
			properties.put(de.getName(), de.getOldValue(), de.getNewValue());
		}
		// The reference is carried over after the entries; without it the copy would lose the
		// caller's reference value.
		properties.setReference(updatedProperties.getReference());
	}

	/**
	 * Returns a {@link DifferenceMap} containing the different properties
	 * 
	 * @return the DifferenceMap.
	 */
	@Override
	public DifferenceMap getUpdatedProperties() {
		// Returns the internal map itself, so callers can change this event's state through it.
		return properties;
	}
}
