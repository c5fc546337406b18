/*
 * Input event, built by passing type 7 to InputEvent, that carries a ScaleGestureState result and
 * an int code.
 */
package nav.sdk;

public final class ResultEvent extends InputEvent
{
    private ScaleGestureState result;
    private int code;

    public ResultEvent(ScaleGestureState result, int code)
    {
        super(7);
        this.result = result;
        this.code = code;
    }

    public final ScaleGestureState getResult()
    {
        return result;
    }

    public final int getCode()
    {
        return code;
    }
}
