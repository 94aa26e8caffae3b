/*
 * Registers a "getDataSource" command that returns the stored connection info for one data source
 * name. handle casts its bean to DataSourceNameBean and passes the name on. getDataSource first
 * runs the base class's admin access check and then asks the "connectionmanager" mechanics for the
 * info. A PortalException from either step is logged as a warning and rethrown wrapped in a
 * BizException.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.sql.IConnectionManagerMechanics;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.core.ConnectionInfo;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ICommand.class
        , property = {"name:String=getDataSource", "category:String=connectionmanager", "securityRealm:String=securityrealm.command.restricted"}
        , immediate = true
)
public class GetDataSource extends DataSourceCommandBase {

    private Logger logger = LoggerFactory.getLogger(getClass());
    public static final String COMMAND_NAME = "getDataSource";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        return false;
    }

    @Override
    protected String getCommandBeanClassName() {
        // Names the bean class this command takes as input; handle relies on it by casting to
        // DataSourceNameBean.
        return DataSourceNameBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        // Declares the concrete ConnectionInfo, while getDataSource itself is typed to return the
        // interface IConnectionInfo.
        return ConnectionInfo.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        DataSourceNameBean bean = (DataSourceNameBean)commandBean;
        return getDataSource(context, bean.getDsn());
    }

    // Only PortalException is caught, so runtime exceptions such as a failed mechanics cast pass
    // through unwrapped and unlogged.
    public IConnectionInfo getDataSource(IContext context, String dsn) throws BizException {
        try {
            hasAccess(context);
            IConnectionManagerMechanics mechs = (IConnectionManagerMechanics) getMechanics("connectionmanager");
            return getDataSource(dsn, mechs);
        } catch (PortalException pe) {
            logger.warn(COMMAND_NAME, pe);
            throw new BizException(pe, COMMAND_NAME);
        }
    }

    // Whatever the mechanics return for an unknown name is passed back as is.
    protected IConnectionInfo getDataSource(String dsn,
                                            IConnectionManagerMechanics mechanics)
            throws PortalException {
        return mechanics.getConnectionInfo(dsn);
    }
}
