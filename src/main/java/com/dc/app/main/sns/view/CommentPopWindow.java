/*
 * Shows a full-width comment box as a popup, pre-filled with any text stored under CACHE_COMMENT
 * through SnsUtils. The submit button and the popup's dismissal both pass the box's current text
 * to the CommentPopListener, so the caller decides what to send or keep. Long-pressing the box
 * reads the clipboard into inputText and shows a paste button only when that text is non-empty.
 * The paste button then inserts inputText at the cursor and hides itself.
 */
package com.dc.app.main.sns.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dc.app.main.sns.utils.SnsUtils;
import com.dc.heijian.m.main.R;

/**
 * A PopupWindow holding an EditText, a submit button and a paste button, wired together in the
 * constructor.
 */
public class CommentPopWindow extends PopupWindow {

    /**
     * Key under which a comment draft is read through SnsUtils; this class only reads it.
     */
    public final static String CACHE_COMMENT = "CACHE_COMMENT";
    private static final String TAG = "CommentPopWindow";
    private CommentPopListener listener;
    private EditText commentInput;
    private TextView submitButton;
    //检测剪切板
    private TextView pasteButton;
    private Context context;
    /**
     * Clipboard text captured on the last long-press that found a clip; the paste button inserts
     * it.
     */
    private String inputText = "";

    public CommentPopWindow(Context context, CommentPopListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.sns_comment_window, null);//设置要显示的view
        commentInput = rootView.findViewById(R.id.etWriteComment);
        submitButton = rootView.findViewById(R.id.btSubmit);
        pasteButton = rootView.findViewById(R.id.btPaste);

        commentInput.setFocusable(true);
        // Restores a saved draft and puts the cursor at its end, so further typing appends to it.
        String lastInputText = SnsUtils.getString(CACHE_COMMENT);
        if (!TextUtils.isEmpty(lastInputText)) {
            commentInput.setText(lastInputText);
            commentInput.setSelection(lastInputText.length());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubmit(commentInput.getText().toString());
            }
        });

        // Dismissal hands over the unsent text; for example, the caller can keep it as a draft.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss(commentInput.getText().toString());
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取光标位置：
                int index = commentInput.getSelectionStart();
                // Inserts at the selection start rather than replacing the selection, then hides
                // the button until the next long-press finds text.
                commentInput.getText().insert(index, inputText);
                pasteButton.setVisibility(View.GONE);
            }
        });

        commentInput.setLongClickable(true);
        commentInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Concatenates the text of every clip item, so a clip with two items becomes one
                // string. If there is no primary clip, inputText keeps its earlier value, and the
                // button's visibility follows that value.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    inputText = "";
                    ClipData clip = clipboard.getPrimaryClip(); //这将返回剪切板中的内容。
                    int itemCount = clip.getItemCount();
                    for (int i = 0; i < itemCount; ++i) {
                        ClipData.Item item = clip.getItemAt(i);
                        inputText += item.coerceToText(context);
                    }
                }
                if (TextUtils.isEmpty(inputText)) {
                    pasteButton.setVisibility(View.GONE);
                } else {
                    pasteButton.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the long-press unconsumed, so the EditText's own
                // selection and copy handling still runs.
                return false;
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged length: " + s.length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.setContentView(rootView);//设置contentView
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); //设置宽度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //设置高度
        // Without a focusable popup the EditText gets no keyboard input.
        this.setFocusable(true);//设置pop可获得焦点，如果不设置，上面的view如果有焦点监听的话将不会触发
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000)); //设置pop透明效果
    }

    /**
     * A null or empty argument leaves the current button label or hint as it was. A non-empty name
     * sets the hint to a reply prompt for that name.
     */
    public void setPopContent(String submitText, String toReplyName) {
        if (!TextUtils.isEmpty(submitText)) {
            submitButton.setText(submitText);
        }
        if (!TextUtils.isEmpty(toReplyName)) {
            commentInput.setHint("回复 " + toReplyName + ":");
        }
    }

    public interface CommentPopListener {
        void onSubmit(String content);

        void onDismiss(String content);
    }
}
