// Program 5: texture lit by a fixed light facing the screen; alpha is kept.
precision mediump float;

uniform sampler2D u_Texture;

varying vec2 v_TexCoordinate;
varying float v_Diffuse;

void main() {
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(color.rgb * v_Diffuse, color.a);
}
