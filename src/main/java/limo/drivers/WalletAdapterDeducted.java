/*
 * Uses the same rows as WalletAdapterAdded; only the amount colour changes, to deducted_amount,
 * through the amountColor override.
 */
package limo.drivers;

import android.content.Context;

import java.util.List;

import limo.drivers.model.WalletModelDriver;

public class WalletAdapterDeducted extends WalletAdapterAdded {

    public WalletAdapterDeducted(Context context, List<WalletModelDriver> list) {
        super(context, list);
    }

    @Override
    protected int amountColor() {
        return R.color.deducted_amount;
    }
}
