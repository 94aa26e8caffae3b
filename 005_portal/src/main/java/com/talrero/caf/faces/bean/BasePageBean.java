package com.talrero.caf.faces.bean;

public class BasePageBean
{
}
