/*
 * Registers, as webPageRenderer, a NoodleRenderer variant that builds its own sub-renderer on each
 * call instead of looking one up by name. The inner sub-renderer skips hobo portlet layout. It
 * gathers the content metadata portlets from every row of the page, followed by those of the
 * floaters column when the page has one.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.presentation.IRenderer;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * PortalPageRenderer which doesn't render hobo portlets (just content area ones)
 *
 */
@Component(service=IRenderer.class,
property={"name:String=webPageRenderer","alias:String=renderers.nohobos","portlet.default:String=portlet.pseudoportlet"},
immediate=true)
public class NoHobosRenderer extends NoodleRenderer
{
    @Override
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }
    // NoodleRenderer.renderPageContent calls this, so each page render gets a new
    // NoHobosSubRenderer and not the shared "portal-page" component.
    @Override
    protected PortalPageSubRenderer getSubRenderer() throws InitializationException
    {
        NoHobosSubRenderer nohobos = new NoHobosSubRenderer();
        // The instance is made with new, not by the component framework, so its
        // post-initialization is run here before use.
        nohobos.postInitialize();
        
        return nohobos;
    }
    
    protected class NoHobosSubRenderer extends PortalPageSubRenderer
    {
        /**
         * Left empty so hobo portlets are never laid out.
         */
        @Override
        protected void layoutHoboPortlets(PageData page, IContext ctx) throws PortalException
        {
        }

        @Override
        protected List<PortletData> getContentMetadataPortlets(PortletHelper helper)
        {
            // Sixteen is only the starting capacity; the list grows as rows add portlets.
            List<PortletData> portlets = new ArrayList<PortletData>(16);
            
            // Each row appends its portlets to the one shared list, so the result is in row order.
            for (RowData row : helper.getPage().getRowsTyped())
                row.listPortlets(portlets);

            // extra portlet data for the floaters column
            ColumnData floatersColumn = helper.getPage().getFloatersColumn();
            // A page with no floaters column contributes row portlets only.
            if (floatersColumn != null)
                floatersColumn.listPortlets(portlets);
            
            return portlets;
        }
    }
}
