package com.talrero.portal.system;

/**
 * Common type of the pluggable handlers of the system: commands, business policies, mechanics,
 * dispatch handlers and their resolvers. Each is a component of its provider.
 */
public interface ISystemHandler extends IComponent
{
}
