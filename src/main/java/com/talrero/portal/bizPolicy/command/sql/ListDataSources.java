/*
 * Registers a "listDataSources" command that returns the connection info of the registered data
 * sources as a list. It takes no input: there is no bean class, createBean returns null, and
 * handle ignores the bean it receives. listDataSources runs the base class's admin access check
 * and then asks the "connectionmanager" mechanics for the list. A PortalException from either step
 * is logged and rethrown inside a BizException.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.sql.IConnectionManagerMechanics;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class
        , property = {"name:String=listDataSources", "category:String=connectionmanager", "securityRealm:String=securityrealm.command.restricted"}
        , immediate = true
)
public class ListDataSources extends DataSourceCommandBase {

    private Logger logger = LoggerFactory.getLogger(getClass());
    public static final String COMMAND_NAME = "listDataSources";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    protected String getCommandBeanClassName() {
        return null;
    }

    @Override
    public ICommandBean createBean(IContext context, Map<String, ?> properties)
            throws BizException {
        return null;
    }

    @Override
    public Class<?> getReturnType() {
        // Only the raw List type can be declared here; listDataSources types the elements as
        // IConnectionInfo.
        return List.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        // commandBean may be null, since createBean returns null, and it is never read.
        return listDataSources(context);
    }

    public List<IConnectionInfo> listDataSources(IContext context)
            throws BizException {
        try {
            hasAccess(context);
            IConnectionManagerMechanics mechs = (IConnectionManagerMechanics) getMechanics("connectionmanager");
            return execute(mechs);
        } catch (PortalException pe) {
            logger.warn(COMMAND_NAME, pe);
            throw new BizException(pe, COMMAND_NAME);
        }
    }

    // A protected hook a subclass may override to change where the list comes from; the access
    // check has already run by then.
    protected List<IConnectionInfo> execute(IConnectionManagerMechanics mechanics) throws PortalException {
        return mechanics.listDataSources();
    }
}
