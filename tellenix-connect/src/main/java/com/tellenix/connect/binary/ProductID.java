package com.tellenix.connect.binary;

import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.Record;

/**
 * Used to represent a product identifier made of code, version, language
 * and platform.
 */
public class ProductID extends Record.PropertyMap {

    /**
     * Create a new ProductID object.
     *
     * @param code     A unique product code.
     * @param version  The version of the product.
     * @param language The language of the product.
     * @param platform The relevant platform type for the given product.
     */
    public ProductID(String code, String version, String language, String platform) {
        // Each part is written under its own property id; a null argument is passed through to
        // setStringValue.
        setCode(code);
        setVersion(version);
        setLanguage(language);
        setPlatform(platform);
    }

    /**
     * Set the unique product code.
     *
     * @param code The unique product code to be set.
     */
    public void setCode(String code) {
        setStringValue(SharedConstants.PropName.PRODUCT_CODE, code);
    }

    /**
     * Set the product version.
     *
     * @param version The product version to be set.
     */
    public void setVersion(String version) {
        // The version is stored under the PRODUCT_RELEASE id, not a version-named id.
        setStringValue(SharedConstants.PropName.PRODUCT_RELEASE, version);
    }

    /**
     * Set the product language.
     *
     * @param language The product language to be set.
     */
    public void setLanguage(String language) {
        setStringValue(SharedConstants.PropName.PRODUCT_LANGUAGE, language);
    }

    /**
     * Set the relevant product platform.
     * @param platform The platform type to be set.
     */
    public void setPlatform(String platform) {
        // Stored under PLATFORM_TYPE, which is shared with other records rather than
        // product-specific.
        setStringValue(SharedConstants.PropName.PLATFORM_TYPE, platform);
    }
}
