/*
 * Empty class; it declares no fields, methods or constructors.
 */
package com.talrero.portal.jms.db.test;

public class TestJMSTopicReceive
{
}
