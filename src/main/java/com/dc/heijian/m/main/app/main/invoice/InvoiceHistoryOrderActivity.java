/*
 * Fetches the orders behind one invoice, identified by the id passed in QUERY_ID, and shows them
 * as a pull-to-refresh list of package name, time and amount. The structure matches the invoice
 * history list: onCreate wires the views and starts the first load, and each swipe starts another.
 * A loading flag set when a request goes out and cleared in both callbacks blocks overlapping
 * requests. A response either fills the adapter or, when empty, swaps the list for a text message.
 * No item click listener is set, so rows only display data.
 */
package com.dc.heijian.m.main.app.main.invoice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.request.InvoiceHistoryOrderListRequest;
import com.dc.heijian.m.main.app.main.api.response.GetInvoiceHistoryOrderListResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.utils.ApiMainErrorCodeChecker;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.user.UserManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InvoiceHistoryOrderActivity extends BaseActivity {

    /**
     * Intent extra key for the invoice id whose orders are fetched; InvoiceHistoryDetailActivity
     * sets it.
     */
    public static final String QUERY_ID = "queryId";

    private boolean loading = false;
    private Toast toast;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private TextView msgView;
    private ListView listView;
    private InvoiceHistoryOrderAdapter adapter;
    /**
     * Read once in onCreate and sent with every request, including each refresh.
     */
    private long orderQueryId;
    /**
     * True only between onResume and onPause, so showMsgView toasts only while the screen is in
     * the foreground.
     */
    private boolean resumed;

    /**
     * Keeps only the three fields a row shows, copied from the response when the item is built.
     */
    public class InvoiceHistoryOrderItem {
        private float packageAmount;
        private long createTime;
        private String packageName;

        public InvoiceHistoryOrderItem(GetInvoiceHistoryOrderListResponse.InvoiceHistoryOrderInfo historyOrder) {
            this.packageName = historyOrder.packageName;
            this.createTime = historyOrder.createTime;
            this.packageAmount = historyOrder.packageAmount;
        }

        public String formatAmount() {
            // Two decimals in the device locale, e.g. 99.9 becomes "￥99.90元".
            return String.format(Locale.getDefault(),"￥%.2f元", packageAmount);
        }

        public String formatTime() {
            // createTime is read as epoch milliseconds in the device time zone, e.g. 86400000
            // gives "1970.01.02 00:00:00" in a UTC zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date(createTime));
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public class InvoiceHistoryOrderAdapter extends ArrayAdapter<InvoiceHistoryOrderItem> {

        public class ViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView amountView;
        }

        private LayoutInflater inflater;

        public InvoiceHistoryOrderAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;
            if (row == null) {
                row = inflater.inflate(R.layout.order_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = row.findViewById(R.id.order_name);
                holder.timeView = row.findViewById(R.id.order_create_time);
                holder.amountView = row.findViewById(R.id.order_amount);
                // Removes any compound drawables the shared order_item layout gives the amount
                // view; this runs only at first inflation, and recycled rows keep the cleared
                // state.
                holder.amountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                row.setTag(holder);
            }
            holder = (ViewHolder) row.getTag();
            InvoiceHistoryOrderItem info = getItem(position);
            holder.nameView.setText(info.getPackageName());
            holder.timeView.setText(info.formatTime());
            holder.amountView.setText(info.formatAmount());
            return row;
        }

    }

    private void hideMsgView() {
        msgView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void hideRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void fetchOrderList() {
        // Set before the request so a swipe during the request is refused rather than sent twice.
        loading = true;
        InvoiceHistoryOrderListRequest request = new InvoiceHistoryOrderListRequest();
        request.userToken = UserManage.getInstance().getUser().userToken;
        // Sent as is; when the intent had no QUERY_ID this is the -1 default from onCreate.
        request.id = orderQueryId;
        ApiManager.getInstance().getInvoiceHistoryOrderList(request, new ApiCallback<GetInvoiceHistoryOrderListResponse>() {
            @Override
            public void onSuccess(GetInvoiceHistoryOrderListResponse rs, boolean fromCache) {
                // A null list counts as a server error and keeps the old rows; an empty list
                // clears them and shows the empty message.
                if (rs.list != null){
                    // Clearing before adding makes each refresh replace the rows instead of
                    // appending.
                    adapter.clear();
                    if (rs.list.size() > 0) {
                        List<InvoiceHistoryOrderItem> items = new ArrayList<>();
                        for (GetInvoiceHistoryOrderListResponse.InvoiceHistoryOrderInfo historyOrder : rs.list) {
                            items.add(new InvoiceHistoryOrderItem(historyOrder));
                        }
                        adapter.addAll(items);
                        hideMsgView();
                    } else {
                        showMsgView("没有记录");
                    }
                } else {
                    toast("Server ERROR!!!");
                }
                // Reset in both callbacks; otherwise every later load would only show the waiting
                // toast.
                loading = false;
                hideRefresh();
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                loading = false;
                hideRefresh();
                ApiMainErrorCodeChecker.check(context, rs, rs.returnErrMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner starts when the API layer reports the request has begun.
                showRefresh();
            }
        });
    }

    private void loadOrderList() {
        // A swipe during a request still shows the spinner from the gesture; it stops when the
        // running request's callback calls hideRefresh.
        if (loading) {
            toast("加载中，请稍等...");
        } else {
            fetchOrderList();
        }
    }

    private void showMsgView(String msg) {
        showMsgView(msg, true);
    }

    private void showMsgView(String msg, boolean toast) {
        hideRefresh();
        if (resumed && toast) {
            toast(msg);
        }
        // The message view replaces the list; hideMsgView swaps them back when rows arrive.
        refreshLayout.setVisibility(View.GONE);
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
    }

    private void showRefresh() {
        // Posting makes the spinner change run on the UI thread after the current work, whatever
        // thread calls this.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_history_order);
        // -1 is the fallback when the extra is absent.
        orderQueryId = getIntent().getLongExtra(QUERY_ID, -1L);
        context = this;

        refreshLayout = findViewById(R.id.invoice_history_order_swipe);
        msgView = findViewById(R.id.invoice_history_order_msg);
        listView = findViewById(R.id.invoice_history_order_list);
        adapter = new InvoiceHistoryOrderAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrderList();
            }
        });

        loadOrderList();
    }

    private void toast(final String text){
        // Callbacks may arrive off the main thread, so the toast is created and shown on the UI
        // thread, cancelling the previous one first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call, so showMsgView stops toasting as soon as pausing
        // begins.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }
}
