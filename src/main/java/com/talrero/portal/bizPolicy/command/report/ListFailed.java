package com.talrero.portal.bizPolicy.command.report;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IReportSummaryBean;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingListView;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Retrieves the failed IThingView's from a report
 *
 */
@Component(service = ICommand.class, property = { "name:String=listFailedFromReport", "category:String=report",
		"securityRealm:String=securityrealm.command.public"}, 
		immediate = true)
public class ListFailed extends Command {
    // Must match the name property in the component annotation.
    public static final String  COMMAND_NAME = "listFailedFromReport";	
    
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}
	
	// This command is never exposed as a web service.
	@Override
	public boolean isWebServiceEnabled() throws PortalException {
		return false;
	}
	
	/**
     * Gets the class name of command bean used by this command
     * @return String
     */
	protected String getCommandBeanClassName() {
		return ReportCommandBean.class.getName();
	}
	
	/**
	 * Gets the return type of this command
	 * @return Class<?>
	 */
	@Override
	public Class<?> getReturnType() {
		return IListView.class;
	}
	
	/**
	 * Executes to retrieve the list of view of failed report
	 * @param IContext context
	 * @param command bean ICommandBean
	 * @return Object
	 */
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException {
		// The report comes from the bean, or from the context when the bean holds none.
		ReportCommandBean bean = (ReportCommandBean) commandBean;
		return listFailed(context,bean.getReport(context));
	}
	
	/**
	 * Retrieves the failed thing id's from a report
	 * @param context
	 * @param IReportSummaryBean report
	 * @return IListView<IThingView>
	 * @throws BizException
	 */
	public IListView<IThingView> listFailed(IContext context,IReportSummaryBean report) throws BizException
    {
        // Stays null, and null is returned, when the report's original URI is not a thing ID or it
        // has no failed-ID list.
        IThingListView list = null;
        // The original URI supplies the meta context that creates the views, so it must be a thing
        // ID.
        IURI resourceURI = report.getOriginalURI();        
        IThingIDList thingIds = report.getFailedThingIDList();
        if ((resourceURI instanceof IThingID) && (thingIds != null))
        {
            IThingID resource = (IThingID)resourceURI;
            // A new list view is built on each call; an empty failed-ID list gives an empty view,
            // not null.
            list = resource.getMetaContext().getViewService().createThingListView();
            for (Iterator<IThingID> it = thingIds.getList().iterator();it.hasNext();) {
                 // One view is added per failed ID, in list order, with duplicates kept.
                 list.addThingView(list.createThingView(it.next()));
            }
        }
        // Raw cast, because IThingListView is returned as the generic IListView declared by the
        // method.
        return (IListView)list;
    }
}
