/*
 * Shared base for the alias commands: it gives each one the mechanics registered as "alias", and
 * subclasses may override getAliasMechanics to use another store.
 */
package com.talrero.portal.bizPolicy.command.alias;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.alias.IAliasMechanics;

public abstract class BaseAliasCommand extends Command {

    protected IAliasMechanics getAliasMechanics() throws PortalException {
        return (IAliasMechanics) getMechanics("alias");
    }

}
