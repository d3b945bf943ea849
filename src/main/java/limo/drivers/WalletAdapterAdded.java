/*
 * Binds each WalletModelDriver to a wallet_list_item row and reuses convertView when the list
 * passes one. The amount colour comes from amountColor, the only hook a subclass overrides, so
 * every other field is bound the same way in both wallet adapters.
 */
package limo.drivers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import limo.drivers.model.WalletModelDriver;

/* The wallet's rows; WalletAdapterDeducted shows the same rows with the amount in its own colour. */
public class WalletAdapterAdded extends ArrayAdapter<WalletModelDriver> {

    public WalletAdapterAdded(Context context, List<WalletModelDriver> list) {
        super(context, R.layout.wallet_list_item, list);
    }

    protected int amountColor() {
        return R.color.added_amount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field, the colour included, is set again on each call, so a recycled row keeps
        // nothing from the item it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.wallet_list_item, parent, false);
        WalletModelDriver model = getItem(position);
        ((TextView) row.findViewById(R.id.tvMessage)).setText(model.getMessage());
        ((TextView) row.findViewById(R.id.tvTransactionId)).setText(getContext().getString(R.string.transaction_id) + " " + model.getTransactionId());
        ((TextView) row.findViewById(R.id.tvAppointmentId)).setText(getContext().getString(R.string.booking_id) + " " + model.getAppointmentId());
        ((TextView) row.findViewById(R.id.tvDate)).setText(model.getDate());
        TextView amount = (TextView) row.findViewById(R.id.tvAmount);
        amount.setText(model.getAmount());
        // The colour is looked up by the resource id from amountColor, so a subclass changes only
        // that id.
        amount.setTextColor(getContext().getResources().getColor(amountColor()));
        return row;
    }
}
