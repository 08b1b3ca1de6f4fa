/*
 * Turns each product from a billing details query into a ProductInfo appended to the activity's
 * product list. It then has the activity check purchases against that list and redraw it.
 */
package info.selmevia.timetable;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class ProductDetailsListener implements ProductDetailsResponseListener {

    final UpgradeActivity activity;

    ProductDetailsListener(UpgradeActivity owner) {
        activity = owner;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        UpgradeActivity.checkActivity(activity);
        for (ProductDetails detail : list) {
            String productId = detail.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails offer = detail.getOneTimePurchaseOfferDetails();
            // A product without a one-time purchase offer gets an empty price string.
            String price = offer != null ? offer.getFormattedPrice() : "";
            String title = detail.getTitle();
            // Cuts the title at its first parenthesis: "Dark theme (Timetable)" becomes "Dark
            // theme ", keeping the trailing space.
            if (title.contains("(")) {
                title = title.substring(0, title.indexOf("("));
            }
            String description = detail.getDescription();

            ProductInfo productInfo = new ProductInfo();
            productInfo.productId = productId;
            productInfo.title = title;
            productInfo.description = description;
            productInfo.price = price;
            productInfo.details = detail;

            // Entries are appended and the list is not cleared here, so anything already in it
            // stays.
            activity.productList.add(productInfo);
        }
        UpgradeActivity.queryPurchases(activity, activity.billingClient, activity.productList);
        activity.refreshProductList();
    }

}
