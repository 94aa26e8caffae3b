package com.talrero.portal.service.dir;

import com.talrero.portal.system.IComponent;

/**
 * A security service (for example SAML) registered in the directory system.
 */
public interface ISecurityService extends IComponent
{
}
