package ru.ixtero.model.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Service {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("price")
    @Expose
    private int price;
    @SerializedName("price_range")
    @Expose
    private String priceRange;
    @SerializedName("start_price")
    @Expose
    private boolean startPrice;
    @SerializedName("minutes")
    @Expose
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
