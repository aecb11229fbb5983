/*
 * Lists the device's dynamic settings, one row per command key, and lets the user change one
 * through a radio dialog. refresh copies the keys of
 * DeviceKit.settings.dynamicConfig.itemWrapperNames into mCmdList in numeric order. getView labels
 * each row with that map's name and with the current status text found in DeviceKit.settings.info.
 * A row click carries its position through the view tag to click. click asks the host
 * SettingsActivity for option texts and ids, sends the chosen id with DeviceApi.setByParam,
 * updates the cached status on success and asks the activity to refresh either way.
 */
package com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.dc.app.dr.qz_xxxx_dcdz.R;
import com.dc.app.dr.qz_xxxx_dcdz.device.ApiCallback;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceApi;
import com.dc.app.dr.qz_xxxx_dcdz.device.DeviceKit;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.AllMenuSettingResponse;
import com.dc.app.dr.qz_xxxx_dcdz.device.beans.DeviceResponse;
import com.dc.app.dr.qz_xxxx_dcdz.eyes.setting.activity.SettingsActivity;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.setting.config.BaseConfig;
import com.dc.lib.dr.res.utils.SettingsKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context mContext;
    /**
     * Command keys as strings, sorted numerically; rebuilt by refresh and read by position in
     * getItem, getView and onClick.
     */
    private final List<String> mCmdList = new ArrayList<>();

    public SettingsAdapter(Context context) {
        mContext = context;
        // Fills the list at construction so the first layout already has rows.
        refresh();
    }

    private void click(final String cmd) {
        // Precondition: the context must be a SettingsActivity, otherwise this cast throws
        // ClassCastException.
        final SettingsActivity activity = (SettingsActivity) mContext;
        List<String> texts = activity.getTexts(cmd);

        // A command with no option texts opens no dialog.
        if (texts.size() == 0) return;

        // Preselected index: stays 0 if no info entry has this cmd, and the last matching entry
        // wins. indexOf yields -1 when that entry's status text is not among texts.
        int position = 0;
        for (AllMenuSettingResponse.InfoBean infoBean : DeviceKit.settings.info) {
            if (TextUtils.equals(cmd, String.valueOf(infoBean.cmd))) {
                position = texts.indexOf(idToText(cmd, infoBean.status));
            }
        }

        activity.showRadioGroupDialog(DeviceKit.settings.dynamicConfig.itemWrapperNames.get(cmd), texts, position, new SettingsBaseActivity.RadioGroupListener() {
            @Override
            public void onConfirm(DialogInterface dialog, int which) {
                List<String> ids = activity.getIds(cmd);
                // An id list shorter than the options (for example 3 texts, 2 ids, which = 2) only
                // dismisses the dialog.
                if (ids == null || ids.size() <= which) {
                    // nothing happen
                } else {
                    final String statusId = ids.get(which);
                    activity.preCallAPI(); // 前置调用API
                    // cmd and statusId must be decimal strings, since Integer.parseInt throws
                    // NumberFormatException otherwise.
                    DeviceApi.setByParam(Integer.parseInt(cmd), statusId, new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int code, String message) {
                            super.onFailure(code, message);
                            LogUtils.d("设置失败");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.afterCallAPI();
                                    activity.publicRefresh();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(DeviceResponse response) {
                            super.onSuccess(response);
                            LogUtils.d("设置成功");
                            // Mirror the accepted value into the cached settings so the refreshed
                            // row shows it without fetching it again.
                            DeviceKit.settings.setStatusByCmd(Integer.parseInt(cmd), Integer.parseInt(statusId));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.afterCallAPI();
                                    activity.publicRefresh();
                                }
                            });
                        }
                    });
                }
                dialog.dismiss();
            }
        });
    }

    private String idToText(String cmd, int status) {
        return SettingsKit.translateItem(DeviceKit.settings.dynamicConfig.idToText(cmd, String.valueOf(status)));
    }

    private void refresh() {

        // Without loaded settings the list is emptied, so getCount returns 0 and no row is built.
        if (DeviceKit.settings == null || DeviceKit.settings.dynamicConfig == null || DeviceKit.settings.dynamicConfig.itemWrapperNames == null) {
            mCmdList.clear();
            return;
        }

        mCmdList.clear();
        mCmdList.addAll(DeviceKit.settings.dynamicConfig.itemWrapperNames.keySet());

        Collections.sort(mCmdList, mCmdComparator);
    }

    private final Comparator<String> mCmdComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            // Orders keys numerically, so "10" sorts after "9", unlike a string sort; a key that
            // fails to parse is logged and compared as equal.
            try {
                int cmd1 = Integer.parseInt(o1),
                        cmd2 = Integer.parseInt(o2);
                return cmd1 - cmd2;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("设备端获取的动态设置项cmd不是int值!", e);
            }
            return 0;
        }
    };

    @Override
    public int getCount() {
        return mCmdList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mCmdList.size() > position) {
            return mCmdList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_settings_qz, null);
        }

        View rl = convertView.findViewById(R.id.rl_item);
        TextView text = convertView.findViewById(R.id.tv_title);
        TextView value = convertView.findViewById(R.id.tv_value);

        if (mCmdList.size() > position) {
            // The tag carries the row position to onClick and is rewritten here when a view is
            // recycled.
            rl.setTag(position);
            rl.setOnClickListener(this);

            final String cmd = mCmdList.get(position);
            text.setText(DeviceKit.settings.dynamicConfig.itemWrapperNames.get(cmd));

            for (AllMenuSettingResponse.InfoBean infoBean : DeviceKit.settings.info) {
                if (TextUtils.equals(cmd, String.valueOf(infoBean.cmd))) {
                    value.setText(idToText(cmd, infoBean.status));
                }
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        refresh();
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Relies on getView having stored an Integer position tag on this view.
        int position = (int) v.getTag();
        if (mCmdList.size() > position) {
            click(mCmdList.get(position));
        }
    }
}
