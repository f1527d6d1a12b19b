package com.ralverex.sparklers.communication;

import com.google.gson.annotations.SerializedName;

import retrofit.RetrofitError;

/**
 * The failure cause every SERVICE callback receives (see ApiErrorHandler). Read from the JSON error
 * body, or built from the RetrofitError when there is none.
 */
public class ApiError extends RuntimeException {

    /**
     * 10003 means no network connection; otherwise the server's code or the HTTP status.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    private String reason;
    private String url;
    private int status;

    public ApiError() {
    }

    public ApiError(RetrofitError error) {
        super(error);
        url = error.getUrl();
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            code = 10003;
        } else if (error.getResponse() != null) {
            status = error.getResponse().getStatus();
            reason = error.getResponse().getReason();
            code = status;
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
