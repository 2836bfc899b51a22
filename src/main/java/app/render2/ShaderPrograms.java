/*
 * Loads the GLSL source text for seven vertex/fragment shader pairs from app assets at
 * construction, reading a fixed list of asset paths laid out as consecutive pairs. It also
 * allocates one program id slot per pair and an eight-slot texture id array, which SpriteRenderer
 * shares by reference as its program and texture tables.
 */
package app.render2;

import android.content.Context;

import app.gl.GlUtils;

public class ShaderPrograms {

    public final Context context;
    public final String[] vertexShaders, fragmentShaders;
    public final int[] programIds;

    public final int[] textureIds;

    public ShaderPrograms(Context context) {
        this.context = context;
        final String[] shaderSources = new String[] {
            // 0: colored shapes.
            "shader/vertex_shader_0.glsl",
            "shader/fragment_shader_0.glsl",
            // 1: textured shapes.
            "shader/vertex_shader_1.glsl",
            "shader/fragment_shader_1.glsl",
            "shader/vertex_shader_2.glsl",
            "shader/fragment_shader_2.glsl",
            "shader/vertex_shader_3.glsl",
            "shader/fragment_shader_3.glsl",
            // 4: textured shapes with light intensity.
            "shader/vertex_shader_4.glsl",
            "shader/fragment_shader_4.glsl",
            "shader/vertex_shader_5.glsl",
            "shader/fragment_shader_5.glsl",
            // 6: points.
            "shader/point_vertex_shader.glsl",
            "shader/point_fragment_shader.glsl"
        };

        // Seven pairs to match the fourteen paths above; the loop reads indexes i*2 and i*2+1, so
        // raising this count without adding two paths per pair throws
        // ArrayIndexOutOfBoundsException.
        this.vertexShaders = new String[7];
        // Sized from vertexShaders so index i names the same pair in all three arrays.
        this.fragmentShaders = new String[this.vertexShaders.length];
        this.programIds = new int[this.vertexShaders.length];

        // read the shader sources; sources are stored as vertex/fragment pairs.
        for(int i = 0; i < this.vertexShaders.length; i++) {
            // Example: i = 3 reads shaderSources[6] and shaderSources[7], the vertex_shader_3 and
            // fragment_shader_3 assets.
            this.vertexShaders[i] = GlUtils.readAssetText(this.context, shaderSources[i * 2 + 0]);
            this.fragmentShaders[i] = GlUtils.readAssetText(this.context, shaderSources[i * 2 + 1]);
        }

        // Eight slots; SpriteRenderer.bindTexture indexes this array by its texBuffer argument, so
        // valid texture indexes are 0 to 7.
        this.textureIds = new int[8];
    }
}
