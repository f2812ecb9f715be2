/*
 * Gson-mapped model of one service category read from JSON, holding its title, gender flags and
 * nested list of subtypes. Only fields marked with Expose are mapped, under the JSON keys given in
 * SerializedName. Equality and hashing use only the id, so two instances with the same id count as
 * equal in sets and maps.
 */
package ru.ixtero.model.services;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceType {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("order")
    @Expose
    private Integer order;
    @SerializedName("ot")
    @Expose
    private Boolean ot;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("male")
    @Expose
    private Boolean male;
    @SerializedName("female")
    @Expose
    private Boolean female;
    @SerializedName("dont_show_ima")
    @Expose
    private Integer dontShowIma;
    @SerializedName("services")
    @Expose
    private List<ServiceSubtype> services = null;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns false when the flag was absent from the JSON (null), so callers always get a
     * primitive.
     */
    public boolean getOt() {
        return ot != null ? ot : false;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getMale() {
        return male;
    }

    public void setMale(Boolean male) {
        this.male = male;
    }

    public Boolean getFemale() {
        return female;
    }

    public void setFemale(Boolean female) {
        this.female = female;
    }

    /**
     * Returns the list exactly as deserialized; it stays null when the JSON carried no services
     * key.
     */
    public List<ServiceSubtype> getServicesSubType() {
        return services;
    }

    public void setServices(List<ServiceSubtype> services) {
        this.services = services;
    }

    public Integer getDontShowIma() {
        return dontShowIma;
    }

    public void setDontShowIma(Integer dontShowIma) {
        this.dontShowIma = dontShowIma;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares id alone and ignores every other field, matching hashCode so the two stay
        // consistent.
        return ((obj instanceof ServiceType)
                && ((ServiceType) obj).id == this.id);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
