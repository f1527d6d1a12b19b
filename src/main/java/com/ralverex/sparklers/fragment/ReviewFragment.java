/*
 * Loads the ratings left for the signed-in user, filters some out and lists the rest. The adapter
 * is made in onCreate and attached in onViewCreated, which then starts the request. The callback
 * switches the MultiStateView to content, empty or error, and onRetry simply sends the same
 * request again.
 */
package com.ralverex.sparklers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.RecyclerViewArrayAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.Rating;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.CommonUtil;
import com.ralverex.sparklers.utils.PaddingItemDecoration;
import com.ralverex.sparklers.widgets.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Display reviews for cleansers.
 */

public class ReviewFragment extends BaseFragment implements MultiStateView.OnRetryListener {

    private MultiStateView multiStateView;
    private ReviewsAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so a recreated view attaches the same adapter.
        mAdapter = new ReviewsAdapter(getBaseActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reviews, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        multiStateView = (MultiStateView) view.findViewById(R.id.multiStateView);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerView.setLayoutManager(layoutManager);
        multiStateView.setonRetryListener(this);
        recyclerView.setAdapter(mAdapter);
        // Adds four units of padding on every side of each row.
        recyclerView.addItemDecoration(new PaddingItemDecoration(4, 4, 4, 4));
        getReviews();
    }

    /**
     * Get reviews from API.
     */
    private void getReviews() {
        // A GetBookingRequest is reused here, and only toUser is set, to the signed-in user's id.
        GetBookingRequest request = new GetBookingRequest();
        request.toUser = Long.toString(AccountUtils.getUserId());
        CallbacksManager.CancelableCallback<List<Rating>> callback =
                callbacksManager.new CancelableCallback<List<Rating>>() {
                    @Override
                    protected void onSuccess(List<Rating> ratingList, Response response) {
                        // The EMPTY state depends on the filtered list. If the server returns only
                        // ratings that are filtered out, the empty view is shown.
                        List<Rating> allRatings = filterRatings(ratingList);
                        if (allRatings.size() > 0) {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            mAdapter.setData(allRatings, true);
                        } else {
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }

                    @Override
                    protected void onFailure(RetrofitError error) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        // The error view's message is taken from the RetrofitError itself.
                        multiStateView.setErrorViewMessage(error);
                    }
                };
        apiFor(callback).getReviews(request, callback);
    }

    @Override
    public void onRetry(View v) {
        getReviews();
    }

    /**
     * Filter the reviews: ratings of 20 and reviews
     * with the comment "Sparklers" are left out.
     */
    private List<Rating> filterRatings(List<Rating> ratingList) {
        List<Rating> allRatings = new ArrayList<>();
        for (Rating rating : ratingList) {
            // Both conditions must hold for a rating to be kept. The comment must differ exactly,
            // including case, and the rating is compared after conversion by getIntValue.
            if (CommonUtil.getIntValue(rating.rating) != 20 && !rating.comment.equals("Sparklers")) {
                allRatings.add(rating);
            }
        }
        return allRatings;
    }

    @Override
    public String getToolBarTile() {
        // Returns no title, since this fragment sets up no toolbar of its own.
        return null;
    }

    /**
     * Binds each Rating to a row showing its comment and a star bar.
     */
    private static class ReviewsAdapter extends RecyclerViewArrayAdapter<Rating, ReviewsAdapter.ViewHolder> {

        public ReviewsAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reviews, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Rating rating = getItem(position);
            holder.comments.setText(rating.comment);
            // The star bar gets the same getIntValue conversion that filterRatings uses.
            int rat = CommonUtil.getIntValue(rating.rating);
            holder.ratingBar.setRating(rat);
        }

        protected static class ViewHolder extends RecyclerView.ViewHolder {
            TextView comments;
            RatingBar ratingBar;

            protected ViewHolder(View itemView) {
                super(itemView);
                comments = (TextView) itemView.findViewById(R.id.comments);
                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            }
        }
    }
}
