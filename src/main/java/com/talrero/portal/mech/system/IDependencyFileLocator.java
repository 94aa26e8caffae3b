package com.talrero.portal.mech.system;

import java.io.IOException;
import java.io.InputStream;

/**
 * Allows dependency file lookup code to be portable to multiple packaging 
 * methods (disk, zip, har).
 * 
 *
 */
public interface IDependencyFileLocator {
	
	/**
	 * Return the path to the dependency file.
	 * @param name of the dependency file to resolve.
	 * @return the path of the file local to the importing system.
	 * @throws IOException
	 */
	String resolveDependencyFile(String name) throws IOException;
	
	/**
	 * @param name the dependency file to resolve.
	 * @return a stream to the dependency file.
	 * @throws IOException
	 */
	InputStream resolveDependencyStream(String name) throws IOException;
	
	/**
	 * Do any cleanup of the locator to release resources.
	 * @throws IOException
	 */
	void cleanup() throws IOException;
}
