package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: CheckOutModel
 * Description: 待结算的借书订单 (GET /my/checkout/new 的 books[])，即借书订单项 OrderItemModel
 */
public class CheckOutModel extends OrderItemModel {
}
