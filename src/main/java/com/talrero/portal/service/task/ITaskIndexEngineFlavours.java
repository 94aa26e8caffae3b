package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

/**
 * Package-private. Finds an index manager by its class, engine type, or name.
 */
interface ITaskIndexEngineFlavours {

    /**
     * Finds the index manager implementing the given class.
     * 
     * @return desired index manager
     * @throws PortalException
     *             when the index manager cannot be provided
     */
    <T extends ITaskIndexManager> T getIndexEngineManager(Class<T> managerClazz) throws PortalException;

    ITaskIndexManager<?> getIndexEngineManager(IndexEngineType indexType) throws PortalException;

    /**
     * Fails with PortalException when no engine matches the name.
     */
    ITaskIndexManager<?> getIndexEngineManager(String indexEngineName) throws PortalException;

}
