package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: BookDetailModel
 * Description: 订单里的书 (GET /my/orders/{order_id} 的 data[], Gson)
 */
public class BookDetailModel {

    private BookBean book;

    public BookBean getBook() {
        return book;
    }

    /**
     * Static nested class, so Gson can create it without an outer BookDetailModel instance.
     */
    public static class BookBean {

        private String hash_id;
        private String name;
        private String author;
        private String sell_price;
        private String from_cabinet_at;
        private String to_cabinet_at;
        private String img_url;

        public String getHash_id() {
            return hash_id;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getSell_price() {
            return sell_price;
        }

        public String getFrom_cabinet_at() {
            return from_cabinet_at;
        }

        public String getTo_cabinet_at() {
            return to_cabinet_at;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
