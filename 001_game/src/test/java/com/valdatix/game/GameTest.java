/*
 * Tests that a player save restores position and heading, and that the main menu switches the
 * game's screen only on a fresh mouse press over its enter button.
 */
package com.valdatix.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameTest {
    @TempDir
    Path dir;

    @Test
    void playerSaveRestoresPositionAndHeading() throws Exception {
        game saved = new game();
        saved.playerX = -12.25f;
        saved.playerY = 7.5f;
        saved.heading = 270.5f;
        String file = dir.resolve("playerSave.corn").toString();
        saved.savePlayer(file);

        game loaded = new game();
        loaded.loadPlayer(file);
        assertEquals(-12.25f, loaded.playerX, 1e-3);
        assertEquals(7.5f, loaded.playerY, 1e-3);
        assertEquals(270.5f, loaded.heading, 1e-3);

        // An empty save file leaves the values from the previous load untouched, rather than
        // resetting them.
        Files.writeString(Path.of(file), "");
        loaded.loadPlayer(file);
        assertEquals(-12.25f, loaded.playerX, 1e-3);
    }

    @Test
    void menuEntersTheGameOnlyOnAPressOverEnter() {
        game owner = new game();
        MainMenu menu = new MainMenu(owner);
        menu.handleMouse(400, 380, true);
        assertEquals(1, owner.screen);

        owner.screen = 0;
        // The button is still down from the first call, so a second call with the same state must
        // not count as a new press.
        menu.handleMouse(400, 380, true);
        assertEquals(0, owner.screen, "holding the button does not press again");

        // The button is released and pressed again at (10, 10), away from the enter button, so
        // screen stays 0.
        menu.handleMouse(10, 10, false);
        menu.handleMouse(10, 10, true);
        assertEquals(0, owner.screen);
    }
}
