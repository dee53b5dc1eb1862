/*
 * Bean for the wallet reply. Its nested WalletInfoBean holds balance, deposit, coupon count and
 * hash_id, and a loosely typed package_info sits beside it. Filled by field name from the server's
 * JSON, it has no logic. Money values are text, so callers parse them before arithmetic.
 */
package com.pelrotix.sharebook.servicemodel;

public class WalletModel {

    private WalletInfoBean wallet_info;
    /**
     * Declared as Object, so its runtime type depends on the JSON mapper; check the type before
     * casting.
     */
    private Object package_info;

    public WalletInfoBean getWallet_info() {
        return wallet_info;
    }

    public void setWallet_info(WalletInfoBean wallet_info) {
        this.wallet_info = wallet_info;
    }

    public Object getPackage_info() {
        return package_info;
    }

    public void setPackage_info(Object package_info) {
        this.package_info = package_info;
    }

    /**
     * Static nested class, so it can be built on its own without an enclosing WalletModel
     * instance.
     */
    public static class WalletInfoBean {

        /**
         * Text, matching PersonalModel's balance, so it displays as the server sends it.
         */
        private String balance;
        private String cash_pledge;//押金
        /**
         * Whole-number count of coupons; 0 when none exist or the key is absent.
         */
        private int coupon_count;
        private String hash_id;

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getCash_pledge() {
            return cash_pledge;
        }

        public void setCash_pledge(String cash_pledge) {
            this.cash_pledge = cash_pledge;
        }

        public int getCoupon_count() {
            return coupon_count;
        }

        public void setCoupon_count(int coupon_count) {
            this.coupon_count = coupon_count;
        }

        public String getHash_id() {
            return hash_id;
        }

        public void setHash_id(String hash_id) {
            this.hash_id = hash_id;
        }
    }
}
