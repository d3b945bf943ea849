package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import limo.drivers.util.CommonMethods;
import limo.drivers.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static WalletMain openWallet(LandingActivity landing) throws Exception {
        landing.findViewById(R.id.btnWallet).performClick();
        WalletMain wallet = StubServerHelper.waitForNext(landing, WalletMain.class);
        StubServerHelper.waitForResponse();
        return wallet;
    }

    @Test
    public void addedAndDeductedListsAndTheBalance() throws Exception {
        WalletMain wallet = openWallet(StubServerHelper.login("9876543210", "drive1234"));
        ListView list = wallet.findViewById(R.id.lvAmount);
        assertTrue(list.getAdapter() instanceof WalletAdapterAdded);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ride payment", StubServerHelper.text(row, R.id.tvMessage));
        assertTrue(StubServerHelper.text(row, R.id.tvTransactionId).endsWith("TXN10021"));
        assertTrue(StubServerHelper.text(row, R.id.tvAppointmentId).endsWith("502"));
        String created = StubServerHelper.state().getJSONArray("wallet").getJSONObject(0).getString("created_dt");
        assertEquals(CommonMethods.getConvertedDate(created), StubServerHelper.text(row, R.id.tvDate));
        assertEquals("SAR615.50", StubServerHelper.text(row, R.id.tvAmount));
        int addedColor = ((TextView) row.findViewById(R.id.tvAmount)).getCurrentTextColor();
        assertEquals("731.50", StubServerHelper.text(wallet, R.id.tvCurrencyValue));
        assertEquals("731.50", new PrefsHelper(wallet).getPref("wallet_balance", ""));

        wallet.findViewById(R.id.btnDeducted).performClick();
        StubServerHelper.waitForResponse();
        assertTrue(list.getAdapter() instanceof WalletAdapterDeducted);
        assertEquals(1, list.getAdapter().getCount());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Platform commission", StubServerHelper.text(row, R.id.tvMessage));
        assertEquals("SAR84", StubServerHelper.text(row, R.id.tvAmount));
        assertTrue(addedColor != ((TextView) row.findViewById(R.id.tvAmount)).getCurrentTextColor());
        assertEquals(wallet.getResources().getColor(R.color.blue_color),
                ((ColorDrawable) wallet.findViewById(R.id.btnDeducted).getBackground()).getColor());
        assertFalse(wallet.findViewById(R.id.tvNoTrans).isShown());

        wallet.findViewById(R.id.ibBack).performClick();
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void aDriverWithNoTransactionsSeesNoTransactions() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        StubServerHelper.call("POST", "/driverapi/signup", "mobile=9000011111&email=new%40example.com&name=New&password=newdriver1");
        WalletMain wallet = openWallet(StubServerHelper.login(login, "9000011111", "newdriver1"));
        assertTrue(wallet.findViewById(R.id.tvNoTrans).isShown());
        assertEquals(0, ((ListView) wallet.findViewById(R.id.lvAmount)).getCount());
    }
}
