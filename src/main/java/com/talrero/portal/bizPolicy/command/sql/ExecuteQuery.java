/*
 * Registers an "executeQuery" command that runs a query against a named data source and returns a
 * JDBC ResultSet. The generic command path yields nothing: there is no bean class, and createBean
 * and handle both return null, so all the work happens in the public executeQuery method. That
 * method looks up the "sql" mechanics and, when the context allows access checks, checks the
 * user's right on the data source. It then passes the query, parameters and macros to the
 * mechanics.
 */
package com.talrero.portal.bizPolicy.command.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.sql.ISQLMechanics;
import com.talrero.portal.system.init.InitializationException;

import java.sql.ResultSet;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(service = ICommand.class
        , property = {"name:String=executeQuery", "category:String=sql", "securityRealm:String=securityrealm.command.restricted", "axsrft:Boolean=true"}
        , immediate = true
)
public class ExecuteQuery extends Command {


    public static final String COMMAND_NAME = "executeQuery";

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    // Returns false, so this command is not offered as a web service.
    @Override
    public boolean isWebServiceEnabled() throws PortalException {
        return false;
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
        return ResultSet.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        return null;
    }

    // Any exception, checked or runtime, an access refusal included, comes back wrapped in a
    // BizException tagged with the command name; nothing is logged here.
    public ResultSet executeQuery(IContext context, String dsn, String query, Object[] params, Object[] macros)
            throws BizException {
        try {
            ISQLMechanics mechs = (ISQLMechanics) getMechanics("sql");
            // Runs before the query, so a user who is refused never reaches the data source.
            checkAccess(context, dsn, mechs);
            return executeQuery(dsn, query, params, macros, mechs);
        } catch (Exception e) {
            throw new BizException(e, COMMAND_NAME);
        }
    }

    // With access checks off in the traits, no check runs at all.
    protected void checkAccess(IContext context, String dsn,
                               ISQLMechanics mechanics)
            throws PortalException, PortalAccessException {
        if (context.getTraits().hasAccess()) {
            mechanics.checkAccessDataSource(dsn, context.getUserID());
        }
    }

    // A protected hook: a subclass may override it to change the query step while the public
    // method still runs the access check first.
    protected ResultSet executeQuery(String dsn, String query, Object[] params,
                                     Object[] macros, ISQLMechanics mechanics) throws PortalException {
        return mechanics.executeQuery(dsn, query, params, macros);
    }
}
