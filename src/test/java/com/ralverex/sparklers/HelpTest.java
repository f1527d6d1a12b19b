/*
 * Robolectric test that opens Help from the main screen's drawer and checks its heading and first
 * paragraph. It then opens Contact us and checks the dial and WhatsApp intents that its two
 * buttons send. Host resets the stub server before the test and destroys every activity it started
 * afterwards.
 */
package com.ralverex.sparklers;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help from the drawer, and Contact us from Help with its call and WhatsApp intents. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        Host.resetServer();
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    /**
     * Pops the next intent the app passed to startActivity from Robolectric's queue without
     * starting it, which suits the dial and WhatsApp intents aimed at other apps.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void helpOpensContactUsWithCallAndWhatsApp() {
        Activity help = HistoryTest.drawer(HistoryTest.mainScreen(), R.id.help);
        List<String> texts = Host.texts(help.getWindow().getDecorView());
        assertEquals("Help", texts.get(0));
        assertTrue(texts.get(1).startsWith("New wash orders arrive as notifications."));

        help.findViewById(R.id.contact_us).performClick();
        // Contact us is a screen of this app, so Host starts it from the queued intent.
        Activity contact = Host.startNext();
        assertEquals(Arrays.asList("Contact us",
                "Call us or send us a WhatsApp message about your orders or your account.", "Call", "WhatsApp"),
                Host.texts(contact.getWindow().getDecorView()));

        contact.findViewById(R.id.call).performClick();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15555550101", dial.getDataString());

        // Intents are popped in the order they were queued, so once the dial intent has been taken
        // this reads the WhatsApp one.
        contact.findViewById(R.id.callwhatsapp).performClick();
        Intent whatsApp = nextIntent();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("15555550101@s.whatsapp.net", whatsApp.getStringExtra("jid"));
    }
}
