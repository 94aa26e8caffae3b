/*
 * Version object over a thing whose parent is its resource; its name and thing info are kept as
 * the named variables "name" and "thinginfo" through the base class accessors, and every
 * navigation method throws not-implemented.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.PortalRuntimeException;

import java.util.List;

/**
 * IVersion implementation.
 */
public class DCVersion extends DCVersionBaseObject implements IVersion {

    public DCVersion(DCVersionSession session, IThingID thingId) throws VersionException {
        super(session, thingId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IResource getResource() throws VersionException {
        try {
            // The resource is the parent of the version thing, so a version copied under another
            // resource by DCSandbox reports that resource.
            return new DCResource(m_session, m_thingID.getThing().getParentID());
        } catch (Exception e) {
            throw new VersionException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IVersion> getNext() throws VersionException {
        throw PortalRuntimeException.notImplemented("getNext");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IVersion> getPrevious() throws VersionException {
        throw PortalRuntimeException.notImplemented("getPrevious");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IVersion> getAllPrevious(int begin, int end) throws VersionException {
        throw PortalRuntimeException.notImplemented("getAllPrevious");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISnapshot getCreatedOn() throws VersionException {
        throw PortalRuntimeException.notImplemented("getCreatedOn");
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public String getName() throws VersionException {
        // DCSandbox.modifyVersion reads this value to name the replacement version thing it
        // creates.
        return getVarByName("name");
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public void setName(String name) throws VersionException {
        setVarByName("name", name);
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public void setThingInfo(String thingInfo) throws VersionException {
        // Stored under "thinginfo", a different variable name from "name", so setting one leaves
        // the other unchanged.
        setVarByName("thinginfo", thingInfo);
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public String getThingInfo() throws VersionException {
        return getVarByName("thinginfo");
    }

}
