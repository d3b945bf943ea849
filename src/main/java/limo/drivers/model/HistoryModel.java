/*
 * Serializable holder for one ride-history entry. Every value is kept as a String, distance and
 * amounts included. The accessors only store and return fields, with no parsing or checks, so any
 * formatting or numeric use falls to the caller. Being Serializable lets an instance travel in an
 * Intent extra or a Bundle.
 */
package limo.drivers.model;

import java.io.Serializable;

public class HistoryModel implements Serializable {

    private String app_appointment_id;
    private String pick_address;
    private String drop_address;
    private String duration;
    private String customer_name;
    private String bookingDate;
    /**
     * Kept as text, while CommonMethods.getDistanceInKilometers takes a double in metres, so a
     * caller has to parse the value before converting it.
     */
    private String distanceinMts;
    private String paymentType;
    /**
     * An amount is stored exactly as given, with no currency or rounding applied.
     */
    private String total_amount;

    public String getApp_appointment_id() {
        return app_appointment_id;
    }

    public void setApp_appointment_id(String app_appointment_id) {
        this.app_appointment_id = app_appointment_id;
    }

    public String getPick_address() {
        return pick_address;
    }

    public void setPick_address(String pick_address) {
        this.pick_address = pick_address;
    }

    public String getDrop_address() {
        return drop_address;
    }

    public void setDrop_address(String drop_address) {
        this.drop_address = drop_address;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getDistanceinMts() {
        return distanceinMts;
    }

    public void setDistanceinMts(String distanceinMts) {
        this.distanceinMts = distanceinMts;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }
}
