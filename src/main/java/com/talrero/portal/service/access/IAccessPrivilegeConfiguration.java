package com.talrero.portal.service.access;

/*
 * <p>
 * extends by <tt>menu</tt>, <tt>workspace</tt>, <tt>page</tt> and <tt>object type</tt> providers to retrieve privilege
 * configuration.
 * 
 */
public interface IAccessPrivilegeConfiguration {

    /**
     * Describes the root node of a privilege tree for one provider.
     */
    public String getRootPageAlias();

    public String getRootName();

    public String getRootDisplayName();

    /**
     * Gives the default allow state that is used for the root.
     */
    public boolean getRootAllowValue();
}
