// Program 3: per-vertex colour scaled by a light intensity. The blend function is
// (ONE, ONE_MINUS_SRC_ALPHA), so scaling all four components fades the colour.
precision mediump float;

varying vec4 v_Color;
varying float v_LightIntensity;

void main() {
    gl_FragColor = v_Color * v_LightIntensity;
}
