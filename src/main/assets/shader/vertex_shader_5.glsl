// Program 5: texture lit by a fixed light facing the screen (+z), using the vertex normal.
// Attributes bound as a_Position = 0, a_Normal = 1, a_TexCoordinate = 2.
uniform mat4 u_MVPMatrix;

attribute vec4 a_Position;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec2 v_TexCoordinate;
varying float v_Diffuse;

void main() {
    v_TexCoordinate = a_TexCoordinate;
    v_Diffuse = max(dot(a_Normal, vec3(0.0, 0.0, 1.0)), 0.0);
    gl_Position = u_MVPMatrix * a_Position;
}
