/*
 * Routes at launch on the stored user_login flag: true goes to LandingActivity, absent or false
 * goes to Login. Splash then finishes, so back never returns to it.
 */
package limo.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import limo.drivers.util.PrefsHelper;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isUserLogin = new PrefsHelper(this).getPref("user_login", false);
        startActivity(new Intent(this, isUserLogin ? LandingActivity.class : Login.class));
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        finish();
    }
}
