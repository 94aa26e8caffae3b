/*
 * Renders a folder as rows, columns and portlets. getPageData loads the folder's stored page and
 * adds a default two-column row when it has none. It then personalizes the page, moves unplaced
 * hobo portlets into the column holding the fewest, and mirrors column alignment for right-to-left
 * skins. renderContent writes a content start fragment, then each row with its columns and their
 * portlets, then the matching end fragments, so every start has an end. The presentation manager's
 * "nbsp" component renders each fragment from a copy of the caller's properties plus the current
 * page, row, column or portlet. A maximized portlet replaces the whole layout.
 */
package com.talrero.portal.framework.presentation.renderers;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.presentation.handlers.Nbsp;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IFolderMechanics;
import com.talrero.portal.mech.storage.page.ColumnData;
import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;
import com.talrero.portal.mech.storage.page.PortletHelper;
import com.talrero.portal.mech.storage.page.RowData;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.meta2.storage.IFolder;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletControllerBean;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class FolderRenderer extends DefaultRenderer
{
    /**
     * Absolute template paths for the page, row, column and portlet wrappers, each rendered
     * through the nbsp component by the matching start or end method.
     */
    public static final String CONTENT_START = "/ui/system/page/start.nbsp";
    public static final String CONTENT_END = "/ui/system/page/end.nbsp";
    public static final String ROW_START = "/ui/system/page/row_start.nbsp";
    public static final String ROW_END = "/ui/system/page/row_end.nbsp";
    public static final String COLUMN_START = "/ui/system/page/column_start.nbsp";
    public static final String COLUMN_END = "/ui/system/page/column_end.nbsp";
    public static final String PORTLET_START = "/ui/system/page/portlet_start.nbsp";
    public static final String PORTLET_END = "/ui/system/page/portlet_end.nbsp";
    /**
     * These are skin property keys rather than templates: the border and body methods look each
     * key up in the current skin's server properties and render the template path it returns.
     */
    public static final String SKIN_PORTLET_BORDER_START = "components/portlet_border_start.nbsp";
    public static final String SKIN_PORTLET_BORDER_END = "components/portlet_border_end.nbsp";
    public static final String SKIN_PORTLET_BODY_START = "components/portlet_body_start.nbsp";
    public static final String SKIN_PORTLET_BODY_END = "components/portlet_body_end.nbsp";

    public static final String PORTLET_PP = "portlet.personalprofile";

    /**
     * Built from getClass(), so subclasses log under their own class name; failed portlet setup
     * and rendering are logged at info level and the page carries on.
     */
    private Logger logger =  LoggerFactory.getLogger(getClass());

    @Override
    protected void renderPageContent(HttpServletRequest request, HttpServletResponse response, JspWriter out,
        IURI resource, Object target, IContext ctx, Map<String, Object> properties) throws Exception
    {
        IFolder folder = (IFolder) target;
        // The returned page is already personalized, filled with hobo portlets and realigned, and
        // the helper built from it is passed down through every render method.
        PageData page = getPageData(folder.getThingID(), ctx);
        PortletHelper helper = new PortletHelper(page);

        renderContent(out, helper, ctx, properties);
    }

    @Override
    protected void checkType(Object target) throws PortalException
    {
        // Non-folder targets fail with the framework message key and the target object as its
        // single message argument.
        if (!(target instanceof IFolder))
            throw new PortalException(Framework.class, "POP.007.0010", new Object[]{target});
    }

    protected void renderContent(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // The start fragment is written before getRows runs, so the maximized-state check happens
        // with the page start already in out; the end fragment follows the last row.
        renderContentStart(out, helper, ctx, properties);
        List<RowData> rows = getRows(helper, ctx, properties);
        for (int i = 0; i < rows.size(); i++)
        {
            RowData row = rows.get(i);
            renderRow(out, helper, row, ctx, properties);
        }
        renderContentEnd(out, helper, ctx, properties);
    }

    protected List<RowData> getRows(PortletHelper helper, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Scans every portlet in row, column, portlet order; the first one whose controller bean
        // reports WindowState.MAXIMIZED replaces the whole layout.
        List<RowData> rows = helper.getPage().getRowsTyped();
        for (int i = 0; i < rows.size(); i++)
        {
            RowData row = rows.get(i);
            List<ColumnData> columns = row.getColumnsTyped();
            for (int k = 0; k < columns.size(); k++)
            {
                ColumnData column = columns.get(k);
                List<PortletData> portlets = column.getPortletsTyped();
                for (int j = 0; j < portlets.size(); j++)
                {
                    PortletData portlet = portlets.get(j);
                    // A PortalException while initializing one portlet's bean is logged and the
                    // scan moves on, so a broken portlet does not stop a maximized one later on
                    // the page from being found.
                    try
                    {
                        IPortletBean portletBean = helper.getInitializedBean(ctx, portlet, true);
                        IPortletControllerBean pcb = portletBean.getControllerBean();
                        if (WindowState.MAXIMIZED.equals(pcb.getWindowState()))
                        {
                            // The replacement is one row holding one 100% wide column with only
                            // the maximized portlet; the row is linked to the page so row
                            // templates still see it.
                            rows = new ArrayList<RowData>(1);
                            ColumnData maxColumn = new ColumnData("100%");
                            maxColumn.addPortlet(portlet);
                            RowData maxRow = new RowData();
                            maxRow.setPage(helper.getPage());
                            maxRow.addColumn(maxColumn);
                            rows.add(maxRow);
                            return rows;
                        }
                    }
                    catch (PortalException e)
                    {
                        logger.info(e.getMessage(), e);
                    }
                }
            }
        }

        // When no portlet is maximized, the page's own row list is returned as is.
        return rows;
    }

    protected void renderContentStart(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Copied so the added "page" entry does not leak into the caller's map, which is passed on
        // to every later fragment.
        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("page", helper.getPage());

        try {
            // The web application and its presentation manager are looked up on each call rather
            // than held in a field.
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(CONTENT_START, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    /**
     * Same steps as renderContentStart, with the end template.
     */
    protected void renderContentEnd(Writer out, PortletHelper helper, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("page", helper.getPage());

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(CONTENT_END, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderRow(Writer out, PortletHelper helper, RowData row, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Row start and end bracket the row's columns, rendered in list order.
        renderRowStart(out, row, ctx, properties);
        List<ColumnData> columns = row.getColumnsTyped();
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnData column = columns.get(i);
            renderColumn(out, helper, column, ctx, properties);
        }
        renderRowEnd(out, row, ctx, properties);
    }

    protected void renderRowStart(Writer out, RowData row, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // The row is exposed to the template under the "row" key, on a copy of properties.
        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("row", row);

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(ROW_START, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderRowEnd(Writer out, RowData row, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("row", row);

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(ROW_END, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderColumn(Writer out, PortletHelper helper, ColumnData column, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Column start and end bracket the column's portlets, rendered in list order.
        renderColumnStart(out, column, ctx, properties);
        List<PortletData> portlets = column.getPortletsTyped();
        for (int j = 0; j < portlets.size(); j++)
        {
            PortletData portlet = portlets.get(j);
            renderPortlet(out, helper, portlet, ctx, properties);
        }
        renderColumnEnd(out, column, ctx, properties);
    }

    protected void renderColumnStart(Writer out, ColumnData column, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        Map<String, Object> p = new HashMap<String, Object>(properties);
        // The column is exposed under the "column" key on a copy, leaving the caller's properties
        // unchanged.
        p.put("column", column);

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(COLUMN_START, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderColumnEnd(Writer out, ColumnData column, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("column", column);

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(COLUMN_END, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderPortlet(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Portlet start and border start come first, and border end and portlet end run after both
        // the success path and the caught-failure path, so the wrapper markup stays paired when a
        // portlet fails.
        renderPortletStart(out, helper, portlet, ctx, properties);
        renderPortletBorderStart(out, helper, portlet, ctx, properties);

        try {
            try
            {
                // If initialization fails, the titlebar is still written so the failed portlet
                // keeps its title, then the exception is rethrown to the outer catch, which writes
                // the error.
                helper.getInitializedBean(ctx, portlet, true);
            }
            catch (PortalException pe)
            {
                renderPortletTitlebar(out, helper, portlet, ctx, properties);
                throw pe;
            }
            // On success the titlebar and body start are written before the content.
            renderPortletTitlebar(out, helper, portlet, ctx, properties);
            renderPortletBodyStart(out, helper, portlet, ctx, properties);
            try
            {
                // A null reader writes no content; a failure while producing or copying content is
                // rendered as an error inside the body, and the body end below still follows.
                Reader content = helper.renderContent(ctx, portlet, true);
                if (content != null) FileUtil.copyWriter(content, out);
            }
            catch (Exception e)
            {
                logger.info(e.getMessage(), e);
                renderPortletError(out, e, ctx, helper);
            }
            renderPortletBodyEnd(out, helper, portlet, ctx, properties);
        }
        catch (Exception e)
        {
            // Reached when initialization fails or a fragment throws; the error is written in
            // place of the body, between the border fragments.
            logger.info(e.getMessage(), e);
            renderPortletError(out, e, ctx, helper);
        }
        renderPortletBorderEnd(out, helper, portlet, ctx, properties);
        renderPortletEnd(out, helper, portlet, ctx, properties);
    }

    protected void renderPortletStart(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        Map<String, Object> p = new HashMap<String, Object>(properties);
        // The portlet is exposed under the "portlet" key for the wrapper template.
        p.put("portlet", portlet);

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(PORTLET_START, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderPortletEnd(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("portlet", portlet);

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();

            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(PORTLET_END, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderPortletTitlebar(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Only the exact string "false" hides the titlebar; null or any other value renders it.
        // The titlebar content is copied straight to out, and a null reader writes nothing.
        if (!"false".equals(portlet.getTitlebar()))
        {
            IPortletBean titlebar = helper.getTitlebar(ctx, portlet);
            try
            {
                Reader content = titlebar.getContent();
                if (content != null) FileUtil.copyWriter(content, out);
            }
            catch (IOException e)
            {
                throw new PortalException(e);
            }
        }
    }

    protected void renderPortletBorderStart(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // The template path comes from the current skin, and the portlet's border attribute is put
        // in the model under "border" for that template.
        String start = getSkinMechanics().getCurrentServerProperty(ctx, SKIN_PORTLET_BORDER_START);

        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("portlet", portlet);
        p.put("border", portlet.getBorder());

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();
            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
            nbsp.render(start, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderPortletBorderEnd(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Looked up from the skin just like the border start, so both halves come from the same
        // skin.
        String end = getSkinMechanics().getCurrentServerProperty(ctx, SKIN_PORTLET_BORDER_END);

        Map<String, Object> p = new HashMap<String, Object>(properties);
        p.put("portlet", portlet);
        p.put("border", portlet.getBorder());

        try {
            IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
            IPresentationManager presentationManager =
                    webApplication.getPresManager();
            Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
            nbsp.render(end, out, p);
        } catch (PortalException e) {
            throw e;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected void renderPortletBodyStart(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Body wrappers are skipped only when the border attribute is exactly "false", while the
        // border start and end fragments are rendered for every portlet.
        if (!"false".equals(portlet.getBorder()))
        {
            String start = getSkinMechanics().getCurrentServerProperty(ctx, SKIN_PORTLET_BODY_START);

            Map<String, Object> p = new HashMap<String, Object>(properties);
            p.put("portlet", portlet);

            try {
                IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                IPresentationManager presentationManager =
                        webApplication.getPresManager();
                Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(start, out, p);
            } catch (PortalException e) {
                throw e;
            } catch (Exception e) {
                throw new PortalException(e);
            }
        }
    }

    protected void renderPortletBodyEnd(Writer out, PortletHelper helper, PortletData portlet, IContext ctx, Map<String, Object> properties)
        throws PortalException
    {
        // Same test as renderPortletBodyStart, so a body start is always paired with a body end.
        if (!"false".equals(portlet.getBorder()))
        {
            String end = getSkinMechanics().getCurrentServerProperty(ctx, SKIN_PORTLET_BODY_END);

            Map<String, Object> p = new HashMap<String, Object>(properties);
            p.put("portlet", portlet);

            try {
                IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
                IPresentationManager presentationManager =
                        webApplication.getPresManager();
                Nbsp nbsp = (Nbsp) presentationManager.getComponent("nbsp");
                nbsp.render(end, out, p);
            } catch (PortalException e) {
                throw e;
            } catch (Exception e) {
                throw new PortalException(e);
            }
        }
    }

    protected PageData getPageData(IThingID folderId, IContext ctx)
        throws PortalException
    {
        // The folder's mechanics are fetched by its ID and cast to IFolderMechanics, then asked
        // for the page stored for the session user.
        IMechanicsManager mechMgr = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IFolderMechanics mech = (IFolderMechanics)mechMgr.getMechanics(folderId);
        PageData page = mech.getPageData(folderId, ctx.getUserID());

        // An empty stored page gets the default two-column row before personalization, which also
        // gives layoutHoboPortlet a column to use.
        if (page.getRows().isEmpty())
            buildDefaultPageLayout(page, ctx);
        // Admin sessions personalize with the user service's admin user ID instead of the session
        // user.
        if (ctx.isAdminSession())
        {
            IThingID userID = folderId.getMetaContext().getUserService().getAdminUserID();
            mech.personalizePageData(folderId, userID, page);
        }
        else
            mech.personalizePageData(folderId, ctx.getUserID(), page);
        // Order matters: hobo placement counts portlets after personalization, and realign runs
        // last over the final columns.
        layoutHoboPortlets(page, folderId, ctx);
        realign(page, ctx);
        return page;
    }

    protected void buildDefaultPageLayout(PageData page, IContext ctx) throws PortalException
    {
        // Add a row
        RowData row = new RowData();
        // Row attributes "top" and "one", then a 40% left column and a 60% right column, 100% in
        // total.
        row.addAttribute("top");
        row.addAttribute("one");
        page.addRow(row);

        // Add a left, thin column
        ColumnData column = new ColumnData();
        column.setWidth("40%");
        column.addAttribute("thin");
        column.addAttribute("left");
        column.addAttribute("one");
        row.addColumn(column);

        // Add a right, thick column
        column = new ColumnData();
        column.setWidth("60%");
        column.addAttribute("thick");
        column.addAttribute("right");
        column.addAttribute("two");
        row.addColumn(column);
    }

    protected void layoutHoboPortlets(PageData page, IThingID folderId, IContext ctx)
        throws PortalException
    {
        // The loop runs over a copy because each layoutHoboPortlet call removes its portlet from
        // the page's hobos.
        List<PortletData> hobos = new ArrayList<PortletData>(page.getHobosTyped());
        for (int i = 0; i < hobos.size(); i++)
        {
            PortletData portlet = hobos.get(i);
            layoutHoboPortlet(page, portlet, ctx);
        }
    }

    protected void layoutHoboPortlet(PageData page, PortletData portlet, IContext ctx)
        throws PortalException
    {
        // Find the row/column pair with the fewest portlets in it.
        List<RowData> rows = page.getRowsTyped();
        // Starts from the first column of the first row, so the page needs at least one row with
        // one column. The strict less-than keeps the earliest column on ties: with columns holding
        // 2, 1 and 1 portlets the second is chosen.
        ColumnData least = rows.get(0).getColumnsTyped().get(0);
        for (int i = 0; i < rows.size(); i++)
        {
            RowData row = rows.get(i);
            List<ColumnData> columns = row.getColumnsTyped();
            for (int j = 0; j < columns.size(); j++)
            {
                ColumnData column = columns.get(j);
                if (column.getPortletsTyped().size() < least.getPortletsTyped().size())
                    least = column;
            }
        }

        // The portlet is moved, not copied: it is removed from the hobos, then appended to the end
        // of the chosen column.
        page.removeHobo(portlet);
        least.addPortlet(portlet);
    }

    protected void realign(PageData page, IContext ctx)
        throws PortalException
    {
        // Only the exact skin value "rtl" triggers mirroring; left and right alignments swap, and
        // any other align value, including null, is kept.
        String dir = getSkinMechanics().getCurrentRawProperty(ctx, "dir/text");
        if ("rtl".equals(dir))
        {
            List<RowData> rows = page.getRowsTyped();
            for (int i = 0; i < rows.size(); i++)
            {
                RowData row = rows.get(i);
                List<ColumnData> columns = row.getColumnsTyped();
                for (int j = 0; j < columns.size(); j++)
                {
                    ColumnData column = columns.get(j);
                    String align = column.getAlign();
                    if ("left".equals(align))
                        column.setAlign("right");
                    else if ("right".equals(align))
                        column.setAlign("left");
                }
            }
        }
    }

}
