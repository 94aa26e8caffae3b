package com.talrero.portal.system;

/**
 * Common type of the pluggable handlers of the system: commands, business policies, mechanics,
 * dispatch handlers and their resolvers.
 */
public interface ISystemHandler
{
}
