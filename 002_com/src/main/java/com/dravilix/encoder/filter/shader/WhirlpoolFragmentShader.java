package com.dravilix.encoder.filter.shader;

public class WhirlpoolFragmentShader {

    /**
     * Res cancels out, so only uR sets the radius, at 0.3 of texture width. The twist is 2*uD, 80
     * degrees, at the centre. It falls quadratically to 0 at r = Radius, so the edge shows no
     * seam. Pixels outside sample unchanged.
     */
    public static String shader =
            "varying highp vec2 textureCoordinate;\n" +
                    "precision mediump float;\n"+
                    "uniform sampler2D inputImageTexture; \n"+
                    "const float PI = 3.14159265;\n"+
                    "const float uD = 40.0;\n"+
                    "const float uR = 0.3;\n"+
                    "void main() \n"+
                    "{ \n"+
                    "ivec2 ires = ivec2(256, 256);\n"+
                    "float Res = float(ires.s);\n"+
// Set the radius of the circle
// The bigger it is, the stronger the effect
                    "\n"+
                    " vec2 st = textureCoordinate;\n"+
                    " float Radius = Res * uR;\n"+
                    "vec2 xy = Res * st; \n"+

                    "vec2 dxy = xy - vec2(Res/2., Res/2.);\n"+
                    "float r = length(dxy);\n"+
                    "float beta = atan(dxy.y, dxy.x) + radians(uD) * 2.0 * (-(r/Radius)*(r/Radius) + 1.0);//(1.0 - r/Radius);\n"+
                    "vec2 xy1 = xy; \n"+
// If the length is less than the radius
//start distortion opreation
                    "if(r<=Radius)\n"+
                    "{ \n"+
                    "\n"+
// Counting the pixel points pre-whirlpool
// based on the radius
                    " xy1 = Res/2. + r*vec2(cos(beta), sin(beta)); \n"+
                    " } \n"+
                    "st = xy1/Res; \n"+
                    "vec3 irgb = texture2D(inputImageTexture, st).rgb;\n"+

                    "gl_FragColor = vec4( irgb, 1.0 ); \n"+
                    "} \n"+
                    "\t";
}
