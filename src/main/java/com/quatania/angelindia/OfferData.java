package com.quatania.angelindia;

/**
 * One offer of offer.php: title, text, the date it starts, the date it ends and its picture.
 */
public class OfferData {
    String title, offer, of_date, exp_date, image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getOf_date() {
        return of_date;
    }

    public void setOf_date(String of_date) {
        this.of_date = of_date;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
