package com.talrero.caf.common.parse.xml;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Reads XML Schema date and time values.
 */
public class DateFormatter {

    private final DatatypeFactory m_factory;

    public DateFormatter() {
        try {
            // Throws IllegalStateException when no DatatypeFactory implementation is available.
            m_factory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses an xsd:dateTime (or xsd:date) value such as "2020-01-31T10:15:00Z".
     *
     * @throws IllegalArgumentException when the text is not such a value
     */
    public Date convertToDateTime(String text) {
        // Surrounding blanks are ignored, and null text throws NullPointerException. A value
        // without a time zone is read in the JVM default time zone.
        return m_factory.newXMLGregorianCalendar(text.trim()).toGregorianCalendar().getTime();
    }
}
