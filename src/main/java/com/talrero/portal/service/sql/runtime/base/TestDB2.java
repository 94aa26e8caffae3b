/*
 * Declares an empty class with no members in the runtime base package.
 */
package com.talrero.portal.service.sql.runtime.base;

public class TestDB2 
{
}
