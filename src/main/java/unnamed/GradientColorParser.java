package unnamed;

import android.graphics.Color;
import android.util.Log;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.GammaEvaluator;
import com.airbnb.lottie.utils.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses a flat list of floats: `number` stops of four values (position, red, green, blue), then
 * optional (position, alpha) pairs. The same field also sets the minimum priority for the logging
 * methods.
 */
public final class GradientColorParser {
    public static volatile GradientColorParser instance;
    public static final Object lock = new Object();
    // Minimum log level, or the number of color stops while parsing a gradient.
    public int number;

    //region Constructor
    public static GradientColorParser getInstance() {
        // Every call takes the lock. The first call creates the instance with level 3, which
        // equals Log.DEBUG, so debug, info, warn and error messages all pass.
        synchronized (lock) {
            if (instance == null) {
                instance = new GradientColorParser(3);
            }
            return instance;
        }
    }

    public GradientColorParser(int minLevel) {
        number = minLevel;
    }

    /**
     * `number` stays 0 here. parse derives the stop count from the list only when `number` is -1,
     * so callers set it before parsing.
     */
    public GradientColorParser() {}
    //endregion

    //region Mètodes Públics
    public Object parse(JsonReader reader, float scale) throws IOException {
        // Reads numbers whether or not they are wrapped in an array.
        ArrayList<Float> l = new ArrayList<>();

        // BEGIN_ARRAY marks the start of an array.
        boolean array = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
        if (array) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            l.add((float) reader.nextDouble());
        }
        // For example [1, r, g, b] becomes [0, r, g, b, 1, r, g, b]. This overrides any preset
        // `number`.
        if (l.size() == 4 && l.get(0) == 1f) {
            // A single color stop becomes two equal stops at 0 and 1.
            l.set(0, 0f);
            l.add(1f);
            l.add(l.get(1));
            l.add(l.get(2));
            l.add(l.get(3));
            number = 2;
        }
        if (array) {
            reader.endArray();
        }

        // -1 means every four values form a stop, so 8 values give 2 stops.
        if (number == -1) {
            number = l.size() / 4;
        }
        float[] positions = new float[number];
        int[] colors = new int[number];
        int r = 0;
        int g = 0;
        int b = 0;
        // Throws if the list holds fewer than number * 4 values.
        for (int i = 0; i < number * 4; i++) {
            int colorIndex = i / 4;
            double value = l.get(i);
            switch (i % 4) {
                case 0:
                    if (colorIndex > 0) {
                        // Nudge a position that does not exceed the previous one.
                        float lastPosition = positions[colorIndex - 1];
                        // The nudge adds to this value, not to the previous one. For example 0.5,
                        // 0.5 becomes 0.5, 0.51.
                        if (lastPosition >= (float) value) {
                            positions[colorIndex] = (float) value + 0.01f;
                        } else {
                            positions[colorIndex] = (float) value;
                        }
                    } else {
                        positions[colorIndex] = (float) value;
                    }
                    break;
                case 1:
                    // Components from 0 to 1 become 0 to 255, truncated, so 0.5 gives 127.
                    r = (int) (value * 255);
                    break;
                case 2:
                    g = (int) (value * 255);
                    break;
                case 3:
                    b = (int) (value * 255);
                    // The stop is written once its blue value arrives, using the red and green
                    // read just before, with full alpha.
                    colors[colorIndex] =
                            Color.argb(
                                    255,
                                    r,
                                    g,
                                    b);
                    break;
            }
        }
        GradientColor colorStops = new GradientColor(positions, colors);

        if (l.size() <= number * 4) {
            // Only colors, no alpha.
            return colorStops;
        }

        // Now that we know we have alpha values, break it out of the color stops and combine them later.
        int alphaStops = (l.size() - number * 4) / 2;
        float[] alphaPositions = new float[alphaStops];
        float[] alphaValues = new float[alphaStops];
        int index = 0;
        for (int i = number * 4; i < l.size(); i++) {
            // number * 4 is even, so even indexes hold positions and odd indexes hold alpha
            // values.
            if (i % 2 == 0) {
                alphaPositions[index] = l.get(i);
            } else {
                alphaValues[index] = l.get(i);
                index++;
            }
        }

        // The binary searches below rely on both position arrays being ascending.
        float[] combinedPositions = merge(colorStops.getPositions(), alphaPositions);
        int[] combinedColors = new int[combinedPositions.length];
        for (int i = 0; i < combinedColors.length; i++) {
            float pos = combinedPositions[i];
            int colorIndex = Arrays.binarySearch(positions, pos);
            int alphaIndex = Arrays.binarySearch(alphaPositions, pos);
            // Also taken when the alpha search finds index 0 or misses. A position matching a
            // later alpha stop goes to the else branch.
            if (colorIndex >= 0 && alphaIndex <= 0) {
                // Color stop: keep its color and take the alpha at this position.
                int color = colors[colorIndex];
                float alpha;
                // With a single alpha stop, or a position at or before the first alpha stop, the
                // first alpha value applies.
                if (alphaStops >= 2 && !(pos <= alphaPositions[0])) {
                    // First alpha stop at or after this position, or the last one.
                    int right = 1;
                    // The loop stops at the last index, so `right` stays below alphaStops.
                    while (right < alphaStops && alphaPositions[right] < pos && right != alphaStops - 1) {
                        right++;
                    }
                    if (right >= alphaStops) {
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    float rightPosition = alphaPositions[right];
                    // Past the last alpha stop, its value is held.
                    if (rightPosition <= pos) {
                        alpha = alphaValues[right];
                    } else {
                        // We have two points to blend together now.
                        float x0 = alphaValues[right - 1];
                        float x1 = alphaValues[right];
                        float xRange = rightPosition - alphaPositions[right - 1];

                        // 0 to 1 percentage across the range the index points to.
                        float xPos = pos - alphaPositions[right - 1];
                        // For example, alpha stops at 0.2 and 0.6 and position 0.4 give 0.2 / 0.4
                        // = 0.5.
                        float xPercentage = xPos / xRange;
                        alpha = MiscUtils.lerp(x0, x1, xPercentage);
                    }
                } else {
                    alpha = alphaValues[0];
                }
                // Alpha from 0 to 1 becomes 0 to 255, truncated.
                color = Color.argb(
                        (int) (alpha * 255),
                        Color.red(color),
                        Color.green(color),
                        Color.blue(color));
                combinedColors[i] = color;
            } else {
                if (alphaIndex < 0) {
                    // A miss becomes the insertion point, the first alpha stop after pos. For
                    // example, -3 becomes 2.
                    alphaIndex = -(alphaIndex + 1);
                }
                float alpha = alphaValues[alphaIndex];
                int color;
                if (number < 2 || pos == positions[0]) {
                    color = colors[0];
                } else {
                    // First color stop at or after this position, or the last one.
                    int rightColor = 1;
                    while (rightColor < number && positions[rightColor] < pos && rightColor != number - 1) {
                        rightColor++;
                    }
                    if (rightColor >= number) {
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    // Past the last color stop, its color is held.
                    if (rightColor == number - 1 && pos >= positions[rightColor]) {
                        color = colors[rightColor];
                        color =
                                Color.argb(
                                        (int) (alpha * 255),
                                        Color.red(color),
                                        Color.green(color),
                                        Color.blue(color));
                    } else {
                        int leftColor = rightColor - 1;
                        float colorSpace =
                                positions[rightColor] - positions[leftColor];
                        float percentageIntoColorSpace = pos - positions[leftColor];
                        // For example, stops at 0 and 1 with position 0.25 give 0.25.
                        float percentage = percentageIntoColorSpace / colorSpace;
                        color = GammaEvaluator.evaluate(percentage, colors[leftColor], colors[rightColor]);
                        color =
                                Color.argb(
                                        (int) (alpha * 255),
                                        Color.red(color),
                                        Color.green(color),
                                        Color.blue(color));
                    }
                }
                combinedColors[i] = color;
            }
        }
        return new GradientColor(combinedPositions, combinedColors);
    }
    //endregion

    //region Mètodes Privats
    private float[] merge(float[] positions, float[] alphaPositions) {
        // The input array itself is returned, not a copy.
        if (positions.length == 0) {
            return alphaPositions;
        }
        if (alphaPositions.length == 0) {
            return positions;
        }

        // We are going to walk both arrays from low to high and compare their values.
        // At each step we take the lower of the two values and insert it into the resulting array.
        // When the two values are the same, we only take one.
        // When one array runs out first, we take every value from the remaining array.
        int totalLength = positions.length + alphaPositions.length;
        float[] finalArray = new float[totalLength];
        int colorIndex = 0;
        int alphaIndex = 0;
        int mergedIndex = 0;
        for (int i = 0; i < totalLength; i++) {
            float colorVal =
                    colorIndex < positions.length ? positions[colorIndex] : Float.NaN; // NaN will always be bigger.
            float alphaVal =
                    alphaIndex < alphaPositions.length ? alphaPositions[alphaIndex] : Float.NaN;
            // NaN compares false both ways, so the isNaN checks steer an exhausted side.
            boolean chooseColor = Float.isNaN(alphaVal) || (colorVal < alphaVal);
            if (chooseColor) {
                finalArray[i] = colorVal;
                colorIndex++;
            } else if (Float.isNaN(colorVal) || (alphaVal < colorVal)) {
                finalArray[i] = alphaVal;
                alphaIndex++;
            } else { // Color and alpha values are equal
                finalArray[i] = colorVal;
                alphaIndex++;
                colorIndex++;
                mergedIndex++;
            }
        }
        // Each equal pair uses up two inputs in one step, so the last mergedIndex iterations write
        // NaN, which this trims.
        if (mergedIndex != 0) {
            finalArray = Arrays.copyOf(finalArray, finalArray.length - mergedIndex);
        }
        return finalArray;
    }
    //endregion

    //<editor-fold desc="Mètodes de registre">
    public void debug(String tag, String message) {
        // A message is logged when its priority is at least `number`.
        if (number <= Log.DEBUG) Log.d(tag, message);
    }

    public void warn(String tag, String message) {
        if (number <= Log.WARN) Log.w(tag, message);
    }

    public void info(String tag, String message) {
        if (number <= Log.INFO) Log.i(tag, message);
    }

    /**
     * Tags of 20 or more characters are cut. For example, a 25-character tag yields "WM-" plus its
     * first 20 characters, 23 in all.
     */
    public static String createTag(String tag) {
        final int maxLength = 23;
        int length = tag.length();
        StringBuilder logBuilder = new StringBuilder(maxLength);
        logBuilder.append("WM-");
        // The 3-character prefix plus at most 20 characters of the tag.
        if (length >= 20) {
            logBuilder.append(tag.substring(0, 20));
        } else {
            logBuilder.append(tag);
        }
        return logBuilder.toString();
    }

    public void errorWithThrowable(String tag, String message, Throwable t) {
        if (number <= Log.ERROR) Log.e(tag, message, t);
    }

    public void error(String tag, String message) {
        if (number <= Log.ERROR) Log.e(tag, message);
    }
    //</editor-fold>
}
