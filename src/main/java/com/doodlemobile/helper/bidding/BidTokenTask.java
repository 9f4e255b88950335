package com.doodlemobile.helper.bidding;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.ads.BidderTokenProvider;

/**
 * Gets the Facebook bidder token off the main thread and hands it to the callback on the main
 * thread.
 */
public class BidTokenTask extends AsyncTask<Boolean, Void, String> {
    private final Context context;
    private final BidTokenCallback callback;

    public BidTokenTask(Context context, BidTokenCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Boolean... params) {
        return BidderTokenProvider.getBidderToken(context);
    }

    @Override
    protected void onPostExecute(String token) {
        callback.onBidTokenReady(String.valueOf(token != null), token);
    }
}
