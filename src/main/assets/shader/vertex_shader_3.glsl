// Program 3: per-vertex colour scaled by a light intensity.
// Attributes bound as a_Position = 0, a_Color = 1, a_LightIntensity = 2.
uniform mat4 u_MVPMatrix;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute float a_LightIntensity;

varying vec4 v_Color;
varying float v_LightIntensity;

void main() {
    v_Color = a_Color;
    v_LightIntensity = a_LightIntensity;
    gl_Position = u_MVPMatrix * a_Position;
}
