package com.aerserv.sdk;

import java.math.BigDecimal;

/**
 * Stand-in for the AerServ SDK's record of who bought an ad and for how much.
 */
public class AerServTransactionInformation {
    private final String buyerName;
    private final BigDecimal buyerPrice;
    private final String adomain;
    private final String dspId;
    private final String adSourceName;

    public AerServTransactionInformation(String buyerName, BigDecimal buyerPrice, String adomain, String dspId, String adSourceName) {
        this.buyerName = buyerName;
        this.buyerPrice = buyerPrice;
        this.adomain = adomain;
        this.dspId = dspId;
        this.adSourceName = adSourceName;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public BigDecimal getBuyerPrice() {
        return buyerPrice;
    }

    public String getAdomain() {
        return adomain;
    }

    public String getDspId() {
        return dspId;
    }

    public String getAdSourceName() {
        return adSourceName;
    }
}
