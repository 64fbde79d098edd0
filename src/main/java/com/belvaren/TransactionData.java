/*
 * A plain holder for one wallet movement's fields, each kept as the string received, with a getter
 * and a setter per field and no parsing or checks. amount and updated_amount stay text, so any
 * arithmetic on them needs its own conversion.
 */
package com.belvaren;

/**
 * One wallet movement of the transaction response, as Transaction fills it and
 * TransactionAdapter shows it.
 */
public class TransactionData {
    private String amount;
    private String updated_amount;
    private String remark;
    private String date;
    private String time;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getUpdated_amount() { return updated_amount; }
    public void setUpdated_amount(String updated_amount) { this.updated_amount = updated_amount; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
