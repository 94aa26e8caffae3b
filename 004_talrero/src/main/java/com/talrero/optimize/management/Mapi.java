package com.talrero.optimize.management;

public class Mapi
{
}
