/*
 * Holds one menu button's screen rectangle, label, kind and hover flag, and tests whether a mouse
 * position falls inside it.
 */
package com.valdatix.game;

class MenuButton {
    /**
     * MainMenu reads 1 as enter and 0 as exit.
     */
    int kind;
    int posX;
    int posY;
    int width;
    int height;
    String label;
    boolean hovered;
    final MainMenu menu;

    MenuButton(MainMenu menu, int kind, int posX, int posY, int width, int height, String label) {
        this.menu = menu;
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    boolean contains(int mouseX, int mouseY) {
        // Both edges are inclusive, so a 240-wide button accepts 241 columns of x.
        return mouseX >= this.posX && mouseX <= this.posX + this.width && mouseY >= this.posY && mouseY <= this.posY + this.height;
    }
}
