/*
 * Writes page or portlet data as text by delegating to the data's own toString or print, passing 0
 * as print's second argument.
 */
package com.talrero.portal.mech.storage.page.impl;

import com.talrero.portal.mech.storage.page.PageData;
import com.talrero.portal.mech.storage.page.PortletData;

import java.io.IOException;
import java.io.Writer;

public class PageSerializer {

    public String serialize(PageData page) {

        return page.toString();

    }

    public void serialize(PageData page, Writer out) throws IOException {

        page.print(out, 0);

    }

    public void serialize(PortletData portlet, Writer out) throws IOException {

        portlet.print(out, 0);

    }

}
