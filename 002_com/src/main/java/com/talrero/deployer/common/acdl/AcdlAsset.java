package com.talrero.deployer.common.acdl;

public class AcdlAsset
{
}
