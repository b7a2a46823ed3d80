/*
 * Serializable data holder whose fields are package-private, so code in this package can read or
 * set them directly as well as through the accessors. Being Serializable, it can be put in an
 * Intent or Bundle extra.
 */
package com.quatania.angelindia;

import java.io.Serializable;

/**
 * One entry of the services menu or the product catalogue, as shown in the grids. RecAdapter and
 * Child read the fields directly.
 */
public class MainItem implements Serializable {
    /**
     * The ints read 0 and the strings null until set; nothing here checks or defaults them, so
     * readers must allow for both.
     */
    int child_id, grp_id, grp_pos;
    String parent_id, info, url, price, mrp, dis, desc;

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public int getGrp_id() {
        return grp_id;
    }

    public void setGrp_id(int grp_id) {
        this.grp_id = grp_id;
    }

    public int getGrp_pos() {
        return grp_pos;
    }

    public void setGrp_pos(int grp_pos) {
        this.grp_pos = grp_pos;
    }

    /**
     * parent_id has a setter but no getter, so it can only be read through the field from within
     * the package.
     */
    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
