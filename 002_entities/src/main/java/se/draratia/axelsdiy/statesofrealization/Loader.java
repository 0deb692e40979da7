package se.draratia.axelsdiy.statesofrealization;

/**
 * Handed to the entity constructors, which do not use it, so it holds nothing here.
 */
public class Loader {
}
