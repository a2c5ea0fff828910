package com.xc.hdscreen.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.xc.hdscreen.AppTestBase;
import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.manage.SendSuggManager;
import com.xc.hdscreen.ui.activity.MineActivity;
import com.xc.hdscreen.ui.activity.SuggestionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** A16 feedback, with and without a picture. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackIsSent() throws Exception {
        SuggestionActivity feedback = write("Live view stalls at night", "profile-feedback@example.com");
        Profile.type(feedback, R.id.write_phone_down, "555 0101");
        send(feedback);
        JSONObject stored = storedFeedback("profile-feedback@example.com");
        assertEquals("Live view stalls at night", stored.getString("message"));
        assertEquals("555 0101", stored.getString("phone"));
        assertEquals("", stored.getString("pic"));
    }

    @Test
    public void feedbackCarriesAPicture() throws Exception {
        SuggestionActivity feedback = write("The button is cut off", "profile-feedbackpic@example.com");
        click(feedback, R.id.add_img);
        ShadowActivity.IntentForResult pick = Profile.startedForResult(feedback, Intent.ACTION_PICK);
        File screenshot = Profile.picture(new File(Environment.getExternalStorageDirectory(), "Pictures/screen.jpg"), Color.YELLOW);
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        send(feedback);
        JSONObject stored = storedFeedback("profile-feedbackpic@example.com");
        assertEquals("The button is cut off", stored.getString("message"));
        byte[] sent = Profile.download(stored.getString("pic"));
        assertTrue(sent.length > 0);
        assertEquals(0xFF, sent[0] & 0xFF);
        assertEquals(0xD8, sent[1] & 0xFF);
    }

    @Test
    public void wrongContactAddressIsRefused() throws Exception {
        SuggestionActivity feedback = write("Hello", "profile-at-example.com");
        click(feedback, R.id.tj);
        assertEquals(feedback.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
        assertTrue(!feedback.isFinishing());
    }

    @Test
    public void serversRefusalIsShown() throws Exception {
        write("", "profile-refused@example.com");
        awaitBroadcast("com.longse.freeip.feedbackMessage", new Runnable() {
            public void run() {
                SendSuggManager.getinstance().SendSugMsg("", "", "profile-refused@example.com", "");
            }
        });
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
    }

    /** Menu -> Mine -> feedback, with the text and the contact address typed in. */
    private static SuggestionActivity write(String text, String email) throws Exception {
        MineActivity mine = Profile.mine();
        click(mine, R.id.suggest);
        SuggestionActivity feedback = launch(SuggestionActivity.class, waitForStarted(mine, SuggestionActivity.class));
        Profile.type(feedback, R.id.sugg_edit, text);
        Profile.type(feedback, R.id.write_down, email);
        return feedback;
    }

    private static void send(final SuggestionActivity feedback) throws Exception {
        click(feedback, R.id.tj);
        waitFor("sent", new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        assertEquals(feedback.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    /** The feedback the server stored from this contact address (from the server's log). */
    private static JSONObject storedFeedback(String email) throws Exception {
        for (String line : serverLog().split("\n")) {
            int at = line.indexOf("feedback: {");
            if (at >= 0 && new JSONObject(line.substring(at + "feedback: ".length())).getString("email").equals(email)) {
                return new JSONObject(line.substring(at + "feedback: ".length()));
            }
        }
        throw new AssertionError("no feedback from " + email);
    }
}
