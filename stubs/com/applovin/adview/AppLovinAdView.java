// Stand-in for the AppLovin SDK's AppLovinAdView (not served by any registry here): no network,
// loadNextAd shows a grey "Ad" placeholder and calls adReceived.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener adLoadListener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(AppLovinSdkUtils.dpToPx(context, size.getWidth()),
                AppLovinSdkUtils.dpToPx(context, size.getHeight())));
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    /** The plain placeholder a "loaded" ad shows: a grey box with the word "Ad". */
    public static void showPlaceholder(FrameLayout view) {
        view.removeAllViews();
        TextView placeholder = new TextView(view.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        view.addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadNextAd() {
        showPlaceholder(this);
        // This is called within loadNextAd; the real SDK calls back later, after a network load.
        if (adLoadListener != null) {
            adLoadListener.adReceived(new AppLovinAd() { });
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        adLoadListener = null;
    }
}
