// Stand-in for the engine's sprite: an image with an animation whose actions all have
// Animation.FRAMES frames.
package com.engine.graphics.anim;

import com.core.graphics.Image;

public class Sprite {
   public final Image image;
   public Animation animation;
   public int frame;
   public int action;
   public int loopFlag;

   public Sprite(Image image, int x, int y, int id) {
      this.image = image;
      animation = new Animation(image);
      animation.setPosition(x, y);
   }

   public void update() {
      frame = (frame + 1) % Animation.FRAMES;
      animation.update();
   }
}
