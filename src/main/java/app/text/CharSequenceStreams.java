package app.text;

import java.util.stream.IntStream;

/** The code points of a text as a stream. */
public final class CharSequenceStreams {
    public static IntStream codePoints(CharSequence text) {
        return text.codePoints();
    }

    public static IntStream codePointsAlt(CharSequence text) {
        return text.codePoints();
    }
}
