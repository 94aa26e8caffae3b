package com.talrero.rtl.date;

public class DateFields {
}
