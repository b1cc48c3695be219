package com.drarevel.expresscash.model.Speed;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the provider packages call; the screen reads only its message.
 */
public class Speed {

    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return Message;
    }
}
