/*
 * Keeps console output away when the process runs as a service: the factory reads the
 * wrapper.service system property once, and each event is then denied if it was set, or passed on
 * as neutral otherwise.
 */
package com.talrero.rtl.logging;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.util.PerformanceSensitive;

@Plugin(name = "RunAsServiceConsoleFilter", category = "Core", elementType = "filter", printObject = true)
@PerformanceSensitive("allocation")
public class RunAsServiceConsoleFilter extends AbstractFilter {
	private boolean runAsService;

	private RunAsServiceConsoleFilter(boolean runAsService, Result onMatch, Result onMismatch) {
		super(onMatch, onMismatch);
		this.runAsService = runAsService;
	}

	@Override
	public Result filter(LogEvent event) {
		// Only the service flag decides the result here; the onMatch and onMismatch values are not
		// consulted.
		return runAsService ? Result.DENY : Result.NEUTRAL;
	}

	@PluginFactory
	public static RunAsServiceConsoleFilter createFilter(@PluginAttribute("onMatch") final Result match, @PluginAttribute("onMismatch") final Result mismatch) {
		// Boolean.getBoolean is true only when the property exists and equals "true", ignoring
		// case, so a missing or other value leaves events flowing.
		boolean runAsService = Boolean.getBoolean("wrapper.service");
		// A missing onMatch attribute falls back to NEUTRAL, and a missing onMismatch to DENY.
		final Result onMatch = match == null ? Result.NEUTRAL : match;
		final Result onMismatch = mismatch == null ? Result.DENY : mismatch;
		return new RunAsServiceConsoleFilter(runAsService, onMatch, onMismatch);
	}
}
