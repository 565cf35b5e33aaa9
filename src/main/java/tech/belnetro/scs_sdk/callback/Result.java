package tech.belnetro.scs_sdk.callback;

/**
 * Holds one value that is fixed at construction; the requests pass an Integer taken from
 * request.getStatusCode().
 */
public class Result <T> {
    private T value;
    public Result (T value) {
        this.value = value;
    }
    
    public T getValue() {
        return this.value;
    }
}
