/*
 * Acts as the launch screen: it starts a user fetch, then either opens the order-accept screen at
 * once when the intent carries a "data" extra, or schedules a switch to MainActivity after three
 * seconds. The handler and runnable are fields so that back and destroy can cancel the pending
 * switch.
 */
package com.ralverex.sparklers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.ralverex.sparklers.communication.Api;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.GsonUtils;
import com.ralverex.sparklers.utils.IntentBuilder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity {

    private ImageView logo;
    private Handler handler = new Handler();
    /**
     * Finishing right after the launch keeps the splash out of the back stack.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Runs on both paths, before the routing decision below.
        AccountUtils.getUserFormServer();

        // An intent with a "data" extra goes straight to the order-accept screen, with no delay
        // and no scheduled MainActivity launch.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("data")) {
            handleIfNotificationIntent(getIntent());
        } else {
            handler.postDelayed(runnable, 3000);
        }


    }

    private void handleIfNotificationIntent(Intent intent){
        // The extra must be a JSON string describing an Order; a non-String value fails the cast.
        // The order travels nested: "_bundle_extras" holds a Bundle whose "order_data" entry is
        // the parcelable Order.
        String data = (String)intent.getExtras().get("data");
        Order order = GsonUtils.getGson().fromJson(data, Order.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("order_data", order);

        // The parameter is reused for the new intent; the incoming one is not read after this.
        intent = IntentBuilder.buildOrderAcceptFragmentIntent(this);
        intent.putExtra("_bundle_extras", bundle);

        startActivity(intent);
        finish();
    }

    private void getActiveOrder(long bookingId) {

        GetBookingRequest request = new GetBookingRequest();
        request.id = bookingId;

        Api.SERVICE.getActiveOrder(request, new Callback<Order>() {
            @Override
            public void success(final Order order, Response response) {
                final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("ongoing_order", true);
                Bundle bundle = new Bundle();
                bundle.putParcelable("order_data", order);
                intent.putExtra("_bundle_extras", bundle);

                startActivity(intent);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that goes away (rotation, system) opens no MainActivity later.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the delayed launch so leaving with back does not open MainActivity afterwards.
        handler.removeCallbacks(runnable);
        finish();
    }
}
