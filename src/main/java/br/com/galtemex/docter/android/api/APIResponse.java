/*
 * Gson model holding the "message" field of API responses.
 */
package br.com.galtemex.docter.android.api;

import com.google.gson.annotations.SerializedName;

public class APIResponse {

    @SerializedName("message")
    public String message;
}
