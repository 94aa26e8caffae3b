package com.talrero.rtl.script;

public class JspC {
}
