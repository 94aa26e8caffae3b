package com.talrero.sc.directory;

/**
 * A role of the directory system.
 */
public interface IDirectoryRole extends IDirectoryPrincipal
{
}
