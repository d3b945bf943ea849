/*
 * Shows the forgot-password title over the not-found layout. Back and the return button share one
 * handler, so both behave exactly the same.
 */
package limo.drivers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import limo.drivers.util.CommonMethods;

/* Shown when the mobile asked for a new password is not registered; the task was cleared, so its ways lead back to Login. */
public class NumberNotFound extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_not_found);
        CommonMethods.changeStatusBarColor(this, "#000000");
        ((TextView) findViewById(R.id.title)).setText(R.string.forgot_password_title);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btnBackToLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // CLEAR_TASK with NEW_TASK makes Login the only activity, so back pressed on Login leaves
        // the app instead of returning here.
        startActivity(new Intent(this, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        finish();
    }
}
