/*
 * Vector helpers for three-element float arrays, each returning a new array, plus a finder for the
 * signed angle between two vectors in the XZ plane. The constructor fills the static cosTable with
 * the cosines of 0 to 180 whole degrees times 1000, truncated to int, so cosTable[0] is 1000,
 * cosTable[90] is 0 and cosTable[180] is -1000. angleBetween reads that table, so a MathUtil must
 * be constructed before it is called.
 */
package underworld;

public final class MathUtil {
    static int[] cosTable;

    public MathUtil() {
        cosTable = new int[181];
        for (int angle = 0; angle < 181; ++angle) {
            double radians = Math.toRadians(angle);
            cosTable[angle] = (int) (Math.cos(radians) * 1000.0D);
        }

    }

    public static final float dot(float[] vecA, float[] vecB) {
        return vecA[0] * vecB[0] + vecA[1] * vecB[1] + vecA[2] * vecB[2];
    }

    public static final float length(float[] vec) {
        return (float) Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
    }

    public static final float lengthSquared(float[] vec) {
        return vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2];
    }

    /**
     * Component of vecA along vecB, (vecA·vecB / |vecB|²) vecB: (2, 3, 0) onto (1, 0, 0) gives (2,
     * 0, 0). A zero vecB makes the float division give NaN or infinite components.
     */
    public static final float[] project(float[] vecA, float[] vecB) {
        float len = length(vecB);
        float dotProd = dot(vecA, vecB);
        float scalar = dotProd / (len * len);
        float[] result = scale(scalar, vecB);
        return result;
    }

    public static final float[] normalize(float[] vec) {
        float len = length(vec);
        float[] normalized = new float[]{vec[0] / len, vec[1] / len, vec[2] / len};
        return normalized;
    }

    public static final float[] scale(float scalar, float[] vec) {
        float[] scaled = new float[]{vec[0] * scalar, vec[1] * scalar, vec[2] * scalar};
        return scaled;
    }

    public static final float[] subtract(float[] vecA, float[] vecB) {
        float[] result = new float[]{vecA[0] - vecB[0], vecA[1] - vecB[1], vecA[2] - vecB[2]};
        return result;
    }

    public static final float[] add(float[] vecA, float[] vecB) {
        float[] result = new float[]{vecA[0] + vecB[0], vecA[1] + vecB[1], vecA[2] + vecB[2]};
        return result;
    }

    /**
     * Rotation about the Y axis; y is kept. (1, 0, 0) rotated by 90 degrees gives about (0, 0,
     * -1).
     */
    public static final float[] rotateY(float[] point, float angleDegrees) {
        float angle = (float) Math.toRadians(angleDegrees);
        float[] result = new float[]{0.0F, 0.0F, 0.0F};
        result[0] = point[0] * (float) Math.cos(angle) + point[2] * (float) Math.sin(angle);
        result[1] = point[1];
        result[2] = point[0] * -((float) Math.sin(angle)) + point[2] * (float) Math.cos(angle);
        return result;
    }

    // Signed angle in degrees between the XZ projections, looked up in cosTable by binary search
    public static final float angleBetween(float[] vecA, float[] vecB) {
        // Only the X and Z parts of the normalized vectors are used. The search looks for mid
        // where cosTable[mid] >= cosScaled >= cosTable[mid + 1], the whole degree at or below the
        // angle, since cosine falls as the angle grows. Example: (1, 0, 0) and (0, 0, 1) give
        // cosScaled 0, so mid 90 matches at once; cross is 1, so the result is +90.
        int leftIndex = 0;
        int rightIndex = 0;
        int mid = 0;
        float[] normA = normalize(vecA);
        float[] normB = normalize(vecB);
        float planarDot = normB[0] * normA[0] + normB[2] * normA[2];
        float planarLengths = (float) Math.sqrt(normB[0] * normB[0] + normB[2] * normB[2]) * (float) Math.sqrt(normA[0] * normA[0] + normA[2] * normA[2]);
        float cosine = planarDot / planarLengths;
        int cosScaled = (int) (cosine * 1000.0F);
        float cross = normA[0] * normB[2] - normA[2] * normB[0];
        cross /= planarLengths;
        mid = 90;
        leftIndex = 0;
        rightIndex = 180;

        while (true) {
            if (cosTable[mid] >= cosScaled && cosTable[mid + 1] <= cosScaled) {
                float angle = mid;
                if (cross < 0.0F) {
                    angle = -angle;
                }
                return angle;
            }

            if (cosTable[mid + 1] >= cosScaled) {
                leftIndex = mid;
                mid = (int) (mid + (rightIndex - leftIndex) * 0.5F);
            }

            if (cosTable[mid] <= cosScaled) {
                rightIndex = mid;
                mid = (int) (mid - (rightIndex - leftIndex) * 0.5F);
            }
        }
    }
}
