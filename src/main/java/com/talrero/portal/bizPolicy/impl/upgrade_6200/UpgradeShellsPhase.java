/*
 * Upgrades legacy shells in two steps. First, in the blank shell's stored properties, each string
 * value ending in ".jsp" is replaced by the blank section name. Then each child of the legacy
 * shells folder, except the blank shell, is handed in turn to the ConvertLegacyShell command. A
 * failure converting one shell is logged as a warning and the loop moves on. Failures in the
 * blank-shell rewrite, or in looking up the command, folder or child list, abort the phase as an
 * InitializationException.
 */
package com.talrero.portal.bizPolicy.impl.upgrade_6200;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.type.IXType;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.impl.DefaultPhase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeShellsPhase extends DefaultPhase {

    @SuppressWarnings("hiding")
    private Logger logger                = LoggerFactory.getLogger(this.getClass());

    public static final String COMMAND_CONVERT = "ConvertLegacyShell";
    public static final String SHELL_BLANK = "/portlet/wm_shell_blank";
    public static final String SECTION_BLANK = "shell.section.blank";

    public static final String FOLDER_SHELLS_LEGACY = "folder.portlets.shell";

    @Override
    public void init(IComponentData componentData, String phaseName) throws InitializationException {
        upgradeShells();
    }

    public void upgradeShells() throws InitializationException {
        try {

            IContext context = ContextFactory.acquireContext(true);

            // The blank shell is rewritten in place here, and the loop below leaves it out of
            // conversion.
            convertBlankShell(context);

            ICommandManager manager = PortalSystem.getComponentProvider(ICommandManager.class);
            ICommand cls = manager.getCommand(context, COMMAND_CONVERT);

            // If the folder name does not resolve to a thing ID, this cast throws and the outer
            // catch turns it into an InitializationException.
            IThingID shellsId = (IThingID)PortalSystem.getPortalSystem().acquireURI(FOLDER_SHELLS_LEGACY);
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(shellsId);
            IThingIDList shells = cm.listChildren(shellsId);
            // Resolved only so it can be compared against each child in the loop.
            IThingID blankShellId = (IThingID)PortalSystem.getPortalSystem().acquireURI(SHELL_BLANK);

            for (int i =0; i < shells.size(); i++) {
                try {
                    IThingID shellId = shells.getThingID(i);
                    if (shellId.equals(blankShellId)) continue; // Skip blank shell

                    Map<String, Object> clsp = new HashMap<String, Object>(4);
                    // The shell's thing ID object itself, not a string, is passed under
                    // "resourceURI".
                    clsp.put("resourceURI", shellId);
                    ICommandBean clscb = cls.createBean(context, clsp);
                    cls.handle(context, clscb);
                }catch(Exception e) {
                    logger.warn(e.getMessage(), e);
                }
            }



        } catch (Exception e) {
            throw new InitializationException(e, 1);
        }

    }

    /**
     * Nothing happens if the blank shell name resolves to null; any other non-thing result makes
     * the cast throw to the caller.
     */
    protected void convertBlankShell(IContext context) throws PortalException {
        IThingID shellId = (IThingID)PortalSystem.getPortalSystem().acquireURI(SHELL_BLANK);
        if (shellId != null) {
            // type 9: resolve to the thing of the shell's xtype
            if (shellId.getTypeID() == 9) {
                IXType xtype = shellId.getMetaContext().getXTypeService().getXType(shellId.getXTypeID());
                shellId = xtype.getThingID();
            }


            // The mechanics lookup, the view and the update all use the ID chosen above, which is
            // the xtype's thing when the type was 9.
            IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
            IBasicMechanics bm = (IBasicMechanics)mm.getMechanics(shellId);
            IView view = bm.view(shellId);
            Map<String, Object> updateProperties = new HashMap<String,Object>(16);
            // For example, {page: "shell.jsp", title: "Blank"} yields an update of {page:
            // "shell.section.blank"}. Non-string values and other strings are left alone.
            for (Iterator<Map.Entry<String, Object>> i = view.getProperties().entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<String, Object> entry = i.next();
                Object value = entry.getValue();
                if (value instanceof String) {
                    if (((String)value).endsWith(".jsp")) {
                        updateProperties.put(entry.getKey(), SECTION_BLANK);
                    }
                }
            }

            // Writing only when something matched means a rerun after the rewrite finds no ".jsp"
            // values and updates nothing.
            if (!updateProperties.isEmpty()) {

                // The update is recorded with the context's user ID and locale.
                bm.updateProperties(shellId, context.getUserID(), updateProperties, context.getLocale());
            }
        }
    }
}
