package com.talrero.portal.system;

import com.talrero.portal.PortalException;

import java.io.Serializable;

/**
 * A portal resource identifier made of '/'-separated segments, for example
 * /meta/default/wm_xt_fabricfolder/0000000012. Segment 0 names the service that resolves it.
 */
public interface IURI extends Serializable, Cloneable
{
	/**
	 * Parses the string form into this URI.
	 */
	public void initialize(String uri) throws PortalException;

	/**
	 * Name of the service that resolves this URI (the first segment).
	 */
	public String getServiceName();

	/**
	 * Returns the segment at the index, or null when the index is out of range.
	 */
	public String getSegment(int segment);

	/**
	 * Returns the segments from start to end (both included) joined by '/'.
	 */
	public String getSegments(int start, int end);

	/**
	 * Returns the segments from start to the last one joined by '/'.
	 */
	public String getSegments(int start);

	/**
	 * Number of segments.
	 */
	public int getSize();

	/**
	 * Redeclared public so a copy can be made through the interface type, because Object.clone is
	 * protected. IURI extends Cloneable, so implementations that call super.clone do not throw.
	 */
	public Object clone() throws CloneNotSupportedException;
}
