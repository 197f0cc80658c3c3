/*
 * Shows one tab's paged list of orders with pull-to-refresh and automatic load-more.
 * selectPosition picks the server call: 0 lists orders open to grab and 1 lists the store's
 * orders. onRefresh restarts at page 0 and replaces the rows, and onLoadMore requests the next
 * page and appends it. loadFlag admits one request at a time and is cleared in onFinish. Every
 * resume refreshes the list, and tapping a row opens QdDetailActivity for that order.
 */
package com.telveno.pdmm.activity.qd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.adapter.QdListAdapter;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.IntentionOrder;
import com.telveno.pdmm.model.ext.IntentionOrderPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

public final class QdListFragment extends Fragment
        implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private static final String KEY_SELECT_POSITION = "OrderListFragment:selectPosition";

    private XListView xListView = null;
    private QdListAdapter adapter;
    /**
     * When true, the next non-empty response replaces the adapter's rows; when false, it appends
     * them.
     */
    private volatile boolean refresh = true;
    /**
     * A zero-based page index sent as "currentPage". It is advanced before a load-more and rolled
     * back if that request fails.
     */
    private volatile int currentPage = 0;

    /**
     * Stays -1 until newInstance sets it. It is saved and restored through the bundle because a
     * fragment recreated by the framework does not go through newInstance.
     */
    private int selectPosition = -1;

    public static QdListFragment newInstance(int selectPosition){
        QdListFragment fragment = new QdListFragment();
        fragment.selectPosition = selectPosition;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECT_POSITION, selectPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECT_POSITION)) {
            selectPosition = savedInstanceState.getInt(KEY_SELECT_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.qd_listview, null);
        xListView = (XListView)layout.findViewById(R.id.xListView);
        // The adapter is created here but only attached in onActivityCreated, after the list
        // listeners are set.
        adapter = new QdListAdapter(getActivity());
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        xListView.setOnItemClickListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled and is enabled only when a response reports further pages.
        xListView.setPullLoadEnable(false);
        xListView.setAutoLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
        xListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 each time the fragment resumes, for example when coming back from the
        // detail screen.
        onRefresh();
    }

    /**
     * True while a request is in flight; both onRefresh and onLoadMore ignore calls until onFinish
     * clears it.
     */
    private boolean loadFlag = false;

    @Override
    public void onRefresh() {
        if (!loadFlag) {
            loadFlag = true;
            currentPage = 0;
            refresh = true;
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadFlag) {
            loadFlag = true;
            // The page is advanced before the request. If it fails, onFailure steps it back, so a
            // failed load from page 2 to 3 leaves currentPage at 2.
            currentPage += 1;
            refresh = false;
            loadData();
        }
    }

    private void loadData(){
        // Left empty for any position other than 0 or 1.
        String serviceCode="";
        if(selectPosition == 0){
            serviceCode="intentionOrderServer!findRobOrders";
        }else if(selectPosition == 1){
            serviceCode="intentionOrderServer!findStoreOrder";
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("limit", Constants.LIMIT);
        paramsMap.put("currentPage", currentPage);

        AppRestClient.post(serviceCode, paramsMap, new AppResponseHandler<IntentionOrderPage>(IntentionOrderPage.class) {
            @Override public void onSuccess(IntentionOrderPage result) {
                // Null or empty rows clear the adapter on a refresh.
                if (result != null && result.rows != null && result.rows.size() > 0) {
                    if (refresh) {
                        refresh = false;
                        adapter.setData(result.rows);
                        xListView.setAdapter(adapter);
                    } else {
                        adapter.addData(result.rows);
                    }
                    boolean hasMore = true;
                    // Page numbers compare as zero-based. With totalPage 3, currentPage 2 gives 2
                    // >= 2 and turns off load-more, while currentPage 1 keeps it on.
                    if (result.currentPage >= result.totalPage - 1) {
                        hasMore = false;
                    }
                    xListView.setPullLoadEnable(hasMore);
                } else {
                    // An empty page ends the list; only a refresh clears it.
                    xListView.setPullLoadEnable(false);
                    if (refresh) {
                        adapter.clearData();
                    }
                }
            }

            @Override public void onFailure(int errorCode, String errorMsg) {
                // Undoes the increment made by onLoadMore. A refresh is already at 0 and stays
                // there.
                if (currentPage > 0) {
                    currentPage = currentPage - 1;
                }
                ToastUtil.showShort(getActivity(), errorMsg);
            }

            @Override public void onFinish() {
                super.onFinish();
                // Completes the list's loading state with the current time and clears the guard so
                // the next refresh or load-more can run.
                xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
                loadFlag = false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list counts one row before the adapter's items, so row 0 is skipped and row 3
            // maps to adapter item 2.
            if (position != 0) {
                if (position != 0) {
                    IntentionOrder intentionOrder = (IntentionOrder)adapter.getItem(position - 1);
                    Intent intent = new Intent(getActivity(), QdDetailActivity.class);
                    intent.putExtra("order_id", intentionOrder.order_id);
                    startActivity(intent);
                }
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
