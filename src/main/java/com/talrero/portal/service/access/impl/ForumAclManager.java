/*
 * A forum ACL manager with no behavior of its own beyond MwsObjectAclManager.
 */
package com.talrero.portal.service.access.impl;

public class ForumAclManager
    extends MwsObjectAclManager
{

    public ForumAclManager()
        throws Exception
    {
        super();

    }
}
