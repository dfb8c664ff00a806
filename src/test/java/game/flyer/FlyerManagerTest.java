/*
 * Tests FlyerManager's fixed pool of flyer slots against the shipped tables. Each test starts on a
 * fresh 960x640 map with one shot image, a far-off player and no other actors. It spawns flyers,
 * steps them with update and reads the per-slot state array, where column 0 equal to -100 marks a
 * free slot and column 9 holds x. The tests cover spawning, movement, hits on the player and on
 * actors, blocked tiles, delays, screen margins, effects, drawing and reset.
 */
package game.flyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.core.graphics.Image;
import com.engine.graphics.anim.Animation;
import com.engine.graphics.anim.Sprite;

import game.CGame;
import game.GameMap;
import game.camera.Camera;
import game.stage.StageData;
import game.status.GameStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FlyerManagerTest {
   // Spawn entry 0 of the shipped flyer.bin is a 12 px shot moving 8 px a tick to the right with
   // 10 damage; entry 1 an effect of two parts 4 px left and right of the spawn point.
   static final int SHOT_COLOR = Color.rgb(0xf4, 0xd0, 0x3f);

   @Before
   public void setUp() {
      // Both contexts point at the application, so Image loads the flyer pictures from its assets.
      CGame.context = Image.context = RuntimeEnvironment.getApplication();
      GameStatus.screenWidth = 480;
      GameStatus.screenHeight = 320;
      Camera.x = Camera.y = 0;
      CGame.map = new GameMap(new int[20][30], 32);
      StageData.images = new Image[] { new Image("defaultpic/shot.png") };
      // The only owner type maps to mode 1, so these shots do not arm the trigger.
      StageData.modes = new int[] { 1 };
      StageData.flags = new int[] { 1 };
      // At (400, 300) the player sits away from the shots the tests fire near y 40 to 100.
      CGame.player = actor(0, 400, 300, 0);
      CGame.firstActor = -1;
      FlyerManager.load();
      FlyerManager.reset();
   }

   static Actor actor(int team, int x, int y, int flags) {
      Actor actor = new Actor();
      actor.team = team;
      // Same 8-bit fixed point as Actor; the sprite gets the pixel position.
      actor.posX = x << 8;
      actor.posY = y << 8;
      actor.flags = flags;
      actor.hp[0] = 100;
      actor.sprite = new Sprite(StageData.images[0], x, y, 0);
      return actor;
   }

   static void update(int ticks) {
      for (int tick = 0; tick < ticks; tick++) {
         FlyerManager.update();
      }
   }

   static boolean isActive(int slot) {
      return FlyerManager.states[slot][0] != -100;
   }

   @Test
   public void loadReadsAllFiveTables() {
      assertEquals(1, FlyerManager.shapes.length);
      assertEquals(2, FlyerManager.spawns.length);
      assertEquals(1, FlyerManager.spawns[0].length);
      assertEquals(2, FlyerManager.spawns[1].length);
      // 360 and 90 degrees in 256 steps
      assertEquals(0, FlyerManager.spawns[0][0][4]);
      assertEquals(192, FlyerManager.spawns[1][0][4]);
      assertEquals(32, FlyerManager.spawns[0][0][11]);
      assertEquals(1, FlyerManager.tracks.length);
      assertEquals(2, FlyerManager.bytes[0].length);
      assertEquals(3, FlyerManager.groups[0][0].length);
   }

   @Test
   public void spawnFillsFreeSlotsLowestFirst() {
      int[][] states = FlyerManager.states;
      Actor owner = actor(1, 0, 0, 0);
      // An angle of -1 keeps the entry's own angle, 0 here, so the shot moves 8 right and 0 down
      // each tick. The fifth argument lands in column 30.
      FlyerManager.spawn(owner, 0, 100, 50, 7, -1);
      assertEquals(0, states[0][0]);
      assertEquals(100, states[0][9]);
      assertEquals(50, states[0][10]);
      assertEquals(0, states[0][4]);
      assertEquals(8, states[0][17]);
      assertEquals(0, states[0][18]);
      assertEquals(7, states[0][30]);
      assertEquals(1, states[0][15]);
      // 192 of 256 steps is 90 degrees: straight up.
      FlyerManager.spawn(owner, 0, 100, 50, 7, 192);
      assertEquals(192, states[1][4]);
      assertEquals(0, states[1][17]);
      assertEquals(-8, states[1][18]);

      // Entries 2 and -1 are outside the table, so neither spawn takes a slot and slot 2 stays
      // free.
      FlyerManager.spawn(owner, 2, 100, 50, 7, -1);
      FlyerManager.spawn(owner, -1, 100, 50, 7, -1);
      assertFalse(isActive(2));

      states[0][0] = -100;
      // The effect's two parts go into the lowest free slots, 0 then 2, at 200-4 = 196 and 200+4 =
      // 204.
      FlyerManager.spawn(owner, 1, 200, 60, 0, -1);
      assertEquals(196, states[0][9]);
      assertEquals(204, states[2][9]);

      // With one slot left, the effect's second part is dropped.
      for (int slot = 3; slot < 49; slot++) {
         states[slot][0] = 1;
      }
      FlyerManager.spawn(owner, 1, 300, 60, 0, -1);
      assertEquals(296, states[49][9]);
   }

   @Test
   public void shotMovesHitsThePlayerOnceAndLeavesAfterItsHitAnimation() {
      int[][] states = FlyerManager.states;
      CGame.player = actor(0, 140, 50, 0);
      // The shot is 12 px wide and so is the player's box, 134 to 146. At x 124 the shot's right
      // edge of 130 misses, and at x 132 (tick 4) its box 126 to 138 overlaps.
      FlyerManager.spawn(actor(1, 0, 0, 0), 0, 100, 50, 0, -1);
      update(1);
      assertEquals(108, states[0][9]);
      update(4);
      // One hit of 10 damage; after it the shot stops moving, sets columns 21 and 2, and plays its
      // hit animation.
      assertEquals(90, CGame.player.hp[0]);
      assertEquals(1, states[0][21]);
      assertEquals(1, states[0][2]);
      update(3);
      assertTrue(isActive(0));
      assertEquals(132, states[0][9]);
      // Still 132 and still 90 health four ticks on, so the shot neither moves nor hits again.
      assertEquals(90, CGame.player.hp[0]);
      update(1);
      // On the ninth tick the hit animation is done and the slot is freed.
      assertFalse(isActive(0));
   }

   @Test
   public void teamZeroHitsTheFirstQualifyingActorAndABlockedTileEndsAFlight() {
      Actor unflagged = actor(1, 100, 50, 0);
      Actor first = actor(1, 100, 50, 8);
      Actor second = actor(1, 100, 50, 8);
      CGame.actors = new Actor[] { unflagged, first, second };
      // The list runs 0, 1, 2, and all three actors sit on the shot.
      CGame.nextActor = new int[] { 1, 2, -1 };
      CGame.firstActor = 0;
      FlyerManager.spawn(actor(0, 0, 0, 0), 0, 100, 50, 0, -1);
      update(1);
      assertEquals(100, unflagged.hp[0]);
      // Only flagged actors qualify, and the first qualifying one in list order takes the single
      // hit.
      assertEquals(90, first.hp[0]);
      assertEquals(100, second.hp[0]);

      FlyerManager.reset();
      int[][] tiles = new int[20][30];
      // Tile [1][3] covers x 96 to 127 and y 32 to 63, which includes the shot's path at (100, 50)
      // to (108, 50).
      tiles[1][3] = 1;
      CGame.map = new GameMap(tiles, 32);
      FlyerManager.spawn(actor(1, 0, 0, 0), 0, 100, 50, 0, -1);
      update(1);
      assertEquals(1, FlyerManager.states[0][21]);
      // The blocked tile ends the flight before the shot reaches the player.
      assertEquals(100, CGame.player.hp[0]);
   }

   @Test
   public void onlyAModeZeroOwnerArmsTheTriggerAndAHitActionOfMinusOneKeepsTheAction() {
      int[][] states = FlyerManager.states;
      // 100 columns make the map 3200 px wide, so x 1100 is on the grid.
      CGame.map = new GameMap(new int[20][100], 32);
      // Type 1 now maps to mode 0, so only the armed actor's shot sets the trigger.
      StageData.modes = new int[] { 1, 0 };
      Actor armed = actor(1, 0, 0, 0);
      armed.type = 1;
      FlyerManager.spawn(armed, 0, 100, 50, 0, -1);
      FlyerManager.reset();
      // Two screen widths from where the armed shot started, a shot of a mode 1 owner flies on.
      Camera.x = 1000;
      FlyerManager.spawn(actor(1, 0, 0, 0), 0, 1100, 50, 0, -1);
      update(1);
      assertEquals(0, states[0][21]);
      // Column 21 is still 0 and x has advanced 8, so the flight continues.
      assertEquals(1108, states[0][9]);

      FlyerManager.reset();
      Camera.x = 0;
      CGame.player = actor(0, 140, 50, 0);
      // Entry 0's hit action becomes -1, which makes the hit keep the current animation action.
      FlyerManager.spawns[0][0][6] = -1;
      FlyerManager.spawn(actor(1, 0, 0, 0), 0, 100, 50, 0, -1);
      update(6);
      assertEquals(1, states[0][21]);
      assertEquals(0, FlyerManager.flyers[0].sprite.animation.getAction());
   }

   @Test
   public void delaysMarginsAndEffectsEndFlights() {
      int[][] states = FlyerManager.states;
      Actor owner = actor(1, 0, 0, 0);
      // A negative delay holds the shot still until it counts up to 0.
      FlyerManager.spawn(owner, 0, 100, 50, 0, -1);
      // A negative delay counts up one a tick: -2 holds the shot at 100 for two ticks and it moves
      // on the third.
      states[0][12] = -2;
      update(2);
      assertEquals(100, states[0][9]);
      update(1);
      assertEquals(108, states[0][9]);
      // A delay of 3 lives two more ticks.
      FlyerManager.spawn(owner, 0, 100, 100, 0, -1);
      // The delay is set on the slot after spawning, so it replaces what spawn wrote there.
      states[1][12] = 3;
      update(2);
      assertTrue(isActive(1));
      update(1);
      assertFalse(isActive(1));

      // A colliding shot leaves 6 px past the screen's edge.
      FlyerManager.reset();
      // From 470 the shot is at 494 after three ticks, still active, and at 502 after four it is
      // gone.
      FlyerManager.spawn(owner, 0, 470, 50, 0, -1);
      update(3);
      assertTrue(isActive(0));
      update(1);
      assertFalse(isActive(0));

      // An effect part leaves 64 px past the edge, or when its animation is back at frame 0.
      FlyerManager.spawn(owner, 1, 545, 60, 0, -1);
      update(1);
      assertTrue(isActive(0));
      assertFalse(isActive(1));
      update(2);
      assertTrue(isActive(0));
      update(1);
      assertFalse(isActive(0));
   }

   @Test
   public void drawShowsFlyersAtTheirScreenPositionAndResetFreesAllSlots() throws Exception {
      Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
      Image.canvas = new Canvas(frame);
      // With the camera at x 100, the shot at world 150 is drawn at screen x 50, and screen x 150
      // stays empty.
      Camera.x = 100;
      Actor owner = actor(1, 0, 0, 0);
      FlyerManager.spawn(owner, 0, 150, 40, 0, -1);
      FlyerManager.spawn(owner, 0, 250, 40, 0, -1);
      // Slot 1 is made to wait on a delay before drawing.
      FlyerManager.states[1][12] = -1;
      FlyerManager.spawn(owner, 0, 250, 100, 0, 192);
      FlyerManager.draw();
      assertEquals(SHOT_COLOR, frame.getPixel(50, 40));
      assertEquals(0, frame.getPixel(150, 40));
      // Flying up, at 90 degrees, it is turned a quarter turn counterclockwise.
      Field rotation = Animation.class.getDeclaredField("rotation");
      rotation.setAccessible(true);
      // The sprite's rotation field is private, so it is read by reflection.
      assertEquals(270, rotation.get(FlyerManager.flyers[2].sprite.animation));

      FlyerManager.reset();
      // All 50 slots must be free after reset.
      for (int slot = 0; slot < 50; slot++) {
         assertFalse(isActive(slot));
      }
   }
}
