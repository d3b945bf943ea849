/*
 * Mutable bean for one driver wallet entry. It holds amount, appointment id, transaction id, date
 * and a message, all kept as unvalidated strings. Every getter returns the field its matching
 * setter last wrote, or null if it was never set.
 */
package limo.drivers.model;

public class WalletModelDriver {
    private   String    Amount;
    private   String    AppointmentId;
    private   String TransactionId;
    private String Date;

    public String getTransactionId() {
        return TransactionId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getAppointmentId() {
        return AppointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        AppointmentId = appointmentId;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    /**
     * Declared after the accessors but read by getMessage and written by setMessage; it is null
     * until setMessage is called.
     */
    private   String Message;
}
