/*
 * Groups a text string with its screen position and owning game object.
 */
package com.valdatix.game;

class TextLabel {
    final game owner;
    float posX;
    float posY;
    String text;

    TextLabel(game owner, float posX, float posY, String text) {
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;
        this.text = text;
    }
}
