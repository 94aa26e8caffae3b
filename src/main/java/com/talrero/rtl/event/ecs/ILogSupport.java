package com.talrero.rtl.event.ecs;

/**
 * Logging hooks of the container (none are needed beyond the common logger).
 */
public interface ILogSupport {
}
