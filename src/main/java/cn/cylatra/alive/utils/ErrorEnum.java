package cn.cylatra.alive.utils;

/**
 * Failure codes of the answers given to JS.
 */
public enum ErrorEnum {
    /**
     * -1 is the code a failure answer carries unless another is given.
     */
    DEFAULT_ERROR(-1);

    private final int code;

    ErrorEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
