/*
 * Drives AbstractAdController through an anonymous subclass that records which handler each
 * response reaches. A "Success" status goes to onSuccess and "Fail" to onFail; any other status,
 * such as "Timeout", reaches neither, and onResponse returns null. By then a user-agent value is
 * stored in PrefsManager. shouldSendAccounts is checked against a 24-hour window, whose start is
 * set by reflection.
 */
package pelvarix;

import com.dalrorio.mintubeapp.CustomVolley.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void responsesGoToTheirHandlerAndAccountsAreSentOnceADay() throws Exception {
        final StringBuilder calls = new StringBuilder();
        AbstractAdController controller = new AbstractAdController(AppController.getInstance()) {
            @Override
            protected void onFail(Object response) {
                calls.append("fail:").append(response).append(' ');
            }

            @Override
            protected void onSuccess(Object response) {
                calls.append("success:").append(response).append(' ');
            }
        };
        assertNull(controller.onResponse("Success", 1));
        controller.onResponse("Fail", 2);
        controller.onResponse("Timeout", 3);
        // "Timeout" left no trace, so only the two handled statuses appear.
        assertEquals("success:1 fail:2 ", calls.toString());
        assertNotNull(PrefsManager.getInstance().get("user-agent"));
        assertNull(controller.getActivity());

        // The last send time is a static field, so this first true holds only if nothing earlier
        // in the process set it; the call itself then sets it, and the next call gives false.
        assertTrue(AbstractAdController.shouldSendAccounts());
        assertFalse(AbstractAdController.shouldSendAccounts());
        Field last = AbstractAdController.class.getDeclaredField("lastAccountsSentTime");
        last.setAccessible(true);
        // Puts the last send at one day minus one minute ago; that is still inside 86,400,000 ms,
        // so no send is due.
        last.setLong(null, System.currentTimeMillis() - 86400000L + 60000);
        assertFalse(AbstractAdController.shouldSendAccounts());
        // One millisecond past a full day, so a send is due again.
        last.setLong(null, System.currentTimeMillis() - 86400000L - 1);
        assertTrue(AbstractAdController.shouldSendAccounts());
    }
}
