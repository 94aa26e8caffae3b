package com.talrero.mws.acdl;

public class GenerateAcdlForProject
{
}
