/*
 * Turns slider progress into beauty-effect parameters by linear interpolation between low and high
 * bounds kept for each control. The bounds are public static fields, so any code may change them
 * at runtime. The named to* methods are thin aliases over the lettered interpolate methods. Three
 * small mutable holder classes carry one, two or three floats.
 */
package com.belraren.mobile.ui.record.dialog;

// Each interpolate method maps a 0-100 progress onto its [low, high] range.
public class ParamInterpolator {
    /**
     * Every caller shares these bounds, so changing any of them changes every later result of the
     * matching interpolate method. With the defaults, only B and C top out at 0.45 rather than
     * 1.0.
     */
    public static float lowA = 0.0f;
    public static float highA = 1.0f;
    public static float lowB = 0.0f;
    public static float highB = 0.45f;
    public static float lowC = 0.0f;
    public static float highC = 0.45f;
    public static float lowD = 0.0f;
    public static float highD = 1.0f;
    public static float lowE = 0.0f;
    public static float highE = 1.0f;
    public static float lowF = 0.0f;
    public static float highF = 1.0f;
    public static float lowG = 0.0f;
    public static float highG = 1.0f;
    public static float lowH = 0.0f;
    public static float highH = 1.0f;
    public static float lowI = 0.0f;
    public static float highI = 1.0f;
    
    /**
     * The float difference is multiplied by progress before the division by 100, so the arithmetic
     * stays in float and does not truncate. Progress is not clamped: 150 yields 1.5 with the
     * default A bounds, and -10 yields -0.1.
     */
    public static float interpolateA(int progress) {
        return lowA + (highA - lowA) * progress / 100;
    }
    
    /**
     * With the default bounds, progress 50 gives 0 + 0.45 * 50 / 100 = 0.225.
     */
    public static float interpolateB(int progress) {
        return lowB + (highB - lowB) * progress / 100;
    }
    
    public static float interpolateC(int progress) {
        return lowC + (highC - lowC) * progress / 100;
    }
    
    public static float interpolateD(int progress) {
        return lowD + (highD - lowD) * progress / 100;
    }
    
    public static float interpolateE(int progress) {
        return lowE + (highE - lowE) * progress / 100;
    }
    
    public static float interpolateF(int progress) {
        return lowF + (highF - lowF) * progress / 100;
    }
    
    public static float interpolateG(int progress) {
        return lowG + (highG - lowG) * progress / 100;
    }
    
    public static float interpolateH(int progress) {
        return lowH + (highH - lowH) * progress / 100;
    }
    
    public static float interpolateI(int progress) {
        return lowI + (highI - lowI) * progress / 100;
    }
    
    // The beauty controls in the order the beauty panel lists them (A to I): smooth, redden, whiten,
    // enlarge eye, shrink face, shrink jaw, narrow face, contrast, saturation.
    public static float toSmoothStrength(int progress) { return interpolateA(progress); }
    public static float toReddenStrength(int progress) { return interpolateB(progress); }
    public static float toWhitenStrength(int progress) { return interpolateC(progress); }
    public static float toEnlargeEyeRatio(int progress) { return interpolateD(progress); }
    public static float toShrinkFaceRatio(int progress) { return interpolateE(progress); }
    public static float toShrinkJawRatio(int progress) { return interpolateF(progress); }
    public static float toNarrowFaceStrength(int progress) { return interpolateG(progress); }
    public static float toContrastStrength(int progress) { return interpolateH(progress); }
    public static float toSaturationStrength(int progress) { return interpolateI(progress); }

    /**
     * The constructors are package-private, so only code in this package can create these holders.
     * Any code may read or overwrite their public fields.
     */
    public static class FloatPair {
        public float first;
        public float second;
        FloatPair(float first, float second) {
            this.first = first;
            this.second = second;
        }
    }
    
    public static class FloatValue {
        public float value;
        FloatValue(float value) {
            this.value = value;
        }
    }
    
    public static class FloatTriple {
        public float first;
        public float second;
        public float third;
        FloatTriple(float first, float second, float third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }
}
