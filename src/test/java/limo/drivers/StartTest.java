package limo.drivers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import limo.drivers.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginWhenLoggedOutAndLandingWhenLoggedIn() throws Exception {
        Activity first = StubServerHelper.startApp();
        assertTrue(first instanceof Login);
        assertTrue(first.findViewById(R.id.login_button).isShown());

        Context app = RuntimeEnvironment.getApplication();
        new PrefsHelper(app).savePref("user_login", true);
        assertTrue(StubServerHelper.startApp() instanceof LandingActivity);
    }
}
