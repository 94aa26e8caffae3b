package com.talrero.portal.service.access;

/**
 * Represents the ACL resource which have the ID and the name of the resource.
 * <p>
 * Implementations which do not support hierarchy can choose to ignore the resource id param.
 * <p>
 * <i>delegate methods apply to specific configuration of the <tt>IAclResource</tt> instance. Specific implementations of the instances will be required to implement.</i>
 * 
 */

public interface IAclResource {
    /**
     * Returns the identifier of the resource.
     * 
     * @return The identifier of the resource.
     */
    public String getID();

    /**
     * Returns the display name of the resource.
     * 
     * @return The display name.
     */

    public String getName();
}
