package in.dortarix.godel.core;

import android.os.Bundle;

/**
 * Bank and card brand of the payment, from the browser fragment's arguments "bank" and
 * "cardBrand" (e.g. "VISA"); either may be absent.
 */
public class PaymentDetails {

    private final String bank;
    private final String cardBrand;

    public PaymentDetails(Bundle arguments) {
        bank = arguments == null ? null : arguments.getString("bank");
        cardBrand = arguments == null ? null : arguments.getString("cardBrand");
    }

    public String getBank() {
        return bank;
    }

    public String getCardBrand() {
        return cardBrand;
    }
}
