package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandResolver;
import com.talrero.portal.bizPolicy.command.impl.DefaultResolver;
import com.talrero.portal.mech.resolver.IStorageNamesResolver;
import com.talrero.portal.mech.resolver.impl.StorageNamesResolver;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The default and most common resolver used for gleaning information out of
 * command metadata. The resolver is concerned with mapping to the proper command
 * implementations based on the various command, basic or container.
 */
@Component(
    service = ICommandResolver.class, 
    property = {
        "name:String=meta", 
        "category:String=resolvers",
    }, 
    immediate = true
)
public class MetaResolver extends DefaultResolver
{
    static final public String BASIC_TYPE = "basic"; //$NON-NLS-1$

    protected IStorageNamesResolver m_storageNamesResolver;

    public MetaResolver()
    {
        m_storageNamesResolver = new StorageNamesResolver();
    }

    /**
     * Activates the service by reading and storing properties of the OSGi component.
     * @param config Map containing all properties associated to the component
     * @throws InitializationException
     */
    @Override
    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        super.activate(config);
    }

    /**
     * Deactivates the service.
     */
    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    /**
     * Get a command based on a URI, thingId or indlied meta prop.
     * 
     * @param verb
     *            the name of the API being invoked through this command.
     * @param id
     *            the uri or thingId being processed by the command.
     * @param currentCommands
     *            the list of currently loaded commands
     * 
     * @return ICommand implementation class appropriate to the input id.
     * 
     */
    @Override
    public ICommand getCommand(String verb, IURI id, Map<String, ICommand> currentCommands) throws BizException
    {
        ICommand command = null;
        if (id instanceof IThingID)
        {
            try
            {
                // The verb is passed twice, as both the lookup name and the last argument of
                // resolve. A PortalException is rethrown with the verb as its command name.
                command = (ICommand) m_storageNamesResolver.resolve((IThingID) id, verb, currentCommands,
                        verb);
            }
            catch (PortalException e)
            {
                throw new BizException(e, verb);
            }
        }

        // When the id is not an IThingID, or no storage-specific command is found, the command
        // registered under basic is used. This may itself be null if no basic command is loaded.
        if (command == null)
        {
            command = currentCommands.get(BASIC_TYPE);
        }

        return command;
    }
}
