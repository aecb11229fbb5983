/*
 * Screen for choosing the contact stored in one call slot. It reads the slot number, current name
 * and current number from its launch intent, shows the slot number in its title, and hosts a
 * ContactsFragment in edit mode with the current name and number so the contact can be
 * pre-selected. The finish button takes the fragment's checked contact, saves it into the slot
 * through CallSetManager and returns RESULT_OK with an empty intent. The back button finishes
 * without setting a result.
 */
package com.dc.app.vt.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.app.vt.phone.manager.CallSetManager;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.lib.common.base.VtBaseActivity;

public class ContactSelectActivity extends VtBaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private ContactsFragment contactsFragment;
    private int order;
    private TextView finishButton;

    private String callSetName;
    private String callSetNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_select);
        backButton = findViewById(R.id.ivBack);
        titleText = findViewById(R.id.tvTitleMsg);
        finishButton = findViewById(R.id.tvFinish);
        Intent intent = getIntent();
        // The 1-based slot sent by CallSetFragment; it is used for the title and as the key for
        // the save.
        order = intent.getIntExtra(Constants.SELECT_ORDER, 0);
        callSetName = intent.getStringExtra(Constants.CALL_SET_NAME);
        callSetNumber = intent.getStringExtra(Constants.CALL_SET_NUMBER);

        initListeners();
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSelectActivity.this.finish();
            }
        });
        String title = String.format(getString(R.string.number), order);
        titleText.setText(title);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallSetInfo callSetInfo = contactsFragment.getChecked();
                // The saved slot is what the caller reads back after RESULT_OK, as the returned
                // intent carries no data.
                CallSetManager.saveCallSetNumber(order, callSetInfo.personName, callSetInfo.number);

                Intent data = new Intent();
                ContactSelectActivity.this.setResult(Activity.RESULT_OK, data);
                ContactSelectActivity.this.finish();
            }
        });
        showContactsFragment();
    }

    private void showContactsFragment() {
        contactsFragment = new ContactsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(Constants.EDIT_MODE, true);
        arguments.putString(Constants.CALL_SET_NAME, callSetName);
        arguments.putString(Constants.CALL_SET_NUMBER, callSetNumber);
        contactsFragment.setArguments(arguments);
        // replace removes any earlier ContactsFragment from flContainer, so each call builds a new
        // fragment from the launch arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, contactsFragment).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Both orientations rebuild the contacts fragment from the original arguments, so a
        // checked contact in the old fragment is not carried over; this callback runs only for
        // configuration changes the activity handles itself.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showContactsFragment();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            showContactsFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
