/*
 * Supplies shared helpers for SAX handlers that add ACDL assets to the composite given to the
 * constructor. The helpers build type and dependency ids from an asset type and name, create an
 * asset with its implementation, and look up an existing asset by name.
 */
package com.talrero.mws.acdl;

import com.talrero.deployer.common.acdl.AcdlAsset;
import com.talrero.deployer.common.acdl.AcdlAssetImplementation;
import com.talrero.deployer.common.acdl.AcdlCompositeAsset;
import com.talrero.deployer.common.acdl.AcdlConstants;

import org.xml.sax.ext.DefaultHandler2;

public class BaseXmlHandler extends DefaultHandler2
{
    protected AcdlCompositeAsset acdlComposite = null;

    public BaseXmlHandler(AcdlCompositeAsset acdlComposite)
    {
        this.acdlComposite = acdlComposite;
    }

    public String generateTypeID(AcdlConstants.SAGAssetType assetType, String assetName)
    {
        // Joins the type's getImplType() and the name with a dot, e.g. "t" and "A" give "t.A".
        return assetType.getImplType() + "." + assetName;
    }

    public String generateDependencyID(AcdlConstants.SAGAssetType assetType, String assetName)
    {
        // Unlike generateTypeID, this uses getType() and adds no separator, e.g. "t." and "A" give
        // "t.A".
        return assetType.getType() + assetName;
    }

    /** Returns the asset type without a trailing '.', or an empty string if there is none. */
    public String getImplType(AcdlConstants.SAGAssetType assetType)
    {
        String implType = assetType.getType();
        if (implType != null && implType.length() != 0)
        {
            if (implType.endsWith("."))
            {
                // Only one trailing dot is removed, e.g. "t." becomes "t".
                implType = implType.substring(0, implType.length() - 1);
            }
        }
        else
        {
            implType = "";
        }
        return implType;
    }

    public AcdlAsset createAsset(AcdlConstants.SAGAssetType assetType, String assetID, String displayName)
    {
        AcdlAsset asset = new AcdlAsset(generateTypeID(assetType, assetID), displayName, false);
        // The asset id comes from assetType.getImplType(), while the implementation uses this
        // class's getImplType, which is derived from getType().
        asset.setImplementation(new AcdlAssetImplementation(getImplType(assetType)));
        return asset;
    }

    /** Returns the composite's asset with the given name, or null if there is none. */
    protected AcdlAsset getAsset(String name)
    {
        // A linear scan that returns the first match; a null name throws NullPointerException.
        for (AcdlAsset asset : acdlComposite.getAssets())
        {
            if (name.equals(asset.getName()))
            {
                return asset;
            }
        }
        return null;
    }
}
