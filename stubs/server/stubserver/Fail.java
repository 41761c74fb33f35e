package stubserver;

/** A refused request: answered as {code, message} (code 1 unless given; 2 = token rejected). */
public final class Fail extends Exception {
    public final int code;

    public Fail(String message) {
        this(1, message);
    }

    public Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
