/*
 * Shows the stored call slots in a list and lets the user fill or clear them. Tapping a row
 * records its 1-based slot in order and opens ContactSelectActivity for a result. On RESULT_OK the
 * slot is read again from CallSetManager and swapped into the list. Long-pressing a non-empty row
 * opens a confirmation dialog that clears the slot through the manager. The order field links
 * these steps and is saved with the instance state, so a late result or a reopened dialog still
 * targets the same slot.
 */
package com.dc.app.vt.phone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.app.common.dr.R;
import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.app.vt.phone.manager.CallSetManager;
import com.dc.heijian.m.main.lib.common.dialog.TimaMsgDialog;

import java.util.ArrayList;
import java.util.List;

public class CallSetFragment extends Fragment {
    private static final String TAG = "CallSetFragment";
    private Context context;
    private ListView listView;
    private CallSetAdapter adapter;
    private TimaMsgDialog deleteDialog;
    /**
     * Replaced in onViewCreated by the list from CallSetManager, and the adapter is given that
     * same object, so updating an index here and notifying the adapter refreshes the row.
     */
    private List<CallSetInfo> callSetInfos = new ArrayList<>();

    /**
     * 1-based slot last tapped or long-pressed; onActivityResult and a restored delete dialog both
     * act on this value.
     */
    private int order;

    /**
     * Set in onCreate from restored state and read in onViewCreated, because the dialog writes
     * into callSetInfos and adapter, which exist only from that point on.
     */
    private boolean showDeleteOnResume = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The saved slot number comes back for a pending selection result too; only a restored
        // state with "isShow" set reopens the delete dialog.
        if (savedInstanceState != null) {
            order = savedInstanceState.getInt("order");
            boolean isShow = savedInstanceState.getBoolean("isShow");
            if (isShow) {
                showDeleteOnResume = true;
            } else {
                showDeleteOnResume = false;
            }
        } else {
            showDeleteOnResume = false;
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(com.dc.heijian.m.main.R.layout.fragment_call_set, container, false);
        listView = contentView.findViewById(com.dc.heijian.m.main.R.id.listView);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callSetInfos = CallSetManager.getAllCallSet();
        adapter = new CallSetAdapter(context, callSetInfos);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are 0-based and slots 1-based, so the third row (position 2) becomes
                // slot 3.
                order = position + 1;
                Intent intent = new Intent(context, ContactSelectActivity.class);
                intent.putExtra(Constants.SELECT_ORDER, order);
                CallSetInfo callSetInfo = callSetInfos.get(position);
                intent.putExtra(Constants.CALL_SET_NAME, callSetInfo.personName);
                intent.putExtra(Constants.CALL_SET_NUMBER, callSetInfo.number);
                // onActivityResult does not check request code 1; any OK result is applied to the
                // slot held in order.
                startActivityForResult(intent, 1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long-presses on empty slots do nothing, but returning true still consumes the
                // event, so no item click follows.
                if (!callSetInfos.get(position).isEmpty) {
                    order = position + 1;
                    showDeleteDialog(order);
                }
                return true;
            }
        });

        if (showDeleteOnResume) {
            showDeleteDialog(order);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The slot is read back from the manager rather than from the returned intent; for
            // slot 3 the entry replaces list index 2.
            CallSetInfo callSetInfo = CallSetManager.getCallSet(order);
            Log.d(TAG, "onActivityResult personName: " + callSetInfo.personName + " number: " + callSetInfo.number);
            callSetInfos.set(order - 1, callSetInfo);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The slot is always saved, as a selection result may still come back for it. The dialog
        // flag is saved only while the delete dialog is showing; otherwise a restore shows none.
        outState.putInt("order", order);
        if (deleteDialog != null && deleteDialog.isShowing()) {
            outState.putBoolean("isShow", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onSaveInstanceState has already recorded whether the dialog was showing, so a recreated
        // fragment can open it again after this dismissal.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * The parameter is a 1-based slot: the message shows it as is, a null name and number clear it
     * in CallSetManager, and the entry read back replaces list index position - 1.
     */
    private void showDeleteDialog(final int position) {
        deleteDialog = new TimaMsgDialog.Builder(context)
                .setMsg(String.format(getString(com.dc.heijian.m.main.R.string.delete_call_set_item), position))
                .setNegativeButton(com.dc.heijian.m.main.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CallSetManager.saveCallSetNumber(position, null, null);
                        CallSetInfo callSetInfo = CallSetManager.getCallSet(position);
                        callSetInfos.set(position - 1, callSetInfo);
                        adapter.notifyDataSetChanged();
                    }
                })
                .create();
        // The text sizes are applied to the views of the built dialog after create() and before
        // show().
        deleteDialog.getMsgView().setTextSize(17);
        deleteDialog.getNegativeView().setTextSize(17);
        deleteDialog.getPositiveView().setTextSize(17);
        deleteDialog.show();
    }
}
