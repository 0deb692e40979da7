/*
 * Adds a collision box to the base entity: each constructor passes its arguments to the matching
 * Entity constructor, and subclasses supply the box through a method taking offsets.
 */
package se.draratia.axelsdiy.statesofrealization.entities;

import se.draratia.axelsdiy.statesofrealization.CollisionBox;
import se.draratia.axelsdiy.statesofrealization.models.TexturedModel;

/**
 * Abstract entity that have a collision box for interacting with the scene.
 * 
 */
public abstract class CollidableEntity extends Entity {

	public CollidableEntity(final float xPos, final float zPos) {
		super(xPos, zPos);
	}

	public CollidableEntity(final TexturedModel model, final float xPos,
			final float zPos) {
		super(model, xPos, zPos);
	}

	public CollidableEntity(final TexturedModel model, final float xPos,
			final float yPos, final float zPos) {
		super(model, xPos, yPos, zPos);
	}

	/**
	 * Delegates to the offset variant with all three offsets set to 0.
	 */
	public CollisionBox getCollisionBox() {
		return getCollisionBox(0, 0, 0);
	}

	abstract CollisionBox getCollisionBox(float xOffset, float yOffset,
			float zOffset);
}
