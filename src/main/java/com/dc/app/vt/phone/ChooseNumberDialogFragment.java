/*
 * Dialog that lists a contact's numbers under their name, read from fragment arguments under the
 * NAME, NUMBERS, EDITMODE and SELECTED_NUMBER keys. In edit mode a tap dismisses the dialog, makes
 * that row the single checked one and passes the checked number to the registered
 * OnNumberChosenListener. Otherwise a tap calls that number through ContactsManager, but only when
 * LitePermissions reports CALL_PHONE as held. onRequestPermissionsResult hands the result to
 * LitePermissions with an empty callback, so granting the permission places no call by itself.
 */
package com.dc.app.vt.phone;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dc.app.common.dr.R;
import com.dc.app.vt.phone.manager.ContactsManager;
import com.dc.lib.litepermissions.LitePermissions;

import java.util.List;

public class ChooseNumberDialogFragment extends DialogFragment {
    /**
     * Passed to LitePermissions when CALL_PHONE is checked and returned in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CALL_PERMISSION = 2;

    public static final String EDITMODE = "editMode";
    public static final String NAME = "name";
    public static final String NUMBERS = "numbers";
    public static final String SELECTED_NUMBER = "selectedNumber";

    private Context context;
    private String title;
    private List<String> numbers;
    private boolean editMode = false;
    private String selectedNumber;
    private OnNumberChosenListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and numbers stay null and the adapter shows zero rows.
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(NAME);
            numbers = bundle.getStringArrayList(NUMBERS);
            editMode = bundle.getBoolean(EDITMODE);
            selectedNumber = bundle.getString(SELECTED_NUMBER);

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.dc.heijian.m.main.R.layout.dilaog_choose_number, null);
        initList(contentView);
        setCancelable(true);
        // Drops the dialog's title area and makes its window background transparent, so only the
        // inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        return contentView;
    }

    private void initList(View contentView) {
        TextView titleText = contentView.findViewById(R.id.tvTitle);
        ListView listView = contentView.findViewById(com.dc.heijian.m.main.R.id.listView);
        titleText.setText(title);

        final ChooseNumberAdapter adapter = new ChooseNumberAdapter(context, numbers);
        // Only in edit mode are checkboxes shown and the previously selected number pre-checked.
        if (editMode) {
            adapter.setEditMode(true, selectedNumber);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    dismiss();
                    // The tag is the holder the adapter stored on the row; toggling an already
                    // checked row unchecks it, so getChecked then returns null and the listener
                    // receives null.
                    ChooseNumberAdapter.ChooseNumberItemHolder holder = (ChooseNumberAdapter.ChooseNumberItemHolder) view.getTag();
                    holder.checkBox.toggle();
                    adapter.setSelectMap(position, holder.checkBox.isChecked());
                    if (listener != null) {
                        listener.onNumberChosen(adapter.getChecked());
                    }
                } else {
                    // No call is placed while the permission is missing, and the dialog stays
                    // open.
                    if (LitePermissions.hasPermissions(ChooseNumberDialogFragment.this, REQUEST_CODE_CALL_PERMISSION, new String[]{Manifest.permission.CALL_PHONE})) {
                        dismiss();
                        String number = numbers.get(position);
                        ContactsManager.callPhone(context, number);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedPermissions, boolean denied) {

            }
        });
    }

    public void setOnChooseNumberListener(OnNumberChosenListener listener) {
        this.listener = listener;
    }

    public interface OnNumberChosenListener {
        void onNumberChosen(String number);
    }
}
