/*
 * Serves name and address layout data from a constant XML text that is parsed once, on first use,
 * and kept in a shared static document. A caller asks getDefaultSetting for a category's default
 * style. It passes that style and a context to getStyleFormatCode, which picks a format code by
 * the context's locale. It then passes the code to getFormatLayouts for the line and position of
 * each field. Every lookup scans the parsed document in document order, and every miss ends in a
 * DAOException rather than a null.
 */
package com.zallador.g11n.text.formatter;

import com.zallador.g11n.util.iContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the name and address format data: the default style of each category, which format
 * each style uses in which country or language, and the field layout of each format.
 */
public class XmlDataAccessObject
{
    static final String FORMAT_DATA =
        "<formats>"
        + "<default category='NAME' style='LOCAL'/>"
        + "<default category='ADDR' style='LOCAL_ADDR'/>"
        // a style is looked up by its name alone, so each category has its own style names
        // names: family name first in East Asia and Hungary
        + "<style category='NAME' style='LOCAL' format='NAME_FAMILY_FIRST' languages='ja,zh,ko,hu,vi' countries='JP,CN,TW,HK,KR,HU,VN'/>"
        + "<style category='NAME' style='LOCAL' format='NAME_GIVEN_FIRST'/>"
        + "<format code='NAME_GIVEN_FIRST'><attribute code='FIRSTNAME' line='1' position='1'/>"
        + "<attribute code='LASTNAME' line='1' position='2'/></format>"
        + "<format code='NAME_FAMILY_FIRST'><attribute code='LASTNAME' line='1' position='1'/>"
        + "<attribute code='FIRSTNAME' line='1' position='2'/></format>"
        // addresses
        + "<style category='ADDR' style='LOCAL_ADDR' format='ADDR_JP' countries='JP'/>"
        + "<style category='ADDR' style='LOCAL_ADDR' format='ADDR_GB' countries='GB,IE'/>"
        + "<style category='ADDR' style='LOCAL_ADDR' format='ADDR_POSTCODE_CITY' countries='DE,AT,CH,FR,IT,ES,PT,NL,BE,LU,DK,SE,NO,FI,PL,CZ,SK,HU,SI,HR,GR,TR,RU,BR,AR,MX'/>"
        + "<style category='ADDR' style='LOCAL_ADDR' format='ADDR_CITY_STATE_POSTCODE'/>"
        + "<format code='ADDR_CITY_STATE_POSTCODE'>"
        + "<attribute code='ADDRESS1' line='1' position='1'/><attribute code='ADDRESS2' line='2' position='1'/>"
        + "<attribute code='ADDRESS3' line='3' position='1'/><attribute code='CITY' line='4' position='1'/>"
        + "<attribute code='ADDRESS_STATE' line='4' position='2'/><attribute code='POSTAL_CODE' line='4' position='3'/>"
        + "<attribute code='COUNTRY_REGION_ID' line='5' position='1'/></format>"
        + "<format code='ADDR_POSTCODE_CITY'>"
        + "<attribute code='ADDRESS1' line='1' position='1'/><attribute code='ADDRESS2' line='2' position='1'/>"
        + "<attribute code='ADDRESS3' line='3' position='1'/><attribute code='POSTAL_CODE' line='4' position='1'/>"
        + "<attribute code='CITY' line='4' position='2'/><attribute code='ADDRESS_PROVINCE' line='5' position='1'/>"
        + "<attribute code='COUNTRY_REGION_ID' line='6' position='1'/></format>"
        + "<format code='ADDR_GB'>"
        + "<attribute code='ADDRESS1' line='1' position='1'/><attribute code='ADDRESS2' line='2' position='1'/>"
        + "<attribute code='ADDRESS3' line='3' position='1'/><attribute code='CITY' line='4' position='1'/>"
        + "<attribute code='ADDRESS_PROVINCE' line='5' position='1'/><attribute code='POSTAL_CODE' line='6' position='1'/>"
        + "<attribute code='COUNTRY_REGION_ID' line='7' position='1'/></format>"
        + "<format code='ADDR_JP'>"
        + "<attribute code='POSTAL_CODE' line='1' position='1'/><attribute code='ADDRESS_PROVINCE' line='2' position='1'/>"
        + "<attribute code='CITY' line='2' position='2'/><attribute code='ADDRESS1' line='3' position='1'/>"
        + "<attribute code='ADDRESS2' line='4' position='1'/><attribute code='ADDRESS3' line='5' position='1'/>"
        + "<attribute code='COUNTRY_REGION_ID' line='6' position='1'/></format>"
        + "</formats>";

    /**
     * Volatile so a document parsed by one thread is seen by the others; threads that race on the
     * first call may each parse, but each parses the same constant text.
     */
    private static volatile Document s_data;

    /**
     * Returns the root formats element, parsing FORMAT_DATA on the first successful call and
     * reusing the stored document after that.
     */
    private static Element data() throws DAOException
    {
        Document doc = s_data;
        if (doc == null)
        {
            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Makes the parser refuse any DOCTYPE declaration in the text.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(FORMAT_DATA.getBytes(StandardCharsets.UTF_8)));
            }
            catch (Exception e)
            {
                // Any parser setup or parse failure becomes a DAOException; s_data then stays
                // null, so the next call tries again.
                throw new DAOException("Format data cannot be read", e);
            }
            s_data = doc;
        }
        return doc.getDocumentElement();
    }

    public DefaultSetting getDefaultSetting(String category) throws DAOException
    {
        NodeList defaults = data().getElementsByTagName("default");
        for (int i = 0; i < defaults.getLength(); i++)
        {
            Element e = (Element)defaults.item(i);
            // The category is matched ignoring case and the first default entry wins; the result
            // keeps the caller's spelling, so "name" gives DefaultSetting("name", "LOCAL").
            if (e.getAttribute("category").equalsIgnoreCase(category))
                return new DefaultSetting(category, e.getAttribute("style"));
        }
        throw new DAOException("No default setting for category " + category);
    }

    /**
     * The format code of the style for the context's locale: the first entry of the style whose
     * countries include the locale's country or whose languages include its language, else the
     * entry of the style that names neither.
     */
    public String getStyleFormatCode(String style, iContext context) throws DAOException
    {
        // With no context the JVM default locale decides.
        Locale locale = context != null ? context.getJavaLocale(false) : Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        NodeList styles = data().getElementsByTagName("style");
        String fallback = null;
        for (int i = 0; i < styles.getLength(); i++)
        {
            Element e = (Element)styles.item(i);
            // Only the style name is matched, ignoring case, so entries of both categories are
            // scanned together.
            if (!e.getAttribute("style").equalsIgnoreCase(style))
                continue;
            List<String> countries = split(e.getAttribute("countries"));
            List<String> languages = split(e.getAttribute("languages"));
            // Only the first entry that names neither list becomes the fallback; the loop goes on,
            // so a more specific entry listed after it can still win.
            if (countries.isEmpty() && languages.isEmpty())
            {
                if (fallback == null)
                    fallback = e.getAttribute("format");
                continue;
            }
            // When the locale has a country, only the countries list is checked; otherwise only
            // the languages list is checked. For ja_JP under LOCAL, JP matches and
            // NAME_FAMILY_FIRST is returned; a bare "hu" locale matches by language; vi_US matches
            // nothing, since US is not listed, and falls back to NAME_GIVEN_FIRST.
            if (!country.isEmpty() ? countries.contains(country) : languages.contains(language))
                return e.getAttribute("format");
        }
        // Reached when the style name is unknown, or when no entry matches and none is a fallback.
        if (fallback == null)
            throw new DAOException("No format for style " + style + " and locale " + locale);
        return fallback;
    }

    /**
     * The layouts of the format (one per format in this data).
     */
    public Vector<FormatLayout> getFormatLayouts(String formatCode) throws DAOException
    {
        Vector<FormatLayout> layouts = new Vector<FormatLayout>();
        NodeList formats = data().getElementsByTagName("format");
        for (int i = 0; i < formats.getLength(); i++)
        {
            Element e = (Element)formats.item(i);
            // Unlike category and style, the format code is matched with case.
            if (!e.getAttribute("code").equals(formatCode))
                continue;
            FormatLayout layout = new FormatLayout(formatCode);
            // Collects the format's attribute elements in document order, so fields come out in
            // the order they are written.
            NodeList attrs = e.getElementsByTagName("attribute");
            for (int j = 0; j < attrs.getLength(); j++)
            {
                Element a = (Element)attrs.item(j);
                // Line and position must be integer text; any other text makes parseInt throw
                // NumberFormatException, not a DAOException.
                layout.addFormatLayoutAttribute(new FormatLayoutAttribute(a.getAttribute("code"),
                    Integer.parseInt(a.getAttribute("line")), Integer.parseInt(a.getAttribute("position"))));
            }
            layouts.add(layout);
        }
        // An unknown format code gives an exception, never an empty vector.
        if (layouts.isEmpty())
            throw new DAOException("Unknown format " + formatCode);
        return layouts;
    }

    /**
     * Splits a comma list, trimming spaces around each comma, so "JP, CN" gives [JP, CN]. An empty
     * attribute, which is what getAttribute returns when the attribute is absent, gives an empty
     * list instead of a list holding one empty string.
     */
    private static List<String> split(String list)
    {
        if (list == null || list.isEmpty())
            return Arrays.asList();
        return Arrays.asList(list.split("\\s*,\\s*"));
    }
}
