/*
 * Shows the details of one past ride from a HistoryModel passed as the serializable extra
 * "appointment_id". init reads that model once, applies the header font to every view and fills
 * each field from it. The vehicle registration comes from preferences rather than the model, and
 * no network call is made.
 */
package limo.drivers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import limo.drivers.model.HistoryModel;
import limo.drivers.util.CommonMethods;
import limo.drivers.util.PrefsHelper;

public class RideHistoryDetail extends AppCompatActivity {

    public static final String TAG = RideHistoryDetail.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history_detail);
        init();
    }

    private void init() {
        // This extra must be present, because every field below dereferences mModel.
        HistoryModel mModel = (HistoryModel) getIntent().getSerializableExtra("appointment_id");
        PrefsHelper mHelper = new PrefsHelper(RideHistoryDetail.this);
        CommonMethods.changeStatusBarColor(this, "#000000");

        TextView speed = (TextView) findViewById(R.id.speed);
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        TextView distance = (TextView) findViewById(R.id.distance);
        TextView baseFare = (TextView) findViewById(R.id.base_fare);
        TextView carNumber = (TextView) findViewById(R.id.car_number);
        TextView bookingId = (TextView) findViewById(R.id.booking_id);
        TextView speedText = (TextView) findViewById(R.id.speed_text);
        Button paymentType = (Button) findViewById(R.id.payment_type);
        TextView driverName = (TextView) findViewById(R.id.driver_name);
        TextView bookingDate = (TextView) findViewById(R.id.booking_date);
        TextView distanceText = (TextView) findViewById(R.id.distance_text);
        TextView baseFareText = (TextView) findViewById(R.id.base_fare_text);
        TextView pickUpAddress = (TextView) findViewById(R.id.pick_up_address);
        TextView dropOffAddress = (TextView) findViewById(R.id.drop_off_address);

        title.setTypeface(CommonMethods.headerFont(this));
        speed.setTypeface(CommonMethods.headerFont(this));
        distance.setTypeface(CommonMethods.headerFont(this));
        baseFare.setTypeface(CommonMethods.headerFont(this));
        carNumber.setTypeface(CommonMethods.headerFont(this));
        bookingId.setTypeface(CommonMethods.headerFont(this));
        speedText.setTypeface(CommonMethods.headerFont(this));
        driverName.setTypeface(CommonMethods.headerFont(this));
        paymentType.setTypeface(CommonMethods.headerFont(this));
        bookingDate.setTypeface(CommonMethods.headerFont(this));
        distanceText.setTypeface(CommonMethods.headerFont(this));
        baseFareText.setTypeface(CommonMethods.headerFont(this));
        pickUpAddress.setTypeface(CommonMethods.headerFont(this));
        dropOffAddress.setTypeface(CommonMethods.headerFont(this));


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bookingId.setText(getString(R.string.booking_id) + " " + mModel.getApp_appointment_id());
        pickUpAddress.setText(mModel.getPick_address());
        dropOffAddress.setText(mModel.getDrop_address());
        // Duration must be a numeric string, or Integer.valueOf throws NumberFormatException.
        // Integer division drops the remainder, so 150 becomes 2 and 59 becomes 0.
        int time = Integer.valueOf(mModel.getDuration());
        int hours = time / 60;
        speed.setText(String.format("%d%s", hours, getString(R.string.mints)));
        driverName.setText(mModel.getCustomer_name());
        // Comes from the "vehicle_reg_no" preference and is blank if that preference was never
        // saved.
        carNumber.setText(mHelper.getPref("vehicle_reg_no", ""));
        bookingDate.setText(CommonMethods.getConvertedDate(mModel.getBookingDate()));
        // The distance string is parsed as a double, so a non-numeric value throws before any of
        // the views below are filled.
        final double dis = CommonMethods.getDistanceInKilometers(Double.valueOf(mModel.getDistanceinMts()));

        // Only "1" and "3" set a label; any other payment type leaves the button with its layout
        // text.
        if (mModel.getPaymentType().equals("1")) {
            paymentType.setText(getString(R.string.payment_type) + ":- " + getString(R.string.cash));
        } else if (mModel.getPaymentType().equals("3")) {
            paymentType.setText(getString(R.string.payment_type) + ":- " + getString(R.string.card));
        }
        // The literal "RS" prefix is joined directly to the amount string, with no formatting or
        // rounding.
        baseFare.setText(String.format("%s%s", "RS", mModel.getTotal_amount()));
        // "##.##" keeps at most two decimals and drops trailing zeros, so 3.456 shows as "3.46",
        // 3.5 as "3.5" and 12.0 as "12".
        distance.setText(new DecimalFormat("##.##").format(dis) + " " + getString(R.string.mils));
    }
}
