/*
 * Concrete device-info provider that adds a product name to BaseDeviceInfo and turns each
 * ProductType into the short label used for it.
 */
package com.netease.info;

public class PlatformInfo extends BaseDeviceInfo {
    private ProductType product;

    public PlatformInfo(ProductType product) {
        this.product = product;
    }

    @Override
    public String getProductName() {
        return toName(ProductType.EPRIS);
    }

    /**
     * Returns the label for a product type, with ENBA and ERPMMS both giving an empty string. A
     * null argument throws NullPointerException when the switch runs.
     */
    public static String toName(ProductType productType) {
        String name = null;
        switch (productType) {
            case EBlog:
                name = "Blog";
                break;
            case EDrMicro:
                name = "DrMicro";
                break;
            case EMBlog:
                name = "MBlog";
                break;
            case ENBA:
                name = "";
                break;
            case EPRIS:
                name = "PRIS";
                break;
            case ERPMMS:
                name = "";
                break;
        }
        return name;
    }

}
