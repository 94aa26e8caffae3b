/*
 * Reacts to directory principal-change events. When a local change to a user carries a non-empty
 * new totp_secret, it emails that secret to the user's email attribute through the injected
 * EmailNotifier, then adds the user to the role named in the TOTP configuration. activate and
 * deactivate register and unregister this instance with the shared listener list; deactivate also
 * clears the notifier, so the instance must not receive events afterwards.
 */
package com.talrero.portal.portlet.wm_totpauth.notifications;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.event.dir.IDirPrincipalChangedEvent;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.portlet.wm_totpauth.TotpUtil;
import com.talrero.portal.portlet.wm_totpauth.model.impl.TotpConfigUtil;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.sc.directory.DirectorySystemFactory;
import com.talrero.sc.directory.IDirectoryRole;
import com.talrero.sc.directory.IDirectorySession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrincipalModifyEventListener implements IDirPrincipalChangedEvent.IListener {
    
    private static Logger logger = LoggerFactory.getLogger(PrincipalModifyEventListener.class);
    
    private EmailNotifier notifier;

    public PrincipalModifyEventListener(EmailNotifier notifier) {
        this.notifier = notifier;
    }

    public void activate() {
        
        IDirPrincipalChangedEvent.Listeners.add(this);
        logger.info("Added TOTP IDirPrincipalChangedEvent listener");
    }

    
    public void deactivate() {
        
        IDirPrincipalChangedEvent.Listeners.remove(this);
        logger.info("Removed TOTP IDirPrincipalChangedEvent listener");
        
        notifier = null;
        
    }

    @Override
    public void onEvent(IDirPrincipalChangedEvent ev) {
        // Skips events from other nodes, events with no changed attributes, and principals that
        // are not users.
        if (ev.isLocalEvent() && ev.getDifferenceMap() != null && !ev.getDifferenceMap().isEmpty() && TotpUtil.isUser(ev.getPrincipalURI())) {
            

            if (logger.isTraceEnabled()) {
                logger.trace("TOTP: Received event with diffmap " + ev.getDifferenceMap().toString());
            }
            DifferenceMap m = ev.getDifferenceMap();
            // Only a totp_secret entry in the diff leads to any action; if other attributes
            // changed, sharedSecret stays null and both the email and the role step are skipped.
            DifferenceEntry e = m.get("totp_secret");
            String sharedSecret = null;
            
            // Looked up before the secret is checked, so it runs for every event that passes the
            // filter above.
            String email = TotpUtil.getUserAttribute(ev.getPrincipalURI().toString(), "email");
            
            
            if (e != null) {
                // The cast expects the new value to be a String; a secret cleared to null or empty
                // sends no email and changes no role.
                sharedSecret = (String) e.getNewValue();
            }
            
            if (StringTools.notEmpty(sharedSecret) && StringTools.notEmpty(email)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Sending TOTP notification email for user " + ev.getUserID());
                }
                
                notifier.notifySecretChanged(sharedSecret, email);
            }
            
            // The role step has its own try block, so a configuration or directory failure is
            // logged without undoing the email already sent.
            try {
                ITOTPConfiguration config = TotpConfigUtil.getTotpConfiguration();
                
                if (config != null) {
                    String roleName = config.getRoleName();

                    if (StringTools.notEmpty(sharedSecret) && StringTools.notEmpty(roleName)) {
                        
                        // Fetches the configured role, creating it if needed, so the role does not
                        // have to exist before the first user gets a secret.
                        IDirectoryRole role = TotpUtil.getOrCreateDirRole(null, roleName);
                        
                        IDirectorySession ds = DirectorySystemFactory.getDirectorySystem().createSession();
                        // The principal is added by its URI string to the role's ID, using a new
                        // directory session for each event.
                        ds.addPrincipalToRole(ev.getPrincipalURI().toString(), role.getID());
                    }
                }
            } catch (Exception e1) {
                logger.error("Unable to add user into TOTP role", e1);
                
            }
            
        }
    }

}
