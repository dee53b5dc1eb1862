/*
 * Plain getter/setter bean for one book order's detail, with fields that mirror the snake_case
 * keys of the server's JSON. It holds consumption text, a numeric status, loan and return counts,
 * cabinet timestamps as text and the order's hash_id. Nothing is validated or derived, and unset
 * fields stay null or 0.
 */
package com.pelrotix.sharebook.servicemodel;

public class BookOrderDetail {

    private String consume;
    private int    status;
    /**
     * Counts are ints here, while OrderModel keeps loan_count and return_count as Strings, so the
     * two beans are not interchangeable when mapping the same reply.
     */
    private int    loan_count;
    private int    return_count;
    /**
     * Cabinet times stay as the server's text; no parsing or time-zone handling happens in this
     * class.
     */
    private String from_cabinet_at;
    private String to_cabinet_at;
    private String hash_id;

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLoan_count() {
        return loan_count;
    }

    public void setLoan_count(int loan_count) {
        this.loan_count = loan_count;
    }

    public int getReturn_count() {
        return return_count;
    }

    public void setReturn_count(int return_count) {
        this.return_count = return_count;
    }

    public String getFrom_cabinet_at() {
        return from_cabinet_at;
    }

    public void setFrom_cabinet_at(String from_cabinet_at) {
        this.from_cabinet_at = from_cabinet_at;
    }

    public String getTo_cabinet_at() {
        return to_cabinet_at;
    }

    public void setTo_cabinet_at(String to_cabinet_at) {
        this.to_cabinet_at = to_cabinet_at;
    }

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }
}
