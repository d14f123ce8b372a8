/*
 * The data-collection service nodes, each with the URL its reports are posted to. A non-empty
 * BasicEnvironment.dcHost replaces the URL.
 */
package com.misarel.gsp.android.dc.model;

public enum DcServerNode {
    CN("https://dc-cn.misarel.com/dc/collect"),
    TW("https://dc-tw.misarel.com/dc/collect"),
    KO("https://dc-ko.misarel.com/dc/collect"),
    SG("https://dc-sg.misarel.com/dc/collect"),
    OVERSEA("https://dc-oversea.misarel.com/dc/collect"),
    TEST("https://dc-test.misarel.com/dc/collect");

    private final String dcUrl;

    DcServerNode(String dcUrl) {
        this.dcUrl = dcUrl;
    }

    public String getDcUrl() {
        return dcUrl;
    }
}
