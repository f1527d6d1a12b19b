/*
 * Fetches the signed-in user's orders from getHistory and lists them in a RecyclerView wrapped by
 * a MultiStateView. That view switches among loading, empty, error and content states. Each order
 * is wrapped in a HistoryModel with a static map of its location. The adapter binds the order's
 * fields and the map image to each row. Tapping a row sends the order to the detail screen in a
 * bundle, and the retry button in the error state repeats the fetch.
 */
package com.ralverex.sparklers.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.RecyclerViewArrayAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.HistoryModel;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.map.StaticMap;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.PaddingItemDecoration;
import com.ralverex.sparklers.utils.RecyclerViewOnItemClick;
import com.ralverex.sparklers.widgets.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The cleanser's finished orders from the server, one row each with a static map of the order's
 * place; a row opens HistoryDetailFragment. Hosted under FrameActivity's toolbar.
 */
public class HistoryFragment extends BaseFragment implements RecyclerViewOnItemClick, MultiStateView.OnRetryListener {

    private MultiStateView multiStateView;
    private HistoryAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it outlives view recreation; onViewCreated
        // attaches it to each new RecyclerView.
        mAdapter = new HistoryAdapter(getBaseActivity(), this);
    }

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.history);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        multiStateView = view.findViewById(R.id.multiStateView);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        multiStateView.setonRetryListener(this);
        recyclerView.setAdapter(mAdapter);
        // Eight units of padding on all four sides of each row.
        recyclerView.addItemDecoration(new PaddingItemDecoration(8, 8, 8, 8));
        // Runs on every view creation, so returning to a recreated view fetches the history again.
        getHistory();
    }

    @Override
    public void onRetry(View launchingView) {
        // Shows the loading state before the new request, since the view was left in the error
        // state.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        getHistory();
    }

    private void getHistory() {
        CallbacksManager.CancelableCallback<List<Order>> callback = callbacksManager.new CancelableCallback<List<Order>>() {
            @Override
            protected void onSuccess(List<Order> orders, Response response) {
                // A null body and an empty list are treated alike and show the empty message
                // instead of rows.
                if (orders == null || orders.isEmpty()) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    multiStateView.setEmptyViewMessage(R.string.history_empty);
                    return;
                }
                List<HistoryModel> rows = new ArrayList<>();
                for (Order order : orders) {
                    // Marker U is the order's place, as in DialogUtils.showOrderAcceptDialog.
                    rows.add(new HistoryModel(order, new StaticMap().marker(
                            StaticMap.Marker.Style.BLUE.toBuilder().label('U').build(),
                            new StaticMap.GeoPoint(CommonUtil.getDoubleValue(order.latitude),
                                    CommonUtil.getDoubleValue(order.longitude)))));
                }
                // The content state is set only after the rows are built, just before the adapter
                // receives them.
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                mAdapter.setData(rows, true);
            }

            @Override
            protected void onFailure(RetrofitError error) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                // The error state shows a message derived from the Retrofit error, and its retry
                // button leads to onRetry.
                multiStateView.setErrorViewMessage(error);
            }
        };
        apiFor(callback).getHistory(new GetBookingRequest(AccountUtils.getUserId()), callback);
    }

    @Override
    public void onItemClick(int position, RecyclerViewArrayAdapter<?, ?> adapter, View view) {
        Intent intent = IntentBuilder.buildHistoryDetailFragmentIntent(getBaseActivity());
        Bundle bundle = new Bundle();
        // Passes only the order, under "order_data", inside a bundle stored under
        // "_bundle_extras"; the map is not sent along.
        bundle.putParcelable("order_data", ((HistoryModel) adapter.getItem(position)).order);
        intent.putExtra("_bundle_extras", bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, RecyclerViewArrayAdapter<?, ?> adapter, View view) {
    }

    /**
     * Holds one HistoryModel per row and reports row taps to the listener passed at construction.
     */
    private static class HistoryAdapter extends RecyclerViewArrayAdapter<HistoryModel, HistoryAdapter.ViewHolder> {
        private final RecyclerViewOnItemClick mOnItemClickListener;

        HistoryAdapter(Context context, RecyclerViewOnItemClick onItemClickListener) {
            super(context);
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_history, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Order order = getItem(position).order;
            holder.fullName.setText(order.getUserName());
            holder.address.setText(order.location);
            holder.time.setText(DateUtils.getLogDate(order.bookingTime));
            holder.price.setText(Application.string(R.string.value_price, order.price));
            // mContext is cast to FragmentActivity, which holds because onCreate passes
            // getBaseActivity() as the context.
            GlideUtils.showStaticMap((FragmentActivity) mContext, holder.map, getItem(position).map, holder.progressBar);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView fullName;
            final TextView address;
            final TextView time;
            final TextView price;
            final ImageView map;
            final ProgressWheel progressBar;

            ViewHolder(View v) {
                super(v);
                // The whole row is clickable, and onClick forwards the holder's current position
                // to the listener.
                v.setOnClickListener(this);
                fullName = v.findViewById(R.id.fullName);
                address = v.findViewById(R.id.address);
                time = v.findViewById(R.id.time);
                price = v.findViewById(R.id.price);
                map = v.findViewById(R.id.map);
                progressBar = v.findViewById(R.id.progressBar);
            }

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(getAdapterPosition(), HistoryAdapter.this, v);
            }
        }
    }
}
