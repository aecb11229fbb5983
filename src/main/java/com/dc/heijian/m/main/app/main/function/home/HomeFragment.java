/*
 * Lets the user pick a recorder type, then drives its setup and connect. chooseDevice lists
 * DEVICE_NAMES, and the picked index selects the code in DEVICE_CODES. openDevice marks that code
 * active in PluginManage and opens its plugin route for a result. RESULT_OK sets connecting and
 * starts DrHelper's connect. stateReceiver stays registered for the fragment's whole life but acts
 * on CONNECTED or DISCONNECTED only while connecting is set. CONNECTED starts EventAutoDownloader
 * with this fragment as its ConnectOld.
 */
package com.dc.heijian.m.main.app.main.function.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dc.app.common.dr.connect.ConnectOld;
import com.dc.app.common.dr.connect.EventAutoDownloader;
import com.dc.heijian.Consts;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.function.mine.PluginManage;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.util.device.SmartWLanUtil;
import com.dc.lib.dr.res.utils.DrHelper;
import com.dc.lib.dr.res.utils.TimaUtil;

/**
 * Home page: the banner and the entry that opens a recorder plugin. The entry lets the user pick
 * the recorder type; the choice becomes the active plugin and its "device.&lt;code&gt;" route opens
 * to set the plugin up. Then the recorder is connected; once it is, new event videos are offered
 * for download where the recorder supports it, and then its live view opens. A connect that fails
 * asks MainHelper for the connect help.
 */
public class HomeFragment extends Fragment implements ConnectOld {

    /**
     * Recorder types by plugin code, as the routes name them.
     */
    static final String[] DEVICE_NAMES = {"海思记录仪", "联咏记录仪", "联咏记录仪（锐深）", "QZ 记录仪"};
    /**
     * Parallel to DEVICE_NAMES: the dialog index picks the same position here, so both arrays must
     * keep the same length and order.
     */
    static final String[] DEVICE_CODES = {"hisilicon", "novatek_bszy_dcdz", "1305", "4104"};
    static final int REQUEST_DEVICE = 1;

    /**
     * Set only when a connect is started from here, so state broadcasts from other connects are
     * ignored; the first connected or disconnected result clears it.
     */
    private boolean connecting;
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DrHelper.State state = DrHelper.parseState(intent);
            // A null getActivity() means the fragment is detached; the event is then dropped and
            // connecting stays set.
            if (state == DrHelper.State.CONNECTED && connecting && getActivity() != null) {
                connecting = false;
                // The downloader is built and not kept; this fragment is passed as its ConnectOld.
                new EventAutoDownloader(getActivity(), HomeFragment.this);
            } else if (state == DrHelper.State.DISCONNECTED && connecting && getActivity() != null) {
                connecting = false;
                // A failed connect may show the WLAN note and broadcasts ACTION_DR_CONNECT_HELP to
                // ask for the connect help.
                SmartWLanUtil.showWlanNoteIfNeed(getActivity());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Consts.ACTION_DR_CONNECT_HELP));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy rather than with the view, so a connect
        // result still arrives while the view is torn down in a back stack.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stateReceiver, new IntentFilter(DrHelper.STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        view.findViewById(R.id.home_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDevice();
            }
        });
        return view;
    }

    private void chooseDevice() {
        new AlertDialog.Builder(getActivity())
                .setTitle("选择记录仪")
                .setItems(DEVICE_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDevice(DEVICE_CODES[which]);
                    }
                })
                .show();
    }

    void openDevice(String code) {
        PluginManage.activePluginByCode(getActivity(), code);
        // For example, code "1305" builds "device.1305?code=1305&onlyInit=true". The plugin is
        // marked active before the route is resolved, so it stays active even when the route can't
        // be opened.
        Intent plugin = Small.getIntentOfUri("device." + code + "?code=" + code + "&onlyInit=true", getActivity());
        if (plugin == null) {
            Toast.makeText(getActivity(), "无法打开记录仪插件", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(plugin, REQUEST_DEVICE);
        }
    }

    @Override
    public void doFinishUI() {
        // The ConnectOld callback; here it only returns to the play activity through TimaUtil.
        TimaUtil.backToPlayActivity();
    }

    /**
     * The plugin answers RESULT_OK once it is set up; the connect runs in its device layer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves connecting false and starts no connect.
        if (requestCode == REQUEST_DEVICE && resultCode == Activity.RESULT_OK) {
            connecting = true;
            DrHelper.get().connect();
        }
    }
}
