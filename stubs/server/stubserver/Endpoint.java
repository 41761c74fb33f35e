package stubserver;

/** One route of the stand-in backend: the value returned becomes the answer's "data" (may be null). */
public interface Endpoint {
    Object handle(Call c) throws Exception;
}
