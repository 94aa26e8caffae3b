/*
 * Base for services that work within one meta context. It holds that context in mc, and init fills
 * it from the component provider only when nothing has set it yet. Helpers route user checks
 * through the context's user service and reject valid thing IDs that belong to another context.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

public class MetaComponent extends BaseComponent implements IMetaComponent
{
	/**
	 * Context this component works in; null until setMetaContext or init sets it, and subclasses
	 * read it directly.
	 */
	protected IMetaContext mc;

	/////////////////////////////////////////////////////////
	// IComponent methods
	//
	@Override
	public void init( IComponentData componentData, String phase ) throws InitializationException
	{
		super.init( componentData, phase);

		// A context injected earlier is kept; only a missing one is taken from the provider, and a
		// provider that is not an IMetaContext fails with ClassCastException.
		if( mc == null )
		{
			this.setMetaContext( ( IMetaContext ) getComponentProvider() );
		}
	}

	//////////////////////////////////////////////
	// IMetaComponent methods
	//
	public IMetaContext getMetaContext()
	{
		return mc;
	}

	@Override
	public void setMetaContext( IMetaContext metaContext )
	{
		this.mc = metaContext;
	}

	//////////////////////////////////////////////
	// internal methods
	//

	/**
	 * Checks the given user ID through the context's user service.
	 */
	protected IThingID checkUserID( final IThingID userID ) throws MetaException
	{
		// mc must already be set, since the call goes straight to the context's user service.
		return mc.getUserService().checkUser( userID );
	}

	protected void checkThingID( final IThingID thingID ) throws MetaException
	{
		// Null or invalid IDs pass without error; only valid IDs are checked against this context.
		if( thingID != null && thingID.isValid() )
		{
			if( thingID.getMetaContext() != mc ) //compare the contexts rather than the datasources
			{
				//the thing belongs to a different meta context
				throw new MetaException( Service.class, "POP.004.0034", //$NON-NLS-1$
						new Object[]{thingID, this.getURI()} );
			}
		}
	}
}
