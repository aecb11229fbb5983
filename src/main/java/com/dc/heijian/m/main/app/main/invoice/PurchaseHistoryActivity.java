/*
 * Loads the current user's orders from the server into a pull-to-refresh list, and opens
 * OrderDetailActivity for a tapped row. onCreate starts the first load, and each swipe calls
 * loadOrders again. isLoading blocks a second request until onSuccess or onFailed clears it. Each
 * server Order is wrapped in an OrderInfo, which formats the amount and times both for
 * OrderAdapter's rows and for the detail Bundle. An empty result swaps the list for a message
 * view, and isForeground decides whether that message is also toasted.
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
import com.dc.heijian.m.main.app.main.api.response.GetAllOrderListResponse;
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

/**
 * <p>购买记录
 */
public class PurchaseHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListView dataList;
    private TextView msgTv;
    private SwipeRefreshLayout swipe;
    private OrderAdapter adapter;
    private Context context;
    /**
     * The last toast shown, kept so the next call to toast can cancel it before showing a new one.
     */
    private Toast toast;
    /**
     * Set when a request starts and cleared in both onSuccess and onFailed. While true, loadOrders
     * only toasts and sends nothing.
     */
    private boolean isLoading = false;
    /**
     * True between onResume and onPause. showMsgView toasts only while this is true.
     */
    private boolean isForeground;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        context = this;
        swipe = findViewById(R.id.order_swipe);
        msgTv = findViewById(R.id.order_msg);
        dataList = findViewById(R.id.order_list);
        dataList.setOnItemClickListener(this);
        adapter = new OrderAdapter(this);
        dataList.setAdapter(adapter);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadOrders();
            }
        });
        // The first load runs on open without a swipe. onStart of the callback shows the spinner.
        loadOrders();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        OrderInfo info = adapter.getItem(position);
        if (null != info)
        {
            Intent intent = createOrderDetailIntent(info);
            startActivity(intent);
        }
    }

    /**
     * Fills the nested Bundle that OrderDetailActivity reads under ORDER_DETAIL. Amount, times and
     * invoice status are passed already formatted, so the detail screen only displays strings.
     */
    private Intent createOrderDetailIntent(OrderInfo info)
    {
        Bundle bundle = new Bundle();
        bundle.putString(OrderDetailActivity.ORDER_NAME, info.getOrderName());
        bundle.putString(OrderDetailActivity.ORDER_AMOUNT, info.formatAmount());
        bundle.putString(OrderDetailActivity.ORDER_NUMBER, info.getOrderNumber());
        bundle.putString(OrderDetailActivity.ORDER_CREATE_TIME, info.formatCreateTime());
        bundle.putString(OrderDetailActivity.ORDER_TRATE_TIME, info.formatTradeTime());
        bundle.putString(OrderDetailActivity.ORDER_INVOICE, info.getInvoiceStatusText());
        Intent intent = new Intent();
        intent.setClass(context, OrderDetailActivity.class);
        intent.putExtra(OrderDetailActivity.ORDER_DETAIL, bundle);
        return intent;
    }

    public void clickBack(View view)
    {
        finish();
    }

    public void clickInvoice(View view)
    {
        startActivity(new Intent(context, InvoiceActivity.class));
    }

    @Override
    public void onPause()
    {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onResume()
    {
        isForeground = true;
        super.onResume();
    }

    /**
     * A refresh while a request is in flight is refused with a toast, so only one request runs at
     * a time.
     */
    private void loadOrders()
    {
        if (isLoading)
        {
            toast("加载中，请稍等...");
            return;
        }
        doLoadOrders();
    }

    private void doLoadOrders()
    {
        isLoading = true;
        UserTokenRequest request = new UserTokenRequest();
        request.userToken = UserManage.getInstance().getUser().userToken;
        ApiManager.getInstance().getAllOrderList(request, new ApiCallback<GetAllOrderListResponse>()
        {
            @Override
            public void onSuccess(GetAllOrderListResponse rs, boolean isReCall)
            {
                // A null list is treated as a server error: the old rows stay and a toast is
                // shown. A non-null list clears the adapter first, so a refresh replaces the rows
                // instead of appending to them.
                if (null != rs.list)
                {
                    adapter.clear();
                    if (rs.list.size() > 0)
                    {
                        List<OrderInfo> orderList = new ArrayList();
                        for (GetAllOrderListResponse.Order order : rs.list)
                        {
                            orderList.add(new OrderInfo(order));
                        }
                        adapter.addAll(orderList);
                        hideMsgView();
                    }
                    else
                    {
                        // The adapter is already cleared here, so an empty result leaves no stale
                        // rows behind the message.
                        showMsgView("没有购买记录");
                    }
                }
                else
                {
                    toast("Server ERROR!!!");
                }
                // Cleared on both branches above, so a bad response does not block later
                // refreshes.
                isLoading = false;
                hideRefresh();
            }

            @Override
            public void onFailed(Response rs)
            {
                // The flag and spinner are reset before the error check, so the user can swipe
                // again after a failure.
                super.onFailed(rs);
                isLoading = false;
                hideRefresh();
                ApiMainErrorCodeChecker.check(context, rs, rs.returnErrMsg);
            }

            @Override
            public void onStart()
            {
                super.onStart();
                showRefresh();
            }
        });
    }

    /**
     * View.post runs setRefreshing on the UI thread whichever thread calls it, so the API
     * callbacks can use it directly.
     */
    private void hideRefresh()
    {
        swipe.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipe.setRefreshing(false);
            }
        });
    }

    private void showRefresh()
    {
        swipe.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipe.setRefreshing(true);
            }
        });
    }

    // 取消上一条提示后在主线程显示新提示
    private void toast(final String msg)
    {
        // The toast is built on the UI thread. Cancelling the previous one stops repeated messages
        // from queuing up.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (toast != null)
                {
                    toast.cancel();
                }
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void showMsgView(String msg)
    {
        showMsgView(msg, true);
    }

    /**
     * The message replaces the refresh container and the spinner is stopped. hideMsgView swaps
     * them back once data arrives.
     */
    private void showMsgView(String msg, boolean isToast)
    {
        hideRefresh();
        if (isForeground && isToast)
        {
            toast(msg);
        }
        swipe.setVisibility(View.GONE);
        msgTv.setText(msg);
        msgTv.setVisibility(View.VISIBLE);
    }

    private void hideMsgView()
    {
        msgTv.setVisibility(View.GONE);
        swipe.setVisibility(View.VISIBLE);
    }

    /**
     * Passes 0 as the layout resource because getView inflates order_item itself instead of using
     * ArrayAdapter's default row.
     */
    public class OrderAdapter extends ArrayAdapter<OrderInfo>
    {
        private LayoutInflater inflater;

        public OrderAdapter(Context context)
        {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            // A new row inflates order_item once and caches its three TextViews in a holder stored
            // as the view's tag. Recycled rows reuse the holder and skip findViewById.
            if (null == convertView)
            {
                convertView = inflater.inflate(R.layout.order_item, parent, false);
                OrderViewHolder holder = new OrderViewHolder();
                holder.nameView = convertView.findViewById(R.id.order_name);
                holder.createTimeView = convertView.findViewById(R.id.order_create_time);
                holder.amountView = convertView.findViewById(R.id.order_amount);
                convertView.setTag(holder);
            }
            OrderViewHolder holder = (OrderViewHolder) convertView.getTag();
            OrderInfo item = getItem(position);
            holder.nameView.setText(item.getOrderName());
            holder.createTimeView.setText(item.formatCreateTime());
            holder.amountView.setText(item.formatAmount());
            return convertView;
        }

        public class OrderViewHolder
        {
            public TextView nameView;
            public TextView amountView;
            public TextView createTimeView;
        }
    }

    /**
     * Copies one server Order and formats its values for display. Name and number are never null,
     * because noneNull maps a missing value to "".
     */
    public class OrderInfo
    {
        private String orderName;
        private String orderNumber;
        private long createTimeMillis;
        private long tradeTimeMillis;
        private float amount;
        private int invoiceStatus;

        public OrderInfo(GetAllOrderListResponse.Order order)
        {
            orderName = noneNull(order.packageName);
            createTimeMillis = order.createTime;
            tradeTimeMillis = order.tradeTime;
            amount = order.packageAmount;
            orderNumber = noneNull(order.orderNo);
            invoiceStatus = order.invoiceStatus;
        }

        public String formatAmount()
        {
            // For example, an amount of 12.5 gives "￥12.50元". The decimal separator follows the
            // device's default locale.
            return String.format(Locale.getDefault(), "￥%.2f元", amount);
        }

        public String formatCreateTime()
        {
            // createTime is taken as milliseconds since the epoch and shown in the device's time
            // zone. A new SimpleDateFormat is built on each call.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return format.format(new Date(createTimeMillis));
        }

        public String getInvoiceStatusText()
        {
            // Only status 1 maps to 已开具 (issued). Any other value, including unknown ones, maps to
            // 未开具 (not issued).
            return invoiceStatus == 1 ? "已开具" : "未开具";
        }

        public String getOrderName()
        {
            return orderName;
        }

        public String getOrderNumber()
        {
            return orderNumber;
        }

        public String formatTradeTime()
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
            return format.format(new Date(tradeTimeMillis));
        }
    }

    private String noneNull(String msg)
    {
        return msg == null ? "" : msg;
    }
}
