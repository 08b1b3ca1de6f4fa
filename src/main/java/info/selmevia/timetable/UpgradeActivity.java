/*
 * Runs a store screen for three one-time products on Google Play Billing and keeps the purchase
 * flags in AppPreferences in step with what Play reports. onCreate checks Play services and then
 * builds a BillingClient whose PurchasesUpdatedListener sends each new purchase to handlePurchase.
 * productList is the one list behind the adapter: queryProducts refills it, markPurchased and
 * markPending change entries, and refreshProductList redraws on the UI thread. The static
 * queryPurchases can run with any Context and client to verify existing purchases, set or clear
 * the flags, and rebuild purchasedSkus.
 */
package info.selmevia.timetable;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; handlePurchase returns early while it is still null.
     */
    private Context context          = null;

    /**
     * Shared by every instance. queryPurchases rebuilds it from each verified owned product id
     * followed by "; ", for example "remove_ad; full_icon; ".
     */
    static public String purchasedSkus = "";

    /**
     * The one list the adapter draws from. getCount and getView read it directly, so after any
     * change refreshProductList must run before the screen follows.
     */
    List<ProductInfo> productList = new ArrayList<>();
    /**
     * Adapter with one row per ProductInfo; every bind reads the current entry from productList.
     */
    class ProductAdapter extends ArrayAdapter<ProductInfo> {
        int layoutResId;
        public ProductAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId, productList);
            this.layoutResId = layoutResourceId;
        }
        @Override
        public int getCount() {
            // A null list counts as empty, which lets the ListView fall back to emptyView.
            if (productList == null) {
                return 0;
            }
            return productList.size();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // Reuses recycled rows; the holder kept in the view tag avoids repeating findViewById
            // on every bind.
            if(convertView==null){
                convertView = View.inflate(getContext(), layoutResId, null);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            ProductInfo pi = productList.get(position);
            holder.nameView.setText(pi.title);
            holder.descriptionView.setText(pi.description);
            holder.buyButton.setText(pi.price);
            // The button's tag carries the bound product, so the click handler below reads the
            // current item even after the row has been recycled.
            holder.buyButton.setTag(pi);

            // selected is set by markPurchased, so an owned product's button is disabled; every
            // other case re-enables it, because recycled rows keep their old state.
            if(pi.selected){
                holder.buyButton.setEnabled(false);
            }else{
                holder.buyButton.setEnabled(true);
            }

            // for pending status
            if (pi.purchased) {
                // purchased is set by markPending; the price text is replaced, but the button
                // stays enabled, since markPending also clears selected.
                holder.buyButton.setText(outerActivity().getString(R.string.pending_transaction_state));
            }

            // A new listener is attached on every bind. A click on a button with no tag does
            // nothing; otherwise it starts the billing flow for that product's details.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductInfo p = ((ProductInfo)v.getTag());
                    if(p != null){
                        launchPurchase(outerActivity(), p.details);
                    }
                }
            });
            return convertView;
        }

        /**
         * Gives the anonymous click listener the enclosing activity, which launchPurchase needs as
         * the Activity to launch the flow from.
         */
        final UpgradeActivity outerActivity() {
            return UpgradeActivity.this;
        }
    }

    /**
     * Caches the three row views found in the inflated product row layout.
     */
    static class ProductViewHolder{
        public TextView nameView;
        public TextView descriptionView;
        public Button buyButton;

        public ProductViewHolder(View base){
            nameView = base.findViewById(R.id.tvName);
            descriptionView = base.findViewById(R.id.tvDescription);
            buyButton = base.findViewById(R.id.btnBuy);
        }
    }

    ProductAdapter adapter;
    private ListView listView;
    TextView emptyView;

    /**
     * Stays null when Play services is unavailable, so the billing calls on it are guarded by null
     * checks or end in catch blocks.
     */
    BillingClient billingClient = null;

    @Override
    public void finish(){
        super.finish();

        // Runs after super.finish() so that these two animations, rather than the default, are
        // used as this screen closes.
        overridePendingTransition(R.anim.translate_in, R.anim.fade_in);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Stored so that handlePurchase can tell the activity has been created.
        context = this;

        //apply for custom color
        TimetableUtils.applyTheme(this, this);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true); // show or hide the default home button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.store));

        setContentView( R.layout.activity_upgrade );

        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.lvProduct);

        // While the adapter is empty, the ListView shows emptyView with the loading text; that
        // text is later replaced by a status message or by no_iab_product.
        emptyView.setText(context.getString(R.string.loading));
        listView.setEmptyView(emptyView);
        adapter = new ProductAdapter(context, R.layout.product_list_row);
        listView.setAdapter(adapter);

        // -1 marks a status that could not be read, either because there is no
        // GoogleApiAvailability instance or because the call threw; it gets its own message below.
        int playServicesStatus;
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            if (api != null) {
                playServicesStatus = api.isGooglePlayServicesAvailable(this);
            } else {
                playServicesStatus = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            playServicesStatus = -1;
        }

        // Without Play services no BillingClient is built, so billingClient stays null and the
        // empty view keeps showing the reason.
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            if (emptyView != null) {
                if (playServicesStatus == ConnectionResult.SERVICE_MISSING) {
                    emptyView.setText("Google Play services is missing on this device.");
                } else if (playServicesStatus == ConnectionResult.SERVICE_UPDATING) {
                    emptyView.setText("Google Play service is currently being updated. Please try again later.");
                } else if (playServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    emptyView.setText("The installed version of Google Play services is out of date. Please upgrade Google Play Service.");
                } else if (playServicesStatus == ConnectionResult.SERVICE_DISABLED) {
                    emptyView.setText("The installed version of Google Play services has been disabled.");
                } else if (playServicesStatus == ConnectionResult.SERVICE_INVALID) {
                    emptyView.setText("Google Play Service is unavailable (invalid).");
                } else if (playServicesStatus == -1) {
                    emptyView.setText("Google Play Service is unavailable. Please try again later.");
                } else {
                    emptyView.setText("Google Play Service is unavailable.");
                }
            }
        } else {
            // Only an OK result that comes with a purchase list is handled. Other codes, such as a
            // user cancel, are dropped, and any exception from handlePurchase is printed and
            // swallowed here.
            purchaseListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    try {

                        if (billingResult != null) {
                            int responseCode = billingResult.getResponseCode();

                            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                                for (Purchase purchase : purchases) {
                                    handlePurchase(purchase);
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // enablePendingPurchases lets Play report purchases in the PENDING state, which
            // handlePurchase then marks in the list.
            billingClient = BillingClient.newBuilder(UpgradeActivity.this)
                    .setListener(purchaseListener)
                    .enablePendingPurchases()
                    .build();
            // The connection is made asynchronously; what follows once setup finishes is left to
            // BillingSetupListener.
            billingClient.startConnection(new BillingSetupListener(this));

        }

    } // end - onCreate()

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            if (billingClient != null) {
                // Closes the Play connection together with the activity; any exception is printed
                // so the teardown still completes.
                billingClient.endConnection();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }// end - onDestroy();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar Up button closes the screen; the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);

    } // end - onOptionsItemSelected()

    @Override
    protected void onResume() {
        super.onResume();
        // onResume already runs on the UI thread, so runOnUiThread executes the runnable
        // immediately.
        runOnUiThread(new AdapterRefreshRunnable(this));
    }

    /**
     * Joins the two xorDecrypt results in order, part1 first. handlePurchase and queryPurchases
     * pass the joined string to verifySignature as the key.
     */
    public static String getBase64Key() {
        // the key is assembled from two decoded parts
        String part1 = TimetableUtils.xorDecrypt("",
                "");

        String part2 = TimetableUtils.xorDecrypt("",
                "");

        String total = part1;
        total += part2;

        return total;
    }

    /**
     * Assigned in onCreate only when Play services is available, and then registered on the
     * BillingClient.
     */
    private PurchasesUpdatedListener purchaseListener;
    /**
     * Passed to acknowledgePurchase, which sends an acknowledgement only when a listener is given;
     * its callback does not read the result.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        }
    };

    /**
     * Acknowledges a purchase once. Nothing is sent when the client is null, the purchase is
     * already acknowledged, or no listener is given. A null purchase throws, and the catch prints
     * the exception. The outcome of the request arrives only in the listener.
     */
    public static void acknowledgePurchase(Purchase purchase, final BillingClient billingClient, final AcknowledgePurchaseResponseListener listener) {
        try {

            if (billingClient != null && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                if (listener != null) {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Grants one purchase received by onPurchasesUpdated. A PURCHASED purchase is first checked
     * against its signature using getBase64Key. If verifySignature throws, the exception leaves
     * this method and onPurchasesUpdated prints it, so nothing is granted. A verified purchase is
     * acknowledged, its AppPreferences flag is set, a toast is posted and its row is marked owned.
     * A failed check posts a toast only. A PENDING purchase only marks its row, and any other
     * state is ignored.
     */
    void handlePurchase(Purchase purchase) {

        if (purchase == null) {
            return;
        }

        int purchaseState = purchase.getPurchaseState();

        if (purchaseState == Purchase.PurchaseState.PURCHASED) {

            // Until onCreate has set context, neither preferences nor strings are touched.
            if (this.context == null) {
                return;
            }

            String originalJson = purchase.getOriginalJson();
            if (originalJson == null) {
                return;
            }

            boolean verifyValidSignature = TimetableUtils.verifySignature(getBase64Key(), originalJson, purchase.getSignature());
            if (verifyValidSignature) {

                // Acknowledgement is requested before the flag is set, and its result is not
                // waited for.
                acknowledgePurchase(purchase, this.billingClient, this.acknowledgeListener);

                // An empty id from getPurchasedSku matches none of the three ids below, so no
                // preference changes.
                String productId = getPurchasedSku(purchase);

                if (productId.equals("remove_ad")) {

                    AppPreferences.getInstance(this).setBuyRemoveAd(true);

                    final String message = this.getString(R.string.ad_removed);
                    // Posted through runOnUiThread so the toast is shown on the UI thread,
                    // whichever thread runs this method.
                    runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));

                } else if (productId.equals("custom_color_font")) {

                    AppPreferences.getInstance(this).setBuyColorFont(true);

                    final String message = this.getString(R.string.color_font_unlocked);
                    runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));

                } else if (productId.equals("full_icon")) {

                    AppPreferences.getInstance(this).setBuyFullIcon(true);

                    final String message = this.getString(R.string.all_icon_unlock);
                    runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));

                }

                // Disables the row's buy button and redraws the list; this also runs for ids
                // outside the three branches above.
                markPurchased(productList, productId);
                refreshProductList();

            } else {
                final String message = this.getString(R.string.data_signature_verification_failed);
                runOnUiThread(new ToastRunnable(this, this, message, Toast.LENGTH_LONG));
            }

        } else if (purchaseState == Purchase.PurchaseState.PENDING) {

            // PENDING
            String productId = getPurchasedSku(purchase);

            // Only the data changes here; because no refresh is requested, the row shows the
            // pending text at the next redraw.
            markPending(productList, productId);
        }

    }// end - handlePurchase();

    /**
     * Marks every row whose productId equals sku as pending: purchased becomes true and selected
     * false, so getView shows the pending text on an enabled button. A null list is ignored.
     */
    static private void markPending(List<ProductInfo> list, String sku) {

        if (list == null) {
            return;
        }

        for (int i = 0; i != list.size(); i++) {
            ProductInfo info = list.get(i);
            if (info.productId.equals(sku)) {
                info.purchased = true;
                info.selected = false;
            }
        }
    }

    /**
     * Marks every row whose productId equals sku as owned: selected becomes true and purchased
     * false, which makes getView disable its buy button. A null list is ignored.
     */
    static private void markPurchased(List<ProductInfo> list, String sku) {

        if (list == null) {
            return;
        }

        for (int i = 0; i != list.size(); i++) {
            ProductInfo info = list.get(i);
            if (info.productId.equals(sku)) {
                info.selected = true;
                info.purchased = false;
            }
        }
    }

    /**
     * Starts a fresh product load for the three fixed ids. The list is cleared first so rows from
     * an earlier load do not remain, and the details arrive asynchronously at
     * ProductDetailsListener. If billingClient is null, the call throws, the catch prints it, and
     * the list stays empty.
     */
    public void queryProducts() {

        productList.clear();

        final ArrayList<String> list = new ArrayList<>();

        list.add("remove_ad");
        list.add("custom_color_font");
        list.add("full_icon");

        try {
            billingClient.queryProductDetailsAsync(buildQueryParams(list), new ProductDetailsListener(this));
            // Posted right after the asynchronous request is sent, so at that moment it sees the
            // cleared list, not the loaded products.
            runOnUiThread(new ListRefreshRunnable(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } // end - queryProducts()

    /**
     * Opens the Play purchase flow for one product. The returned response code is discarded; the
     * outcome arrives later in purchaseListener's onPurchasesUpdated.
     */
    void launchPurchase(final Activity act, final ProductDetails productDetails) {
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(buildProductParams(act,productDetails))
                    .build();

            // Launch the billing flow
            if (this.billingClient != null) {
                this.billingClient.launchBillingFlow(act, billingFlowParams).getResponseCode();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }// end - launchPurchase();

    @NonNull
    private List<BillingFlowParams.ProductDetailsParams> buildProductParams(final Activity act, ProductDetails productDetails){
        return new ArrayList<BillingFlowParams.ProductDetailsParams>() {{
                    add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
                }};
    }

    /**
     * Redraws the visible product list on the UI thread through refreshProductList.
     */
    static void onBillingResult(final UpgradeActivity upgradeActivity, final BillingResult billingResult) {
        upgradeActivity.refreshProductList();
    }

    static void checkActivity(UpgradeActivity upgradeActivity) {
        if (upgradeActivity.context == null) {
            return;
        }
    }

    /**
     * Lists the product ids whose flags queryPurchases clears unless a verified owned purchase
     * removes them; only the keys are read. full_icon is not among them, so queryPurchases never
     * sets that flag to false.
     */
    public static Hashtable<String, Boolean> getDefaultPurchases() {
        Hashtable<String, Boolean> dic = new Hashtable<>();

        dic.put("custom_color_font", true);
        dic.put("remove_ad", true);

        return dic;
    }

    /**
     * Brings AppPreferences in line with the purchases Play already holds, and works from any
     * Context. It returns at once if the client or the context is null. Results arrive in the
     * callback, and nothing changes unless the response code is OK.
     */
    public static void queryPurchases(final Context context, final BillingClient billingClient, final List<ProductInfo> productList) {
        if (billingClient == null) {
            return;
        }
        if (context == null) {
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {

                    Hashtable<String, Boolean> dic = getDefaultPurchases();

                    // purchasedSkus is rebuilt only when a purchase list is returned.
                    if (purchases != null) {

                        purchasedSkus = "";

                        for (Purchase purchase : purchases) {
                            String originalJson = purchase.getOriginalJson();
                            int purchaseState = purchase.getPurchaseState();
                            String signature = purchase.getSignature();
                            String productId = getPurchasedSku(purchase);

                            // verifySignature throws on a key it cannot read: that purchase counts as unverified
                            boolean verified = false;
                            try {
                                verified = TimetableUtils.verifySignature(getBase64Key(), originalJson, signature);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // A purchase with a null or empty signature, or one that fails
                            // verification, is skipped entirely. Its product therefore keeps its
                            // key in dic, and its flag is cleared after the loop.
                            if (signature != null
                                    && !signature.equals("")
                                    && verified) {

                                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    // Removing the id from dic keeps its flag from being reset
                                    // after the loop. Example: if the only purchase is a verified
                                    // owned remove_ad, dic ends as {custom_color_font}. The
                                    // remove_ad flag is then set true, the color font flag false,
                                    // and purchasedSkus becomes "remove_ad; ".
                                    if (dic.containsKey(productId)) {
                                        dic.remove(productId);
                                    }

                                    // productList is changed here without calling
                                    // refreshProductList, so any screen showing it needs a
                                    // separate redraw.
                                    if (productList != null) {
                                        markPurchased(productList, productId);
                                    }
                                    if (productId.equals("remove_ad")) {
                                        AppPreferences.getInstance(context).setBuyRemoveAd(true);
                                    } else if (productId.equals("custom_color_font")) {
                                        AppPreferences.getInstance(context).setBuyColorFont(true);
                                    } else if (productId.equals("full_icon")) {
                                        AppPreferences.getInstance(context).setBuyFullIcon(true);
                                    }
                                    purchasedSkus += (productId + "; ");
                                    // Uses a listener that ignores the result, because
                                    // acknowledgePurchase sends nothing when no listener is given.
                                    acknowledgePurchase(purchase, billingClient, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                        }
                                    });
                                } else if (purchaseState == Purchase.PurchaseState.PENDING) {

                                    // A pending purchase is not removed from dic, so its product's
                                    // flag is still cleared after the loop.
                                    markPending(productList, productId);
                                }

                            }

                        } // for - purchases

                    } // end - if

                    // products left without a valid purchase record are reset
                    for (Enumeration<String> e = dic.keys(); e.hasMoreElements(); ) {
                        String item = e.nextElement().toString();
                        if (item.equals("remove_ad")) {
                            AppPreferences.getInstance(context).setBuyRemoveAd(false);
                        } else if (item.equals("custom_color_font")) {
                            AppPreferences.getInstance(context).setBuyColorFont(false);
                        } else if (item.equals("full_icon")) {
                            AppPreferences.getInstance(context).setBuyFullIcon(false);
                        }
                    }
                }
            }
        });

    } // end - queryPurchases()

    @NonNull
    private QueryProductDetailsParams buildQueryParams(ArrayList<String> list) {

        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();

        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for(String productId : list) {
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }
        return builder.setProductList(products).build();
    }

    /**
     * Returns the first product id of a purchase. It returns an empty string when the purchase is
     * null or when reading the list throws, for example on an empty list; the empty string matches
     * none of the known ids.
     */
    private static String getPurchasedSku(Purchase purchase) {
        if (purchase == null) {
            return "";
        }
        String productId = "";
        try {
            productId = purchase.getSkus().get(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return productId;
    } // end - getPurchasedSku()

    /**
     * Can be called from any thread, because the work is posted with runOnUiThread. An empty list
     * switches the empty-view text from loading to no_iab_product, and the adapter then redraws
     * every row from productList.
     */
    final void refreshProductList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productList.size() == 0) {
                    if (emptyView != null) {
                        emptyView.setText(R.string.no_iab_product);
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
