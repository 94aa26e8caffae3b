package com.talrero.rtl.event.statistics;

public class Value {
}
