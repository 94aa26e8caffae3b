package com.talrero.rtl.script.jsp;

public class DCJspWriter {
}
