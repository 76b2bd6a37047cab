precision mediump float;
uniform sampler2D u_Texture;
#if($etc1_alpha)
uniform sampler2D u_TextureAlpha;
#end
#if($need_saturation)
uniform float u_saturation;
#end
varying vec2 v_TexCoordinate;

void main() {
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
#if($etc1_alpha)
    color.a = texture2D(u_TextureAlpha, v_TexCoordinate).r;
#end
#if($need_saturation)
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    color.rgb = mix(color.rgb, vec3(grey), u_saturation);
#end
    gl_FragColor = color;
}
