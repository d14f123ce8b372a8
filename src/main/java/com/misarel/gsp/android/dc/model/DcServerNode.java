/*
 * The data-collection service nodes, each with the URL its reports are posted to. A non-empty
 * BasicEnvironment.dcHost replaces the URL. The service's real addresses are not part of this
 * source: these are placeholders to be replaced with them.
 */
package com.misarel.gsp.android.dc.model;

public enum DcServerNode {
    CN("https://dc-cn.example.com/dc/collect"),
    TW("https://dc-tw.example.com/dc/collect"),
    KO("https://dc-ko.example.com/dc/collect"),
    SG("https://dc-sg.example.com/dc/collect"),
    OVERSEA("https://dc-oversea.example.com/dc/collect"),
    TEST("https://dc-test.example.com/dc/collect");

    private final String dcUrl;

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }
}
