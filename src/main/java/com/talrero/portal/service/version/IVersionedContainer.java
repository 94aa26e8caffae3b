package com.talrero.portal.service.version;

import java.util.List;

/**
 * A version that groups resources. The content of a resource changes through the sandbox and not
 * through this container.
 */
public interface IVersionedContainer extends IVersion {

    /**
     * Get list of containers.
     *
     * @param snapshotId
     * @param offset
     * @param limit
     * @return
     * @throws VersionException
     */
    List<IVersionedContainer> list(ISnapshot snapshotId, int offset, int limit) throws VersionException;

    /**
     * Get list of resources in current container.
     *
     * @param offset
     * @param limit
     *            max returned objects
     * @return
     * @throws VersionException
     */
    List<IResource> listResources(int offset, int limit) throws VersionException;

    /**
     * Add new resource to container. Resource data must be added in sandbox by
     * modifyVersion().
     *
     * @param resource
     * @throws VersionException
     */
    void addResource(IResource resource) throws VersionException;

    /**
     * Remove resource from container. Resource data updated into sandbox by
     * modifyVersion()
     *
     * @param resource
     * @throws VersionException
     */
    void removeResource(IResource resource) throws VersionException;
}
