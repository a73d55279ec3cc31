/*
 * One wallet transaction held as public fields, without methods, equals or hashCode.
 */
package com.welvivan.model;

import java.io.Serializable;

public class WalletTxnMessage implements Serializable{
    public String id;

    public String type;

    public String createdAt;

    public Double value;

    public String appName;

    public String subscriberId;
}
