/*
 * Provides the text-entry screen that gameactivity.showInput starts: it reads the initial text, a
 * character set, whether that set is allowed or forbidden, and a maximum length from the intent,
 * then focuses an edit field and opens the keyboard. Typing is checked by a custom filter followed
 * by a length filter. Each call to finish returns result code RETCODE with an InputActivityID
 * marker, and the text only if a done-type editor action was seen, else null. Pausing the screen
 * ends it without text.
 */
package com.ixvetor.nba2k20and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;

import java.util.Locale;

public class inputactivity extends Activity {

    /**
     * Result code that gameactivity.onActivityResult checks to recognise this screen's reply.
     */
    public static final int RETCODE = 2;
    /**
     * Set only when an editor action ends input; finish uses it to decide whether to return the
     * text.
     */
    private boolean mInputDone;

    private EditText mInput;
    private static final String TAG = "InputActivity";
    // indicating the keyboard is shown or not.
    private boolean mKeyboardShown;
    private String mFilters;
    /**
     * Default cap of 12, used when the intent has no MaxTextLength extra.
     */
    private int mTextLength  = 12;

    /**
     * True means mFilters lists the allowed characters; false means it lists the forbidden ones.
     */
    private boolean isAllowableChars = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before findViewById can locate the hidden_input field.
        setContentView(new InputLayout(this, null));
        mInput  = findViewById(R.id.hidden_input);
        mKeyboardShown = false;
        Log.d(TAG, "input activity on create.");
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                Log.d(TAG, "onEditorAction start.");
                Log.d(TAG, "actionId = " + action);
                // Any done, next or previous action, or a key-down of Enter, Back or media rewind,
                // ends input with the text kept.
                if ((action == EditorInfo.IME_ACTION_DONE)
                        || (action == EditorInfo.IME_ACTION_NEXT)
                        || (action == EditorInfo.IME_ACTION_PREVIOUS)
                        || (event != null
                            && (event.getAction() == KeyEvent.ACTION_DOWN)
                            && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND)))
                {
                    // Done has been pressed!
                    Log.d(TAG, "Input done.");
                    mInputDone = true;
                    finish();
                }
                Log.d(TAG, "onEditorAction return false.");
                // Returning false lets the default editor handling run as well.
                return false;
            }
        });
        mInputDone = false;
        Intent param = getIntent();
        String init = param.getStringExtra("InitValue");
        mFilters = param.getStringExtra("FiltersValue");
        // getExtras() is dereferenced directly, so the intent must carry extras; showInput always
        // sets all four.
        isAllowableChars = param.getExtras().getBoolean("IsAllowableString");
        mTextLength     = param.getIntExtra("MaxTextLength", mTextLength);
        mInput.setText(init);
        // Puts the cursor at the end of the initial text; skipped when there is none.
        if (init != null)
            mInput.setSelection(init.length());

        // define a input filter for valid character.
        InputFilter filter = new InputFilter() {
            // Returning "" rejects the whole inserted chunk and null accepts it unchanged. A chunk
            // longer than mTextLength is dropped outright, e.g. pasting 20 characters with a cap
            // of 12 inserts nothing. With mFilters null each character passes; with filters "abc"
            // in allow mode, "ad" is rejected because d is not listed.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() > mTextLength) {
                    return "";
                }
                for (int ii = start; ii < end; ii++) {
                    if (isAllowableChars) {
                        if (mFilters != null && mFilters.indexOf(source.charAt(ii)) == -1) {
                            return "";
                        }
                    } else {
                        if (mFilters != null && mFilters.indexOf(source.charAt(ii)) != -1) {
                            return "";
                        }
                    }
                }
                return null;
            }
        };
        // The hint states the cap; Japanese and Chinese locales get localized text, and the
        // Chinese wording also depends on isAllowableChars.
        String hint = "maximum of " + mTextLength + " characters.";
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals((new Locale("ja").getLanguage()))){
            hint = "文字数の上限は" + mTextLength + "文字までです。";
        } else if (lang.equals((new Locale("zh").getLanguage()))) {
            hint = isAllowableChars ? "最多支持" + mTextLength + "个字符。" : "最多支持" + mTextLength + "个字母。";
        }
        mInput.setHint(hint);
        mInput.setGravity(Gravity.TOP);
        // The custom filter runs first; LengthFilter then trims any accepted insert that would
        // push the total past mTextLength.
        mInput.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(mTextLength) });
        mInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mInput.requestFocus();
        // Delayed by 200 ms so the field is attached and focused when showSoftInput runs.
        mInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)inputactivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mInput, 0);
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
        // Leaving the screen ends it, and clearing the flag first makes that finish return null
        // text.
        mInputDone = false;
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    /**
     * Overridden so each way of finishing sends a result; InputActivityID is always present
     * because gameactivity requires it to treat the reply as input.
     */
    @Override
    public void finish() {
        // to activity return param.
        Intent resultIntent = new Intent();
        Bundle extras = new Bundle();
        // only when the done is set, then we return the result string value.
        if (mInputDone)
            extras.putString("InputValue", mInput.getText().toString());
        else
            extras.putString("InputValue", null);
        extras.putString("InputActivityID", "id");
        resultIntent.putExtras(extras);
        setResult(inputactivity.RETCODE, resultIntent);
        Log.d(TAG, "Input finish.");
        super.finish();
    }

    /**
     * Root view that inflates R.layout.input into itself and watches its own measured height.
     */
    public class InputLayout extends LinearLayout {
        public InputLayout(Context context, AttributeSet set) {
            super(context, set);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.input, this);
        }

        // Size changes indicating a keyboard shown or hidden.
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int height = View.MeasureSpec.getSize(heightMeasureSpec);
            final int oldHeight = this.getHeight();
            // A measured height below the current one means the window shrank, as when the
            // keyboard opens; e.g. 1080 down to 600 sets the flag. Nothing here sets it back to
            // false.
            if (oldHeight > height) {
                // keyboard shows.
                inputactivity.this.mKeyboardShown = true;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
