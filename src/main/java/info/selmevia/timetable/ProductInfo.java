/*
 * Mutable row model for one purchasable product: its billing details, plus selection and purchase
 * flags that start false.
 */
package info.selmevia.timetable;

import com.android.billingclient.api.ProductDetails;

public class ProductInfo {

    boolean selected = false;
    boolean purchased = false;
    String productId;
    String title;
    String description;
    String price;
    ProductDetails details = null;

}
