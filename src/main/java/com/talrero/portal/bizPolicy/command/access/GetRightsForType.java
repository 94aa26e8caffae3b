package com.talrero.portal.bizPolicy.command.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = ICommand.class,
        property = {"name:String=getRightsForType", "category:String=access", "securityRealm:String=securityrealm.command.restricted"},
        immediate = true
)
public class GetRightsForType extends Command {
    // Command name used to tag BizException failures; it matches the registered "name" property.
    public static final String GET_RIGHTS_FOR_TYPE = "getRightsForType";


    @Override
    @Activate
    protected void activate(Map<String, Object> props) throws InitializationException {
        super.activate(props);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }


    /**
     * Get the class name that should be used to store the inputs of this command.
     *
     * @return String
     */
    @Override
    protected String getCommandBeanClassName() {
        return GetRightsForTypeBean.class.getName();
    }

    @Override
    public Class<?> getReturnType() {
        return IListView.class;
    }

    /* (non-Javadoc)
     * @see com.talrero.portal.bizPolicy.command.impl.Command#handle(IContext, ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException {
        GetRightsForTypeBean bean = (GetRightsForTypeBean) commandBean;
        return getRightsForType(context, bean.getXtypeName());
    }

    /**
     * Get the rights available for a given xtype.
     *
     * @param context
     * @param xtypeName name of the xtype to get the ACL rights for
     * @return a list view of the rights for the type.
     * @throws BizException
     */
    public IListView<IView> getRightsForType(IContext context, String xtypeName) throws BizException {
        try {
            // Mechanics are looked up by the name "access" because the request is tied to a type,
            // not an item.
            IAccessMechanics accessMechanics = (IAccessMechanics) getMechanics("access");

            // There is no per-user access check here; a caller with the type name gets the type's
            // rights list.
            IListView<IView> rightsView = accessMechanics.getRightsForType(xtypeName);

            return rightsView;

        } catch (PortalException e) {
            throw new BizException(e, GET_RIGHTS_FOR_TYPE);
        }
    }

}
