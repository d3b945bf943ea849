/*
 * Landing screen for a logged-in driver: it hosts the Home fragment under three buttons. Wallet
 * opens WalletMain, while car detail and statistics both open CarDetail and are told apart only by
 * the boolean extra is_car.
 */
package limo.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import limo.drivers.fragments.Home;
import limo.drivers.util.CommonMethods;

public class LandingActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        CommonMethods.changeStatusBarColor(this, "#000000");
        // Adding the fragment only on a fresh start stops a restored activity from stacking a
        // second Home on top of the one the fragment manager brings back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, new Home()).commit();
        }
        findViewById(R.id.btnCarDetail).setOnClickListener(this);
        findViewById(R.id.btnStatistics).setOnClickListener(this);
        findViewById(R.id.btnWallet).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnWallet) {
            startActivity(new Intent(this, WalletMain.class));
        } else {
            // is_car is true only for btnCarDetail, so statistics, or any other view that ends up
            // here, passes false.
            startActivity(new Intent(this, CarDetail.class).putExtra("is_car", view.getId() == R.id.btnCarDetail));
        }
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }
}
