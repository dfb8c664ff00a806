/*
 * Runs a pool of 50 flyers: animated objects that move, strike actors and then vanish. load reads
 * five tables from one asset in a fixed order; reset clears the pool and must run before spawn,
 * update or draw, because flyers is null until then and a freshly built states array reads as
 * active. spawn copies one spawn entry's rows into free slots. update advances animation, hit
 * detection, motion and removal each tick, and draw renders every visible slot. All per-flyer data
 * lives in the shared static states rows, indexed by slot, beside a parallel Actor in flyers.
 */
package game.flyer;

import com.engine.graphics.anim.Sprite;

import game.CGame;
import game.Collision;
import game.camera.Camera;
import game.stage.StageData;
import game.status.GameStatus;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * hitActor, tempBox and hitBox are used unqualified and are not declared here, so they come from
 * the Actor superclass chain.
 */
public final class FlyerManager extends Actor {
   /**
    * Written into field 22 of each new row and checked by the mirroring switch in spawn; spawn
    * sets it to 0 before building any row.
    */
   static int flipMode;
   /**
    * Tables from the asset file, indexed [entry][row][value]; shapes rows hold 4 shorts, spawns
    * rows 14, tracks rows 5 and groups rows 3.
    */
   static short[][][] shapes;
   static short[][][] spawns;
   static short[][][] tracks;
   /**
    * One array per entry holding signed bytes widened to short.
    */
   static short[][] bytes;
   static short[][][] groups;
   /**
    * Parallel to states; an Actor stays in its slot after remove, so only field 0 of states tells
    * whether a slot is in use.
    */
   static Actor[] flyers;
   // per slot: 0 kind (-100 = free), 2 action, 4 angle, 6 hit action, 9/10 position, 11 flags,
   // 12 delay, 15 team, 17/18 velocity, 19 frame, 20 loop flag, 21 hit state, 22 flip mode, 30 power
   static int[][] states = new int[50][31];
   /**
    * Distance in pixels, on either axis, that a waiting flyer must move from triggerOrigin before
    * it switches to its hit action; spawn sets it to two screen widths.
    */
   static int[] triggerRange = new int[50];
   static int[][] triggerOrigin = new int[50][2];
   /**
    * True while a flyer spawned by an owner whose StageData mode is 0 has not yet travelled
    * triggerRange.
    */
   static boolean[] awaitingTrigger = new boolean[50];
   /**
    * Only element 1 is read; update copies it into the sprite's loop flag before each sprite
    * update.
    */
   static short[] loopReset = new short[2];
   static short[] spareBox = new short[4];

   /**
    * Damage comes from field 3, the power from field 30 and the direction from the flip mode plus
    * 5; targets whose state is 4 are skipped.
    */
   private static void hit(int slot, Actor target) {
      if(target.state != 4) {
         int damage = states[slot][3];
         int power = states[slot][30];
         int direction = states[slot][22];
         hitActor(target, damage, power, direction + 5);
      }
   }

   /**
    * Copies every row of spawn entry id into a new 31-field row, then places the rows in the
    * lowest free slots. An id outside the table does nothing. angle -1 keeps each row's own angle;
    * any other value overrides it for every row.
    */
   public static void spawn(Actor owner, int id, int x, int y, int power, int angle) {
      flipMode = 0;

      if(id < spawns.length && id >= 0) {
         int team = owner.team;
         int[] velocity = new int[2];
         short[][][] entries = spawns;
         int length = entries[id].length;
         // The rows are built here first and then copied, so a partial copy never leaves a slot
         // half filled.
         int[][] created = new int[6][31];

         for(int n = 0; n < length; ++n) {
            created[n][0] = entries[id][n][0];
            created[n][1] = entries[id][n][1];
            created[n][2] = entries[id][n][2];
            created[n][3] = entries[id][n][3];
            if(angle == -1) {
               created[n][4] = entries[id][n][4];
            } else {
               created[n][4] = angle;
            }

            created[n][5] = entries[id][n][5];
            created[n][7] = entries[id][n][7];
            created[n][8] = entries[id][n][8];
            created[n][30] = power;
            created[n][11] = entries[id][n][11];
            created[n][22] = flipMode;
            switch (flipMode) {
               default:
                  break;
               case 1:
                  created[n][7] = -created[n][7];
                  created[n][5] = -created[n][5];
                  break;
               case 5:
                  created[n][7] = -created[n][7];
                  created[n][4] = 256 - (created[n][4] - 128);
                  break;
               case 7:
                  created[n][7] = -created[n][7];
                  created[n][4] = 256 - (created[n][4] + 128);
            }

            created[n][6] = entries[id][n][6];
            // Fields 28 and 29 keep the raw offset from the spawn point; update reuses them when a
            // flyer is attached to an actor through field 14.
            created[n][28] = entries[id][n][9];
            created[n][29] = entries[id][n][10];
            if(flipMode == 7 || flipMode == 5 || flipMode == 1) {
               created[n][28] = (short)(-entries[id][n][9]);
            }

            // -1 places the flyer at the far screen edge, -2 at a random place on screen
            if(entries[id][n][9] == -1) {
               created[n][9] = Camera.x + GameStatus.screenWidth;
            } else if(entries[id][n][9] == -2) {
               created[n][9] = Camera.x + (int)(Math.random() * GameStatus.screenWidth);
            } else {
               // Example: a spawn at x 100 with offset 12 starts at 100 + 12 = 112.
               created[n][9] = x + created[n][28];
            }

            if(entries[id][n][10] == -1) {
               created[n][10] = Camera.y + GameStatus.screenHeight;
            } else if(entries[id][n][10] == -2) {
               created[n][10] = Camera.y + (int)(Math.random() * GameStatus.screenHeight);
            } else {
               created[n][10] = y + entries[id][n][10];
            }

            created[n][12] = entries[id][n][12];
            created[n][13] = entries[id][n][13];
            // Field 14 starts at -1, which leaves the flyer unattached, and update then moves it
            // by its own velocity.
            created[n][14] = -1;
            created[n][15] = team;
            created[n][16] = -1;
            created[n][17] = 0;
            created[n][18] = 0;
            created[n][19] = 0;
            created[n][20] = 0;
            created[n][21] = 0;
            created[n][23] = 0;
            switch (created[n][0]) {
               default:
                  break;
               // Kind 0 turns speed and a 256-step angle into a velocity; 256 steps make a full
               // turn, so the angle times PI over 128 is in radians. Example: the 90 degrees
               // stored by readSpawns as 192 with speed 10 gives cos(3PI/2)=0 and sin(3PI/2)=-1,
               // so the velocity is (0, -10).
               case 0:
                  int speed = created[n][5];
                  int direction = created[n][4];
                  if(speed == 0) {
                     velocity[1] = 0;
                     velocity[0] = 0;
                  } else {
                     velocity[0] = (int)(speed * Math.cos(Math.PI * direction / 128.0D));
                     velocity[1] = (int)(Math.sin(Math.PI * direction / 128.0D) * speed);
                  }

                  created[n][17] = velocity[0];
                  created[n][18] = velocity[1];
            }
         }

         int placed = 0;
         int slot = 0;

         // Takes the lowest free slots in order; when fewer than length are free, the remaining
         // rows are dropped without notice.
         while(slot < 50 && placed < length) {
            if(states[slot][0] == -100) {
               states[slot][0] = 0;
               flyers[slot] = new Actor();
               // Positions on the Actor keep 8 fractional bits, so x 100 is stored as 25600 and
               // shifted back down for the sprite.
               flyers[slot].posX = x << 8;
               flyers[slot].posY = y << 8;
               flyers[slot].sprite = new Sprite(StageData.images[created[placed][1]], flyers[slot].posX >> 8, flyers[slot].posY >> 8, created[placed][1]);
               awaitingTrigger[slot] = false;
               if(StageData.modes[owner.type] == 0) {
                  triggerRange[slot] = GameStatus.screenWidth << 1;
                  awaitingTrigger[slot] = true;
                  // The origin is the computed start position, so the -1 and -2 screen placements
                  // are measured from where the flyer appears, not from x and y.
                  triggerOrigin[slot][0] = created[placed][9];
                  triggerOrigin[slot][1] = created[placed][10];
               }

               // This overwrites the 0 just stored in field 0 with the row's real kind.
               for(int field = 0; field < 31; ++field) {
                  states[slot][field] = created[placed][field];
               }

               ++placed;
               ++slot;
            } else {
               ++slot;
            }
         }

      }
   }


   /**
    * True when any bit of flag is set in field 11. update tests bit 32 for flyers that collide and
    * bit 16 for flyers that stay after their animation ends.
    */
   private static boolean hasFlag(int[] state, short flag) {
      return (state[11] & flag) != 0;
   }

   /**
    * Each section starts with an entry count, then each entry has a row count followed by
    * fixed-size rows of big-endian shorts; the readers below follow the same layout with other row
    * sizes.
    */
   private static short[][][] readShapes(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      short[][][] result = new short[count][][];

      for(int n = 0; n < count; ++n) {
         short partCount = stream.readShort();
         short[][] parts = new short[partCount][];

         for(int p = 0; p < partCount; ++p) {
            short[] part = new short[]{stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort()};
            parts[p] = part;
         }

         result[n] = parts;
      }

      return result;
   }

   public static void reset() {
      // Every field of every slot becomes -100, which marks all slots free and gives stale fields
      // a known value.
      flyers = null;

      for(int slot = 0; slot < 50; ++slot) {
         for(int field = 0; field < 31; ++field) {
            states[slot][field] = -100;
         }
      }

      flyers = new Actor[50];
   }

   private static boolean isActive(int slot) {
      return states[slot][0] != -100;
   }

   /**
    * Rows hold 14 shorts; field 4 arrives in degrees and is stored in 256-step angles counted the
    * other way round.
    */
   private static short[][][] readSpawns(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      short[][][] result = new short[count][][];

      for(int n = 0; n < count; ++n) {
         short partCount = stream.readShort();
         short[][] parts = new short[partCount][];

         for(int p = 0; p < partCount; ++p) {
            short[] part = new short[14];
            part[0] = stream.readShort();
            part[1] = stream.readShort();
            part[2] = stream.readShort();
            part[3] = stream.readShort();
            part[4] = stream.readShort();
            if(part[4] < 0) {
               // Negative degrees are wrapped first; -90 becomes 270.
               part[4] = (short)(part[4] + 360);
            }

            // degrees to 256-step angle
            part[4] = (short)(256 - part[4] * 256 / 360);
            part[5] = stream.readShort();
            part[6] = stream.readShort();
            part[7] = stream.readShort();
            part[8] = stream.readShort();
            part[9] = stream.readShort();
            part[10] = stream.readShort();
            part[11] = stream.readShort();
            part[12] = stream.readShort();
            part[13] = stream.readShort();
            parts[p] = part;
         }

         result[n] = parts;
      }

      return result;
   }

   private static short[][][] readTracks(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      short[][][] result = new short[count][][];

      for(int n = 0; n < count; ++n) {
         short partCount = stream.readShort();
         short[][] parts = new short[partCount][];

         for(int p = 0; p < partCount; ++p) {
            short[] part = new short[]{stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort()};
            parts[p] = part;
         }

         result[n] = parts;
      }

      return result;
   }

   /**
    * Reads the sections in the order the file stores them; any failure is printed and swallowed,
    * so tables read before the failure keep their new value and later ones keep their old value.
    */
   public static void load() {
      try {
         DataInputStream stream = new DataInputStream(CGame.context.getAssets().open("bin/flyer.bin"));
         shapes = readShapes(stream);
         spawns = readSpawns(stream);
         tracks = readTracks(stream);
         bytes = readBytes(stream);
         groups = readGroups(stream);
         stream.close();
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   private static void remove(int slot) {
      // Only field 0 changes; the other fields and the Actor in flyers keep their values until
      // spawn reuses the slot.
      states[slot][0] = -100;
   }

   private static short[][] readBytes(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      short[][] result = new short[count][];

      for(int n = 0; n < count; ++n) {
         // The stored count is halved, so a count of 3 reads 6 bytes.
         int size = stream.readShort() << 1;
         short[] values = new short[size];

         for(int p = 0; p < size; ++p) {
            values[p] = stream.readByte();
            // The array is stored inside the loop, so an entry with a count of 0 stays null.
            result[n] = values;
         }
      }

      return result;
   }

   private static short[][][] readGroups(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      short[][][] result = new short[count][][];

      for(int n = 0; n < count; ++n) {
         short partCount = stream.readShort();
         short[][] parts = new short[partCount][];

         for(int p = 0; p < partCount; ++p) {
            System.out.println("");
            short[] part = new short[]{stream.readShort(), stream.readShort(), stream.readShort()};
            parts[p] = part;
         }

         result[n] = parts;
      }

      return result;
   }

   /**
    * Each tick runs, slot by slot, sprite sync, then hit and removal checks, then attachment,
    * motion and delay countdown; a slot removed in the middle step skips the rest.
    */
   public static void update() {
      if(states != null) {
         for(int slot = 0; slot < 50; ++slot) {
            // Runs for every slot that has a sprite, removed ones included, since remove leaves
            // flyers[slot] in place.
            if(flyers[slot] != null && flyers[slot].sprite != null) {
               if(flyers[slot].sprite.animation.getAction() != states[slot][6] && states[slot][21] == 1 && states[slot][6] != -1) {
                  flyers[slot].sprite.animation.setAction(states[slot][6]);
               }

               // The sprite holds no frame of its own between ticks; frame, action and loop flag
               // are loaded from the row, advanced, and the results stored back in fields 19 and
               // 20.
               flyers[slot].sprite.frame = states[slot][19];
               flyers[slot].sprite.action = states[slot][2];
               flyers[slot].sprite.loopFlag = loopReset[1];
               flyers[slot].sprite.update();
               states[slot][19] = flyers[slot].sprite.frame;
               states[slot][20] = flyers[slot].sprite.loopFlag;
            }

            if(isActive(slot)) {
               // A flyer is removed once it is hit and its hit animation is done, or when field 12
               // has counted down to exactly 1.
               if((states[slot][21] != 1 || !flyers[slot].sprite.animation.isFinished()) && states[slot][12] != 1) {
                  if(hasFlag(states[slot], (short)32)) {
                     // leaves the waiting state once it has moved far enough from where it started
                     if(awaitingTrigger[slot] && (Math.abs(states[slot][9] - triggerOrigin[slot][0]) >= triggerRange[slot] || Math.abs(states[slot][10] - triggerOrigin[slot][1]) >= triggerRange[slot])) {
                        if(states[slot][21] != 1) {
                           states[slot][19] = 0;
                        }

                        states[slot][21] = 1;
                        awaitingTrigger[slot] = false;
                        if(states[slot][6] != -1) {
                           states[slot][2] = states[slot][6];
                        }
                     }

                     int x = states[slot][9];
                     int y = states[slot][10];
                     boolean struck = false;
                     // A blocked map cell at the flyer's point counts as a strike even when no
                     // actor is near.
                     if(CGame.map.isBlocked(x, y)) {
                        struck = true;
                     } else {
                        Actor flyer = flyers[slot];
                        flyer.getBox(2, tempBox);
                        // The box is centred on the flyer's position, with the width and height of
                        // its own type-2 box.
                        int[] box = new int[]{states[slot][9] - (tempBox[2] - tempBox[0]) / 2, states[slot][10] - (tempBox[3] - tempBox[1]) / 2, states[slot][9] + (tempBox[2] - tempBox[0]) / 2, states[slot][10] + (tempBox[3] - tempBox[1]) / 2};
                        // A flyer strikes at most once; after field 21 becomes 1 it is no longer
                        // tested against actors.
                        if(states[slot][21] != 1) {
                           switch (states[slot][15]) {
                              // Team 0 tests the chain of actors that starts at firstActor and
                              // follows nextActor, and it damages only the first live, not-hurting
                              // target whose box overlaps; every other team tests the player
                              // alone.
                              case 0:
                                 for(int index = CGame.firstActor; index != -1; index = CGame.nextActor[index]) {
                                    Actor target = CGame.actors[index];
                                    if((StageData.flags[target.type] & 1) != 0 && target.hp[0] > 0 && target.hurtTimer <= 0 && target.checkFlags(-2147483640)) {
                                       target.getBox(1, hitBox);
                                       if(Collision.overlaps(box, hitBox)) {
                                          struck = true;
                                          hit(slot, target);
                                          break;
                                       }
                                    }
                                 }
                                 break;
                              default:
                                 CGame.player.getBox(1, hitBox);
                                 if(Collision.overlaps(box, hitBox)) {
                                    hit(slot, CGame.player);
                                    struck = true;
                                 }
                           }
                        }
                     }

                     if(struck) {
                        // Frame 0 is reset only on the first strike, so a flyer already playing
                        // its hit animation is not restarted.
                        if(states[slot][21] != 1) {
                           states[slot][19] = 0;
                        }

                        states[slot][21] = 1;
                        if(states[slot][6] != -1) {
                           states[slot][2] = states[slot][6];
                        }
                     }

                     // Colliding flyers are removed when they leave the map or move more than 6
                     // pixels outside the camera view.
                     if(states[slot][9] < 0 || states[slot][9] > CGame.map.bounds.width || states[slot][10] < 0 || states[slot][10] > CGame.map.bounds.height || states[slot][9] < Camera.x - 6 || states[slot][9] > Camera.x + GameStatus.screenWidth + 6 || states[slot][10] < Camera.y - 6 || states[slot][10] > Camera.y + GameStatus.screenHeight + 6) {
                        remove(slot);
                     }
                  } else if (!hasFlag(states[slot], (short) 16) && states[slot][19] == 0 && states[slot][20] == 0 || states[slot][9] < 0 || states[slot][9] > CGame.map.bounds.width || states[slot][10] < 0 || states[slot][10] > CGame.map.bounds.height || states[slot][9] < Camera.x - 64 || states[slot][9] > Camera.x + GameStatus.screenWidth + 64 || states[slot][10] < Camera.y - 64 || states[slot][10] > Camera.y + GameStatus.screenHeight + 64) {
                     remove(slot);
                  }
               } else {
                  remove(slot);
               }
            }

            if(isActive(slot)) {
               if(states[slot][14] != -1 && isActive(slot)) {
                  // Attached flyers follow the actor's integer position plus their spawn offset.
                  states[slot][9] = (flyers[slot].posX >> 8) + states[slot][28];
                  states[slot][10] = (flyers[slot].posY >> 8) + states[slot][29];
               }

               // Kind 0 adds the per-tick acceleration in fields 7 and 8 to the velocity, then the
               // velocity to the position; a flyer that has been hit, or whose delay is still
               // negative, does not move.
               if(states[slot][12] >= 0 && states[slot][21] != 1) {
                  switch (states[slot][0]) {
                     default:
                        break;
                     case 0:
                        states[slot][17] += states[slot][7];
                        states[slot][18] += states[slot][8];
                        states[slot][9] += states[slot][17];
                        states[slot][10] += states[slot][18];
                  }
               }

               // Negative delays count up to 0, which leaves the flyer with no limit, and delays
               // above 1 count down to 1, which removes it on the next tick. Example: delay 3
               // moves on two ticks and is removed on the third, while delay -2 waits two ticks
               // and then moves for good.
               if(states[slot][12] < 0) {
                  states[slot][12]++;
               }

               if(states[slot][12] > 1) {
                  states[slot][12]--;
               }
            }
         }

      }
   }

   public static void draw() {
      if(states != null) {
         for(int slot = 0; slot < 50; ++slot) {
            // Slots with a negative delay are not drawn, so a delayed flyer stays invisible until
            // it starts moving.
            if(isActive(slot) && states[slot][12] >= 0 && flyers[slot].sprite != null && flyers[slot].sprite.animation != null) {
               // Rotation is passed as 360 minus the angle in degrees; the stored angle is in 256
               // steps, counted the other way round (see readSpawns).
               flyers[slot].sprite.animation.setRotation(360 - (256 - states[slot][4]) * 360 / 256);
               // The position passed is relative to the camera.
               flyers[slot].sprite.animation.setPosition(states[slot][9] - Camera.x, states[slot][10] - Camera.y);
               flyers[slot].sprite.animation.draw();
            }
         }

      }
   }
}
