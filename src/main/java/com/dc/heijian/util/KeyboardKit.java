/*
 * Drives an on-screen KeyboardView that types into one EditText in place of the system soft
 * keyboard. The constructor wires a key listener into the view, and setEditText must then bind the
 * target field before any key is pressed, because the listener reads editText without a null
 * check. Key presses edit the field's Editable at its cursor or selection. A key carrying
 * KEYCODE_CUSTOM hands the field's whole text to an optional CustomCallback. Static helpers hide
 * or show the system soft input for a field without needing an instance.
 */
package com.dc.heijian.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class KeyboardKit {
    private static final int KEYCODE_CUSTOM = 6666;

    private Context context;
    private KeyboardView keyboardView;
    private EditText editText;
    private CustomCallback keyCallback;

    public KeyboardKit(Context context, KeyboardView keyboardView) {
        this(context, keyboardView, null);
    }

    /**
     * The listener field is initialised before this body runs, so it is non-null when registered
     * here. Key preview popups are turned off.
     */
    public KeyboardKit(Context context, KeyboardView keyboardView, CustomCallback callBack){
        this.context = context;
        this.keyboardView = keyboardView;
        this.keyboardView.setOnKeyboardActionListener(listener);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(false);
        this.keyCallback = callBack;
    }

    /**
     * The show-on-focus setter has a different name on API 16 and later than on API 14 and 15, so
     * it is looked up by name through reflection and called with false. Below API 14, or if the
     * lookup or call fails, the field's input type is set to TYPE_NULL instead.
     */
    public static void hideSoftInput(EditText ed) {
        String methodName = null;
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= 16) {
            // Android4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // Android4.0
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            Method setShowSoftInputOnFocus = null;
            try {
                setShowSoftInputOnFocus = EditText.class.getMethod(
                        methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (Exception e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
        }
    }

    public static void showSoftInput(EditText ed) {
        InputMethodManager inputManager = (InputMethodManager) ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(ed, 0);
    }

    public void hide(){
        if (keyboardView.getVisibility() == View.VISIBLE){
            keyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isVisibility(){
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
                if (editable != null && editable.length() > 0) {
                    // With no selection, this removes the single character before the cursor, and
                    // at position 0 nothing happens. A selection is removed whole.
                    if (start == end) {
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    } else {
                        editable.delete(start, end);
                    }
                }
            } else if(primaryCode == KEYCODE_CUSTOM){
                if (keyCallback != null){
                    keyCallback.keyCallback(editText.getText().toString());
                }
            }else {
                // Other codes are typed as their char value after any selection is removed. For
                // example, code 65 with "ab" selected in "abc" leaves "Ac".
                if (start != end) {
                    editable.delete(start, end);
                }
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onText(CharSequence text) {
            // Replaces everything from the start of the field up to the selection end with the
            // given text. For example, "abcd" with the cursor at 2 and the text "xy" becomes
            // "xycd".
            Editable editable = editText.getText();
            editable.delete(0, editText.getSelectionEnd());
            editable.insert(0, text);
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeDown() {
        }
    };

    public void setCustomCallback(CustomCallback callBack){
        this.keyCallback = callBack;
    }

    /**
     * Also closes any system keyboard open on the field's window, and stops it reopening when the
     * field gains focus.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        KeyboardKit.hideSoftInput(editText);
    }

    /**
     * Builds a new Keyboard from the XML resource on each call, so the layout shown can be swapped
     * at runtime.
     */
    public void setKeyboardLayout(int resId) {
        if (keyboardView != null) {
            keyboardView.setKeyboard(new Keyboard(context, resId));
        }
    }

    public void show(){
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Waits 200 ms on a Timer thread, then posts the work to the UI thread, because views may only
     * be changed there. It then focuses the field and asks for the system keyboard.
     */
    public static void showSoftInput(final Activity context, final EditText et) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                        InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(et, 0);
                    }
                });
            }
        }, 200);
    }

    /**
     * Receives the field's full text when the KEYCODE_CUSTOM key is pressed.
     */
    public interface CustomCallback{
        void keyCallback(String psd);
    }
}
