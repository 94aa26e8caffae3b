/*
 * Runs as an initializable component that triggers a page build at startup. It reads checkUri and
 * folder from the component properties, looks up the buildPages command through the command
 * manager, and builds only when checkUri is empty or its compiled class cannot be found.
 */
package com.talrero.portal.webapp.jsp.command;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.script.JspC;
import com.talrero.rtl.util.ObjectUtil;

/**
 * Builds the UI pages unless the compiled class for the configured
 * check URI is already available.
 */

public class BuildUI implements IInitializable {

	public BuildUI() {
	}

	@Override
	public void init(IComponentData data, String phase)
			throws InitializationException {
		try {
			String checkUri = (String) data.getProperties().get("checkUri");
			String folder = (String) data.getProperties().get("folder");
			boolean classRegistered = false;
			if (!StringTools.isEmpty(checkUri)) {
				try {
					// A successful class lookup is taken as proof the pages were already compiled,
					// so the build is skipped.
					ObjectUtil.getClass(JspC.uriToClassName(checkUri));
					classRegistered = true;
				} catch (ClassNotFoundException e) {
					classRegistered = false;
				}
			}
			if (!classRegistered) {
				ICommandManager commandManager = PortalSystem.getComponentProvider(ICommandManager.class);
				IContext context = ContextFactory.acquireContext(true);
				BuildPages buildPages = (BuildPages) commandManager.getCommand(context, BuildPages.COMMAND_NAME);
				// An empty or absent folder property falls back to "/ui".
				if (StringTools.isEmpty(folder)) {
					folder = "/ui";
				}
				buildPages.buildPages(context, folder);
			}
		} catch (Exception pe) {
			throw new InitializationException(pe, 1);
		}
	}

	@Override
	public void shutdown() {
	}
}
