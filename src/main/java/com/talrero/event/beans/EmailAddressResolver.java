/*
 * Looks up e-mail addresses and locales for directory principals through the portal's directory
 * system and business policies. getPrincipalEmails returns a user's own address, or a role's
 * address from its attribute map. A role or group without an address is expanded into its members,
 * recursing through nested groups and roles, while a shared list of visited URIs stops cycles.
 * Failures are logged and give null for e-mails. getPrincipalLocale returns a user's evaluated
 * locale, the global default for other principals, and the JVM default on failure.
 */
package com.talrero.event.beans;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.dir.PrincipalModel;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalAttributeBizPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailAddressResolver
{
    private static Logger logger = LoggerFactory.getLogger(EmailAddressResolver.class);

    /**
     * Return the e-mail address for the principal, <code>null</code> if not available
     */
    public static String[] getPrincipalEmails(final PrincipalModel model)
    {
        return getPrincipalEmails(model.getPrincipalURI(),new ArrayList<IURI>());
    }

    /**
     * Return the e-mail address for the principal, <code>null</code> if not available
     */
    public static String[] getPrincipalEmails(final IURI principalURI)
    {
        return getPrincipalEmails(principalURI, new ArrayList<IURI>());
    }

    /**
     * Return the e-mail address for the principal, <code>null</code> if not available
     */
    public static String[] getPrincipalEmails(final IURI principalURI, final List<IURI> principals)
    {
        // Recording the URI before the lookup means a member that points back to an ancestor is
        // skipped, so cyclic memberships end instead of recursing forever.
        principals.add(principalURI);
        try
        {
            // Here i assume the DIR is used by the principal model implementations
            IContext context = ContextFactory.acquireContext(true);

            IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
            IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(principalURI);

            String email = null;
            if(principal instanceof IDirRole)
            {
                // A role's e-mail is read as the email attribute through the principalAttribute
                // policy, using the attribute provider that this URI resolves to, instead of from
                // the directory object.
                final IThingID attrProviderThingID = (IThingID) PortalSystem.getPortalSystem().acquireURI("pap.role.attribmap");
                IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                IPrincipalAttributeBizPolicy papBizPolicy = (IPrincipalAttributeBizPolicy) bizPolicyManager.getBizPolicy("principalAttribute");
                email = (String)papBizPolicy.getAttribute(context, principalURI, attrProviderThingID, "email");
            }
            else
                email = principal.getEmail();
            
            // A non-empty address is returned at once, so the members of a role or group that has
            // its own address are never consulted.
            if(StringTools.notEmpty(email))
                return new String[] {email};
            else if (principal instanceof IDirRole || principal instanceof IDirGroup)
            {
               // Get the role/group members
                IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
                IPrincipalBizPolicy principalPolicy =
                    (IPrincipalBizPolicy) bpm.getBizPolicy("principal");
                // Example: group G has user A with address a and group H, whose member B has
                // address b, so G gives {a, b}; if H also lists G, G is skipped because it was
                // already visited.
                IDirPrincipalList list = principalPolicy.getMembers(context, principal.getDirectoryURI());
                List<String> result = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    IDirPrincipal p = list.get(i);
                    IURI uri = p.getDirectoryURI();
                    if(!principals.contains(uri))
                    {
                        String[] emails = getPrincipalEmails(p.getDirectoryURI(), principals);
                        // A member with no address gives null or an empty array and adds nothing.
                        if(emails!=null && emails.length>0)
                            result.addAll(Arrays.asList(emails));
                    }
                }
                // Expansion returns an array in every case, possibly empty, never null.
                return result.toArray(new String[0]);
            }
        } 
        catch (Exception ex)
        {
            logger.warn(ex.getMessage(),ex);
        }
        // Reached for a principal that is neither a role nor a group and has no address, or after
        // any exception, including a lookup that finds no principal.
        logger.debug("Failed to retrieve e-mail address for principal, name = " + principalURI);
        return null;
    }

    
    /**
     * @return the locale of the given principal, or the default locale on failure
     */
    public static Locale getPrincipalLocale(PrincipalModel model) 
    {
        try {
            IURI principalURI = model.getPrincipalURI();
            
            // Here we assume that DIR is used by the principal model implementations & we resolve locale for given user.
            // If Principal is a group or role we get Global locale
            IDirSystem dirSystem = 
                PortalSystem.getComponentProvider(IDirSystem.class);
            
            IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(principalURI);
            
            // Only users get a personal locale: a fresh context is marked authenticated and given
            // this user's ID so evaluateLocale resolves the locale for that user.
            if(principal instanceof IDirUser)
            {
                // Create context for User
                IThingID thingID = principal.getDirectoryPrincipalID();
                IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
                IContext context = cp.acquireContext(true);
                context.setAuthentication(true);
                context.setUserID(thingID);
                context.evaluateLocale();
                return context.getLocale();
            }else
            {
                // Groups, roles and a lookup that returns null all end up here and get the
                // portal's global default locale.
                IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
                return gp.getDefaultLocale();
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        // Any exception, such as one from a null model, falls back to the JVM default locale.
        return Locale.getDefault();
    }
}
