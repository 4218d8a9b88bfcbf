/*
 * Holds GLSL ES fragment shader source as a Java string for a colour filter. For each pixel it
 * samples inputImageTexture and mixes in 20% of an exclusion blend of the colour with itself. It
 * then sends each channel through three lookups in the curve texture: row 0 per channel, then the
 * red and then the green channel of row 1. Next it scales HSV saturation by 0.65, and finally it
 * mixes in 10% of an overlay blend against a fixed colour. The program that compiles it must
 * supply a textureCoordinate varying and the inputImageTexture and curve samplers, and the output
 * alpha is always 1.0.
 */
package com.dravilix.encoder.effect.filter.shader;

/**
 * Has no behaviour of its own; callers only read the static source string.
 */
public class WhiteCatFragmentShader {

	/**
	 * Exclusion of a channel with itself gives a + a - 2a², so 0.2 becomes 0.32 and the 20% mix
	 * yields 0.224, while 0.5 stays 0.5. rgb2hsv adds 1.0e-10 to each divisor so grey or black
	 * pixels, where d or q.x is zero, do not divide by zero. In the overlay step a base red of 0.3
	 * takes the dark branch, 0.62 × 0.3 × 2 = 0.372, and the 10% mix gives 0.3072.
	 */
	public static String shader = 
	"varying highp vec2 textureCoordinate;\n" +
	 "precision highp float;\n" +

             "uniform sampler2D inputImageTexture; \n" +
			 "uniform sampler2D curve; \n" +
	"\n" +

	"vec3 rgb2hsv(vec3 c) \n" +
	"{ \n" +
	"\tvec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); \n" +
	"\tvec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
	"\tvec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); \n" +
	"\t\n" +
	"\tfloat d = q.x - min(q.w, q.y); \n" +
	"\tfloat e = 1.0e-10; \n" +
	"\treturn vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x); \n" +
	"} \n" +
	"\n" +

	"vec3 hsv2rgb(vec3 c) \n" +
	"{ \n" +
	"\tvec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0); \n" +
	"\tvec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www); \n" +
	"\treturn c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y); \n" +
	"} \n" +
	"\n" +

	"void main() \n" +
	"{ \n" +
	"    float GreyVal; \n" +
	"\tlowp vec4 textureColor; \n" +
	"\tlowp vec4 textureColorOri;\n" +
	"\tfloat xCoordinate = textureCoordinate.x;\n" +
	"\tfloat yCoordinate = textureCoordinate.y; \n" +
	"\n" +
	"\thighp float redCurveValue;\n" +
	"\thighp float greenCurveValue;\n" +
	"\thighp float blueCurveValue; \n" +
	"\n" +

	"\ttextureColor = texture2D( inputImageTexture, vec2(xCoordinate, yCoordinate)); \n" +
	"\n" +

	"\t// step1 20% opacity  ExclusionBlending \n" +
    "    mediump vec4 textureColor2 = textureColor; \n" +
	"\ttextureColor2 = textureColor + textureColor2 - (2.0 * textureColor2 * textureColor); \n" +
	"\n" +
	"\ttextureColor = (textureColor2 - textureColor) * 0.2 + textureColor; \n" +
	"\n" +

	"    // step2 curve \n" +

    "    redCurveValue = texture2D(curve, vec2(textureColor.r, 0.0)).r; \n" +
	"\tgreenCurveValue = texture2D(curve, vec2(textureColor.g, 0.0)).g; \n" +
	"\tblueCurveValue = texture2D(curve, vec2(textureColor.b, 0.0)).b; \n" +
	"\n" +

    "    redCurveValue = texture2D(curve, vec2(redCurveValue, 1.0)).r; \n" +
	"\tgreenCurveValue = texture2D(curve, vec2(greenCurveValue, 1.0)).r;\n" +
	"\tblueCurveValue = texture2D(curve, vec2(blueCurveValue, 1.0)).r; \n" +
	"\n" +

	"\tredCurveValue = texture2D(curve, vec2(redCurveValue, 1.0)).g; \n" +
	"\tgreenCurveValue = texture2D(curve, vec2(greenCurveValue, 1.0)).g; \n" +
	"\tblueCurveValue = texture2D(curve, vec2(blueCurveValue, 1.0)).g; \n" +
	"\n" +
	"\n" +

	"\tvec3 tColor = vec3(redCurveValue, greenCurveValue, blueCurveValue); \n" +
	"\ttColor = rgb2hsv(tColor); \n" +
	"\n" +
	"\ttColor.g = tColor.g * 0.65; \n" +
	"\n" +
	"\ttColor = hsv2rgb(tColor); \n" +
    "    tColor = clamp(tColor, 0.0, 1.0); \n" +
	"\n" +

    "    mediump vec4 base = vec4(tColor, 1.0); \n" +
	"\tmediump vec4 overlay = vec4(0.62, 0.6, 0.498, 1.0); \n" +
	"\t// step6 overlay blending \n" +
    "    mediump float ra; \n" +
	"\tif (base.r < 0.5) \n" +
	"\t{ \n" +
	"\t\tra = overlay.r * base.r * 2.0;\n" +
	"\t} else \n" +
	"\t{ \n" +
	"\t\tra = 1.0 - ((1.0 - base.r) * (1.0 - overlay.r) * 2.0);\n" +
	"\t}\n" +
	"\n" +

    "    mediump float ga; \n" +
	"\tif (base.g < 0.5) \n" +
	"\t{ \n" +
	"\t\tga = overlay.g * base.g * 2.0; \n" +
	"\t} else \n" +
	"\t{ \n" +
	"\t\tga = 1.0 - ((1.0 - base.g) * (1.0 - overlay.g) * 2.0); \n" +
	"\t} \n" +
	"\n" +

	"\tmediump float ba; \n" +
	"\tif (base.b < 0.5) \n" +
	"\t{ \n" +
	"\t\tba = overlay.b * base.b * 2.0; \n" +
	"\t} else \n" +
	"\t{ \n" +
	"\t\tba = 1.0 - ((1.0 - base.b) * (1.0 - overlay.b) * 2.0); \n" +
	"\t} \n" +
	"\ttextureColor = vec4(ra, ga, ba, 1.0); \n" +
	"\ttextureColor = (textureColor - base) * 0.1 + base; \n" +
	"\n" +

	"\tgl_FragColor = vec4(textureColor.r, textureColor.g, textureColor.b, 1.0); \n" +
	"} \n" +
	"\t";
}
