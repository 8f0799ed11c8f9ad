/*
 * Prepay parameters, all held as strings: app and partner ids, prepay id, package, nonce,
 * timestamp and sign.
 */
package com.zenravik.c.model;

public class GX_WXPrePay{

    public String AppId;
    public String PartnerId;
    public String PrepayId;
    public String Package;
    public String NonceStr;
    public String TimeStamp;
    public String Sign;
}
