/*
 * Shows the device call log as a list. onCreate registers a content observer on the call log URI
 * and gives it the handler, which reloads the list on MSG_UPDATE_CALL_LOG. onViewCreated binds the
 * adapter to the list cached in ContactsManager.callLogInfos. It shows a spinning loader if that
 * list is empty and then starts loadCallLogs. loadCallLogs reads the log on a background thread
 * and, back on the main thread, updates the cache, the shown rows and the empty-state and loading
 * views. Tapping a row dials its number when CALL_PHONE is granted, and onDestroy unregisters the
 * observer and drops pending messages.
 */
package com.dc.app.vt.phone;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dc.app.common.dr.R;
import com.dc.app.vt.phone.bean.CallLogInfo;
import com.dc.app.vt.phone.manager.CallLogObserver;
import com.dc.app.vt.phone.manager.ContactsManager;
import com.dc.lib.litepermissions.LitePermissions;

import java.util.ArrayList;
import java.util.List;

public class RecentCallFragment extends Fragment {

    private static final String TAG = "RecentCallFragment";
    /**
     * Request code passed with the CALL_PHONE check when a row is tapped.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 2;
    /**
     * Message code that the handler answers by reloading the call log.
     */
    public static final int MSG_UPDATE_CALL_LOG = 1;

    private Context context;
    private ListView listView;
    private TextView noContentView;
    private RelativeLayout loadingLayout;
    private ImageView loadingView;
    private Animation loadingAnimation;

    private CallLogObserver callLogObserver;

    private List<CallLogInfo> callLogInfos = new ArrayList<>();

    private RecentCallAdapter adapter;

    /**
     * The default constructor ties this handler to the looper of the thread that creates the
     * fragment. It is handed to the call log observer in onCreate, and each MSG_UPDATE_CALL_LOG it
     * receives starts a new load.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CALL_LOG:
                    loadCallLogs();
                    break;
            }
        }
    };

    /**
     * These static accessors give the AsyncTask and the click listener access to this fragment's
     * state through an explicit fragment reference.
     */
    public static List getCallLogInfos(RecentCallFragment fragment) {
        return fragment.callLogInfos;
    }

    public static Context getContext(RecentCallFragment fragment) {
        return fragment.context;
    }

    public static void reloadCallLogs(RecentCallFragment fragment) {
        fragment.loadCallLogs();
    }

    public static RecentCallAdapter getAdapter(RecentCallFragment fragment) {
        return fragment.adapter;
    }

    public static TextView getNoContentView(RecentCallFragment fragment) {
        return fragment.noContentView;
    }

    public static RelativeLayout getLoadingLayout(RecentCallFragment fragment) {
        return fragment.loadingLayout;
    }

    public static ImageView getLoadingView(RecentCallFragment fragment) {
        return fragment.loadingView;
    }

    /**
     * Loads the rotation once and then reuses it. The linear interpolator keeps the spin at a
     * constant speed instead of easing at each loop.
     */
    private void initAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loop_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
        }
    }

    /**
     * Reads the call log in doInBackground through ContactsManager, then applies the result in
     * onPostExecute on the main thread. Each call starts a separate task.
     */
    private void loadCallLogs() {
        AsyncTask<Void, Void, List<CallLogInfo>> load = new AsyncTask<Void, Void, List<CallLogInfo>>() {

            @Override
            public List<CallLogInfo> doInBackground(Void... urls) {
                List<CallLogInfo> callLogs = ContactsManager.getCallLogs(getContext(RecentCallFragment.this));
                return callLogs;
            }

            @Override
            public void onPostExecute(List<CallLogInfo> callLogInfos) {
                // The fresh list becomes the shared cache. The fragment's own list is cleared and
                // refilled in place, because the adapter holds that same list object; replacing
                // the field instead would leave the adapter showing old rows.
                ContactsManager.callLogInfos = callLogInfos;
                getCallLogInfos(RecentCallFragment.this).clear();
                getCallLogInfos(RecentCallFragment.this).addAll(callLogInfos);
                if (getAdapter(RecentCallFragment.this) != null)
                    getAdapter(RecentCallFragment.this).notifyDataSetChanged();
                // An empty result shows a message chosen by permission: if READ_CALL_LOG is held,
                // the log is simply empty; otherwise the missing-permission text is shown.
                if (getCallLogInfos(RecentCallFragment.this).size() > 0) {
                    getNoContentView(RecentCallFragment.this).setVisibility(View.GONE);
                } else {
                    if (LitePermissions.hasPermissions(RecentCallFragment.this, new String[]{Manifest.permission.READ_CALL_LOG})) {
                        getNoContentView(RecentCallFragment.this).setText(com.dc.heijian.m.main.R.string.no_call_log_content);
                    } else {
                        getNoContentView(RecentCallFragment.this).setText(com.dc.heijian.m.main.R.string.no_call_log_permission);
                    }
                    getNoContentView(RecentCallFragment.this).setVisibility(View.VISIBLE);
                }
                // The loader is hidden in every case, including when it was never shown because
                // the cache already had entries.
                getLoadingLayout(RecentCallFragment.this).setVisibility(View.GONE);
                getLoadingView(RecentCallFragment.this).clearAnimation();
            }
        };
        load.execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for registering the observer here and for the loads run later.
        context = getActivity();
        // A failed registration is only logged and does not stop the fragment from being created.
        try {
            callLogObserver = new CallLogObserver(handler);
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        } catch (Exception e) {
            Log.e(TAG, "CallLog registerContentObserver error. " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.dc.heijian.m.main.R.layout.fragment_recent, container, false);
        listView = view.findViewById(com.dc.heijian.m.main.R.id.listView);
        noContentView = view.findViewById(com.dc.heijian.m.main.R.id.tvNoContent);
        loadingLayout = view.findViewById(com.dc.heijian.m.main.R.id.rlLoading);
        loadingView = view.findViewById(com.dc.heijian.m.main.R.id.ivLoading);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.getContentResolver().unregisterContentObserver(callLogObserver);
        // Drops any pending reload messages, so none is handled after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback ignores the outcome; the results are only handed on to LitePermissions.
        LitePermissions.processResult(this, null, requestCode, permissions, grantResults, new LitePermissions.PermissionCallbacks() {
            @Override
            public void onPermissionCallback(int requestCode, List<String> deniedList, boolean denied) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starting from the cached list means a recreated view shows the last loaded entries at
        // once. The adapter is then bound to this same object.
        callLogInfos = ContactsManager.callLogInfos;

        adapter = new RecentCallAdapter(context, callLogInfos);
        listView.setAdapter(adapter);

        // The spinner appears only when there is nothing cached to show while the load runs.
        if (callLogInfos.size() == 0) {
            initAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingView.startAnimation(loadingAnimation);
        }

        // Reloads every time the view is created, even when a cache exists.
        loadCallLogs();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment's list is the adapter's list, so the tapped position maps directly
                // to its entry.
                CallLogInfo callLogInfo = (CallLogInfo) getCallLogInfos(RecentCallFragment.this).get(position);
                // Dials only when hasPermissions returns true; request code 2 goes with this
                // check.
                if (LitePermissions.hasPermissions(RecentCallFragment.this, REQUEST_CODE_CALL_PHONE,
                        new String[]{Manifest.permission.CALL_PHONE})) {
                    ContactsManager.callPhone(getContext(RecentCallFragment.this), callLogInfo.callNumber);
                }
            }
        });

    }
}
