/*
 * Registers a command that creates one wm_xt_shortcut in a destination container for each item on
 * the clipboard of the current context. handle treats the bean's resource URI as the destination
 * and calls pasteShortCut, which runs four protected steps in a fixed order: checkAccess,
 * checkClipboard, pasteShortCutFromClipboard, fireEvents. The clipboard is not kept in a field.
 * Each step that needs it fetches it from ClipboardFactory for the context. The command returns
 * nothing, and PortalExceptions are rethrown as BizException.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut.commands;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.clipboard.impl.ClipboardFactory;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.clipboard.IClipboard;
import com.talrero.portal.mech.clipboard.IClipboardItem;
import com.talrero.portal.mech.clipboard.IClipboardMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.wm_xt_shortcut.resources.ShortcutResources;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
    service = ICommand.class,
    property = {
        "name:String=pasteShortcutFromClipboard",
        "category:String=wm_xt_shortcut",
        "securityRealm:String=securityrealm.command.restricted",
        "axsrft:Boolean=true",
    },
    immediate = true)
public class PasteShortcutFromClipboardCommand extends Command {

    protected static final String COMMAND_NAME = "pasteShortcutFromClipboard";

    @Activate
    @Override
    protected void activate(Map<String,Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    protected String getCommandBeanClassName() {
        return PasteShortcutFromClipboardCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return void.class;
    }

    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        try {
            PasteShortcutFromClipboardCommandBean bean =
                (PasteShortcutFromClipboardCommandBean)commandBean;

            // The bean's resource URI is the container to paste into, not a source resource.
            pasteShortCut(context, bean.getResourceURI());
            // Returns null because getReturnType declares void.
            return null;
        } catch (PortalException pe) {
            throw new BizException(pe, COMMAND_NAME);
        }
    }
    
    public void pasteShortCut(IContext context, IThingID destContainer) throws BizException {
        try {
            IClipboardMechanics clipboardMechanics = (IClipboardMechanics) (Object) getMechanics(destContainer);

            checkAccess(context, destContainer, clipboardMechanics);

            // This check runs before any child is created, so an empty clipboard fails without
            // producing any shortcut.
            checkClipboard(context, destContainer, clipboardMechanics);

            pasteShortCutFromClipboard(context, destContainer, clipboardMechanics);
            
            fireEvents(context, destContainer, clipboardMechanics); 
        } catch (PortalException e) {
            throw new BizException(e, "pasteShortcutFromClipboard");
        }
    }
    
    protected void checkAccess(IContext context, IURI resourceID,
			IClipboardMechanics clipboardMechanics) throws PortalException, PortalAccessException {

		ITraits traits = context.getTraits();

		if (traits.hasAccess()) {
		}

	}
	
	protected void checkClipboard(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException 
	{
		IClipboard clipboard = ClipboardFactory.getClipboard(context);
		// An empty clipboard throws a PortalException keyed from ShortcutResources, which
		// pasteShortCut wraps in a BizException.
		if (clipboard.isEmpty())
			throw new PortalException(ShortcutResources.class, "POP.012.0002.wm_xt_shortcut");
	}
    
	protected void pasteShortCutFromClipboard(IContext context, IThingID destContainer,
            				IClipboardMechanics clipboardMechanics) throws PortalException {
		 
		 IClipboard clipboard = ClipboardFactory.getClipboard(context);
		 IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		 // The destination's policy is looked up once and reused for every clipboard item.
		 IContainerPolicy policy = (IContainerPolicy)bpm.getBizPolicy(destContainer);
		 // Items are pasted in index order. An exception on one item ends the loop, so later items
		 // are not pasted.
		 for (int i=0; i<clipboard.size(); i++)
		 {
		 	IClipboardItem item = clipboard.get(i);
		 	// The cast expects every clipboard item's URI to be an IThingID.
		 	IThingID srcId = (IThingID)item.getURI();
		 	IThing thing = srcId.getThing();
		 	IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IBasicMechanics basic = (IBasicMechanics)mm.getMechanics(srcId);
			IView view = basic.view(srcId);
			// The name from the source's basic mechanics view takes precedence, and the thing's
			// own name is used only when that lookup returns null.
			String srcName = basic.getListProperty(view, "name");
			
			if (srcName == null)
				srcName = thing.getName();
			Map<String,Object> properties = new HashMap<String,Object>();
			properties.put("xtype", "wm_xt_shortcut");
			// The localized prefix is joined directly to the source name with no separator added.
			// Unlike addToMyFavorites, no unique name is requested from the policy here.
			properties.put("name", PortalSystem.localizeMessage(ShortcutResources.class, "shortcut.name.prefix", null, false) + srcName);
			// Stores the string form of the item's URI, which ShortcutMechanics.updateProperties
			// resolves back to a thing ID.
			properties.put("URL", String.valueOf(item.getURI()));
		 	policy.createChild(context, destContainer, properties);
		 }
	}
	
	protected void fireEvents(IContext context, IURI resourceID, IClipboardMechanics clipboardMechanics) throws PortalException {
		ITraits traits = context.getTraits();
		
		if (traits.hasEvents()) {
		}

	}
}
