package com.elvaren.quickly.ins.render;

import android.content.res.Resources;

/** Copies a 2D texture to the currently bound target (the screen or the encoder surface). */
public class BaseRenderer extends TextureFilter {

    public BaseRenderer(Resources resources) {
        super(resources);
    }
}
