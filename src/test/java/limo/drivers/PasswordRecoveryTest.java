/*
 * Covers password recovery. The chain goes from Login to ForgotPassword, SendActivity,
 * ResetPassword and back to Login, and waitForNext waits for each hop. The stub server keeps
 * issued OTPs in its otps object, keyed by driver id. The OTP arrives already filled in on
 * SendActivity, and after the reset only the new password logs in. The other tests build screens
 * directly with intent extras to check validation order, the Resend OTP link and the
 * unknown-number path. clickResendLink is shared by these tests.
 */
package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import limo.drivers.util.SendActivity;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Test
    public void otpChainResetsThePasswordAndTheNewOneLogsIn() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPassword forgot = StubServerHelper.waitForNext(login, ForgotPassword.class);
        ((EditText) forgot.findViewById(R.id.user_phone)).setText("9876543210");
        forgot.findViewById(R.id.submit).performClick();
        SendActivity send = StubServerHelper.waitForNext(forgot, SendActivity.class);
        // The OTP is keyed by the seeded driver's id "1". SendActivity shows it already filled in,
        // in the field whose id is user_name.
        String otp = StubServerHelper.state().getJSONObject("otps").getString("1");
        assertEquals(otp, ((EditText) send.findViewById(R.id.user_name)).getText().toString());

        send.findViewById(R.id.next).performClick();
        ResetPassword reset = StubServerHelper.waitForNext(send, ResetPassword.class);
        ((EditText) reset.findViewById(R.id.etNewPass)).setText("fresh-pass-9");
        ((EditText) reset.findViewById(R.id.et_confPass)).setText("fresh-pass-9");
        reset.findViewById(R.id.btnReset).performClick();
        Login again = StubServerHelper.waitForNext(reset, Login.class);

        ((EditText) again.findViewById(R.id.user_phone)).setText("9876543210");
        ((EditText) again.findViewById(R.id.user_password)).setText("drive1234");
        again.findViewById(R.id.login_button).performClick();
        // The old password now fails, which proves the server replaced it rather than only
        // accepting the new one.
        assertEquals("Invalid mobile number or password", StubServerHelper.waitForAlert());
        ((EditText) again.findViewById(R.id.user_password)).setText("fresh-pass-9");
        again.findViewById(R.id.login_button).performClick();
        StubServerHelper.waitForNext(again, LandingActivity.class);
    }

    @Test
    public void resetAndOtpRulesAlert() throws Exception {
        StubServerHelper.reset();
        // Built directly with cusID and otp extras. After reset no OTP has been issued, so a row
        // that passes every local check is rejected by the server.
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class,
                new Intent().putExtra("cusID", "1").putExtra("otp", "0000")).setup().get();
        // Each row holds a new password, a confirmation and the expected alert. Each row fixes the
        // previous failure and breaks the next rule, so the order of checks is fixed: empty,
        // short, empty confirmation, short confirmation, mismatch, then the server's answer.
        String[][] cases = {
                {"", "", reset.getString(R.string.valid_password)},
                {"short", "", reset.getString(R.string.valid_password_lenght)},
                {"fresh-pass-9", "", reset.getString(R.string.confirm_valid_password)},
                {"fresh-pass-9", "short", reset.getString(R.string.confirm_valid_password_length)},
                {"fresh-pass-9", "fresh-pass-8", reset.getString(R.string.password_not_match)},
                {"fresh-pass-9", "fresh-pass-9", "The OTP is not valid"},
        };
        for (String[] c : cases) {
            ((EditText) reset.findViewById(R.id.etNewPass)).setText(c[0]);
            ((EditText) reset.findViewById(R.id.et_confPass)).setText(c[1]);
            reset.findViewById(R.id.btnReset).performClick();
            assertEquals(c[2], StubServerHelper.waitForAlert());
        }

        SendActivity send = Robolectric.buildActivity(SendActivity.class,
                new Intent().putExtra("mobile", "9876543210").putExtra("cCode", "+91").putExtra("otp", "")).setup().get();
        send.findViewById(R.id.next).performClick();
        assertEquals(send.getString(R.string.valid_otp), StubServerHelper.waitForAlert());
        ((EditText) send.findViewById(R.id.user_name)).setText("99999");
        send.findViewById(R.id.next).performClick();
        assertEquals("The OTP is not valid", StubServerHelper.waitForAlert());
        clickResendLink(send);
        assertEquals("An OTP was sent to your mobile", StubServerHelper.waitForAlert());
        // Exactly one OTP exists after reset and a wrong attempt, so only the resend stored one.
        assertEquals(1, StubServerHelper.state().getJSONObject("otps").length());
    }

    @Test
    public void unknownNumberReachesNumberNotFoundAndBackToLogin() throws Exception {
        StubServerHelper.reset();
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        forgot.findViewById(R.id.submit).performClick();
        // An empty phone is rejected locally before any request.
        assertEquals(forgot.getString(R.string.valid_phone), StubServerHelper.waitForAlert());
        // A German code with a number the stub server doesn't know leads the server to answer not
        // found.
        RegisterTest.pickCountry(forgot, R.id.country_flag, "Germany");
        ((EditText) forgot.findViewById(R.id.user_phone)).setText("5550001111");
        forgot.findViewById(R.id.submit).performClick();
        NumberNotFound notFound = StubServerHelper.waitForNext(forgot, NumberNotFound.class);
        notFound.findViewById(R.id.btnBackToLogin).performClick();
        assertEquals(Login.class.getName(), shadowOf(notFound).getNextStartedActivity().getComponent().getClassName());

        SendActivity send = Robolectric.buildActivity(SendActivity.class,
                new Intent().putExtra("mobile", "5550001111").putExtra("cCode", "+49")).setup().get();
        clickResendLink(send);
        StubServerHelper.waitForNext(send, NumberNotFound.class);
    }

    /**
     * Finds the first clickable span in the notOtp text, checks that it covers exactly "Resend
     * OTP" and clicks it. If the text has no span, spans[0] throws.
     */
    private static void clickResendLink(Activity send) {
        TextView link = send.findViewById(R.id.notOtp);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Resend OTP", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        spans[0].onClick(link);
    }
}
