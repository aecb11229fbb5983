/*
 * Loads the signed-in user's invoice history from the server and shows it as a pull-to-refresh
 * list; tapping a row opens InvoiceHistoryDetailActivity with that invoice's fields. onCreate
 * wires the views and starts the first load, and each swipe starts another through
 * loadInvoiceHistory. The loading flag is set when a request goes out and cleared in both the
 * success and failure callbacks, so only one request runs at a time. Each response either fills
 * the adapter and shows the list, or, if the list is empty, hides the list and shows a text
 * message in its place.
 */
package com.dc.heijian.m.main.app.main.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.request.UserTokenRequest;
import com.dc.heijian.m.main.app.main.api.response.GetInvoiceHistoryListResponse;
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

public class InvoiceHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * True from the moment a request is sent until its callback finishes; while true,
     * loadInvoiceHistory refuses to start another request.
     */
    private boolean loading = false;
    /**
     * The last toast shown, kept so it can be cancelled before the next one appears and messages
     * replace each other instead of queueing.
     */
    private Toast toast;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private TextView msgView;
    private ListView listView;
    private InvoiceHistoryAdapter adapter;
    /**
     * True only between onResume and onPause; showMsgView uses it so no toast pops up while the
     * screen is not in the foreground.
     */
    private boolean resumed;

    /**
     * Copies one server record into a row model at construction, so later formatting and the
     * detail intent read only these fields.
     */
    public class InvoiceHistoryItem {
        private long id;
        private int invoiceType;
        private String postAddress;
        private float invoiceAmount;
        private long invoiceTime;
        private String title;
        private String taxNo;
        private String postName;
        private String postMobile;
        private String content;

        public InvoiceHistoryItem(GetInvoiceHistoryListResponse.InvoiceHistoryInfo history) {
            this.id = history.id;
            this.invoiceType = history.invoiceType;
            this.invoiceTime = history.invoiceTime;
            this.invoiceAmount = history.invoiceAmount;
            this.title = history.invoiceTitle;
            this.taxNo = history.taxNo;
            this.content = history.invoiceContent;
            this.postName = history.postName;
            this.postMobile = history.postMobile;
            this.postAddress = history.postAddress;
        }

        public String formatAmount() {
            // The amount is rounded to two decimals with the device locale, e.g. 12.5 becomes
            // "￥12.50元", or "￥12,50元" in a locale that uses a decimal comma.
            return String.format(Locale.getDefault(),"￥%.2f元", invoiceAmount);
        }

        public String getContent() {
            return content;
        }

        public long getId() {
            return id;
        }

        public String formatTime() {
            // invoiceTime is read as milliseconds since the epoch and shown in the device time
            // zone, e.g. 0 gives "1970.01.01 00:00:00" in a UTC zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date(invoiceTime));
        }

        public String getTitle() {
            return title;
        }

        public String getTypeName() {
            // Only the value 1 maps to the first label; every other code, including 0, gets the
            // second.
            return invoiceType == 1 ? "企业发票" : "个人发票";
        }

        public String getAddress() {
            return postAddress;
        }

        public String getPostMobile() {
            return postMobile;
        }

        public String getPostName() {
            return postName;
        }

        public String getTaxNo() {
            return taxNo;
        }
    }

    public class InvoiceHistoryAdapter extends ArrayAdapter<InvoiceHistoryItem> {

        public class ViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView amountView;
        }

        private LayoutInflater inflater;

        public InvoiceHistoryAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as a tag, so the view lookups run only
            // when a row is first inflated.
            if (row == null) {
                row = inflater.inflate(R.layout.order_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = row.findViewById(R.id.order_name);
                holder.timeView = row.findViewById(R.id.order_create_time);
                holder.amountView = row.findViewById(R.id.order_amount);
                row.setTag(holder);
            }
            holder = (ViewHolder) row.getTag();
            InvoiceHistoryItem info = getItem(position);
            holder.nameView.setText(info.getTypeName());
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
        // The change is posted to the view's message queue, so it runs on the UI thread after the
        // current work, whatever thread calls this.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The detail screen receives preformatted strings for type, amount and time plus the raw id,
     * so it shows exactly what this list shows and needs the id only to query the invoice's
     * orders.
     */
    private Intent buildDetailIntent(InvoiceHistoryItem info) {
        Bundle bundle = new Bundle();
        bundle.putLong(InvoiceHistoryDetailActivity.HISTORY_ID, info.getId());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_TYPE, info.getTypeName());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_TITLE, info.getTitle());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_TAX, info.getTaxNo());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_CONTENT, info.getContent());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_AMOUNT, info.formatAmount());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_TIME, info.formatTime());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_POST_NAME, info.getPostName());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_POST_MOBILE, info.getPostMobile());
        bundle.putString(InvoiceHistoryDetailActivity.HISTORY_ADDR, info.getAddress());

        Intent intent = new Intent();
        intent.setClass(context, InvoiceHistoryDetailActivity.class);
        // All fields travel in one nested bundle under HISTORY_DETAIL; the detail activity closes
        // itself if that bundle is missing.
        intent.putExtra(InvoiceHistoryDetailActivity.HISTORY_DETAIL, bundle);
        return intent;
    }

    private void fetchInvoiceHistory() {
        // Set before the request is sent, so a swipe during the request is refused instead of
        // sending a second one.
        loading = true;
        UserTokenRequest request = new UserTokenRequest();
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiManager.getInstance().getInvoiceHistoryList(request, new ApiCallback<GetInvoiceHistoryListResponse>() {
            @Override
            public void onSuccess(GetInvoiceHistoryListResponse rs, boolean fromCache) {
                // A null list is treated as a server error and leaves the current rows in place;
                // an empty list clears them and shows the empty message.
                if (rs.list != null){
                    // Clearing first makes each refresh replace the rows instead of appending to
                    // them.
                    adapter.clear();
                    if (rs.list.size() > 0) {
                        List<InvoiceHistoryItem> items = new ArrayList<>();
                        for (GetInvoiceHistoryListResponse.InvoiceHistoryInfo historyOrder : rs.list) {
                            items.add(new InvoiceHistoryItem(historyOrder));
                        }
                        adapter.addAll(items);
                        hideMsgView();
                    } else {
                        showMsgView("没有开票记录");
                    }
                } else {
                    toast("Server ERROR!!!");
                }
                // Both this callback and onFailed reset the flag; if neither did, every later load
                // would be refused with the waiting toast.
                loading = false;
                hideRefresh();
            }

            @Override
            public void onFailed(Response rs) {
                super.onFailed(rs);
                loading = false;
                hideRefresh();
                // Turning the failed response into a message for the user is left to the shared
                // error checker.
                ApiMainErrorCodeChecker.check(context, rs, rs.returnErrMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner starts when the API layer reports the request has begun, not when
                // loadInvoiceHistory is called.
                showRefresh();
            }
        });
    }

    private void loadInvoiceHistory() {
        if (loading) {
            toast("加载中，请稍等...");
        } else {
            fetchInvoiceHistory();
        }
    }

    private void showMsgView(String msg) {
        showMsgView(msg, true);
    }

    private void showMsgView(String msg, boolean toast) {
        hideRefresh();
        // The message text is still set on msgView below; only the toast is skipped when the
        // screen is not resumed or the caller asks for no toast.
        if (resumed && toast) {
            toast(msg);
        }
        // The message view and the refresh layout take turns: hideMsgView does the reverse swap
        // when rows arrive.
        refreshLayout.setVisibility(View.GONE);
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
    }

    private void showRefresh() {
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
        setContentView(R.layout.activity_invoice_history);
        context = this;

        refreshLayout = findViewById(R.id.invoice_history_swipe);
        msgView = findViewById(R.id.invoice_history_msg);
        listView = findViewById(R.id.invoice_history_list);
        listView.setOnItemClickListener(this);
        adapter = new InvoiceHistoryAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadInvoiceHistory();
            }
        });

        loadInvoiceHistory();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InvoiceHistoryItem info = adapter.getItem(position);
        // getItem can return null, so a click on a position with no item opens nothing.
        if (info != null){
            Intent intent = buildDetailIntent(info);
            startActivity(intent);
        }
    }

    private void toast(final String text){
        // Callbacks may arrive off the main thread, so the toast is always created and shown on
        // the UI thread.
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
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }
}
