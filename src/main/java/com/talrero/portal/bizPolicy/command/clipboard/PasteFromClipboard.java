package com.talrero.portal.bizPolicy.command.clipboard;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.clipboard.impl.ClipboardFactory;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardItem;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Registered as the pasteFromClipboard command. The same name is used to wrap failures in handle
 * and pasteFromClipboard.
 */
@Component(service = ICommand.class, 
property = { "name:String=pasteFromClipboard", "category:String=clipboard", "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true" }, immediate = true)
public class PasteFromClipboard extends Command
{

	public static final String PASTE_FROM_CLIPBOARD = "pasteFromClipboard";

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	@Override
	protected String getCommandBeanClassName()
	{
		return PasteFromClipboardBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return void.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException 
	{
		PasteFromClipboardBean bean = (PasteFromClipboardBean) commandBean;
		pasteFromClipboard(context, bean.getResourceURI());
		return null;
	}

	/**
	 * This method will perform all operations necessary to paste everything on
	 * the clipboard into the specified container.
	 * 
	 * @param context The IContext object for the 3-tier
	 * @param resourceURI The container for which the paste action should
	 *        perform.
	 * @throws BizException If an exception occurs.
	 */
	public void pasteFromClipboard(IContext context, IURI resourceURI) throws BizException
	{
		// The steps run in a fixed order: access check, empty-clipboard check, workflow, paste,
		// then events. Nothing on the clipboard is changed until the access and empty checks have
		// passed.
		try
		{
			// get the mechanics
			IClipboardMechanics clipboardMechanics = (IClipboardMechanics) getMechanics(resourceURI);

			// perform command specific access checking
			checkAccess(context, resourceURI, clipboardMechanics);

			// perform command specific clipboard checking
			checkClipboard(context, resourceURI, clipboardMechanics);

			// handle workflow stuff
			if (!checkWorkflow(context, resourceURI, clipboardMechanics))
			{
				// When the workflow step returns false, nothing is pasted and no events are fired.
				return;
			}

			// perform the command operation
			pasteFromClipboard(context, resourceURI, clipboardMechanics);

			// handle notification stuff
			fireEvents(context, resourceURI, clipboardMechanics);
		}
		catch (PortalException ex)
		{
			// Every PortalException from the steps, access failures included, reaches the caller
			// as a BizException tagged with this command's name.
			throw new BizException(ex, PASTE_FROM_CLIPBOARD);
		}
	}

	/**
	 * Performs the access checking. This is based on the template method design
	 * pattern. If subclasses need to use the mechanics during access checking
	 * they must provide their own access checking implementation.
	 * 
	 * @param context The context object for policy initialization
	 * @param resourceID The container in which we are pasting
	 * @param clipboardMechanics The clipboardMechanics object for the
	 *        configuration.
	 * @exception PortalException Thrown when an error occurs during access
	 *            checking
	 */
	protected void checkAccess(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException,
			PortalAccessException
	{
		ITraits traits = context.getTraits();
		if (traits.hasAccess())
		{
		}
	}

	/**
	 * If the clipboard is empty an exception will be thrown.
	 * 
	 * @param context The context object
	 * @param resourceID The primary key for the container in which we are
	 *        pasting
	 * @param clipboardMechanics The clipboard mechanics object
	 * @exception PortalException If an exception occurs during checking
	 */
	protected void checkClipboard(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException
	{
		IClipboard clipboard = ClipboardFactory.getClipboard(context);
		if (clipboard.isEmpty())
		{
			// An empty clipboard is rejected before any container is touched.
			throw new PortalException(BizPolicy.class, "POP.002.0013");
		}
	}

	/**
	 * Performs workflow tasks for this class.
	 * 
	 * @param context The context object containing the state of the object
	 * @param resourceID The container in which we are pasting
	 * @param clipboardMechanics The clipboard mechanics object
	 * @return true if further processing is needed, false otherwise
	 * @exception PortalException Thrown when an error occurs during
	 *            workflow handling
	 */
	protected boolean checkWorkflow(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow())
		{
		}
		return true;
	}

	/**
	 * This method is responsible for performing the operation. Cut items are
	 * removed from the clipboard and copied back onto it at their new location.
	 * 
	 * @param context The context object containing the state of the object
	 * @param resourceID The container in which we are pasting
	 * @param clipboardMechanics The clipboard mechanics object
	 * @exception PortalException Thrown when an error occurs during
	 *            operation execution
	 */
	protected void pasteFromClipboard(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException
	{
		IClipboardItem clipboardItem;
		// pairs of (moved item URI, isReference flag)
		List<Object> cutList = new ArrayList<Object>();
		IClipboard clipboard = ClipboardFactory.getClipboard(context);

		// Items with action 0 are copied and stay on the clipboard. Items with any other action
		// are cut: they are moved and taken off the clipboard.
		for (int i = 0; i < clipboard.size(); i++)
		{
			clipboardItem = clipboard.get(i);
			if (clipboardItem.getAction() == 0)
			{
				if (clipboardItem.isReference())
				{
					copyReference(context, resourceID, clipboardItem.getURI(), clipboardItem.getOrigContainerURI());
				}
				else
				{
					copy(context, resourceID, clipboardItem.getURI(), clipboardItem.getOrigContainerURI());
				}
			}
			else
			{
				if (clipboardItem.isReference())
				{
					cutList.add(cutReference(context, resourceID, clipboardItem.getURI(), clipboardItem.getOrigContainerURI()));
					cutList.add(new Boolean(true));
				}
				else
				{
					cutList.add(cut(context, resourceID, clipboardItem.getURI(), clipboardItem.getOrigContainerURI()));
					cutList.add(new Boolean(false));
				}
				// Removing shifts the next item down into index i. The decrement makes the loop
				// look at index i again, so no item is skipped. For example, with three items and
				// a cut at index 0, i goes to -1 and then to 0, and the former item 1 is processed
				// next.
				clipboard.remove(i);
				i--;
			}

		}

		// cutList holds (URI, Boolean) pairs, so i starts at 1 and steps by 2. Index i-1 is the
		// moved URI and index i is its reference flag. This runs only after the clipboard loop
		// ends, so entries added here are never visited by that loop.
		for (int i = 1; i < cutList.size(); i += 2)
		{
			IURI obj = (IURI) cutList.get(i - 1);
			Boolean isRef = (Boolean) cutList.get(i);
			CopyToClipboard copy = (CopyToClipboard) getManager().getCommand(context, "copyToClipboard", obj);
			// The moved item goes back on the clipboard with the paste target as its container,
			// keeping its reference flag.
			copy.copyToClipboard(context, obj, resourceID, isRef.booleanValue());
		}
	}

	/**
	 * Fires the necessary <code>events</code>
	 * 
	 * @param context The context object for policy initialization
	 * @param resourceID The container in which we are pasting
	 * @param clipboardMechanics The clipboard mechanics object
	 * @exception PortalException Thrown when an error occurs during
	 *            operation execution
	 */
	protected void fireEvents(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException
	{
		// retrieve traits from the context
		ITraits traits = context.getTraits();
		if (traits.hasEvents())
		{
		}
	}

	// Links the existing item into the target container's topics without creating a new item, so
	// the same URI is returned.
	protected IURI copyReference(IContext context, IURI parentURI, IURI oldChildURI, IURI oldParentURI) throws PortalException
	{
		IBizPolicyManager bizMan = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy oldChildPolicy = (IBasicPolicy) bizMan.getBizPolicy(oldChildURI);

		IThingIDList parentList = new ThingIDList(1);
		parentList.add((IThingID) parentURI);
		oldChildPolicy.addToTopics(context, (IThingID) oldChildURI, parentList);

		return oldChildURI;
	}

	// The container policy copies the item only if the container accepts a child of that type for
	// this user. Otherwise the paste falls back to a reference, so the paste does not fail on a
	// disallowed type.
	protected IURI copy(IContext context, IURI parentURI, IURI oldChildURI, IURI oldParentURI) throws PortalException
	{
		IThingID parentId = (IThingID) parentURI;
		IThingID oldChildId = (IThingID) oldChildURI;
		IMechanicsManager mechMan = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics parentMech = (IContainerMechanics)mechMan.getMechanics(parentURI);
		if (parentMech.canAddChild(parentId, context.getUserID(), oldChildId.getXTypeID()))
		{
			IBizPolicyManager bizMan = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IContainerPolicy parentPolicy = (IContainerPolicy) bizMan.getBizPolicy(parentURI);
			return parentPolicy.copy(context, parentURI, oldChildURI);
		}
		else
		{
			return copyReference(context, parentURI, oldChildURI, oldParentURI);
		}
	}

	// The new parent is added before the old reference is deleted. If deleteReference throws, the
	// item is left in both containers rather than in neither.
	protected IURI cutReference(IContext context, IURI parentURI, IURI oldChildURI, IURI oldParentURI) throws PortalException
	{
		IBizPolicyManager bizMan = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy oldChildPolicy = (IBasicPolicy) bizMan.getBizPolicy(oldChildURI);

		IThingIDList parentList = new ThingIDList(1);
		parentList.add((IThingID) parentURI);
		oldChildPolicy.addToTopics(context, (IThingID) oldChildURI, parentList);

		oldChildPolicy.deleteReference(context, oldParentURI, oldChildURI);

		return oldChildURI;
	}

	// The item itself is moved, so its URI does not change and is returned as is.
	protected IURI cut(IContext context, IURI parentURI, IURI oldChildURI, IURI oldParentURI) throws PortalException
	{
		IBizPolicyManager bizMan = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IBasicPolicy oldChildPolicy = (IBasicPolicy) bizMan.getBizPolicy(oldChildURI);
		oldChildPolicy.moveThing(context, (IThingID) oldChildURI, (IThingID) parentURI);
		return oldChildURI;
	}
}
