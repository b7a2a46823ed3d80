/*
 * Plain holder in which every value, quantity and money included, is kept as a String. Any
 * arithmetic on a line needs parsing by the caller, and a field that is never set stays null.
 */
package com.quatania.angelindia;

/**
 * A cart line (product, quantity, amount) or, with total and titotal, a line of the order summary.
 */
public class NewOrderList {
    /**
     * No constructor fills these, so a summary line may leave the product fields null and a cart
     * line may leave total and titotal null.
     */
    String amount, des, productName, img, qty, price_per_unit, barcode, total, titotal;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice_per_unit() {
        return price_per_unit;
    }

    public void setPrice_per_unit(String price_per_unit) {
        this.price_per_unit = price_per_unit;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTitotal() {
        return titotal;
    }

    public void setTitotal(String titotal) {
        this.titotal = titotal;
    }
}
