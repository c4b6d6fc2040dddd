/*
 * Carries the reply sent to the page, filled through setters. Its field names double as the JSON
 * keys, so renaming a field changes what the page receives.
 */
package com.lanrato.riversdk.games37.model;

/**
 * Answer to the web page, as JSON: {"result":"1","msg":"...","data":{...}}.
 */
public class Games37JSParams {

    private String result;
    private String msg;
    private Games37PageInfo data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Games37PageInfo data) {
        this.data = data;
    }
}
