/*
 * Lists the signed-in account's upcoming bookings and opens order details when a row is tapped.
 * getCleanserBookings loads the bookings when the view first appears for an active account, on
 * retry, and whenever an order-accepted, order-finished or booking-cancelled event arrives on the
 * bus. Fetched orders are sorted, filtered to recent and future ones, and handed to the nested
 * adapter. A MultiStateView switches between loading, content, empty and error. The adapter binds
 * each order to a row, localises payment and add-on labels for Arabic locales, and gives each row
 * call and chat buttons keyed by the customer's phone.
 */
package com.ralverex.sparklers.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.adapters.RecyclerViewArrayAdapter;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.Event;
import com.ralverex.sparklers.communication.event.EventRunnable;
import com.ralverex.sparklers.communication.event.OnBookingCancelEvent;
import com.ralverex.sparklers.communication.event.OnOrderAcceptedEvent;
import com.ralverex.sparklers.communication.event.OnOrderFinishEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.IntentBuilder;
import com.ralverex.sparklers.utils.LogUtils;
import com.ralverex.sparklers.utils.PaddingItemDecoration;
import com.ralverex.sparklers.utils.RecyclerViewOnItemClick;
import com.ralverex.sparklers.widgets.MultiStateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SparkleBookingFragment extends BaseFragment implements RecyclerViewOnItemClick, MultiStateView.OnRetryListener {

    private MultiStateView multiStateView;
    /**
     * Created in onCreate, so the adapter outlives view recreation. It is attached to the
     * RecyclerView in onViewCreated.
     */
    private SparkleBookingFragment.OrderBookingAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SparkleBookingFragment.OrderBookingAdapter(getBaseActivity(), this);
        // Maps each of the three event types to a full reload. The onEvent handlers below pass
        // matching bus events to handleEvent.
        addEventRunnable(OnOrderAcceptedEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                getCleanserBookings();
            }
        });

        addEventRunnable(OnOrderFinishEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                getCleanserBookings();
            }
        });
        addEventRunnable(OnBookingCancelEvent.class, new EventRunnable() {
            @Override
            public void run(Event event) {
                getCleanserBookings();
            }
        });
        // Paired with unregister in onDestroy, so events reach the fragment for its whole created
        // lifetime, not only while the view exists.
        BusProvider.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sparkle_booking, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        multiStateView = view.findViewById(R.id.multiStateView);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        multiStateView.setonRetryListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new PaddingItemDecoration(8, 8, 8, 8));
        // A blocked account gets the empty state with the block message and never triggers a
        // fetch.
        if (!AccountUtils.getUser().isActive()) {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            multiStateView.setEmptyViewMessage(R.string.user_block_msg);
        } else {
            getCleanserBookings();
        }
    }

    @Override
    public String getToolBarTile() {
        // Returning null gives this fragment no toolbar title of its own.
        return null;
    }

    @Override
    public void onRetry(View launchingView) {
        // Only a retry sets the loading state explicitly before fetching. The first load in
        // onViewCreated does not.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        getCleanserBookings();
    }

    private void getCleanserBookings() {
        // The callback's type argument is List<Order>, matching what onSuccess receives.
        CallbacksManager.CancelableCallback cancelableCallback = callbacksManager.new CancelableCallback<List<Order>>() {
            @Override
            protected void onSuccess(List<Order> orders, Response response) {
                LogUtils.LOGD("Booking0 ", "dasdas" + (orders != null ? orders.size() : 0));
                // A null list, an empty list and a list with only past orders all end in the same
                // empty-booking message.
                if (orders != null && orders.size() > 0) {
                    // Sorts in place by Order's natural ordering. getUpcomingOrder keeps that
                    // order, so rows appear in sorted order.
                    Collections.sort(orders);
                    List<Order> upcomingOrders = getUpcomingOrder(orders);
                    if (upcomingOrders.size() > 0) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        mAdapter.setData(upcomingOrders, true);
                    } else {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        multiStateView.setEmptyViewMessage(R.string.empty_booking_msg);
                    }
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    multiStateView.setEmptyViewMessage(R.string.empty_booking_msg);
                }
            }


            @Override
            protected void onFailure(RetrofitError error) {
                LogUtils.LOGD("getCleanserBookings", "dsdss");
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                // The Retrofit error itself is handed to the view, which derives the message to
                // show.
                multiStateView.setErrorViewMessage(error);
            }
        };
        apiFor(cancelableCallback).getCleanserBookings(new GetBookingRequest(AccountUtils.getUserId()), cancelableCallback);
    }

    // Keeps orders whose booking time is no more than 10 minutes in the past (GMT).
    private List<Order> getUpcomingOrder(List<Order> orders) {
        // Builds a new list, and the input list is left unchanged.
        List<Order> upcomingOrder = new ArrayList<>();
        Calendar bookTime;
        Calendar cDate;
        Iterator<Order> iterator = orders.iterator();
        while (iterator.hasNext()) {
            Order order = iterator.next();
            // Fresh calendars are made for each order, so the cutoff is "now minus ten minutes" at
            // the time each order is checked.
            bookTime = Calendar.getInstance();
            cDate = Calendar.getInstance();
            // Setting the zone does not move the instant, and the comparison below uses epoch
            // milliseconds. What counts is that bookingTime is parsed as GMT.
            cDate.setTimeZone(DateUtils.GMT);
            cDate.add(Calendar.MINUTE, -10);
            bookTime.setTime(DateUtils.stringtoDate(order.bookingTime, DateUtils.FORMAT_LONG_INPUT, DateUtils.GMT));
            // A strict comparison is used. With now at 12:00 GMT the cutoff is 11:50, so a booking
            // at 11:55 is kept, one at 11:45 is dropped, and one at exactly 11:50:00.000 is
            // dropped too.
            if (bookTime.getTime().getTime() > cDate.getTime().getTime()) {
                upcomingOrder.add(order);
            }
        }
        return upcomingOrder;
    }

    @Override
    public void onItemClick(int position, RecyclerViewArrayAdapter adapter, View view) {
        Intent intent = IntentBuilder.buildOrderDetailsFragmentIntent(getBaseActivity());
        Bundle bundle = new Bundle();
        // The order travels as a Parcelable under "order_data", inside a Bundle stored under
        // "_bundle_extras". The details screen must read both keys.
        bundle.putParcelable("order_data", (Order) adapter.getItem(position));
        intent.putExtra("_bundle_extras", bundle);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int position, RecyclerViewArrayAdapter adapter, View view) {
    }

    /**
     * The bus dispatches to these onEvent signatures by event type, so the IDE sees them as
     * unused.
     */
    @SuppressWarnings("unused")
    public void onEvent(OnOrderAcceptedEvent event) {
        handleEvent(event);
    }

    @SuppressWarnings("unused")
    public void onEvent(OnOrderFinishEvent event) {
        handleEvent(event);
    }

    @SuppressWarnings("unused")
    public void onEvent(OnBookingCancelEvent event) {
        handleEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    public static class OrderBookingAdapter extends RecyclerViewArrayAdapter<Order, OrderBookingAdapter.ViewHolder> {
        /**
         * Receives row clicks. It is null when the one-argument constructor is used and
         * setOnItemClickListener is not called, and then clicks are ignored.
         */
        private RecyclerViewOnItemClick mOnItemClickListener;

        public OrderBookingAdapter(Context context) {
            super(context);
        }

        public OrderBookingAdapter(Context context, RecyclerViewOnItemClick onItemClickListener) {
            super(context);
            this.mOnItemClickListener = onItemClickListener;
        }

        private void onItemLongClick(ViewHolder viewHolder) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemLongClick(viewHolder.getPosition(), this, viewHolder.itemView);
            }
        }

        public void setOnItemClickListener(RecyclerViewOnItemClick onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        /**
         * Passes the holder's position together with this adapter, so the listener reads the order
         * back through adapter.getItem.
         */
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(viewHolder.getPosition(), this, viewHolder.itemView);
            }
        }

        @Override
        public OrderBookingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
            // Each holder keeps this adapter so it can forward row clicks and reach mContext.
            return new OrderBookingAdapter.ViewHolder(v, this);
        }

        @Override
        public void onBindViewHolder(OrderBookingAdapter.ViewHolder holder, int position) {
            Order order = getItem(position);
            holder.fullName.setText(order.getUserName());
            holder.address.setText(order.location);
            holder.packageName.setText(order.getPackages());
            // Price and car count are formatted through string resources that take the value as an
            // argument.
            holder.price.setText(Application.string(R.string.wash_price, order.price));
            holder.noOfCar.setText(Application.string(R.string.value_car, order.numberOfCars));
            holder.time.setText(DateUtils.getLogDate(order.bookingTime));
            Locale locale = Locale.getDefault();
            // Arabic is detected by "ar" anywhere in the locale string. Payment labels are then
            // matched by substring, and if none matches the server value is shown.
            if (locale.toString().contains("ar")) {
                if (order.paymentMethod.contains("Cash")) {
                    holder.paymentMethod.setText(mContext.getString(R.string.cash));
                } else if (order.paymentMethod.contains("POINTS")) {
                    holder.paymentMethod.setText(mContext.getString(R.string.points));
                } else if (order.paymentMethod.contains("Credit")) {
                    holder.paymentMethod.setText(mContext.getString(R.string.credit));
                } else if (order.paymentMethod.contains("PayPal")) {
                    holder.paymentMethod.setText(mContext.getString(R.string.paypal));
                } else {
                    holder.paymentMethod.setText(order.paymentMethod);
                }
            } else {
                holder.paymentMethod.setText(order.paymentMethod);
            }
            // The phone is stored as the tag on both buttons. The listeners, set once per holder,
            // then read the current row's number at click time, even after the holder is rebound.
            holder.call.setTag(order.getUserPhone());
            holder.callwhatsapp.setTag(order.getUserPhone());
            GlideUtils.setCircleImage(mContext, holder.userImage, order.user.getImage(), ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));
            // Add-on names are joined with ", " including a trailing separator. Add-ons "Wax" and
            // "Polish" show as "Wax, Polish, ".
            if (order.addons.size() > 0) {
                String addOnString = "";
                // Uses the same "ar" substring test as the payment label to pick the Arabic add-on
                // names.
                if (locale.toString().contains("ar")) {
                    for (int i = 0; i < order.addons.size(); i++) {
                        addOnString = addOnString + order.addons.get(i).getName_arabic() + ", ";
                    }
                } else {
                    for (int i = 0; i < order.addons.size(); i++) {
                        addOnString = addOnString + order.addons.get(i).getName() + ", ";
                    }
                }
                holder.addons.setText(addOnString);
                holder.addons.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the add-on line's space, so row layout stays
                // the same with or without add-ons.
                holder.addons.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Looks up every row view once and attaches the click handlers here, so binding only sets
         * text, tags and images.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView fullName;
            public TextView address;
            public TextView addons;
            public TextView packageName;
            public TextView time;
            public TextView noOfCar;
            public TextView price;
            public TextView paymentMethod;
            public ImageView userImage;
            public FloatingActionButton call;
            public FloatingActionButton callwhatsapp;

            public SparkleBookingFragment.OrderBookingAdapter mAdapter;

            public ViewHolder(View v, SparkleBookingFragment.OrderBookingAdapter adapter) {
                super(v);
                mAdapter = adapter;
                v.setOnClickListener(this);
                fullName = v.findViewById(R.id.fullName);
                address = v.findViewById(R.id.address);
                addons = v.findViewById(R.id.addon_name);
                packageName = v.findViewById(R.id.package_name);
                time = v.findViewById(R.id.time);
                noOfCar = v.findViewById(R.id.no_of_cars);
                price = v.findViewById(R.id.price);
                paymentMethod = v.findViewById(R.id.paymentMethod);
                userImage = v.findViewById(R.id.userImage);
                call = v.findViewById(R.id.call);
                callwhatsapp = v.findViewById(R.id.callwhatsapp);
                // Opens the dialer with the phone taken from the button's tag, which
                // onBindViewHolder sets.
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentBuilder.lunchDialerIntent(mAdapter.mContext, v.getTag().toString());
                    }
                });
                callwhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWhatsApp(v.getTag().toString());
                    }
                });
            }

            /**
             * Sends a plain-text message, restricted to one chat app's package, with a "jid" extra
             * formed from the phone and a fixed suffix. If no activity handles it, startActivity
             * throws. Any exception is logged and the tap has no effect.
             */
            private void openWhatsApp(String phone) {
                try {
                    // The action given to the constructor is replaced on the next line, so the
                    // intent is sent with ACTION_SEND.
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mAdapter.mContext.getString(R.string.washtobe));
                    sendIntent.putExtra("jid", phone + "@s.whatsapp.net");
                    sendIntent.setPackage("com.whatsapp");
                    mAdapter.mContext.startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e("CrashlyticsCore", "openWhatsApp: " + e.toString());
                }
            }

            @Override
            public void onClick(View v) {
                // A tap anywhere on the row is forwarded to the adapter, which passes it to the
                // fragment with this holder's position.
                mAdapter.onItemClick(this);
            }
        }
    }
}
