/*
 * Mutable bean for one wallet transaction entry. It holds user id, creation date, transaction id,
 * amount and type, all as strings. Nothing is parsed or validated here, so an amount or date
 * arrives in whatever text form the setter was given. The field names match snake_case keys
 * one-for-one.
 */
package limo.drivers.model;

public class WalletModel {

    String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreated_dt() {
        return created_dt;
    }

    public void setCreated_dt(String created_dt) {
        this.created_dt = created_dt;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getPayment_amount() {
        return payment_amount;
    }

    public void setPayment_amount(String payment_amount) {
        this.payment_amount = payment_amount;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    /**
     * These fields are declared after the accessors and default to null until set. Each getter
     * returns exactly what its setter last stored.
     */
    String created_dt;
    String transaction_id;
    String payment_amount;
    String transaction_type;



}
