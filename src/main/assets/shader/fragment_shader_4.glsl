// Program 4: texture scaled by a light intensity. The blend function is
// (ONE, ONE_MINUS_SRC_ALPHA), so scaling all four components fades the texel
// (0 invisible, 1 as drawn by program 1).
precision mediump float;

uniform sampler2D u_Texture;

varying vec2 v_TexCoordinate;
varying float v_LightIntensity;

void main() {
    gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * v_LightIntensity;
}
