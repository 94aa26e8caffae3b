package com.talrero.portal.service.access;

/**
 * Implementations are found through ServiceLoader or OSGi by AclManagerFactory.
 */
public interface IAclManagerFactory {

    /**
     * Returns an array containing class names for all available implementations of <tt>IAclManager</tt>.
     */
    public String[] getAvailableAclManagers() throws Exception;

    /**
     * Creates an ACL manager for the specified resource type <tt>resourceType</tt>.
     * 
     * @param resourceType
     *            Resource type handled by the <tt>IAclManager</tt> to create.
     * @return result An implementation of ACL manager.
     */
    public IAclManager createAclManager(String resourceType) throws Exception;

    /**
     * Creates an ACL manager for the specified resource type <tt>resourceType</tt>.
     * 
     * @param resourceType
     *            Resource type handled by the <tt>IAclManager</tt> to create.
     * @param userID
     *            String corresponding to user ID of the User.
     * @return result An implementation of ACL manager.
     */
    public IAclManager createAclManager(String userID, String resourceType) throws Exception;
}
