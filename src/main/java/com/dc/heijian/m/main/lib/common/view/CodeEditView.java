/*
 * A verification-code input made of a row of borderNum text boxes that show characters typed into
 * a hidden 1x1 EditText, which is capped at borderNum characters. The view is that EditText's
 * TextWatcher. afterTextChanged copies each added character into its box, clears the box of a
 * removed one, and calls the CompleteListener when the length reaches borderNum. The XML
 * attributes are read before init, so the box count, size and colour apply to the boxes it
 * creates. paste fills the input from the clipboard.
 */
package com.dc.heijian.m.main.lib.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dc.lib.main.common.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * verification code edittext view
 *
 */
public class CodeEditView extends LinearLayout implements TextWatcher {

    /**
     * Kept for the clipboard lookup in getCodeFromClipboard.
     */
    private Context context;
    /**
     *  存放TEXTVIEW的集合
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    /**
     *  隐藏的EDITTEXT
     */
    private EditText editText;

    private CompleteListener completeListener;

    /**
     *  输入框数量
     */
    private int borderNum = 6;
    /**
     *  输入框宽高
     */
    private int borderSize = 35;
    /**
     *  输入框间距
     */
    private int borderMargin = 10;
    /**
     *  字体大小
     */
    private int customTextSize = 8;
    /**
     *  字体颜色
     */
    @ColorInt private int textColor = Color.BLACK;
    /**
     *  键盘输入类型
     */
    private int inputType = InputType.TYPE_CLASS_NUMBER;
    /**
     *  是否自动弹出键盘
     */
    private boolean enableKeyboard = true;

    /**
     * Text length seen at the previous afterTextChanged. A smaller new length means a deletion.
     */
    private int lastLength;

    public interface CompleteListener {
        void onComplete(String code);
    }

    public CodeEditView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public CodeEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, because init uses borderNum, the sizes, the colour
        // and enableKeyboard. The one-argument constructor keeps the field defaults.
        readAttributes(context, attrs);
        this.context = context;
        init(context);
    }

    public CodeEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(final Context context) {
        // The EditText is added first, so it is the first child of the layout and sits ahead of
        // the boxes.
        initEditText(context);
        // One LayoutParams object is shared by all boxes. Sizes are in dp, so 35 dp at density 2
        // gives 70 px squares.
        LayoutParams params = new LayoutParams(dip2px(context, borderSize), dip2px(context, borderSize));
        params.setMargins(dip2px(context, borderMargin), 0, dip2px(context, borderMargin), 0);
        for (int i = 0; i < borderNum; i++) {
            final TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.shape_border_normal);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(sp2px(context, customTextSize));
            textView.getPaint().setFakeBoldText(true);
            textView.setLayoutParams(params);
            textView.setInputType(inputType);
            textView.setTextColor(textColor);
            textViews.add(textView);
            addView(textView);
        }

        if (enableKeyboard) {
            // The Handler uses the looper of the thread running the constructor. After 500 ms it
            // focuses the hidden EditText and forces the soft keyboard open.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);// 强制显示
                }
            }, 500);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The defaults here match the field initialisers. recycle returns the TypedArray once it
        // has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CodeEditView);
        borderSize = ta.getInteger(R.styleable.CodeEditView_borderSize, 35);
        borderMargin = ta.getInteger(R.styleable.CodeEditView_borderMargin, 10);
        customTextSize = ta.getInteger(R.styleable.CodeEditView_customTextSize, 8);
        textColor = ta.getColor(R.styleable.CodeEditView_textColor, Color.BLACK);
        borderNum = ta.getInteger(R.styleable.CodeEditView_borderNum, 6);
        enableKeyboard = ta.getBoolean(R.styleable.CodeEditView_enable_keyboard, true);
        ta.recycle();
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel for positive values. For
     * example, 10 dp at density 1.5 gives 15.5, which truncates to 15.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initEditText(Context context) {
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setMaxLines(1);
        editText.setInputType(inputType);
        // The length cap keeps the text at borderNum characters or fewer, so the box index used in
        // afterTextChanged stays in range.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(borderNum)});
        editText.addTextChangedListener(this);
        // Zero text size and a 1x1 size keep the EditText effectively invisible while it can still
        // take focus and keyboard input.
        editText.setTextSize(0);
        editText.setHeight(1);
        editText.setWidth(1);
        addView(editText);
    }

    /**
     * 判断是否为整数
     */
    public static boolean isInteger(String s) {
        // Accepts only digits. The * quantifier also lets an empty string match.
        return Pattern.compile("^[\\d]*$").matcher(s).matches();
    }

    /**
     * 获取sp文本大小
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // On shrinking, only the box at the old last position is cleared, so this follows
        // deletions one character at a time.
        if (lastLength > s.length()){
            textViews.get(lastLength-1).setText("");
            lastLength = s.length();
            return;
        }
        lastLength = s.length();
        // Lengths 0 and 1 both write into the first box. Length 0 here clears it.
        if (s.length() <= 1){
            textViews.get(0).setText(s);
        }else {
            // Otherwise the newest character goes into the box at index length - 1. Typing the
            // fourth digit fills box 3.
            textViews.get(editText.getText().length() - 1).setText(s.subSequence(s.length()-1, s.length()));
        }
        // Fires every time the text reaches full length, including after a deletion and re-entry.
        if (s.length() == borderNum) {
            if (completeListener != null) {
                completeListener.onComplete(editText.getText().toString());
            }
        }
    }

    /**
     * Setting the EditText to "" runs afterTextChanged, which resets lastLength. The loop then
     * clears every box, including any the watcher left untouched.
     */
    public void clearText() {
        editText.setText("");
        for (TextView tv:textViews){
            tv.setText("");
        }
    }

    /**
     * Returns the trimmed text of the first clip item, or null when the service, the clip, an item
     * or its text is missing.
     */
    public String getCodeFromClipboard(){
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb == null){
            return null;
        }
        ClipData clip = cmb.getPrimaryClip();
        if(clip == null || clip.getItemCount() <= 0){
            return null;
        }

        CharSequence cs = clip.getItemAt(0).getText();
        if(cs == null){
            return null;
        }
        return cs.toString().trim();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void paste() {
        String code = getCodeFromClipboard();
        // Empty or non-numeric clipboard content is ignored, and the current input stays as it is.
        if (TextUtils.isEmpty(code) || !isInteger(code)){
            return;
        }
        clearText();
        // The number of boxes to fill is the smaller of the code length and borderNum.
        int length = code.length() >= borderNum ? borderNum : code.length();
        char[] cs = code.toCharArray();
        // append goes through the length filter, so "12345678" with 6 boxes keeps "123456". Its
        // single afterTextChanged call goes from length 0 to 6: it writes the last digit into box
        // 5 and can fire onComplete. The loop below then fills every box.
        editText.append(code);
        for (int i = 0; i < length; i++) {
            textViews.get(i).setText(String.valueOf(cs[i]));
        }
    }

    public void setOnCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}
