/*
 * Creates a child item under a parent container and returns the new child's ID. initializeBean
 * first flattens any nested "properties" entry into the top-level request properties; the bean is
 * then filled from them. handle passes the bean's parent ID and properties to createChildCommand.
 * That method resolves container mechanics and the xtype, runs the access, name and
 * upload-constraint checks in that order, and creates the child. It then applies versioning,
 * consults the workflow hook, and fires the add-child event. Any PortalException raised along the
 * way is rethrown as a BizException tagged with the command name.
 */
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
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerContentConstraintMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers this as the "createChildCommand" container command in the restricted security realm;
 * the name property matches CREATECHILD_COMMAND.
 */
@Component(service = ICommand.class, property = { "name:String=createChildCommand",
		"category:String=container", "securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" }, immediate = true)

public class CreateChildCommand extends Command {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	// Command name used to tag BizExceptions raised while parsing properties.
	public static final String CREATECHILD_COMMAND = "createChildCommand";

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	protected String getCommandBeanClassName() {
		return CreateChildCommandBean.class.getName();
	}

	// Flattens a nested "properties" entry before the superclass fills the bean. For example,
	// {"name":"a","properties":"{\"xtype\":\"basic\"}"} becomes {"name":"a","xtype":"basic"}.
	// Nested keys overwrite top-level keys of the same name because putAll runs after the copy.
	protected ICommandBean initializeBean(IContext context, ICommandBean commandBean, Map<String, ?> properties)
			throws BizException {
		if (properties.containsKey("properties")) {
			// Works on a copy so the caller's map is left unchanged.
			Map<String, Object> mergedProps = new HashMap<String, Object>(properties);
			Object removed = mergedProps.remove("properties");
			// A nested value that is neither a Map nor a String is removed and contributes
			// nothing.
			if (removed instanceof Map) {
				Map<String, ?> removedMap = (Map) removed;
				mergedProps.putAll(removedMap);
			} else if (removed instanceof String) {
				ObjectMapper mapper = new ObjectMapper();
				TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
				};
				try {
					Map<String, ?> map = mapper.readValue((String) removed, typeRef);
					mergedProps.putAll(map);
				} catch (IOException e) {
					// A JSON string that fails to parse into a map aborts bean initialization.
					throw new BizException(e, CREATECHILD_COMMAND);
				}
			}
			properties = mergedProps;
		}
		return super.initializeBean(context, commandBean, properties);
	}

	public Class<?> getReturnType() {
		return IThingID.class;
	}

	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		CreateChildCommandBean createchildCommandBean = (CreateChildCommandBean) commandBean;
		return createChildCommand(context, createchildCommandBean.getResourceURI(), createchildCommandBean
			.getProperties());
	}

	// Steps run strictly in order: no child is created unless the access, name and upload checks
	// all pass without throwing.
	public IThingID createChildCommand(IContext context, IThingID parentID, Map<String, ? extends Object> properties)
			throws BizException {
		try {
			Object obj = getMechanics(parentID);
			if (!(obj instanceof IContainerMechanics)) {
				// Non-container parents are rejected unless the request scope carries a
				// CREATE_DEFAULT_CONTAINER attribute, in which case the "folder" mechanics are
				// used instead.
				if (context.getAttribute("CREATE_DEFAULT_CONTAINER", IContext.SCOPE_REQUEST) == null) {
					throw new PortalException(Mech.class, "POP.003.0148", new Object[] { "CreateChildCommand" });
				}
				obj = getMechanics("folder");
			}

			IContainerMechanics containerMechanics = (IContainerMechanics) obj;
			// A missing or empty "xtype" property falls back to the "basic" type with a warning.
			String xtypeName = (String) properties.get("xtype");
			if (StringTools.isEmpty(xtypeName)) {
				logger.warn("Unable to find xTypeName.  Using basic type to createChild");
				xtypeName = "basic";
			}

			IXTypeService service = parentID.getMetaContext().getXTypeService();
			int xtypeID = service.getXTypeID(xtypeName);
			checkAccess(context, parentID, xtypeID, containerMechanics);
			checkName(context, parentID, (String) properties.get("name"), containerMechanics);
			// base thing type 4 carries uploaded file content
			if (4 == service.getXType(xtypeID).getBaseThingType()) {
				checkUploadedFileConstraints(context, parentID, properties, containerMechanics);
			}
			IThingID newChildID = createChildCommand(context, parentID, xtypeID, properties, containerMechanics);
			checkVersioning(context, parentID, containerMechanics, newChildID);
			// When the workflow hook returns true, the new child is returned without firing
			// add-child events; versioning has already been applied by then.
			if (checkWorkflow(context, newChildID, containerMechanics)) {
				return newChildID;
			}
			fireEvents(context, parentID, containerMechanics, newChildID);
			return newChildID;
		} catch (PortalException e) {
			throw new BizException(e, "createChildCommand");
		}
	}

	// Only containers whose mechanics implement the content-constraint interface validate uploaded
	// files; other containers skip this check.
	protected void checkUploadedFileConstraints(IContext context, IThingID parentID, Map<String, ? extends Object> props, IContainerMechanics containerMechanics) throws PortalAccessException, PortalException {
		if(containerMechanics instanceof IContainerContentConstraintMechanics){
			((IContainerContentConstraintMechanics)containerMechanics).checkAddChildFile(parentID, context.getUserID(), props);
		}
	}

	// The add-child permission check runs only when the context's traits enable access checking.
	protected void checkAccess(IContext context, IThingID parentID, int xtypeID, IContainerMechanics containerMechanics)
			throws PortalException, PortalAccessException {
		ITraits traits = context.getTraits();
		
		if (traits.hasAccess()) {
			containerMechanics.checkAddChild(parentID, context.getUserID(), xtypeID);
		}
	}

	// Subclass hook that runs after creation and versioning; this default never suppresses events.
	protected boolean checkWorkflow(IContext context, IThingID thingID, IContainerMechanics containerMechanics)
			throws PortalException {
		// returning true skips the add-child events
		return false;
	}

	// Puts the new item under versioning only when versioning traits are on, the parent container
	// is versioned, and the item's mechanics are versionable. Each failed condition returns
	// silently.
	protected void checkVersioning(IContext context, IThingID parentId, IContainerMechanics cmOfParent, IThingID itemId)
			throws PortalException {
		ITraits traits = context.getTraits();
		if (!traits.hasVersion()) {
			return;
		}
		if (!cmOfParent.isVersioned(parentId)) {
			return;
		}
		IBasicMechanics bmOfItem = (IBasicMechanics) getMechanics(itemId);
		if (!bmOfItem.isVersionable(itemId) || !(bmOfItem instanceof IVersionableMechanics)) {
			return;
		}
		IVersionableMechanics vmOfItem = (IVersionableMechanics) bmOfItem;
		vmOfItem.addToVersioning(itemId, context.getUserID());
		// The add-to-versioning event is fired only when event traits are enabled, mirroring
		// fireEvents.
		if (traits.hasEvents()) {
			vmOfItem.fireAddToVersioningEvent(itemId, context.getUserID(), 512);
		}
	}

	// An empty or null name throws POP.002.0047; a non-empty name is passed to the container's
	// primary-child check.
	protected void checkName(IContext context, IThingID parentID, String childName,
			IContainerMechanics containerMechanics) throws PortalException {
		if (!StringTools.isEmpty(childName)) {
			containerMechanics.checkHasPrimaryChild(parentID, childName);
		} else {
			throw new PortalException(BizPolicy.class, "POP.002.0047");
		}
	}

	// Overridable creation step that delegates to the container mechanics.
	protected IThingID createChildCommand(IContext context, IThingID parentID, int xtypeID, Map<String, ?> properties,
			IContainerMechanics containerMechanics) throws PortalException {
		return containerMechanics.createChild(parentID, context.getUserID(), xtypeID, properties);
	}

	protected void fireEvents(IContext context, IThingID parentID, IContainerMechanics containerMechanics,
			IThingID newChildID) throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			containerMechanics.fireAddChildEvent(parentID, context.getUserID(), 512, newChildID);
		}
	}
}
