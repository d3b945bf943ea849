package limo.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Test
    public void eachLinkOpensItsPageFromTheServer() throws Exception {
        Login login = (Login) StubServerHelper.startApp();
        TextView terms = login.findViewById(R.id.terms_condition_text);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] expected = {
                {"Terms and Conditions", "Drivers keep their licence, insurance and vehicle papers valid."},
                {"Privacy Policy", "Your location is shared with the dispatch server only while you are logged in."},
        };
        for (int i = 0; i < links.length; i++) {
            assertEquals(expected[i][0], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(terms);
            TermsAndConditions page = StubServerHelper.waitForNext(login, TermsAndConditions.class);
            TextView body = page.findViewById(R.id.terms_condition_text);
            StubServerHelper.waitFor(() -> body.getText().length() > 0);
            assertEquals(expected[i][0], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertTrue(body.getText().toString(), body.getText().toString().startsWith(expected[i][0]));
            assertTrue(body.getText().toString().contains(expected[i][1]));
        }
    }
}
