package com.calrovia.component.usermanager.net.bean;

/**
 * The user service's reply envelope: {"code":200,"msg":"...","data":...}. A transport failure
 * is given as a code below 0 and the error text.
 */
public class RespondData {
    private int code;
    private String msg;
    private Object data;

    public RespondData() {
    }

    public RespondData(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    /** The data member as parsed JSON (object, array or value); "" when absent. */
    public Object getData() { return data == null ? "" : data; }
    public void setData(Object data) { this.data = data; }

    @Override
    public String toString() {
        return "RespondData{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
