package com.valvobex.psdk.bean;

/**
 * One purchase as the game asks for it; the price is in fen. The server order replaces orderId,
 * and may replace productId and channelInfo, before the channel pays.
 */
public class Payment {
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    private int ratio;
    /**
     * In fen: 600 is 6.00 yuan.
     */
    private int productPrice;
    private String ext;
    private String channelInfo;

    /**
     * channelInfo is not a constructor argument; it stays null until setChannelInfo is called.
     */
    public Payment(String orderId, String productId, String productName, String productDesc,
                   int ratio, int productPrice, String ext) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.ratio = ratio;
        this.productPrice = productPrice;
        this.ext = ext;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The server order's id overwrites the game's own, so read the game's id before this runs if
     * it is still needed.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Only the server order calls for this; otherwise the game's product id is kept.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getRatio() {
        return ratio;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public String getExt() {
        return ext;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    @Override
    public String toString() {
        // Every field, ext and channelInfo included, goes into this text.
        return "Payment{orderId='" + orderId + "', productId='" + productId + "', productName='" + productName
                + "', productDesc='" + productDesc + "', ratio=" + ratio + ", productPrice=" + productPrice
                + ", ext='" + ext + "', channelInfo='" + channelInfo + "'}";
    }
}
