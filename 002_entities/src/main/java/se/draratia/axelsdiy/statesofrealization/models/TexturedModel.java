package se.draratia.axelsdiy.statesofrealization.models;

/**
 * A mesh with its texture. The entities only store it, so it holds nothing here.
 */
public class TexturedModel {
}
