/*
 * Tests the microphone button of the night reading field on ChecksEditActivity. The say helper
 * clicks the button, takes the recognizer intent the activity started for a result, and replies
 * with phrases as EXTRA_RESULTS. The tests check the request itself (ACTION_RECOGNIZE_SPEECH with
 * language ru-RU). They also check that a numeric phrase fills field N and that a non-numeric
 * phrase leaves it empty, shows an error toast and writes an error log entry. With no recognizer
 * available, the app must open a store page.
 */
package kz.norvelor;

import static kz.norvelor.AppDriver.*;
import static kz.norvelor.RouteSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kz.norvelor.activities.ChecksEditActivity;

/** A reading said aloud: the recognizer's answer fills the focused field. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }


    /** The microphone of the night field, then the recognizer answers with its phrases, best first. */
    private static Intent say(ChecksEditActivity edit, String... phrases) throws InterruptedException {
        click(edit, R.id.night_check_microphone);
        // Peeking leaves the intent in the queue while giving the request data needed to reply to
        // it.
        ShadowActivity.IntentForResult asked = shadowOf(edit).peekNextStartedActivityForResult();
        // Delivers RESULT_OK with the phrases in the list order a recognizer uses, best first.
        coverAndAnswer(() -> shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(phrases)))));
        reloaded(edit);
        return asked.intent;
    }

    @Test
    public void recognizedNumberFillsTheFocusedField() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        // Both phrases give 652 once the space is ignored; the expected text is that number
        // left-padded with zeros to six characters.
        Intent asked = say(edit, "6 52", "652");
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("ru-RU", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals("000652", edit.getCheckEdit("N").getText().toString());
        // Only the focused night field changes; the day field D stays empty.
        assertEquals("", edit.getCheckEdit("D").getText().toString());
        assertTrue(edit.getSaveButton().isEnabled());
    }

    @Test
    public void wordsThatAreNoNumberLeaveTheFieldAndAreLogged() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        // A number spelled out in words does not parse, so the field stays empty and the log entry
        // names the Double.parseDouble step.
        say(edit, "шестьсот");
        assertEquals(edit.getString(R.string.error_speech_recognition), ShadowToast.getTextOfLatestToast());
        assertEquals("", edit.getCheckEdit("N").getText().toString());
        assertTrue(kz.norvelor.db.helpers.AppRepositoryHelper.getErrorLogs().stream()
                .anyMatch(e -> e.Information.endsWith("setOnActivityResult() Double.parseDouble setCheckValue")));
    }

    @Test
    public void withoutARecognizerTheMarketPageOpens() throws Exception {
        ChecksEditActivity edit = openFlat1(login(1001));
        // The store page the app is expected to open when no recognizer can take the request.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
        onlyStoreAnswers(market);
        click(edit, R.id.night_check_microphone);
        assertEquals(edit.getString(R.string.no_voice_recognition_app), ShadowToast.getTextOfLatestToast());
        // Only the URI is compared, so extras or flags on the started intent do not affect the
        // result.
        assertEquals(market.getData(), shadowOf(app()).getNextStartedActivity().getData());
    }
}
