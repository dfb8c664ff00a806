// Stand-in for the engine's animation: it counts the frames played of the current action and
// draws its image centred on its position, rotated.
package com.engine.graphics.anim;

import com.core.graphics.Image;

public class Animation {
   public static final int FRAMES = 4;
   private final Image image;
   private int action;
   private int played;
   private int rotation;
   private int x;
   private int y;

   Animation(Image image) {
      this.image = image;
   }

   void update() {
      played++;
   }

   public int getAction() {
      return action;
   }

   public void setAction(int action) {
      this.action = action;
      played = 0;
   }

   public boolean isFinished() {
      return played >= FRAMES;
   }

   public void setRotation(int degrees) {
      rotation = degrees;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void draw() {
      Image.canvas.save();
      Image.canvas.rotate(rotation, x, y);
      image.draw(x - image.getWidth() / 2, y - image.getHeight() / 2, 0);
      Image.canvas.restore();
   }
}
