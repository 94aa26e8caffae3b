/*
 * Flushes the presentation cache for everything, for one user or for one thing, as the command
 * bean directs. handle resolves the bean's resource URI: a directory principal or a thing ID of
 * type 5 or 6 goes to flushCacheByUser, and any other thing ID goes to flushCacheByThing. The all
 * flag, a null URI or any other URI goes to flushCache. Each flush method runs its execute step,
 * then fires an outcome code: 512 on success, 1024 on an access failure, 1280 otherwise.
 */
package com.talrero.portal.bizPolicy.command.cache;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = {ICommand.class},
        property = {
                "name:String=FlushPresentationCache",
                "category:String=cache",
                "securityRealm:String=securityrealm.command.restricted",
                "axsrft:Boolean=true"},
        immediate = true
)
public class FlushPresentationCache extends Command {

    // Source name on every BizException this command throws.
    public static final String COMMAND_NAME = "FlushPresentationCache";

    @Activate
    protected void activate(Map<String, Object> properties) throws InitializationException {
        super.activate(properties);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // handle casts its bean to this class without checking, so a bean of another type fails with
    // ClassCastException.
    protected String getCommandBeanClassName() {
        return FlushPresentationCacheCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return Void.class;
    }

    public Object handle(IContext ctx, ICommandBean bean)
            throws BizException {
        FlushPresentationCacheCommandBean cmdBean = (FlushPresentationCacheCommandBean) bean;
        // With the all flag set the URI is ignored and id stays null, as it does for a null URI,
        // so the code drops to the full flush; all=true with a user URI still flushes everything.
        IURI id = cmdBean.isAll() ? null : cmdBean.getResourceURI();
        if (id != null) {
            try {
                // A URI that resolves to a directory principal is flushed by the principal's
                // directory ID, not by the URI itself.
                Object uriResolved = PortalSystem
                        .getPortalSystem().lookup(id);
                if (uriResolved instanceof IDirPrincipal) {
                    IDirPrincipal principal = (IDirPrincipal) uriResolved;
                    IThingID thingID = principal.getDirectoryPrincipalID();
                    this.flushCacheByUser(ctx, thingID);
                    return null;
                }
                // A URI that is neither a resolved principal nor a thing ID leaves this block and
                // ends in the full flush below.
                if (id instanceof IThingID) {
                    IThingID thingID = (IThingID) id;
                    int typeID = thingID.getTypeID();
                    // Types 6 and 5 take the per-user path; every other type takes the per-thing
                    // path.
                    if ((typeID == 6) || (typeID == 5)) {
                        flushCacheByUser(ctx, thingID);
                    } else {
                        flushCacheByThing(ctx, thingID);
                    }
                    return null;
                }
            } catch (PortalException e) {
                // A PortalException from the lookup reaches callers wrapped with the command name.
                throw new BizException(e, COMMAND_NAME);
            }
        }
        // no specific user or thing resolved: flush the whole cache
        this.flushCache(ctx);
        return null;
    }

    // Catch order decides the code: PortalAccessException is matched first and gets 1024, a
    // BizException gets 1280 and is rethrown as is, and anything else gets 1280 and is wrapped.
    // 512 fires only after execute returns normally.
    public void flushCache(IContext ctx)
            throws BizException {
        try {
            execute(ctx);
            fireEvents(ctx, 512);
        } catch (PortalAccessException e) {
            fireEvents(ctx, 1024);
            throw new BizException(e, COMMAND_NAME);
        } catch (BizException e) {
            fireEvents(ctx, 1280);
            throw e;
        } catch (Exception e) {
            fireEvents(ctx, 1280);
            throw new BizException(e, COMMAND_NAME);
        }
    }

    // Same outcome scheme as flushCache, but only the success event carries the thing ID; failure
    // events use the ID-less overload.
    public void flushCacheByThing(IContext ctx, IThingID id)
            throws BizException {
        try {
            executeByThing(ctx, id);
            fireEvents(ctx, id, 512);
        } catch (PortalAccessException e) {
            fireEvents(ctx, 1024);
            throw new BizException(e, COMMAND_NAME);
        } catch (BizException e) {
            fireEvents(ctx, 1280);
            throw e;
        } catch (Exception e) {
            fireEvents(ctx, 1280);
            throw new BizException(e, COMMAND_NAME);
        }
    }

    public void flushCacheByUser(IContext ctx, IThingID id)
            throws BizException {
        try {
            executeByUser(ctx, id);
            fireEvents(ctx, id, 512);
        } catch (PortalAccessException e) {
            fireEvents(ctx, 1024);
            throw new BizException(e, COMMAND_NAME);
        } catch (BizException e) {
            fireEvents(ctx, 1280);
            throw e;
        } catch (Exception e) {
            fireEvents(ctx, 1280);
            throw new BizException(e, COMMAND_NAME);
        }
    }

    // Returns without action in this class; the three execute steps are protected so overrides can
    // do the flush and let exceptions reach the handlers above.
    protected void execute(IContext ctx) throws PortalException {
        return;
    }

    protected void executeByThing(IContext ctx, IThingID id) throws PortalException {
        return;
    }

    protected void executeByUser(IContext ctx, IThingID id) throws PortalException {
        return;
    }

    // Both overloads return without action here; evic receives the outcome code chosen by the
    // flush methods.
    protected void fireEvents(IContext ctx, int evic) {
        return;
    }

    protected void fireEvents(IContext ctx, IThingID id, int evic) {
        return;
    }

    public static class FlushPresentationCacheCommandBean extends
            CommandBean {
        private static final long serialVersionUID = -2906561308742693795L;
        protected IURI m_resourceURI = null;
        protected boolean m_all = false;

        /**
         * Resets the URI and flag to their initial values before super.release().
         */
        public void release() {
            m_resourceURI = null;
            m_all = false;
            super.release();
        }

        public IURI getResourceURI() {
            return m_resourceURI;
        }

        public void setResourceURI(IURI resourceURI) {
            this.m_resourceURI = resourceURI;
        }

        public boolean isAll() {
            return m_all;
        }

        public void setAll(boolean all) {
            this.m_all = all;
        }
    }
}
