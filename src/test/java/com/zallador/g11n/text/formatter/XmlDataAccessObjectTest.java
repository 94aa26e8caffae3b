/*
 * Checks that the default style of the ADDR setting resolves per locale: the US locale gives
 * ADDR_CITY_STATE_POSTCODE and Japan gives ADDR_JP.
 */
package com.zallador.g11n.text.formatter;

import static org.junit.Assert.assertEquals;

import com.zallador.g11n.util.iContext;

import java.util.Locale;

import org.junit.Test;

public class XmlDataAccessObjectTest
{
    @Test
    public void localAddressStyleGivesAnAddressFormat() throws Exception
    {
        XmlDataAccessObject dao = new XmlDataAccessObject();
        String style = dao.getDefaultSetting("ADDR").getDefaultStyle();
        assertEquals("ADDR_CITY_STATE_POSTCODE", dao.getStyleFormatCode(style, new iContext(Locale.US)));
        assertEquals("ADDR_JP", dao.getStyleFormatCode(style, new iContext(Locale.JAPAN)));
    }
}
