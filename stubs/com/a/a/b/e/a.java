package com.a.a.b.e;

/**
 * Stand-in for a WeChat-pay-style API (a billing service): the pay request handed to it.
 * c appid, d partner id, e prepay id, f nonce string, g timestamp, h package, i sign.
 */
public class a {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
}
