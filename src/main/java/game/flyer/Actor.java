/*
 * A game object with a team, type, flags, a fixed-point position, health and a sprite. Flyers
 * hit-test against actors and damage them.
 */
package game.flyer;

import com.engine.graphics.anim.Sprite;

public class Actor {
   /**
    * Shared scratch boxes for getBox, reused to avoid allocating; any caller overwrites what the
    * last one left.
    */
   public static int[] tempBox = new int[4];
   public static int[] hitBox = new int[4];
   public int state;
   public int team;
   public int type;
   // 8-bit fixed point
   public int posX;
   public int posY;
   public int hurtTimer;
   public int flags;
   public int[] hp = new int[1];
   public Sprite sprite;

   /**
    * Writes left, top, right, bottom in world pixels, centred on the position and sized by the
    * sprite's image. Every kind of box is the same.
    */
   public void getBox(int kind, int[] box) {
      int width = sprite.image.getWidth();
      int height = sprite.image.getHeight();
      // The position is shifted back to pixels, then half the image size is taken off. At posX =
      // 140 << 8 with a 12 px image, left is 134 and right is 146.
      box[0] = (posX >> 8) - width / 2;
      box[1] = (posY >> 8) - height / 2;
      box[2] = box[0] + width;
      box[3] = box[1] + height;
   }

   public boolean checkFlags(int mask) {
      // True if any of the mask's bits are set.
      return (flags & mask) != 0;
   }

   public static void hitActor(Actor target, int damage, int power, int direction) {
      // Only the damage changes anything, and health is not floored, so it can drop below 0.
      target.hp[0] -= damage;
   }
}
