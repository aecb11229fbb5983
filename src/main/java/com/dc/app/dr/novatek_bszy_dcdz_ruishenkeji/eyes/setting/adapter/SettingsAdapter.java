/*
 * Backs the settings list with the shared static menu in DeviceKit.newSettings, which it re-reads
 * on every call, so rows always reflect whatever menu is stored there. Each row shows a title and
 * the label of the currently selected value. A tap opens a radio dialog on the hosting
 * NewSettingsActivity and sends the chosen item id with DeviceApi.setCommon. The local selection
 * changes only after the device reports success; both outcomes then refresh the list on the UI
 * thread, between the activity's preCallAPI and afterCallAPI calls.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.R;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceApi;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.DeviceKit;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans.NewAllSettingsMenuResponse;
import com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.eyes.setting.activity.NewSettingsActivity;
import com.dc.lib.dr.res.SettingsBaseActivity;
import com.dc.lib.dr.res.devices.mstar.device.ApiCallback;
import com.dc.lib.dr.res.devices.mstar.device.beans.DeviceResponse;

public class SettingsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used both to inflate rows and, in onClick, cast to NewSettingsActivity, so the adapter must
     * be created with that activity.
     */
    private final Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports an empty list until a menu has been loaded into DeviceKit.newSettings.
        return DeviceKit.newSettings == null ? 0 : DeviceKit.newSettings.settings.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no menu is loaded or the index is past the end of the list.
        if (DeviceKit.newSettings != null && DeviceKit.newSettings.settings.size() > i) {
            return DeviceKit.newSettings.settings.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled row is reused as is; only a new row is inflated, with no parent.
            view = LayoutInflater.from(context).inflate(R.layout.item_settings_mstar, null);
        }
        View rl_item = view.findViewById(R.id.rl_item);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_value = view.findViewById(R.id.tv_value);
        // The row position is kept as a tag so that one shared listener (this adapter) can find
        // the tapped menu in onClick.
        rl_item.setTag(i);
        rl_item.setOnClickListener(this);
        if (DeviceKit.newSettings != null && DeviceKit.newSettings.settings.size() > i) {
            NewAllSettingsMenuResponse.SettingMenu item = DeviceKit.newSettings.settings.get(i);
            // Falls back to the raw title when translate is null or empty.
            tv_title.setText(TextUtils.isEmpty(item.translate) ?  item.title : item.translate);
            // The value label is looked up from the currently selected item id in sel.
            tv_value.setText(item.getItemTranslateById(item.sel));
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Reads back the position stored in getView; the cast unboxes the Integer tag.
        int tag = (int) view.getTag();
        if (DeviceKit.newSettings != null && DeviceKit.newSettings.settings.size() > tag) {
            NewAllSettingsMenuResponse.SettingMenu selectedMenu = DeviceKit.newSettings.settings.get(tag);
            NewSettingsActivity activity = (NewSettingsActivity) context;
            // The dialog preselects the current choice; the returned position is then used as an
            // index into items to pick the id sent to the device.
            activity.showRadioGroupDialog(TextUtils.isEmpty(selectedMenu.translate) ?  selectedMenu.title : selectedMenu.translate, selectedMenu.getItemTranslates(), selectedMenu.getSelectItemPosition(), new SettingsBaseActivity.RadioGroupListener() {
                @Override
                public void onConfirm(DialogInterface dialog, int position) {
                    // Paired with afterCallAPI, which both callbacks call, so the activity's busy
                    // state ends on success and on failure.
                    activity.preCallAPI();
                    DeviceApi.setCommon(selectedMenu.id, selectedMenu.items.get(position).id, new ApiCallback<DeviceResponse>() {
                        @Override
                        public void onFailure(int statusCode, String message) {
                            super.onFailure(statusCode, message);
                            LogUtils.d("设置失败");
                            ToastUtils.showShort(R.string.set_fail);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.afterCallAPI();
                                    // Refreshes even on failure, so the rows show the unchanged
                                    // selection.
                                    activity.publicRefresh();
                                }
                            });

                        }

                        @Override
                        public void onSuccess(DeviceResponse response) {
                            super.onSuccess(response);
                            LogUtils.d("设置成功");
                            ToastUtils.showShort(R.string.set_success);
                            // The selection changes only after the device confirms; for example,
                            // choosing position 2 sets sel to items.get(2).id.
                            selectedMenu.sel = selectedMenu.items.get(position).id;
                            // The Horizon value is also copied into DeviceKit.settings so that
                            // other readers of the cached settings see it at once.
                            if ("Horizon".equalsIgnoreCase(selectedMenu.id)) {//成功后立刻修改缓存数据
                                DeviceKit.settings.horizon = selectedMenu.sel;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.afterCallAPI();
                                    activity.publicRefresh();
                                }
                            });
                        }

                    });
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // response.
                    dialog.dismiss();
                }
            });
        }
    }
}
