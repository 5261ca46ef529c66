package model;

/**
 * One QR-code order (WeChat or Alipay).
 */
public class PayModel {
    public String codeUrl;
    public String out_trade_no;
    public String content;
    public int payType;
}
