/*
 * Shows a paged list of vouchers whose "state" filter comes from the tab position passed to
 * newInstance, and opens CouponAddActivity when an item is tapped. A pull-refresh, a broadcast or
 * the first onActivityCreated leads to onRefresh, which resets to page 0; onLoadMore asks for the
 * next page. Both go through loadData and its response handler. The fields refresh, currentPage
 * and loadFlag are shared by these methods: loadFlag lets only one request run at a time, and it
 * is released in onFinish.
 */
package com.telveno.pdmm.activity.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telveno.pdmm.R;
import com.telveno.pdmm.adapter.CouponListAdapter;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.VoucherAction;
import com.telveno.pdmm.model.ext.VoucherActionPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

public final class CouponListFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Bundle key for selectPosition. newInstance sets the field directly instead of using fragment
     * arguments, so this saved state is the only thing that keeps the filter across recreation.
     */
    private static final String KEY_SELECT_POSITION = "CouponListFragment:selectPosition";

    private XListView xListView;
    private CouponListAdapter adapter;

    /**
     * While true, the next non-empty response replaces the adapter's data instead of appending to
     * it. It is cleared after that replace and also by onLoadMore.
     */
    private  volatile boolean refresh = true;//是否需要刷新
    /**
     * Zero-based page index sent as "currentPage". onLoadMore raises it before the request, and
     * onFailure lowers it again.
     */
    private volatile int currentPage = 0;//当前页码
    /**
     * Set by onRefresh and onLoadMore and cleared only in onFinish. While it is set, further
     * refresh or load-more gestures are ignored.
     */
    private boolean loadFlag = false;//是否正在加载，解决加载重复问题

    /**
     * Tab index 0, 1 or 2 picks the voucher state. The default -1, or any other value, sends an
     * empty state.
     */
    private int selectPosition = -1;

    public static CouponListFragment newInstance(int selectPosition) {
        final CouponListFragment f = new CouponListFragment();
        f.selectPosition = selectPosition;
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECT_POSITION, selectPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECT_POSITION)){
            selectPosition = savedInstanceState.getInt(KEY_SELECT_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.coupon_listview, null);
        xListView = (XListView) layout.findViewById(R.id.xListView);

        // The adapter is created here but attached to the list only in onActivityCreated.
        adapter = new CouponListAdapter(getActivity());
        return layout;
    }

    /**
     * A "com.telveno.o2o.broadcast.coupon" broadcast triggers a pull-refresh. The receiver is
     * registered in onActivityCreated and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            xListView.autoRefresh();
        }};

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telveno.o2o.broadcast.coupon");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy. Both use the host activity, so the receiver
        // stays registered for as long as this fragment lives.
        registerReceiver();

        xListView.setOnItemClickListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts off. onSuccess turns it on only when the server reports pages beyond
        // the current one.
        xListView.setPullLoadEnable(false);
        xListView.setAutoLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
        xListView.setAdapter(adapter);
        // The listener and adapter are set first, so this first refresh has somewhere to put its
        // results.
        xListView.autoRefresh();
    }

    @Override
    public void onRefresh() {
        if(!loadFlag){
            loadFlag = true;
            currentPage = 0;
            refresh = true;
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        if(!loadFlag){
            loadFlag = true;
            // The page advances before the request. If the request fails, onFailure steps it back
            // so that the next load-more asks for the same page again.
            currentPage++;
            refresh = false;
            loadData();
        }
    }

    private void loadData() {

        String state = "";
        // Maps tab to server state: position 0 sends "1", position 1 sends "2", position 2 sends
        // "3".
        if(selectPosition == 0){
            state = "1";
        }else if(selectPosition == 1){
            state = "2";
        }else if(selectPosition == 2){
            state = "3";
        }

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("state", state);
        paramsMap.put("limit", Constants.LIMIT);
        paramsMap.put("currentPage", currentPage);
        AppRestClient.post("voucherServer!voucherList", paramsMap, new AppResponseHandler<VoucherActionPage>(VoucherActionPage.class) {
            @Override
            public void onSuccess(VoucherActionPage result) {
                if (result != null && result.rows != null && result.rows.size() > 0) {
                    // On a refresh the first page replaces the old rows and refresh drops to
                    // false. Later pages then go through addData.
                    if (refresh) {
                        refresh = false;
                        adapter.setData(result.rows);
                        xListView.setAdapter(adapter);
                    } else {
                        adapter.addData(result.rows);
                    }
                    boolean hasMore = true;
                    // Server pages are compared zero-based. With totalPage 3, currentPage 2 gives
                    // 2 >= 2, so there are no more pages; currentPage 1 gives 1 < 2, so load-more
                    // stays on.
                    if (result.currentPage >= (result.totalPage - 1)) {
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

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Undoes the increment made in onLoadMore. A failed refresh stays at page 0
                // because of the > 0 check.
                if (currentPage > 0) {
                    currentPage--;
                }
                ToastUtil.showShort(getActivity(), errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the list's refresh or load indicator and stamps the current time. Clearing
                // loadFlag here lets the next gesture start a request.
                xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
                loadFlag = false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == 0) { // header view

        } else {
            // Position 0 is the header, so list position 3 maps to adapter item 2.
            VoucherAction voucherAction = (VoucherAction) adapter.getItem(position - 1);

            Intent intent = new Intent(getActivity(), CouponAddActivity.class);
            intent.putExtra("action_id", voucherAction.action_id);
            // Started from the host activity, so the result for request code 2 goes to that
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
}
