/*
 * One product to pay for.
 */
package com.misarel.hei.adapter.entity;

public class PaymentInfo {

    /**
     * Every field starts null and changes only through its setter. Nothing here checks the values,
     * so each getter returns null until its setter has run.
     */
    private String goodsId;
    private String name;
    private String desc;
    /**
     * The price is kept as text exactly as given; no parsing, rounding or currency is applied in
     * this class.
     */
    private String price;
    private String developerPayload;
    private String gameHeaderPayload;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getGameHeaderPayload() {
        return gameHeaderPayload;
    }

    public void setGameHeaderPayload(String gameHeaderPayload) {
        this.gameHeaderPayload = gameHeaderPayload;
    }

    @Override
    public String toString() {
        // Every field is printed in full, with unset ones shown as "null". Both payload strings
        // are included, so logging this object also logs whatever they hold.
        return "PaymentInfo{goodsId=" + goodsId + ", name=" + name + ", desc=" + desc + ", price=" + price
                + ", developerPayload=" + developerPayload + ", gameHeaderPayload=" + gameHeaderPayload + "}";
    }
}
