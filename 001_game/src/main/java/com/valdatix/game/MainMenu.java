/*
 * Draws the title screen and turns mouse input into the two menu actions. The constructor records
 * the start time and builds the Enter and Exit buttons, centred from the render size at that
 * moment, and picks a holiday line from today's date. handleMouse updates hover flags and fires on
 * a fresh click; render then draws background, dimming overlay, layered block title, pulsing
 * holiday text, buttons and footer in that order, each drawn over the one before. Drawing helpers
 * turn texturing on or off as they need and set the colour back to white afterwards.
 */
package com.valdatix.game;

import java.util.ArrayList;
import java.util.Calendar;

import org.lwjgl.opengl.GL11;

public class MainMenu {
    private final game game;
    private final ArrayList<MenuButton> buttons = new ArrayList<>();
    /**
     * Overwritten in the constructor by updateHolidayMessage, so this initial value is never
     * drawn.
     */
    private String holidayMessage = "missingno";
    /**
     * Mouse state from the previous call, used to detect the moment a press starts.
     */
    private boolean wasPressed = false;
    /**
     * Start of the time used for the holiday text's pulse.
     */
    private long startTime;
    /**
     * Each '#' becomes one square block of the title; the title is centred using the length of the
     * first row.
     */
    private static final String[] titleRows = new String[]{
            " ######  ######  ######  ###    ##     ####### ######  ######  ",
            "##      ##    ## ##   ## ####   ##     ##      ##   ## ##   ## ",
            "##      ##    ## ######  ## ##  ##     #####   ######  ######  ",
            "##      ##    ## ##   ## ##  ## ##     ##      ##   ## ##   ## ",
            " ######  ######  ##   ## ##   ####     ####### ##   ## ##   ## "
    };

    public MainMenu(game owner) {
        this.startTime = System.currentTimeMillis();
        this.game = owner;
        this.buildButtons();
    }

    private void buildButtons() {
        // Runs only on construction, so the date is not rechecked while the menu stays open.
        this.updateHolidayMessage();
        int cx = this.game.renderWidth / 2;
        // Buttons sit 64 pixels below the vertical centre, the second 46 below the first, leaving
        // a 12-pixel gap between the 34-high buttons.
        int startY = this.game.renderHeight / 2 + 64;
        int w = 240;
        int h = 34;
        this.buttons.clear();
        // Kind 1 switches the game to screen 1 and kind 0 requests a close; see activateButton.
        this.buttons.add(new MenuButton(this, 1, cx - w / 2, startY, w, h, "Enter"));
        this.buttons.add(new MenuButton(this, 0, cx - w / 2, startY + 46, w, h, "Exit"));
    }

    private void updateHolidayMessage() {
        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, so 11 is December, 0 January and 9 October.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (month == 11 && day == 24) {
            this.holidayMessage = "Merry christmas!";
        } else if (month == 0 && day == 1) {
            this.holidayMessage = "Happy new year!";
        } else if (month == 9 && day == 31) {
            this.holidayMessage = "Happy Halloween!";
        } else {
            this.holidayMessage = "";
        }
    }

    public void handleMouse(int mouseX, int mouseY, boolean mouseDown) {
        // Activate only on the press edge, not while held
        boolean press = mouseDown && !this.wasPressed;
        this.wasPressed = mouseDown;

        for (MenuButton button : this.buttons) {
            // Hover is refreshed for every button on every call, whatever the mouse state.
            button.hovered = button.contains(mouseX, mouseY);
            if (button.hovered && press) {
                this.activateButton(button);
            }
        }
    }

    private void activateButton(MenuButton button) {
        if (button.kind == 1) {
            this.game.setScreen(1);
        } else if (button.kind == 0) {
            this.game.requestClose();
        }
    }

    public void render() {
        this.drawBackground();
        this.drawOverlay();
        this.drawTitle();
        this.drawHolidayMessage();

        for (MenuButton button : this.buttons) {
            this.drawButton(button);
        }

        this.drawFooter();
    }

    private void drawBackground() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.game.atlasTexture);
        GL11.glColor3f(0.46F, 0.46F, 0.46F);
        int size = 96;

        for (int y = 0; y < this.game.renderHeight; y += size) {
            for (int x = 0; x < this.game.renderWidth; x += size) {
                this.drawTexturedQuad(2, x, y, size, size);
            }
        }

        GL11.glColor3f(1.0F, 1.0F, 1.0F);
    }

    private void drawOverlay() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(0.0F, 0.0F, 0.0F, 0.62F);
        // Covers the whole screen in translucent black to darken the tiled background under the
        // menu.
        this.drawRect(0.0F, 0.0F, this.game.renderWidth, this.game.renderHeight);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private void drawTitle() {
        float size = 10.0F;
        float titleW = titleRows[0].length() * size;
        // With renderWidth 800 and a 60-column title, x0 is (800 - 600) / 2 = 100.
        float x0 = (this.game.renderWidth - titleW) / 2.0F;
        float y0 = 80.0F;
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.game.atlasTexture);
        GL11.glColor3f(0.1F, 0.08F, 0.04F);
        // Two darker copies, offset by (6, 8) and (3, 4), are drawn before the white main copy so
        // they show as a stepped shadow beneath it.
        this.drawTitleText(2, x0 + 6.0F, y0 + 8.0F, size);
        GL11.glColor3f(0.2F, 0.16F, 0.06F);
        this.drawTitleText(2, x0 + 3.0F, y0 + 4.0F, size);
        GL11.glColor3f(1.0F, 1.0F, 1.0F);
        this.drawTitleText(1, x0, y0, size);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        // A faint yellow untextured pass over the same blocks tints the main copy.
        GL11.glColor4f(0.92F, 0.7F, 0.05F, 0.13F);
        this.drawTitlePixels(x0, y0, size);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor3f(1.0F, 1.0F, 1.0F);
    }

    private void drawTitleText(int tile, float x, float y, float size) {
        for (int row = 0; row < titleRows.length; row++) {
            for (int col = 0; col < titleRows[row].length(); col++) {
                if (titleRows[row].charAt(col) == '#') {
                    this.drawTexturedQuad(tile, x + col * size, y + row * size, size, size);
                }
            }
        }
    }

    private void drawTitlePixels(float x, float y, float size) {
        GL11.glBegin(GL11.GL_QUADS);

        for (int row = 0; row < titleRows.length; row++) {
            for (int col = 0; col < titleRows[row].length(); col++) {
                if (titleRows[row].charAt(col) == '#') {
                    float px = x + col * size;
                    float py = y + row * size;
                    GL11.glVertex2f(px, py);
                    GL11.glVertex2f(px + size, py);
                    GL11.glVertex2f(px + size, py + size);
                    GL11.glVertex2f(px, py + size);
                }
            }
        }

        GL11.glEnd();
    }

    private void drawHolidayMessage() {
        // Pulsing scale over time
        float scale = 1.72F + (float) Math.sin((System.currentTimeMillis() - this.startTime) / 145.0F) * 0.09F;
        GL11.glPushMatrix();
        // Translate, rotate and scale are applied in that order, so the text is tilted and scaled
        // around its anchor point right of centre.
        GL11.glTranslatef(this.game.renderWidth / 2.0F + 156.0F, 182.0F, 0.0F);
        GL11.glRotatef(-18.0F, 0.0F, 0.0F, 1.0F);
        GL11.glScalef(scale, scale, 1.0F);
        // Measured in unscaled units because the matrix does the scaling, and the text is shifted
        // left by half this to centre it on the anchor.
        float textWidth = this.holidayMessage.length() * this.game.glyphSize;
        GL11.glColor3f(0.3F, 0.2F, 0.01F);
        // The brown copy is offset by one unit before the yellow one, giving a drop shadow that
        // scales with the text.
        this.game.drawText(this.holidayMessage, -textWidth / 2.0F + 1.0F, 1.0F, 1.0F);
        GL11.glColor3f(1.0F, 0.94F, 0.06F);
        this.game.drawText(this.holidayMessage, -textWidth / 2.0F, 0.0F, 1.0F);
        GL11.glPopMatrix();
        GL11.glColor3f(1.0F, 1.0F, 1.0F);
    }

    private void drawButton(MenuButton button) {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        float x = button.posX;
        float y = button.posY;
        float w = button.width;
        float h = button.height;
        GL11.glColor3f(0.04F, 0.04F, 0.04F);
        // A dark rectangle 2 pixels larger on each side acts as the border.
        this.drawRect(x - 2.0F, y - 2.0F, w + 4.0F, h + 4.0F);
        if (button.hovered) {
            GL11.glColor3f(0.42F, 0.45F, 0.3F);
        } else {
            GL11.glColor3f(0.28F, 0.28F, 0.28F);
        }

        this.drawRect(x, y, w, h);
        if (button.hovered) {
            GL11.glColor3f(0.68F, 0.69F, 0.45F);
        } else {
            GL11.glColor3f(0.49F, 0.49F, 0.49F);
        }

        // Light strips along the top and left and dark strips along the bottom and right give a
        // raised bevel.
        this.drawRect(x + 2.0F, y + 2.0F, w - 4.0F, 3.0F);
        this.drawRect(x + 2.0F, y + 2.0F, 3.0F, h - 4.0F);
        GL11.glColor3f(0.11F, 0.11F, 0.11F);
        this.drawRect(x + 2.0F, y + h - 5.0F, w - 4.0F, 3.0F);
        this.drawRect(x + w - 5.0F, y + 2.0F, 3.0F, h - 4.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        float textScale = 2.0F;
        // Example: label "Enter" with glyphSize 8 is 5 * 8 * 2 = 80 wide, so textX = x + (240 -
        // 80) / 2 = x + 80.
        float textX = x + (w - button.label.length() * this.game.glyphSize * textScale) / 2.0F;
        float textY = y + (h - this.game.glyphSize * textScale) / 2.0F;
        GL11.glColor3f(0.1F, 0.1F, 0.1F);
        // The dark copy 2 pixels down and right is the label's shadow.
        this.game.drawText(button.label, textX + 2.0F, textY + 2.0F, textScale);
        if (button.hovered) {
            GL11.glColor3f(1.0F, 1.0F, 0.62F);
        } else {
            GL11.glColor3f(0.92F, 0.92F, 0.92F);
        }

        this.game.drawText(button.label, textX, textY, textScale);
        GL11.glColor3f(1.0F, 1.0F, 1.0F);
    }

    private void drawFooter() {
        float scale = 1.5F;
        float y = this.game.renderHeight - 18.0F;
        String version = "v 0.1";
        String rightText = "";
        GL11.glColor3f(0.58F, 0.58F, 0.58F);
        this.game.drawText(version, 5.0F, y, scale);
        // Measured so the right text ends 5 pixels from the right edge; empty, it draws at that
        // edge.
        float rightWidth = rightText.length() * this.game.glyphSize * scale;
        this.game.drawText(rightText, this.game.renderWidth - rightWidth - 5.0F, y, scale);
        GL11.glColor3f(1.0F, 1.0F, 1.0F);
    }

    // Draws one 128x128 tile of the texture atlas as a quad
    private void drawTexturedQuad(int tile, float x, float y, float w, float h) {
        // Tiles are numbered row-major in 128-pixel cells; with atlasWidth 512 there are 4 per
        // row, so tile 5 is column 1, row 1 with u0 = 128 / 512 = 0.25.
        int tilesPerRow = this.game.atlasWidth / 128;
        int col = tile % tilesPerRow;
        int row = tile / tilesPerRow;
        float u0 = (col * 128) / (float) this.game.atlasWidth;
        float v0 = (row * 128) / (float) this.game.atlasHeight;
        float u1 = ((col + 1) * 128) / (float) this.game.atlasWidth;
        float v1 = ((row + 1) * 128) / (float) this.game.atlasHeight;
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(u0, v0);
        GL11.glVertex2f(x, y);
        GL11.glTexCoord2f(u1, v0);
        GL11.glVertex2f(x + w, y);
        GL11.glTexCoord2f(u1, v1);
        GL11.glVertex2f(x + w, y + h);
        GL11.glTexCoord2f(u0, v1);
        GL11.glVertex2f(x, y + h);
        GL11.glEnd();
    }

    private void drawRect(float x, float y, float w, float h) {
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x, y);
        GL11.glVertex2f(x + w, y);
        GL11.glVertex2f(x + w, y + h);
        GL11.glVertex2f(x, y + h);
        GL11.glVertex2f(x, y + h);
        GL11.glEnd();
    }
}
