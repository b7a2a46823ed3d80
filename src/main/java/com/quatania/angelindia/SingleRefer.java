/*
 * Plain holder for one row of reffer.php. Every value is kept as a String, dor included. upline
 * can be set but has no getter, so it is read only through the package-private field.
 */
package com.quatania.angelindia;

/**
 * One member of a downline as reffer.php lists it.
 */
public class SingleRefer {
    String name, username, dor, mob, upline;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDor() {
        return dor;
    }

    public void setDor(String dor) {
        this.dor = dor;
    }

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public void setUpline(String upline) {
        this.upline = upline;
    }
}
