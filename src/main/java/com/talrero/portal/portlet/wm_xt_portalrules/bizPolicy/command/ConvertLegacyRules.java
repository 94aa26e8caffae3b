/*
 * Converts live legacy rule things into portal rules things in the same parent container, then
 * deletes each legacy thing. convertLegacyRules lists all things of the legacy rule xtype. It
 * skips the thing reached through the alias and any rule bound to a role through the role
 * relation, and passes the rest to convert. handle runs the same path when the command is invoked
 * generically. Any exception inside the loop stops the run and is rethrown as a BizException, so
 * rules converted before the failure stay converted.
 */
package com.talrero.portal.portlet.wm_xt_portalrules.bizPolicy.command;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IRelationService;
import com.talrero.portal.service.meta2.IXTypeService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.IThingNameInfo;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under the same name, category and type that PortalrulesBizPolicy passes to
 * getCommand.
 */
@Component( service = ICommand.class,
 property = { "name:String=convertlegacyrules",
              "category:String=wm_xt_portalrules",
              "type:String=wm_xt_portalrules" },
immediate = true
)
public class ConvertLegacyRules extends Command {

    private Logger logger = LoggerFactory.getLogger( getClass() );

    @Override
    @Activate
    protected void activate( Map<String, Object> properties ) throws InitializationException {
        super.activate( properties );
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    public static final String COMMAND_NAME = "convertlegacyrules";

    public static final String XTYPE_RULES_ALIAS = "/xtype/wm_xt_rule";
    public static final String XTYPE_RULE = "wm_xt_rule";
    public static final String XTYPE_PORTAL_RULES = "wm_xt_portalrules";
    public static final String ROLE_RULE_RELATION = "role.relation";



    // Conversion is not exposed as a web service command through this flag.
    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        return false;
    }

    public static class ConvertLegacyRulesBean extends CommandBean {
        private static final long serialVersionUID = 748028238475446383L;
    }

    @Override
    protected String getCommandBeanClassName() {
        return ConvertLegacyRulesBean.class.getName();
    }


    // The command produces no value; handle returns null to match.
    @Override
    public Class<?> getReturnType() {
        return Void.TYPE;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        convertLegacyRules(context);
        return null;
    }

    public void convertLegacyRules( IContext ctx) throws BizException {
        try {
            // The thing reached through this alias is the default legacy rule; the equals check
            // below keeps it out of conversion.
            final IURI ruleURI = PortalSystem.getPortalSystem().acquireURI(XTYPE_RULES_ALIAS);
            // If the alias does not resolve to a thing ID, nothing is converted and the method
            // returns normally.
            if( null != ruleURI && ruleURI instanceof IThingID ) {
                final IThingID defaultRuleID = (IThingID)ruleURI;
                final IMetaManager mm = PortalSystem.getComponentProvider( IMetaManager.class );
                final IXTypeService xts = mm.getDefaultContext().getXTypeService();
                int legacyRuleXT = xts.getXTypeID( XTYPE_RULE );
                int portalRulesXT = xts.getXTypeID( XTYPE_PORTAL_RULES );
                // Both xtype IDs are resolved by name once, before the loop, and the portal rules
                // ID is handed to convert for every rule.
                IThingIDList legacyRules = xts.listXTypeThingIDs( legacyRuleXT, 0, -1 );

                if( null != legacyRules ) {
                    for( int i=0; i<legacyRules.size(); i++ ) {
                        IThingID legacyRuleID = legacyRules.getThingID( i );
                        // only live legacy rules (state 1) are converted
                        if (legacyRuleID != null && legacyRuleID.isValid() && legacyRuleID.getThing() != null
                                && legacyRuleID.getThing().getState() == 1) {
                            // Rules related to a role are left in place; within this branch, only
                            // unrelated, non-default rules are converted.
                            if( !legacyRuleID.equals( defaultRuleID ) && !isRoleToRuleRelation( legacyRuleID) )
                                convert( ctx, legacyRuleID, portalRulesXT );
                        } else {
                            // Null, invalid, missing or non-live entries are logged and skipped
                            // rather than failing the run.
                            logger.info( "couldn't convert legacy rule thing: " + legacyRuleID );
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Wraps any failure, including one from convert or from the relation type lookup, so a
            // single bad rule ends the whole loop.
            throw new BizException( e, COMMAND_NAME );
        }
    }


    // The legacy rule is read through the portal rules mechanics and serialized to XML as the new
    // thing's ruleStorage. The new thing is created as a child of the legacy rule's parent under
    // the caller's user ID and locale. Localized names and info are then copied, and the legacy
    // thing is deleted. Deletion comes last, so if creation throws, the legacy rule is still
    // there.
    protected void convert( IContext ctx, IThingID legacyRuleID, int portalRuleXT ) throws PortalException, RuleException{
        final IMechanicsManager mm = PortalSystem.getComponentProvider( IMechanicsManager.class );
        IBasicMechanics lrm = (IBasicMechanics)mm.getMechanics( legacyRuleID );
        IPortalRulesMechanics pm = (IPortalRulesMechanics)mm.getMechanics( XTYPE_PORTAL_RULES );

        IRuleBuilder rb = pm.getRuleBuilder( true );
        IRule rule = pm.getRuleFromThingID( rb, legacyRuleID );
        String ruleStorage = rb.toXml( rule );
        //Add a legacy marker to the rule
        rule.getAttributes().put( "legacy", "true");

        // Names, name, description and info are all read from the legacy thing before it is
        // deleted at the end of this method.
        List<IThingNameInfo.INameAtom> names = new ArrayList<>(legacyRuleID.getThing().getNames());
        String name = legacyRuleID.getThing().getName();
        String description = legacyRuleID.getThing().getDescription();

        Map<String, Object> properties = new HashMap<>( 16 );
        properties.put( "xtype", XTYPE_PORTAL_RULES );
        properties.put( "name", name );
        properties.put( "description", description );
        properties.put( "ruleStorage", ruleStorage);

        //Create new child in parent container with same name, descriptions
        IThingID parentId = legacyRuleID.getThing().getParentID();
        IContainerMechanics parentMech = (IContainerMechanics)mm.getMechanics( parentId );

        IThingID portalRuleID = parentMech.createChild( parentId, ctx.getUserID(), portalRuleXT, properties, ctx.getLocale() );
        String info = legacyRuleID.getThing().getInfo();
        portalRuleID.getThing().setInfo( info );

        // Each name atom sets the name and description for its own language on the new thing.
        for( final Iterator<IThingNameInfo.INameAtom> i = names.iterator(); i.hasNext();){
           IThingNameInfo.INameAtom atom = i.next();
           portalRuleID.getThing().setNameDesc( atom.getName(), atom.getDesc(), atom.getLang() );
        }
        //Delete old rule
        lrm.delete( legacyRuleID );
    }

    // Returns true when the legacy rule has at least one related thing through the role.relation
    // relation type. If the related-ID query throws, the failure is only logged and false is
    // returned, so the rule is treated as unrelated and gets converted.
    private boolean isRoleToRuleRelation(IThingID legacyRuleID) {
        boolean isRoleRuleRel = false;
        IRelationService relationService = legacyRuleID.getMetaContext().getRelationService();
        int relTypeId = relationService.getRelType(ROLE_RULE_RELATION);

        try {
            IThingIDList relatedIDs = legacyRuleID.getMetaContext().getQueryService().getRelationQuery()
                    .getRelatedIDs( legacyRuleID, false, relTypeId, 0, -1 );
            if( relatedIDs.size() > 0){
                isRoleRuleRel = true;
            }
        } catch (Exception e) {
            logger.info( "couldn't obtain relation for legacy rule thing: " + legacyRuleID );
        }
        return isRoleRuleRel;
    }

}
