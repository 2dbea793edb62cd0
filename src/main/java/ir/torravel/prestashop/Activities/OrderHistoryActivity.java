/*
 * Shows the customer's orders from a response that callers place in the static ordersResponse
 * before starting it, and closes at once if there are none. List rows call back into reorder and
 * requestOrderDetail, and each sends an API request with a loading indicator. handleResponse
 * routes the reply by action, either opening the order detail screen or the first order step.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderDetailCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderHistoryCore;
import ir.torravel.prestashop.adapters.OrderHistoryAdapter;

import java.util.HashMap;

public class OrderHistoryActivity extends ApiBaseActivity {
	/**
	 * Filled by the caller before launch; this screen only reads it.
	 */
	public static OrderHistoryCore.GetOrdersResponse ordersResponse;
	private RecyclerView ordersList;

	private void findOrdersList() {
		ordersList = findViewById(R.id.commonRecyclerView);
	}

	/**
	 * A missing level or an empty order list finishes the screen instead of showing an empty list.
	 */
	private void loadOrders() {
		if (ordersResponse != null && ordersResponse.data != null && ordersResponse.data.orders != null && ordersResponse.data.orders.size() != 0) {
			this.findOrdersList();
			this.bindOrders();
		} else
			finish();
	}

	/**
	 * Checks run outermost first: a reply that cannot be decoded, top-level errors, missing data,
	 * then errors inside data. Only a reply that passes all of them is handed to
	 * OrderDetailActivity through its static field before that screen starts.
	 */
	private void onOrderDetailResponse(String response) {
		OrderDetailCore.GetOrderDetailResponse r = ToolsCore.jsonDecode(response, OrderDetailCore.GetOrderDetailResponse.class);
		if (r == null)
			ToolsCore.operationFailed();
		else if (r.hasError)
			ToolsCore.displayErrors(this, r.errors);
		else if (r.data == null)
			ToolsCore.operationFailed();
		else if (r.data.hasError)
			ToolsCore.displayErrors(this, r.data.errors);
		else {
			OrderDetailActivity.response = r;
			startActivity(new Intent(this, OrderDetailActivity.class));
		}
	}

	/**
	 * Same checks as the detail reply; a cart that passes them goes to the first order step.
	 */
	private void onReorderResponse(String response) {
		OrderCore.GetCartResponse r = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
		if (r == null)
			ToolsCore.operationFailed();
		else if (r.hasError)
			ToolsCore.displayErrors(this, r.errors);
		else if (r.data == null)
			ToolsCore.operationFailed();
		else if (r.data.hasError)
			ToolsCore.displayErrors(this, r.data.errors);
		else
			openOrderStep1(r);
	}

	private void bindOrders() {
		OrderHistoryAdapter adapter = new OrderHistoryAdapter(this, ordersResponse.data);
		ordersList.setAdapter(adapter);
		ordersList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
	}

	/**
	 * The reply comes back through handleResponse under the action "reorder".
	 */
	public void reorder(int order_id) {
		HashMap<String, String> extraParams = new HashMap<>();
		extraParams.put("id_order", String.valueOf(order_id));
		pendingRequest = ApiRequester.requestWithLoading(this, "reorder", extraParams);
	}

	@Override
	public boolean handleResponse(boolean success, String requestId, String action, String response) {
		// Replies the base class rejects are not processed; actions other than these two are
		// ignored.
		if (!super.handleResponse(success, requestId, action, response))
			return false;
		switch (action) {
			case "get_order_detail":
				this.onOrderDetailResponse(response);
				break;
			case "reorder":
				this.onReorderResponse(response);
				break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeLayoutBuilder.applyRtlLocale(this);
		if (G.isCustomApp()){
			setContentView(R.layout.common_recycler_view_custom);
			applyPageTypeWithTitle(BaseHeaderActivity.PageType.List, Tr.trans("Order history"));
			setAccountOptionBreadCrumb("order-history");
		} else{
			setContentView(R.layout.common_recycler_view);
			HomeLayoutBuilder.setupToolbar(this, Tr.trans("Order history"));
		}
		// Runs after the layout is set so the list view can be found.
		this.loadOrders();
	}

	public void requestOrderDetail(int orderId) {
		HashMap<String, String> extraParams = new HashMap<>();
		extraParams.put("id_order", String.valueOf(orderId));
		// Sends the app id along with the order id.
		extraParams.put("back_to_app_action", G.appId);
		pendingRequest = ApiRequester.requestWithLoading(this, "get_order_detail", extraParams);
	}
}
