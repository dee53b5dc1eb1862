package com.pelrotix.sharebook.servicemodel;

/**
 * FileName: BalanceModel
 * Description: 余额
 */
public class BalanceModel {
}
