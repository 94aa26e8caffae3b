package com.talrero.rtl.util.journal;

public class ContextJournalLogger {
}
