/*
 * Fixed preset levels for beauty effects, held as three enums. Each enum has six constants,
 * BEAUTY_0 to BEAUTY_5, and a higher number means a stronger effect. The fields are public and not
 * final. The factory's constructor keeps no state.
 */
package com.belraren.mobile.ui.record.dialog;

public class BeautyParamFactory {
    
    public BeautyParamFactory() {
    }
    
    /**
     * 基础美颜预设值
     * */
    public enum BASIC_BEAUTY {
        
        /**
         * Only beauty rises from level to level, from 0.1 up to 1. Red stays at 0.28 and white at
         * 0.64 at every level.
         */
        BEAUTY_0(0.1f,0.28f,0.64f),
        BEAUTY_1(0.25f,0.28f,0.64f),
        BEAUTY_2(0.4f,0.28f,0.64f),
        BEAUTY_3(0.6f,0.28f,0.64f),
        BEAUTY_4(0.8f,0.28f,0.64f),
        BEAUTY_5(1f,0.28f,0.64f);
    
        public float beauty, red, white;
        
        BASIC_BEAUTY(float beauty, float red, float white) {
            this.beauty = beauty;
            this.red = red;
            this.white = white;
        }
    }
    
    /**
     * 高级美颜预设值
     * */
    public enum ADVANCED_FACE_BEAUTY {
        
        /**
         * Face rises from 0.05, then in steps of 0.06 from 0.12 to 0.36. Jaw stays at 0.01.
         */
        BEAUTY_0(0.05f,0.01f),
        BEAUTY_1(0.12f,0.01f),
        BEAUTY_2(0.18f,0.01f),
        BEAUTY_3(0.24f,0.01f),
        BEAUTY_4(0.3f,0.01f),
        BEAUTY_5(0.36f,0.01f);
        
        public float face,jaw;
        
        ADVANCED_FACE_BEAUTY(float face, float jaw) {
            this.face = face;
            this.jaw = jaw;
        }
    }
    
    /**
     * 高级大眼预设值
     * */
    public enum ADVANCED_EYE_BEAUTY {
        
        /**
         * The eye value rises unevenly, from 0.01 to 0.12 across the six levels.
         */
        BEAUTY_0(0.01f),
        BEAUTY_1(0.02f),
        BEAUTY_2(0.04f),
        BEAUTY_3(0.06f),
        BEAUTY_4(0.09f),
        BEAUTY_5(0.12f);
        
        public float eye;
        
        ADVANCED_EYE_BEAUTY(float eye) {
            this.eye = eye;
        }
    }
}
