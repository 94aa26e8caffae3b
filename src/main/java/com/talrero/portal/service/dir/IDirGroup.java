package com.talrero.portal.service.dir;

/**
 * A directory principal of type group.
 */
public interface IDirGroup extends IDirPrincipal
{
}
