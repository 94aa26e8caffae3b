package com.talrero.portal.portlet.wm_migration.bizPolicy.command;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Bean of the migration commands. Their inputs come as text from a request or as objects from the
 * server's own callers, so they stay in the property map and the commands read them from there.
 */
public class MigrationBean extends CommandBean
{
   /**
    * A fixed serialization version; changing it makes beans serialized before the change
    * unreadable.
    */
   private static final long serialVersionUID = 1L;
}
