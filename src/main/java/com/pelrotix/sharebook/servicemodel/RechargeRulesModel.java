/*
 * Holds one recharge option from the rules list, with every value kept as a string exactly as the
 * server sends it.
 */
package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: RechargeRulesModel
 * Description: 充值规则 (GET /recharges/recharge_rules 的 rules[])
 */
public class RechargeRulesModel {

    /**
     * The field names match the JSON keys, so Gson fills them without annotations; the setters
     * allow building an option by hand.
     */
    private String hash_id;
    private String amount;
    private String reward;

    public String getHash_id() {
        return hash_id;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
