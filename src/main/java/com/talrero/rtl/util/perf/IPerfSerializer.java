/*
 * Saves IPerfData to a named file, loads it back, or opens it as an input stream, each able to
 * throw IOException or PortalException.
 */
package com.talrero.rtl.util.perf;

import com.talrero.portal.PortalException;

import java.io.IOException;
import java.io.InputStream;

public interface IPerfSerializer {
	public InputStream getInputStream(IPerfData data) throws IOException, PortalException;
	public void save(IPerfData data, String fileName) throws IOException, PortalException;
	public IPerfData load(String fileName) throws IOException, PortalException;
}
