package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.system.init.IInitializable;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the initialization steps that work on bootstrap components listed in a config file: one
 * component location per line; empty lines and lines starting with "#" or "//" are skipped.
 */
public abstract class BootstrapComponentData implements IInitializable
{
	/**
	 * The component locations listed in the file, in file order.
	 */
	protected Iterator<String> listComponents(String configFile) throws IOException
	{
		// Every line is trimmed in place, so callers get locations without leading or trailing
		// whitespace, still in file order.
		List<String> lines = FileUtil.loadStringListFromStream(configFile);
		for (int i = 0; i < lines.size(); i++)
			lines.set(i, lines.get(i).trim());
		return lines.iterator();
	}
}
