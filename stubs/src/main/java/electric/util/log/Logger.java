/*
 * Stand-in for electric.util.log.Logger of the legacy SOAP library (electric.*), which no public
 * registry serves: a sink for the library's log events. Subclasses say where events go; a disabled
 * logger is expected to drop them.
 */
package electric.util.log;

import java.util.Date;

public abstract class Logger {
	private volatile boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param category for example "EXCEPTION", "WARNING", "INFO"
	 * @param event the event text or exception
	 */
	public abstract void event(String category, Object event, Date date);
}
