package com.talrero.rtl.script.jsp.tagext;

public class DCBodyContent {
}
