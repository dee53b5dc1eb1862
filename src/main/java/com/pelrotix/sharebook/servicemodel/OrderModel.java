/*
 * Bean for an order summary in the order list, filled by field name from the server's JSON. It
 * holds consumption text, a status code documented above, loan and return counts, cabinet times
 * and the order's hash_id. Counts are Strings here, unlike the int counts in BookOrderDetail.
 * Nothing is derived or checked.
 */
package com.pelrotix.sharebook.servicemodel;

public class OrderModel {

    /**
     * status 0:借书，仅创建时状态; 1:借书成功，可以操作取书，持续显示"查看详情"入口; 2:借书失败，操作取书超时或取书异常; 3:还书，仅创建时状态; 4:还书成功; 5:还书失败; 6:买书, 仅创建时状态; 7:买书成功; 8:买书失败
     */

    private String consume;
    /**
     * Kept as a raw int; callers map it to display text themselves, e.g. 1 enables the detail
     * entry per the table above.
     */
    private int status;
    /**
     * Counts are Strings, so numeric use needs parsing, and a missing key leaves null rather than
     * 0.
     */
    private String loan_count;
    private String return_count;
    /**
     * Cabinet times stay as server text, with no parsing in this class.
     */
    private String from_cabinet_at;
    private String to_cabinet_at;
    /**
     * Identifier of the order, passed back to the server when more detail is requested.
     */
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

    public String getLoan_count() {
        return loan_count;
    }

    public void setLoan_count(String loan_count) {
        this.loan_count = loan_count;
    }

    public String getReturn_count() {
        return return_count;
    }

    public void setReturn_count(String return_count) {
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
