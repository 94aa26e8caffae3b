/*
 * Reads a branch's contents from the meta store through the session's meta context. The default
 * snapshot and the sandbox are looked up as children of the branch by name, and the first match is
 * wrapped. All versions of a resource are found by following a relation from the resource. They
 * are sorted by the number in each version's name and wrapped as a container or a storage by type
 * ID. Meta failures are logged and rethrown as VersionException; getSnapshots always throws.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.query.IThingContainerQuery;
import com.talrero.portal.service.meta2.query.IThingRelationQuery;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.IBranch;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISandbox;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.IVersion;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.PortalRuntimeException;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * represents an implementation for the default Portal internal DCVS.
 */

public class DCBranch
                         extends DCVersionBaseObject
                         implements IBranch
{

  // only some methods are implemented in the branch.
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  public DCBranch(DCVersionSession session, IThingID thingId)
    throws VersionException
  {
    super(session, thingId);
  }

  @Override
  public ISnapshot getDefaultSnapshot()
    throws VersionException
  {

    try
    {
      IThingContainerQuery containerQuery = m_metaContext.getQueryService().getContainerQuery();

      IThingIDList ids = containerQuery.getChildrenByName(
                                                          m_thingID,
                                                          "snapshot",
                                                          5,
                                                          0,
                                                          0,
                                                          -1
                                                          );
      // Only the first returned ID is used; any further children named snapshot are ignored.
      return new DCSnapshot(m_session, ids.getThingID(0));
    }
    catch(MetaException ex)
    {
      logger.error("getting default snapshot failed", ex);
      throw new VersionException(ex);
    }
  }

  /**
   * Gets a list of all snapshots within the branch. Not implemented.
   */
  public List<ISnapshot> getSnapshots (int begin, int end)
    throws VersionException
  {
    throw PortalRuntimeException.notImplemented("getSnapshots");
  }

  @Override
  public ISandbox getSandbox()
    throws VersionException
  {

    try
    {
      IThingContainerQuery containerQuery = m_metaContext.getQueryService().getContainerQuery();


      IThingIDList ids = containerQuery.getChildrenByName(
                                                          m_thingID,
                                                          "sandbox",
                                                          5,
                                                          0,
                                                          0,
                                                          -1
                                                          );
      // As with the snapshot, only the first sandbox child is wrapped and any others are ignored.
      return new DCSandbox(m_session, ids.getThingID(0));
    }
    catch(MetaException ex)
    {
      logger.error("getting sandbox failed", ex);
      throw new VersionException(ex);
    }
  }

  /**
   * Gets all versions for a given resource, sorted by version number.
   * The begin and end arguments are currently not used.
   *
   * @param resource the resource
   * @param begin the starting version number
   * @param end the ending version number
   * @return List<IVersion>
   */
  @Override
  public List<IVersion> getAllVersionsFor(IResource resource, int begin, int end)
    throws VersionException
  {

    try
    {
      IThingRelationQuery relationQuery = m_metaContext.getQueryService().getRelationQuery();

      // The resource must be a DCResource so its thing ID can be read. Any other implementation
      // fails the cast with a ClassCastException, which the MetaException handler does not catch.
      IThingIDList thingIDList  = relationQuery.getRelatedIDs(((DCResource)resource).m_thingID,
                                                              true,
                                                              m_service.RELATION_RESOURCE_ALLVERSION,
                                                              0, -1);

      Object[] thingArray = thingIDList.getList().toArray();

      // The array is sorted in ascending order of the version number parsed as a float, and begin
      // and end play no part. For example, the names 1.10 and 1.9 parse to 1.1 and 1.9, so 1.10
      // sorts before 1.9.
      Arrays.sort(thingArray, 0, thingArray.length, new VersionNoComparator());
      List<IVersion> result = new ArrayList<IVersion>();
      for(int i=0; i<thingArray.length; i++)
      {
        // type 2 is a container, anything else is stored as storage
        if(((IThingID)thingArray[i]).getTypeID() == 2)
        {
          result.add(new DCVersionedContainer(m_session, ((IThingID)(thingArray[i]))));
        }
        else
        {
          result.add(new DCVersionedStorage(m_session, ((IThingID)(thingArray[i]))));
        }
      }

      return result;
    }
    catch(MetaException ex)
    {
      logger.error("getting all versions for a resource failed", ex);
      throw new VersionException(ex);
    }

  }

  // ----------------------------------------------------------
  private final class VersionNoComparator implements Comparator<Object>
  {
    @Override
    public int compare(Object o1, Object o2)
    {
      try
      {
        // The portal system locale's language selects which localized name is parsed, so names
        // must be numeric in that language.
        IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);

        float ver1 = Float.parseFloat(((IThingID)o1).getThing().getName(gp.getPortalSystemLocale().getLanguage()));
        float ver2 = Float.parseFloat(((IThingID)o2).getThing().getName(gp.getPortalSystemLocale().getLanguage()));

        // Returns -1, 0 or 1 so that smaller version numbers come first.
        return (ver1>ver2?1:(ver1<ver2?-1:0));
      }
      catch(Exception ex)
      {
        // A non-numeric name or a failed thing lookup is only logged. The pair then counts as
        // equal, so such versions keep no defined position relative to the others.
        logger.warn(ex.getMessage(), ex);
      }

      return 0;
    }
  }
}
