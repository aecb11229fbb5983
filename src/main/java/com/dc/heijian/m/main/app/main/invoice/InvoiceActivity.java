/*
 * Builds an invoice request for the user's not-yet-invoiced orders. loadOrders fills a
 * multiple-choice list in the same order as orders, and each tick re-sums the amount shown. The
 * type radio group shows the tax field only for a company invoice. clickApply checks the ticks,
 * the title and, for a company, the tax number. It then splits the ticked order ids by orderType
 * into VIP and other arrays, submits through ApiManager and finishes on success.
 */
package com.dc.heijian.m.main.app.main.invoice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.app.main.api.ApiCallback;
import com.dc.heijian.m.main.app.main.api.ApiManager;
import com.dc.heijian.m.main.app.main.api.request.InvoiceApplyRequest;
import com.dc.heijian.m.main.app.main.api.request.UserTokenRequest;
import com.dc.heijian.m.main.app.main.api.response.GetNotInvoicedOrderListResponse;
import com.dc.heijian.m.main.app.main.api.response.Response;
import com.dc.heijian.m.main.app.main.utils.ApiMainErrorCodeChecker;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.user.UserManage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>申请发票: the user ticks paid orders not yet invoiced (the amount is their sum), picks a
 * personal or company invoice (a company one needs its tax number), gives the title and where to
 * post it. Opened from the purchase history.
 */
public class InvoiceActivity extends BaseActivity {

    /**
     * invoiceType of a company invoice; InvoiceHistoryActivity shows any other value as personal.
     */
    public static final int TYPE_COMPANY = 1;
    public static final int TYPE_PERSONAL = 0;

    private ListView orderList;
    private TextView amountView;
    /**
     * Row positions index this list; each load replaces it, and it is empty when the server
     * returns none.
     */
    private List<GetNotInvoicedOrderListResponse.Order> orders = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        orderList = findViewById(R.id.invoice_order_list);
        amountView = findViewById(R.id.invoice_amount);
        orderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list toggles the row's check state before this runs, so the sum already
                // includes this tap.
                showAmount();
            }
        });
        ((RadioGroup) findViewById(R.id.invoice_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only visibility changes: text typed in the tax field stays, but it is sent only
                // for a company invoice.
                findViewById(R.id.invoice_tax).setVisibility(checkedId == R.id.invoice_type_company ? View.VISIBLE : View.GONE);
            }
        });
        loadOrders();
    }

    public void clickBack(View view) {
        finish();
    }

    private void loadOrders() {
        UserTokenRequest request = new UserTokenRequest();
        request.userToken = UserManage.getInstance().getUserToken();
        ApiManager.getInstance().getNotInvoicedOrderList(request, new ApiCallback<GetNotInvoicedOrderListResponse>() {
            @Override
            public void onSuccess(GetNotInvoicedOrderListResponse rs, boolean fromCache) {
                // A null list from the server becomes an empty one, so rows and orders keep the
                // same size.
                orders = rs.list == null ? new ArrayList<GetNotInvoicedOrderListResponse.Order>() : rs.list;
                List<String> labels = new ArrayList<>();
                for (GetNotInvoicedOrderListResponse.Order order : orders) {
                    // Each row shows name, two-decimal amount and order number, e.g. "name
                    // ￥19.90元  orderNo".
                    labels.add(String.format(Locale.getDefault(), "%s  ￥%.2f元  %s", order.packageName, order.packageAmount, order.orderNo));
                }
                orderList.setAdapter(new ArrayAdapter<>(InvoiceActivity.this,
                        android.R.layout.simple_list_item_multiple_choice, labels));
                if (orders.isEmpty()) {
                    toast("没有可开票的订单");
                }
                // setAdapter clears the ticks, so after a load the amount shows ￥0.00元 until a row
                // is ticked.
                showAmount();
            }

            @Override
            public void onFailed(Response rs) {
                ApiMainErrorCodeChecker.check(InvoiceActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    private List<GetNotInvoicedOrderListResponse.Order> checkedOrders() {
        List<GetNotInvoicedOrderListResponse.Order> checked = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            // Positions come from orders, and the adapter was built from it with the same order
            // and size.
            if (orderList.isItemChecked(i)) {
                checked.add(orders.get(i));
            }
        }
        return checked;
    }

    /**
     * The invoice amount: the sum of the ticked orders' amounts.
     */
    private float amount(List<GetNotInvoicedOrderListResponse.Order> checked) {
        float sum = 0;
        for (GetNotInvoicedOrderListResponse.Order order : checked) {
            // Float addition: e.g. 19.9 and 29.9 sum to about 49.8, which the two-decimal format
            // shows as ￥49.80元; the same sum goes into invoiceAmount.
            sum += order.packageAmount;
        }
        return sum;
    }

    private void showAmount() {
        amountView.setText(String.format(Locale.getDefault(), "￥%.2f元", amount(checkedOrders())));
    }

    private String text(int id) {
        // Trimmed, so a field holding only spaces counts as empty in the checks.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /**
     * VIP orders go in vipOrderIdList, the others in orderIdList; an empty list is left null.
     */
    public void clickApply(View view) {
        List<GetNotInvoicedOrderListResponse.Order> checked = checkedOrders();
        boolean company = ((RadioGroup) findViewById(R.id.invoice_type)).getCheckedRadioButtonId() == R.id.invoice_type_company;
        // The checks run in order (ticked orders, title, then tax number), and the first failure
        // shows its message and stops.
        if (checked.isEmpty()) {
            toast("请选择要开票的订单");
            return;
        }
        if (TextUtils.isEmpty(text(R.id.invoice_title))) {
            toast("请填写发票抬头");
            return;
        }
        if (company && TextUtils.isEmpty(text(R.id.invoice_tax))) {
            toast("请填写税号");
            return;
        }
        List<Long> vipIds = new ArrayList<>();
        List<Long> otherIds = new ArrayList<>();
        // orderType is compared with "VIP" ignoring case; a null type goes to the other ids.
        for (GetNotInvoicedOrderListResponse.Order order : checked) {
            ("VIP".equalsIgnoreCase(order.orderType) ? vipIds : otherIds).add(order.orderId);
        }
        InvoiceApplyRequest request = new InvoiceApplyRequest();
        // toArray gives null for an empty group, so e.g. ticking only VIP orders sends orderIdList
        // as null.
        request.vipOrderIdList = toArray(vipIds);
        request.orderIdList = toArray(otherIds);
        request.invoiceType = company ? TYPE_COMPANY : TYPE_PERSONAL;
        request.invoiceTitle = text(R.id.invoice_title);
        request.taxNo = company ? text(R.id.invoice_tax) : null;
        // Recomputed from the same ticked list the ids came from, so the amount and the ids agree.
        request.invoiceAmount = amount(checked);
        // The postal fields are not checked and may be sent empty.
        request.postName = text(R.id.invoice_post_name);
        request.postMobile = text(R.id.invoice_post_mobile);
        request.postAddress = text(R.id.invoice_post_addr);
        ApiManager.getInstance().invoiceApply(request, new ApiCallback<Response>() {
            @Override
            public void onSuccess(Response rs, boolean fromCache) {
                toast("发票申请已提交");
                finish();
            }

            @Override
            public void onFailed(Response rs) {
                ApiMainErrorCodeChecker.check(InvoiceActivity.this, rs, rs.returnErrMsg);
            }
        });
    }

    private static long[] toArray(List<Long> ids) {
        // An empty list becomes null rather than a zero-length array.
        if (ids.isEmpty()) {
            return null;
        }
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            // Each Long is unboxed into the primitive array in list order.
            array[i] = ids.get(i);
        }
        return array;
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
