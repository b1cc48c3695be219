package com.drarevel.expresscash.model;

/**
 * A phone contact. imgPath is either a cached photo file or, for a contact without a photo, the
 * numeric id of the default drawable. The id and the fourth and sixth arguments (always
 * empty) are not kept.
 */
public class Contact_Model {

    private String name;
    private String number;
    private String imgPath;

    public Contact_Model(String id, String name, String number, String unused1, String imgPath, String unused2) {
        this.name = name;
        this.number = number;
        this.imgPath = imgPath;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImgPath() {
        return imgPath;
    }
}
