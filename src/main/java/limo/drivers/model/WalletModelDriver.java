package limo.drivers.model;

public class WalletModelDriver {
    private   String    Amount;
    private   String    AppointmnetId;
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

    public String getAppointmnetId() {
        return AppointmnetId;
    }

    public void setAppointmnetId(String appointmnetId) {
        AppointmnetId = appointmnetId;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    private   String Message;
}
