package com.facebook.biddingkit.gen;

/**
 * Stand-in for the Facebook bidding kit, which is not served here: one bid, its price in cents.
 * The stand-in's bids carry no encrypted price.
 */
public class Bid {
    private final double price;
    private final String currency;
    private final String placementId;
    private final String payload;

    public Bid(double price, String currency, String placementId, String payload) {
        this.price = price;
        this.currency = currency;
        this.placementId = placementId;
        this.payload = payload;
    }

    public double getPrice() {
        return price;
    }

    public String getEncryptedCpm() {
        return "";
    }

    public String getCurrency() {
        return currency;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getPayload() {
        return payload;
    }
}
