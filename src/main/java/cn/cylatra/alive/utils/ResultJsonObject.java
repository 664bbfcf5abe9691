/*
 * Builds the JSON objects answered to JS. Each one has code, msg and data keys, and data is an
 * empty map unless one is given. Success uses code 0; failures use a given code or
 * ErrorEnum.DEFAULT_ERROR's -1.
 */
package cn.cylatra.alive.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The answers given to JS: a code (0 for success), a message and data.
 */
public class ResultJsonObject {

    public JSONObject returnSuccess(Map<String, Object> data, String msg) {
        return result(0, data, msg);
    }

    public JSONObject returnSuccess(String msg) {
        return returnSuccess(new HashMap<>(), msg);
    }

    public JSONObject returnFailed(String msg) {
        return returnFailed(ErrorEnum.DEFAULT_ERROR, new HashMap<>(), msg);
    }

    public JSONObject returnFailed(int code, String msg) {
        return result(code, new HashMap<>(), msg);
    }

    public JSONObject returnFailed(ErrorEnum code, Map<String, Object> data, String msg) {
        return result(code.getCode(), data, msg);
    }

    /**
     * Every public method ends here, so each answer carries the same three keys.
     */
    private JSONObject result(int code, Map<String, Object> data, String msg) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("msg", msg);
        jsonObject.put("data", data);
        return jsonObject;
    }
}
