/*
 * Loads one tab of withdrawal records page by page into an XListView. Pull-to-refresh restarts at
 * page 0, and load-more asks for the next page. onRefresh and onLoadMore set currentPage and
 * refresh, then loadData posts limit, page and the tab's type. The success callback replaces or
 * appends rows and enables load-more only while pages remain. loadFlag keeps one request in flight
 * and is cleared in onFinish.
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
import com.telveno.pdmm.adapter.WithdrawalRecordAdapter;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.http.AppResponseHandler;
import com.telveno.pdmm.http.AppRestClient;
import com.telveno.pdmm.model.ext.PayWithdrawRecordPage;
import com.telveno.pdmm.util.CommUtil;
import com.telveno.pdmm.widget.ToastUtil;
import com.telveno.pdmm.widget.xListView.XListView;

import java.util.HashMap;
import java.util.Map;

public final class WithdrawalRecordFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView xListView;

    private WithdrawalRecordAdapter adapter;

    //true时下次加载结果替换列表数据
    private volatile boolean refresh = true;

    //分页查询时，当前页数从0开始,从0向上增加
    private volatile int currentPage = 0;

    /***
     * 正在进行数据加载时，不可再次加载
     * 为防止用户在网络慢的情况下又去进行加载操作
     */
    private boolean loadFlag = false;

    /**
     * Tab index from newInstance, sent as the "type" parameter; -1 until set.
     */
    private int selectPosition = -1;

    /**
     * selectPosition is saved under this key because a fragment the system recreates is built
     * through the no-argument constructor, which loses the value set in newInstance.
     */
    private static final String KEY_SELECT_POSITION = "WithdrawalRecordFragment:selectPosition";

    public static WithdrawalRecordFragment newInstance(int selectPosition) {
        WithdrawalRecordFragment fragment = new WithdrawalRecordFragment();
        fragment.selectPosition = selectPosition;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECT_POSITION, selectPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECT_POSITION)) {
            selectPosition = savedInstanceState.getInt(KEY_SELECT_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view and its adapter are created here; onActivityCreated, which wires them
        // together, relies on this running first.
        View layout = inflater.inflate(R.layout.withdrawal_record_listview, null);
        xListView = (XListView) layout.findViewById(R.id.xListView);
        adapter = new WithdrawalRecordAdapter(getActivity());
        return layout;
    }


    /**
     * Subscribes receiver on the host activity to the listed action, so each such broadcast
     * refreshes this list again.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telveno.o2o.broadcast.coupon");
        getActivity().registerReceiver(receiver,
                filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load-more starts disabled; the success callback turns it on only after a page shows that
        // more remain.
        xListView.setOnItemClickListener(this);
        /**
         * 是否可以下拉刷新
         */
        xListView.setPullRefreshEnable(true);
        /**
         * 是否可以上拉加载
         */
        xListView.setPullLoadEnable(false);
        /**
         * 滑动到底部自动加载
         */
        xListView.setAutoLoadEnable(false);


        xListView.setXListViewListener(this);
        xListView.setRefreshTime(CommUtil.formatDate(System.currentTimeMillis()));
        xListView.setAdapter(adapter);
        // Called after the listener and adapter are attached, so any refresh it starts reaches
        // onRefresh with the list ready.
        xListView.autoRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            xListView.autoRefresh();
        }
    };

    @Override
    public void onRefresh() {
        // A pull that arrives while a request is pending is dropped, not queued.
        if (!loadFlag) {
            loadFlag = true;
            // Back to page 0 with refresh set, so the result replaces the list rather than being
            // appended.
            currentPage = 0;
            refresh = true;
            loadData();
        }
    }

    @Override
    public void onLoadMore() {
        if (!loadFlag) {
            loadFlag = true;
            // Advances the page before the request; onFailure undoes this so the same page is
            // asked for next time, e.g. page 2 failing leaves currentPage at 1.
            currentPage++;
            refresh = false;
            loadData();
        }
    }

    private void loadData() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("limit", Constants.LIMIT);
        paramsMap.put("currentPage", currentPage);
        paramsMap.put("type", selectPosition);

        String url = "withdrawServer!findWithdrawRecord";

        AppRestClient.post(url, paramsMap,
                new AppResponseHandler<PayWithdrawRecordPage>(PayWithdrawRecordPage.class) {

                    @Override
                    public void onSuccess(PayWithdrawRecordPage result) {
                        if (result != null && result.rows != null && result.rows.size() > 0) {
                            if (refresh) {
                                refresh = false;
                                adapter.setData(result.rows);
                                // Reattaching the adapter after setData shows the replaced rows
                                // from the top; refresh was cleared first so later pages append.
                                xListView.setAdapter(adapter);
                            } else {
                                adapter.addData(result.rows);
                            }
                            boolean haseMore = true;
                            // Pages count from 0, so the last page is totalPage - 1; e.g.
                            // totalPage 3 and currentPage 2 gives 2 >= 2, and load-more is turned
                            // off.
                            if (result.currentPage >= result.totalPage - 1L) {
                                haseMore = false;
                            }
                            xListView.setPullLoadEnable(haseMore);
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
                        // Undoes only the increment made by onLoadMore; a failed refresh stays at
                        // page 0.
                        if (currentPage > 0) {
                            currentPage--;
                        }
                        ToastUtil.showShort(getActivity(), errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // loadFlag is cleared only here, so the next refresh or load-more waits
                        // for this callback.
                        xListView.loadComplete(CommUtil.formatDate(System.currentTimeMillis()));
                        loadFlag = false;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
