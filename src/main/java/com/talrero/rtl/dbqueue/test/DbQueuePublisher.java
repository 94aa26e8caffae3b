/*
 * Declares a publisher class with no members.
 */
package com.talrero.rtl.dbqueue.test;

public class DbQueuePublisher
{
}
