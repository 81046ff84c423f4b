package com.evlevan.remixlive.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlevan.remixlive.R;
import com.evlevan.remixlive.billing.BillingConstants;
import com.evlevan.remixlive.billing.RemixliveBillingController;

/**
 * The subscription offer that the store's unlock buttons open: a monthly and a yearly
 * subscription, each bought through the billing flow.
 */
public class SubscriptionInterstitialActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_interstitial);
		findViewById(R.id.subscribe_month_btn).setOnClickListener(v ->
				RemixliveBillingController.getInstance().buySkuItem(BillingConstants.SKU_MONTH_SUBSCRIPTION, this, "subs"));
		findViewById(R.id.subscribe_year_btn).setOnClickListener(v ->
				RemixliveBillingController.getInstance().buySkuItem(BillingConstants.SKU_YEAR_SUBSCRIPTION, this, "subs"));
		findViewById(R.id.subscribe_close_btn).setOnClickListener(v -> finish());
	}
}
