/*
 * Wraps a resource thing and finds its latest version. It follows the resource's latest-version
 * relation and wraps the related thing by its type ID: 2 becomes a versioned container and 4 a
 * versioned storage. It returns null when no related thing exists or the type is anything else.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.VersionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * represents an implementation for the default Portal internal DCVS.
 */
public class DCResource
  extends DCVersionBaseObject
  implements IResource
{
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  public DCResource(DCVersionSession session, IThingID thingId)
    throws VersionException
  {
    super(session, thingId);
  }

  @Override
  public IVersion getLatestVersion()
    throws VersionException
  {
    try
    {
      // The resource thing must be a folder; otherwise the cast fails and the failure is rethrown
      // below as a VersionException.
      IFolder resourceThing = (IFolder)m_thingID.getThing();

      IThing latestVersion = getRelatedObject(resourceThing.getThingID(), m_service.RELATION_RESOURCE_LASTESTVERSION);

      if(latestVersion == null)
      {
        logger.warn("latest version not found for resource: " + getId());
        return null;
      }

      // type 2 is a container, type 4 is a storage
      if(latestVersion.getTypeID() == 2)
      {
        return new DCVersionedContainer(m_session, latestVersion.getThingID());
      }
      else if(latestVersion.getTypeID() == 4)
      {
        return new DCVersionedStorage(m_session, latestVersion.getThingID());
      }

      // A related thing of any type other than 2 or 4 also yields null, but unlike the missing
      // case nothing is logged.
      return null;

    }
    catch (Exception e)
    {
      // Any exception, including a failed cast or a runtime error from the relation lookup, is
      // wrapped.
      throw new VersionException(e);
    }
  }
}
