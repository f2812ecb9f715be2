/*
 * One bookable service that Gson parses from the services response, with a price, display price
 * fields and a duration in minutes. Snake-case JSON names map to fields through SerializedName,
 * and getIdString gives the id as text for collections that hold ids as String.
 */
package ru.ixtero.model.services;

import com.google.gson.annotations.SerializedName;

public class Service {
    private long id;
    private String title;
    private String desc;
    private int price;
    @SerializedName("price_range")
    private String priceRange;
    @SerializedName("start_price")
    private boolean startPrice;
    private int minutes;

    public long getId() {
        return id;
    }

    public String getIdString() {
        return Long.toString(id);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public boolean getStartPrice() {
        return startPrice;
    }

    public int getMinutes() {
        return minutes;
    }
}
