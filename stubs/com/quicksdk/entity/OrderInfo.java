/* Stand-in for the QuickSDK channel SDK (sign-in and billing): an order handed to Payment.pay. */
package com.quicksdk.entity;

public class OrderInfo {
    private String cpOrderID, goodsName, goodsDesc, goodsID, extrasParams;
    private int count;
    private double amount;

    public String getCpOrderID() { return cpOrderID; }
    public void setCpOrderID(String v) { cpOrderID = v; }
    public void setGoodsName(String v) { goodsName = v; }
    public void setGoodsDesc(String v) { goodsDesc = v; }
    public void setGoodsID(String v) { goodsID = v; }
    public String getExtrasParams() { return extrasParams; }
    public void setExtrasParams(String v) { extrasParams = v; }
    public void setCount(int v) { count = v; }
    public void setAmount(double v) { amount = v; }
}
