package com.galvano.platform.billing.pg.oneStore.v4.pdu;

/** The store's commands; each constant's name is the method written in the command JSON. */
public enum Command {
    request_product_info,
    request_purchase_history,
    change_product_properties,
    check_purchasability;

    public String method() {
        return name();
    }
}
