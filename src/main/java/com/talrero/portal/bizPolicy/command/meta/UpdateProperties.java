package com.talrero.portal.bizPolicy.command.meta;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerContentConstraintMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the "updateProperties" command in the restricted security realm and created
 * immediately.
 */
@Component(
		name = "com.talrero.portal.bizPolicy.command.meta.UpdateProperties",
	          service = { ICommand.class },
		immediate = true,
		property = {
			"name:String=updateProperties", 
			"category:String=basic",
			"securityRealm:String=securityrealm.command.restricted",
			"axsrft:Boolean=true"
	}
) 

public class UpdateProperties extends Command {

	/** Command name. */
	public static final String UPDATE_PROPERTIES = "updateProperties";
	
	/**
	 *  This activate is invoked by declarative services.
	 */
	@Override
    @Activate
	protected void activate(Map<String,Object> config) throws InitializationException{
	    super.activate(config);
	}

	/**
	 *  This deact is invoked by declarative services.
	 */
	@Override
    @Deactivate
	protected void deactivate(){
	    super.deactivate();
	}


	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	@Override
	protected String getCommandBeanClassName() {
		return UpdatePropertiesBean.class.getName();
	}
	
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ICommandBean createBean(IContext context, Map<String,?> properties) throws BizException {
		// After the base bean is built, the whole incoming map is stored as the bean's properties.
		// Every key, including ones that also fill bean fields, is therefore passed on to the
		// update.
		UpdatePropertiesBean bean = (UpdatePropertiesBean)super.createBean(context, properties);
		bean.setProperties(properties);
		return bean;
	}
	
	
	/**
 	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String,?> properties) throws BizException {
		// A nested "properties" entry is flattened into the top level before the bean is filled.
		// Nested keys overwrite top-level keys of the same name; for example, name=a with
		// properties={name:b} gives name=b.
		if ( properties.containsKey("properties") ) {
			// A copy is taken so the caller's map is not changed.
			Map<String, Object> mergedProps = new HashMap<>(properties);
			Object removed = mergedProps.remove("properties");
			// A nested value that is neither a Map nor a String is dropped without error.
			if ( removed instanceof Map ) {
				Map<String, ?> p = (Map<String, ?>) removed;
				mergedProps.putAll(p);
			} else if ( removed instanceof String ) {
				// nested properties given as a JSON object
				ObjectMapper mapper = new ObjectMapper();
				TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
				try {
					// A string is parsed as a JSON object. Malformed JSON fails the whole command
					// through a BizException.
					Map<String,?> map = (Map<String,?>) mapper.readValue((String)removed, typeRef);
					mergedProps.putAll(map);
				} catch (IOException e1) {
					throw new BizException(e1, UPDATE_PROPERTIES);
				}
			}
			properties = mergedProps;
		}
		return super.initializeBean(context, commandBean, properties);
	};

 	
	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
	 */
	@Override
	public Class<?> getReturnType() {
		return Void.TYPE;
	}


	/* (non-javadoc)
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(com.talrero.portal.bizPolicy.IContext, com.talrero.portal.bizPolicy.command.ICommandBean)
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		UpdatePropertiesBean bean = (UpdatePropertiesBean)commandBean;
		// The properties come from the bean as stored by createBean, and the method always returns
		// null.
		return updateProperties(context, bean.getResourceURI(), bean.getProperties());
	}


	/**
	 * Updates the properties for a thing.
	 * 
	 * @param uri		a Thing's URI which must be an IThingID
	 * @param properties
	 * 
	 * @return null
	 * @exception BizException
	 */
	@SuppressWarnings("unchecked")
	public Object updateProperties(IContext context, IURI uri, Map<String, ? extends Object> properties) throws BizException {
		// This test also rejects null before any storage lookup.
		if ( !(uri instanceof IThingID) ) {
			throw new BizException(BizPolicy.class, "POP.002.0046", new Object[] { uri }, "updateProperties");
		}
		IThingID thingID = (IThingID)uri;
		try {
			IBasicMechanics basicMechanics = (IBasicMechanics)getMechanics(thingID);			
			checkAccess(context, thingID, basicMechanics);
			// checkWorkflow always returns true here unless a subclass overrides it.
			if ( !checkWorkflow(context, thingID, basicMechanics) ) {
				return null;
			}
			// The name clash check runs before the update, so a rename to a sibling's name fails
			// before any property is written.
			checkName(context, properties, thingID);
			IXTypeService xTypeService = thingID.getMetaContext().getXTypeService();
			int baseThingType = xTypeService.getXType(thingID.getXTypeID()).getBaseThingType();
			// Only things whose base type is 4 are checked against the parent container's
			// constraints. The parent's ID is passed with the new properties.
			if (4 == baseThingType) {
				// Mechanics are taken from the parent, because the constraint belongs to the
				// containing folder.
				IMechanics containerMechanics = getMechanics(thingID.getThing().getParentID());
				checkUploadedFileConstraints(context, thingID.getThing().getParentID(), properties, containerMechanics);
			}
			DifferenceMap differenceMap = updateProperties(context, thingID, properties, basicMechanics);
			// No event is fired when the update reports no differences, for example when every
			// value is unchanged.
			if ( differenceMap!=null && !differenceMap.isEmpty() ) {
				fireEvents(context, thingID, differenceMap, basicMechanics);
			}
		} catch ( PortalException exp ) {
			throw new BizException(exp, UPDATE_PROPERTIES);
		}
		return null;
	}


	/**
	 * Checks to ensure that the thing name does not already exist.
	 * 
	 * @param context
	 * @param properties	the new properties
	 * @param thingID		the context Thing ID
	 * 
	 * @exception BizException
	 */
	protected void checkName(IContext context, Map<String, ?> properties, IThingID thingID) throws BizException {
		try {
			// A "name" value that is not a String makes this cast throw ClassCastException, which
			// is not caught here.
			String newName = (String)properties.get("name");
			// An empty or unchanged name skips the check, as does a thing with no parent.
			if ( !StringTools.isEmpty(newName) && !newName.equals(thingID.getThing().getName()) ) {
				IThingID parentID = thingID.getThing().getParentID();
				if ( parentID!=null ) {
					IContainerMechanics containerMechanics = (IContainerMechanics)getMechanics(parentID);
					IThingID testID = containerMechanics.getPrimaryChild(parentID, newName);
					// A child already found under the new name that is not this thing is a clash.
					// checkHasPrimaryChild is then called to raise the error.
					if ( testID!=null && !testID.equals(thingID) ) {
						containerMechanics.checkHasPrimaryChild(parentID, newName);
					}
				}
			}
		} catch ( PortalException exp ) {
			throw new BizException(exp, UPDATE_PROPERTIES);
		}
	}


	/**
	 * Performs an access check to determine whether a user can perform the operation.
	 * 
	 * @param context
	 * @param thingID
	 * @param basicMechanics
	 * @exception PortalException
	 * @exception PortalAccessException
	 */
	protected void checkAccess(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		// When the context has no access trait, no permission check is made.
		if ( traits.hasAccess() ) {
			basicMechanics.checkUpdateProperties(thingID, context.getUserID());
		}
	}


	/**
	 * Checks workflow restrictions.
	 * 
	 * @param context
	 * @param thingID
	 * @param basicMechanics
	 * @return		true if ok to continue
	 * @exception PortalException
	 */
	protected boolean checkWorkflow(IContext context, IThingID thingID, IBasicMechanics basicMechanics) throws PortalException {
		// The workflow trait is read but nothing is done with it; the method always returns true.
		ITraits traits = context.getTraits();
		if ( traits.hasWorkflow() ) {
			// not implemented
		}
		return true;
	}


	/**
	 * Checks whether a file can be added to a folder given its properties.
	 * 
	 * @param context
	 * @param parentID
	 * @param properties
	 * @param containerMechanics
     * @exception PortalAccessException
     * @exception PortalException
	 */
	protected void checkUploadedFileConstraints(IContext context, IThingID parentID,
			Map<String, ? extends Object> properties, IMechanics containerMechanics) throws PortalAccessException, PortalException {
		// Containers whose mechanics do not support content constraints accept any properties.
		if (containerMechanics instanceof IContainerContentConstraintMechanics) {
			((IContainerContentConstraintMechanics)containerMechanics).checkAddChildFile(parentID, context.getUserID(), properties);
		}
	}

	
	/**
	 * Updates the properties for the thing.
	 * 
	 * @param context
	 * @param thingID
	 * @param properties
	 * @param basicMechanics
	 * @return			Differences in properties
	 */
	protected DifferenceMap updateProperties(IContext context, IThingID thingID, Map<String, ?> properties, IBasicMechanics basicMechanics) throws PortalException {
		// The user's locale is passed so that localized property values are stored for that
		// locale.
		return basicMechanics.updateProperties(thingID, context.getUserID(), properties, context.getLocale());
	}


	/**
	 * Fires an event.
	 * 
	 * @param context
	 * @param thingID			the thing
	 * @param differenceMap
	 * @param basicMechanics
	 */
	protected void fireEvents(IContext context, IThingID thingID, DifferenceMap differenceMap, IBasicMechanics basicMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		if ( traits.hasEvents() ) {
			// A change to "contentLength" is reported as a content update instead of a properties
			// update. Status 512 is used in both cases.
			if ( differenceMap.get("contentLength")!=null ) {
				basicMechanics.fireUpdateContentEvent(thingID, context.getUserID(), 512, differenceMap);
			} else {
				basicMechanics.fireUpdatePropertiesEvent(thingID, context.getUserID(), 512, differenceMap);
			}
		}
	}
}
