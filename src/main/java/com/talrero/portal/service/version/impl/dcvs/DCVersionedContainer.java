/*
 * Implements a versioned container backed by a folder thing. Membership is kept as
 * RELATION_FOLDER_RESOURCE relations from this container's thing ID to each resource's thing ID,
 * so addResource and removeResource create or drop exactly one relation. listResources reads a
 * range of those relations back and wraps each ID in a DCResource bound to the same session.
 * Meta-layer failures are logged and rethrown as VersionException.
 */
package com.talrero.portal.service.version.impl.dcvs;

import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.version.IResource;
import com.talrero.portal.service.version.ISnapshot;
import com.talrero.portal.service.version.IVersionedContainer;
import com.talrero.portal.service.version.VersionException;
import com.talrero.portal.system.PortalRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DCVersionedContainer extends DCVersion implements IVersionedContainer
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/* Instance Constructors */
	public DCVersionedContainer(DCVersionSession session,IThingID thingId) throws VersionException
	{
		super(session,thingId);
	}
	
	/* Instance Methods: Interface IVersionedContainer */
	public List<IVersionedContainer> list(ISnapshot snapshot,int begin,int end) throws VersionException
	{
		throw PortalRuntimeException.notImplemented("list");
	}
	
	public List<IResource> listResources(int begin,int end) throws VersionException
	{
		try
		{
			ArrayList<IResource> resList=new ArrayList<IResource>();
			IRelationService relationService=m_metaContext.getRelationService();
			
			// begin and end go unchanged to getRelatedIDs, so the range rules are that service's.
			IThingIDList thingList=relationService.getRelatedIDs(m_thingID,m_service.RELATION_FOLDER_RESOURCE,begin,end);
			
			// A null list, or a null inner list, gives an empty result and never null.
			if(thingList!=null && thingList.getList()!=null)
			{
				ListIterator<IThingID> li=thingList.getList().listIterator();
				
				while(li.hasNext())
				{
					Object thingObj=li.next();
					
					// Entries that are not IThingID are skipped instead of failing the call.
					if(thingObj instanceof IThingID)
						resList.add(new DCResource(m_session,(IThingID)thingObj));
				}
			}
			
			return resList;
		}
		catch(MetaException me)
		{
			logger.error("unable to get a list of resources",me);
			throw new VersionException(me);
		}
	}
	
	public void addResource(IResource resource) throws VersionException
	{
		try
		{
			IRelationService relationService=m_metaContext.getRelationService();
			
			// The cast requires a DCResource. Adding the same resource twice calls relate twice,
			// and how duplicates are handled is up to the relation service.
			relationService.relate(m_thingID,((DCResource)resource).m_thingID,m_service.RELATION_FOLDER_RESOURCE);
		}
		catch(MetaException ex)
		{
			logger.error("could not add a resource",ex);
			throw new VersionException(ex);
		}
	}
	
	public void removeResource(IResource resource) throws VersionException
	{
		try
		{
			IRelationService relationService=m_metaContext.getRelationService();
			
			// Only the relation is dropped; the resource thing itself remains.
			relationService.unrelate(m_thingID,((DCResource)resource).m_thingID,m_service.RELATION_FOLDER_RESOURCE);
		}
		catch(MetaException ex)
		{
			logger.error("could not remove a resource",ex);
			throw new VersionException(ex);
		}
	}
}
