/*
 * Stand-in for the Nokia UI API's DirectUtils (a handset vendor's extension that no registry
 * serves): hands out a DirectGraphics for a Graphics, which the game keeps but never uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private static final DirectGraphics NONE = new DirectGraphics() {
    };

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return NONE;
    }
}
