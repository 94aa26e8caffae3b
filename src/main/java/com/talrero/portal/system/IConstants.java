package com.talrero.portal.system;

/**
 * Names shared by components and their component data.
 */
public interface IConstants
{
}
