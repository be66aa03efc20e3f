/*
 * Read-only value holder of fourteen private fields: a background color, a query string, two
 * further Strings and ten further ints, each returned unchanged by its own getter. The class is
 * final and declares no constructor or setters.
 */
package com.google.android.gms.ads.search;

public final class a {
    private int backgroundColor;
    private String query;
    private int akA;
    private int akB;
    private int akC;
    private int akD;
    private String akE;
    private int akF;
    private String akG;
    private int akH;
    private int akI;
    private int akx;
    private int aky;
    private int akz;

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getQuery() {
        return this.query;
    }

    /**
     * rM to rX return akx, aky, akz, then akA to akI, in that order.
     */
    public int rM() {
        return this.akx;
    }

    public int rN() {
        return this.aky;
    }

    public int rO() {
        return this.akz;
    }

    public int rP() {
        return this.akA;
    }

    public int rQ() {
        return this.akB;
    }

    public int rR() {
        return this.akC;
    }

    public int rS() {
        return this.akD;
    }

    public String rT() {
        return this.akE;
    }

    public int rU() {
        return this.akF;
    }

    public String rV() {
        return this.akG;
    }

    public int rW() {
        return this.akH;
    }

    public int rX() {
        return this.akI;
    }
}
