package cn.cylatra.alive.utils;

/**
 * A failure whose message is answered to JS as it is.
 */
public class LevenException extends Exception {

    public LevenException(String message) {
        super(message);
    }

    /**
     * Always DEFAULT_ERROR, so every such failure is answered with code -1.
     */
    public ErrorEnum getCode() {
        return ErrorEnum.DEFAULT_ERROR;
    }
}
