package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

import java.io.Serializable;

/**
 * Must stay Serializable, because configurations may be stored or sent as plain objects.
 */
public interface ITaskIndexEngineConfiguration extends Serializable {

    /**
     * @return true when the indexing module is enabled.
     */
    boolean isModuleEnabled();

    /**
     * Checks the configured values.
     */
    void validate() throws PortalException;
}
