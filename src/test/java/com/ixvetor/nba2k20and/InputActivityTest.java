/*
 * Drives the input screen as the game uses it. gameactivity.showInput starts inputactivity for a
 * result, and the test builds that activity from the captured request intent. It then types into
 * its hidden_input field and hands the finished activity's result back through the game's shadow.
 * One test covers confirming versus leaving; the other covers the allow and block character lists,
 * the length cap and the localized hint.
 */
package com.ixvetor.nba2k20and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {
    /** Opens the input screen as the game asks for it. */
    private static ActivityController<inputactivity> open(gameactivity game, String initial, String filters,
            boolean allow, int max) {
        game.showInput(initial, filters, allow, max);
        // Takes the request the game just recorded, so each call to open builds a screen from the
        // latest showInput call. setup runs the whole start sequence up to a resumed, visible
        // activity.
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(inputactivity.class, request).setup();
    }

    private static EditText field(ActivityController<inputactivity> input) {
        return input.get().findViewById(R.id.hidden_input);
    }

    /** Hands the input screen's result back to the game, as the system does. */
    private static void returnResult(gameactivity game, ActivityController<inputactivity> input) {
        ShadowActivity shadow = shadowOf(input.get());
        // The screen must already have closed itself, by confirming or by pausing, before its
        // result is handed on.
        assertTrue(input.get().isFinishing());
        // receiveResult delivers the result code and intent the input screen set to the game, as
        // the system would after the activity finishes.
        shadowOf(game).receiveResult(shadowOf(game).peekNextStartedActivity(), shadow.getResultCode(),
                shadow.getResultIntent());
    }

    @Test
    public void textInputReturnsConfirmedTextOrNull() {
        gameactivity game = GameActivityTest.launch().get();
        ActivityController<inputactivity> input = open(game, "Kim", null, true, 8);
        EditText text = field(input);
        // The initial text is filled in with the cursor at its end: 3 is the length of "Kim". The
        // hint carries the cap of 8.
        assertEquals("Kim", text.getText().toString());
        assertEquals(3, text.getSelectionStart());
        assertEquals("maximum of 8 characters.", text.getHint().toString());
        // While the screen is open, the game reports it shown and has no text yet.
        assertTrue(game.isInputShown());
        assertNull(game.getInputText());

        text.append(" Lee");
        // IME_ACTION_DONE is the confirming step; it closes the screen with "Kim Lee", which fits
        // the cap of 8.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnResult(game, input);
        assertFalse(game.isInputShown());
        assertEquals("Kim Lee", game.getInputText());

        // Leaving without confirming gives no text.
        input = open(game, "Kim", null, true, 8);
        field(input).append("!");
        // Pausing without DONE still closes the screen, but the game ends with null, not "Kim!".
        input.pause();
        returnResult(game, input);
        assertFalse(game.isInputShown());
        assertNull(game.getInputText());
    }

    @Test
    public void inputFilterRules() {
        gameactivity game = GameActivityTest.launch().get();
        // Allow list: an insertion with any character outside the list is dropped whole.
        EditText text = field(open(game, "", "ABC", true, 5));
        text.append("AD");
        assertEquals("", text.getText().toString());
        text.append("AB");
        assertEquals("AB", text.getText().toString());
        // Too long an insertion is dropped whole; one that fits only in part is trimmed.
        text.append("ABCABC");
        assertEquals("AB", text.getText().toString());
        text.append("CCCC");
        assertEquals("ABCCC", text.getText().toString());

        // Block list: an insertion with any listed character is dropped.
        text = field(open(game, "", "xyz", false, 5));
        // "ax" holds the listed x and is refused as a whole, so only "ab" is added.
        text.append("ax");
        text.append("ab");
        assertEquals("ab", text.getText().toString());

        // No list: anything fits.
        text = field(open(game, "", null, false, 5));
        text.append("x!");
        assertEquals("x!", text.getText().toString());

        // The hint's language follows the default Locale when the screen opens. The finally block
        // puts the old default back so later tests are not affected.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("文字数の上限は5文字までです。", field(open(game, "", null, true, 5)).getHint().toString());
            Locale.setDefault(Locale.CHINA);
            assertEquals("最多支持5个字母。", field(open(game, "", null, false, 5)).getHint().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
