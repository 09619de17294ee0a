/*
 * Holds a status code and message fixed at construction, plus an optional detail that starts as
 * null and can be set later.
 */
package app.model;

public class StatusResult{

    private int code;
    private String message;
    private Integer detail;

    public StatusResult(int code, String message){
        this.code = code;
        this.message = message;
        this.detail = null;
    }

    public Integer getDetail() {
        return detail;
    }

    public int getCode(){
        return this.code;
    }

    public String getMessage(){
        return this.message;
    }

    public void setDetail(Integer detail) {
        this.detail = detail;
    }
}
