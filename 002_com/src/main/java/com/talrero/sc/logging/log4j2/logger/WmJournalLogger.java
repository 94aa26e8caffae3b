package com.talrero.sc.logging.log4j2.logger;

public class WmJournalLogger
{
}
